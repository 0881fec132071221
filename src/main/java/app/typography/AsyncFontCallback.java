/*
 * Wraps another font callback. When a typeface arrives, it first goes onto the given paint through
 * the text appearance, then reaches the wrapped callback. TextAppearance.applyFont creates it when
 * the font is not cached.
 */
package app.typography;

import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

public class AsyncFontCallback extends TextAppearanceFontCallback {
    public final TextAppearance appearance;
    public final TextPaint paint;
    public final TextAppearanceFontCallback callback;

    public AsyncFontCallback(
            TextAppearance appearance, TextPaint paint,
            TextAppearanceFontCallback callback) {
        this.appearance = appearance;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        // Failures skip the paint, so it keeps the typeface applied before the fetch.
        callback.onFontRetrievalFailed(reason);
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fromMemoryCache) {
        // The paint is updated before forwarding, so the wrapped callback sees the new typeface,
        // size and fake styles.
        appearance.applyTypefaceToPaint(paint, typeface);
        callback.onFontRetrieved(typeface, fromMemoryCache);
    }
}
