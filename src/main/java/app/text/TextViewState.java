package app.text;

import android.graphics.Typeface;
import android.widget.TextView;

import app.typography.PendingFontCallback;

/**
 * Font state of a text view: the pending font request and the typeface to show.
 */
public class TextViewState {
    public final TextView view;
    public PendingFontCallback fontCallback;
    public Typeface typeface;

    public TextViewState(TextView view) {
        this.view = view;
    }

    /** Shows the current typeface in the view. */
    public void update() {
        view.setTypeface(typeface);
    }
}
