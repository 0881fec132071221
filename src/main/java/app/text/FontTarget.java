package app.text;

import app.typography.PendingFontCallback;

/**
 * The text state a {@link PendingFontCallback} delivers its typeface to.
 */
public class FontTarget implements PendingFontCallback.FontHolder {
    public final TextViewState state;

    public FontTarget(TextViewState state) {
        this.state = state;
    }
}
