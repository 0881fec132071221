/*
 * Delivers a loaded typeface, or the fallback on failure, into the host's TextViewState. It then
 * cancels the callback the state currently holds and refreshes the state only when the typeface
 * actually changed. Once cancelled, later deliveries are ignored.
 */
package app.typography;

import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearanceFontCallback;

import app.text.FontTarget;
import app.text.TextViewState;

/**
 * Font callback that hands the loaded typeface, or the fallback typeface when
 * loading fails, to its host unless it has been cancelled.
 */
public final class PendingFontCallback extends TextAppearanceFontCallback {

    public boolean cancelled;
    public final Typeface fallbackTypeface;
    public final FontHolder host;

    public final void applyTypeface(Typeface typeface) {
        if (!cancelled) {
            // The host must also be a FontTarget, or this cast throws ClassCastException.
            TextViewState state = ((FontTarget) host).state;
            PendingFontCallback pending = state.fontCallback;
            boolean changed = true;
            if (pending != null) {
                // The pending callback may be this one, so each delivery makes it ignore any later
                // result.
                pending.cancelled = true;
            }
            // This is an identity comparison: the same Typeface object skips state.update().
            if (state.typeface != typeface) {
                state.typeface = typeface;
            } else {
                changed = false;
            }
            if (changed) {
                state.update();
            }
        }
    }

    public PendingFontCallback(FontHolder host, Typeface fallbackTypeface) {
        this.fallbackTypeface = fallbackTypeface;
        this.host = host;
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        applyTypeface(fallbackTypeface);
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fromMemoryCache) {
        applyTypeface(typeface);
    }

    /**
     * This is a marker type with no methods.
     */
    public interface FontHolder {}
}
