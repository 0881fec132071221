/*
 * Prints the text size, colour, typeface family and style, and shadow values that applyWithColors
 * puts on a TextPaint for the framework's Material large appearance, along with which font
 * callback ran. It asserts nothing; the output is meant to be read.
 */
package app.typography;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPaint;

/** README example: a framework text appearance applied to a TextPaint. */
@RunWith(RobolectricTestRunner.class)
public class TextAppearanceExample {
    @Test
    public void print() {
        Context context = RuntimeEnvironment.getApplication();
        TextPaint paint = new TextPaint();
        // The style's attributes are read when the object is built; applyWithColors then writes
        // them to the paint and reports the font result through the callback.
        TextAppearance large = new TextAppearance(context, android.R.style.TextAppearance_Material_Large);
        large.applyWithColors(context, paint, new TextAppearanceFontCallback() {
            @Override public void onFontRetrievalFailed(int reason) { System.out.println("font resource: none (" + reason + ")"); }
            @Override public void onFontRetrieved(Typeface typeface, boolean cached) { System.out.println("font resource loaded"); }
        });
        ShadowPaint shadow = shadowOf(paint); // Robolectric's legacy Paint keeps the shadow layer here
        // Colours print as eight hex digits with alpha first, since getColor returns ARGB.
        System.out.printf("size %.1fpx, colour #%08X, typeface %s style %d, shadow r=%.2f dx=%.2f dy=%.2f #%08X%n",
                paint.getTextSize(), paint.getColor(),
                shadowOf(paint.getTypeface()).getFontDescription().getFamilyName(),
                paint.getTypeface().getStyle(), shadow.getShadowRadius(),
                shadow.getShadowDx(), shadow.getShadowDy(), shadow.getShadowColor());
    }
}
