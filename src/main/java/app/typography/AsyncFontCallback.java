package app.typography;

import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.activity.result.d_2;

/**
 * Applies a fetched typeface to the paint before forwarding it to the wrapped callback. Failures
 * are forwarded unchanged and leave the paint's fallback typeface.
 */
public class AsyncFontCallback extends d_2 {
    public final TextAppearance appearance;
    public final TextPaint paint;
    public final d_2 callback;

    public AsyncFontCallback(
            TextAppearance appearance, TextPaint paint,
            d_2 callback) {
        super(2);
        this.appearance = appearance;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public void c(int errCode) {
        callback.c(errCode);
    }

    @Override
    public void d(Typeface typeface, boolean fromMemoryCache) {
        appearance.applyTypefaceToPaint(paint, typeface);
        callback.d(typeface, fromMemoryCache);
    }
}
