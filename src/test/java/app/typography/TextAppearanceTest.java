/*
 * Checks TextAppearance against framework styles under Robolectric. applyWithColors writes size,
 * colour, typeface and shadow to a TextPaint, and resolveTypeface turns fontFamily into a
 * typeface. applyTypefaceToPaint fakes bold only when the typeface lacks it, and
 * PendingFontCallback applies one delivered font to a TextViewState. The shared callback appends
 * what it is told to told, so a test can see which outcome came and with what reason.
 */
package app.typography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.TextView;

import com.google.android.material.resources.TextAppearanceFontCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.text.FontTarget;
import app.text.TextViewState;

@RunWith(RobolectricTestRunner.class)
public class TextAppearanceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final StringBuilder told = new StringBuilder();
    private final TextAppearanceFontCallback callback = new TextAppearanceFontCallback() {
        @Override public void onFontRetrievalFailed(int reason) { told.append("fail ").append(reason); }
        @Override public void onFontRetrieved(Typeface typeface, boolean cached) { told.append("font"); }
    };

    @Test
    public void applyWithColorsSetsSizeColourFontAndShadow() {
        TextPaint paint = new TextPaint();
        TextAppearance large = new TextAppearance(context, android.R.style.TextAppearance_Material_Large);
        large.applyWithColors(context, paint, callback);
        // 22 is the pixel size this style gives under the test's resources.
        assertEquals(22f, paint.getTextSize(), 0f);
        // The paint takes the default of the style's colour state list, and its alpha must be
        // nonzero.
        assertEquals(large.textColor.getDefaultColor(), paint.getColor());
        assertTrue(Color.alpha(paint.getColor()) > 0);
        assertEquals("sans-serif", shadowOf(paint.getTypeface()).getFontDescription().getFamilyName());
        // "sans-serif" is a string resource, not a font: the paint keeps the family's typeface.
        assertEquals("fail 1", told.toString());

        // The keyboard style has a shadow but no text colour: the paint falls back to black.
        new TextAppearance(context, android.R.style.Widget_KeyboardView)
                .applyWithColors(context, paint, callback);
        assertEquals(Color.BLACK, paint.getColor());
        assertEquals(2.75f, shadowOf(paint).getShadowRadius(), 0f);
        assertTrue(Color.alpha(shadowOf(paint).getShadowColor()) > 0);
    }

    @Test
    public void familyNameOfStyleIsResolved() {
        TextAppearance button = new TextAppearance(context, android.R.style.TextAppearance_Material_Button);
        assertEquals("sans-serif-medium", button.fontFamily);
        button.resolveTypeface();
        // The shadow's font description shows the family the typeface was built from.
        assertEquals("sans-serif-medium", shadowOf(button.typeface).getFontDescription().getFamilyName());
    }

    @Test
    public void boldIsFakedOnlyWhenTheTypefaceLacksIt() {
        boolean[] fakeBold = {false};
        TextPaint paint = new TextPaint() {
            // Robolectric's legacy Paint drops the flag, so it is read from the setter.
            @Override public void setFakeBoldText(boolean on) { fakeBold[0] = on; }
        };
        TextAppearance title = new TextAppearance(context, android.R.style.TextAppearance_Holo_WindowTitle);
        // With DEFAULT, which lacks bold, the style's bold is faked and no skew is added; with
        // DEFAULT_BOLD the fake is turned off.
        title.applyTypefaceToPaint(paint, Typeface.DEFAULT);
        assertTrue(fakeBold[0]);
        assertEquals(0f, paint.getTextSkewX(), 0f);
        title.applyTypefaceToPaint(paint, Typeface.DEFAULT_BOLD);
        assertFalse(fakeBold[0]);
    }

    @Test
    public void pendingCallbackUpdatesStateOnceThenIgnoresDeliveries() {
        TextView view = new TextView(context);
        int[] updates = {0};
        TextViewState state = new TextViewState(view) {
            @Override public void update() { updates[0]++; super.update(); }
        };
        // Registered as the state's fontCallback; the MONOSPACE delivered next replaces the SERIF
        // fallback on the view.
        PendingFontCallback pending = new PendingFontCallback(new FontTarget(state), Typeface.SERIF);
        state.fontCallback = pending;
        pending.onFontRetrieved(Typeface.MONOSPACE, false);
        // The failure that follows the success changes nothing: the first delivery cancelled the
        // callback, so update runs once.
        pending.onFontRetrievalFailed(-3);
        assertTrue(pending.cancelled);
        assertSame(Typeface.MONOSPACE, view.getTypeface());
        assertEquals(1, updates[0]);
    }
}
