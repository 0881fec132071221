package app.typography;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.FontsContract;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.material.resources.TextAppearanceFontCallback;

import fonts.FontResourceLoader;

/**
 * Reads styled attributes from a text appearance style and applies them
 * to a {@link TextPaint} if requested.
 */
public class TextAppearance {
    /** Text size. */
    public float textSize; /* Read from a Dimension resource. */
    public final int typefaceIndex; /* 1 = sans, 2 = serif, 3 = mono */
    public final int textStyle; /* Normal (0), Bold(1), Italic(2). */

    public final boolean hasLetterSpacing;
    public final float letterSpacing;

    /** Font family name. */
    public final String fontFamily;
    /** Font resource id read from the same attribute as the font family. */
    public final int fontResourceId;

    public Typeface typeface;
    /** Text shadow attributes. */
    public final float shadowDx, shadowDy, shadowRadius;

    /** Text color attributes. */
    public ColorStateList textColor;
    public final ColorStateList shadowColor;

    /**
     * Whether we had tried to load the font already.
     */
    public boolean fontLoaded = false;

    /**
     * Load and store styled attributes from the given resource id.
     *
     * @param resId Style resource Id.
     */
    public TextAppearance(Context context, int resId) {
        // Attributes are read by index into this array, and every read must come before recycle().
        final TypedArray a =
                context.obtainStyledAttributes(resId, styles.StyleableAttrs.textAppearance);

        textSize = a.getDimension(0, 0);
        textColor = AttributeResolver.getColorStateList(context, a, 3);
        final ColorStateList textColorHint =
                AttributeResolver.getColorStateList(context, a, 4);
        final ColorStateList textColorLink =
                AttributeResolver.getColorStateList(context, a, 5);
        textStyle = a.getInt(2, Typeface.NORMAL);
        typefaceIndex = a.getInt(1, 1);

        final int fontFamilyIndex;
        // Index 12 takes priority over index 10 when set. The resource id and the family name both
        // come from the chosen one.
        if (a.hasValue(12)) {
            fontFamilyIndex = 12;
        } else {
            fontFamilyIndex = 10;
        }
        // A plain family string is not a reference, so fontResourceId stays 0 and only fontFamily
        // is set.
        fontResourceId = a.getResourceId(fontFamilyIndex, 0);
        fontFamily = a.getString(fontFamilyIndex);

        a.getBoolean(14, false);
        shadowColor = AttributeResolver.getColorStateList(context, a, 6);

        shadowDx = a.getFloat(7, 0);
        shadowDy = a.getFloat(8, 0);
        shadowRadius = a.getFloat(9, 0);
        a.recycle();

        final TypedArray letterSpacingAttrs =
                context.obtainStyledAttributes(resId, styles.StyleableAttrs.letterSpacing);

        // Letter spacing comes from a second array. hasLetterSpacing lets applyTypefaceToPaint
        // leave the paint's spacing alone when it is unset.
        hasLetterSpacing = letterSpacingAttrs.hasValue(0);
        letterSpacing = letterSpacingAttrs.getFloat(0, 0);

        letterSpacingAttrs.recycle();
    }

    /**
     * Loads the font resource and reports the result to {@code callback}.
     * If the font was already loaded, the callback is called synchronously.
     * @param callback Callback to inform about the font fetch.
     */
    public void fetchFont(Context context, final TextAppearanceFontCallback callback) {
        // Get the typeface synchronously if available.
        if (isFontCached(context)) {
            // A cache hit sets fontLoaded through loadTypeface, so the callback below fires
            // synchronously with fromMemoryCache true.
            loadTypeface(context);
        } else {
            resolveTypeface();
        }
        // With no font resource there is nothing to fetch, so the resolved fallback typeface is
        // reported at once.
        if (fontResourceId == 0) {
            fontLoaded = true;
        }
        if (fontLoaded) {
            callback.onFontRetrieved(typeface, true);
            return;
        }

        final int resLoadId = fontResourceId;
        try {
            FontResourceLoader.FontRequestCallback fontCallback =
                    new FontResourceLoader.FontRequestCallback() {
                        @Override
                        public void onFontRetrievalFailed(int reason) {
                            fontLoaded = true;
                            callback.onFontRetrievalFailed(reason);
                        }
                        @Override
                        public void onFontRetrieved(Typeface typeface) {
                            // The retrieved font is restyled with textStyle before it is stored
                            // and reported.
                            TextAppearance.this.typeface =
                                    Typeface.create(typeface, textStyle);
                            fontLoaded = true;
                            callback.onFontRetrieved(
                                    TextAppearance.this.typeface, false);
                        }
                    };
            // Restricted contexts skip the load and report failure code -4.
            if (context.isRestricted()) {
                fontCallback.failAsync(-4, null);
            } else {
                FontResourceLoader.loadFont(context, resLoadId, new TypedValue(),
                        Typeface.NORMAL, fontCallback, null, false, false);
            }
        } catch (Resources.NotFoundException e) {
            // Font resource was not found.
            fontLoaded = true;
            // fontLoaded is set on every failure path, so a later loadTypeface returns the
            // fallback instead of retrying.
            callback.onFontRetrievalFailed(FontsContract.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            fontLoaded = true;
            callback.onFontRetrievalFailed(FontsContract.FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR);
        }
    }

    /**
     * Whether the font resource can be loaded from the cache.
     */
    public final boolean isFontCached(Context context) {
        Typeface t = null;
        // Returns false for id 0 or a restricted context without querying the loader.
        if (fontResourceId != 0) {
            if (!context.isRestricted()) {
                t = FontResourceLoader.loadFont(context, fontResourceId, new TypedValue(),
                        Typeface.NORMAL, null, null, false, true);
            }
        }
        return (t != null);
    }

    /**
     * Applies the font to the paint, fetching it asynchronously when it is
     * not available right away.
     */
    public void applyFont(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
        // When the font is not ready, the paint gets the fallback typeface now, and
        // AsyncFontCallback reapplies the real one when it arrives.
        if (isFontCached(context)) {
            // Note: This will not invoke the callback.
            applyTypefaceToPaint(paint, loadTypeface(context));
        } else {
            resolveTypeface();
            applyTypefaceToPaint(paint, typeface);
            fetchFont(context, new AsyncFontCallback(this, paint, callback));
        }
    }

    /**
     * Creates the typeface from the family name or the typeface index
     * if none has been set yet.
     */
    public final void resolveTypeface() {
        // Only fills typeface when it is unset, so a loaded font is never replaced. The family
        // name wins over typefaceIndex, and index values outside 1 to 3 give Typeface.DEFAULT.
        if (typeface == null && fontFamily != null) {
            /* If no Typeface is found create it from the family name. */
            typeface = Typeface.create(fontFamily, textStyle);
        }

        if (typeface == null) {
            final Typeface tf;
            switch (typefaceIndex) {
                case 1: tf = Typeface.SANS_SERIF; break;
                case 2: tf = Typeface.SERIF; break;
                case 3: tf = Typeface.MONOSPACE; break;
                default:tf = Typeface.DEFAULT; break;
            }
            typeface = Typeface.create(tf, textStyle);
        }
    }

    /**
     * Returns the Typeface stored in the style. If not present,
     * tries to find appropriate Typeface.
     */
    public Typeface loadTypeface(Context context) {
        // Once fontLoaded is set, this never retries the load and returns the stored typeface,
        // which may be the fallback.
        if (fontLoaded) {
            return typeface;
        }

        if (!context.isRestricted()) {
            try {
                typeface = FontResourceLoader.getFont(context,
                        fontResourceId);
                if (typeface != null) {
                    typeface = Typeface.create(
                            typeface, textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
                // Not a loadable font resource; fall back below.
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + fontFamily, e);
            }
        }
        // resolveTypeface supplies a fallback when getFont returned null or threw. fontLoaded is
        // set even then.
        resolveTypeface();
        fontLoaded = true;
        return typeface;
    }

    /**
     * Applies the font, the text color and the shadow to the paint.
     */
    public void applyWithColors(Context context, TextPaint paint, TextAppearanceFontCallback callback) {
        applyFont(context, paint, callback);
        // With no text color the paint falls back to black. Otherwise the color follows the
        // paint's drawableState.
        paint.setColor(textColor != null ? textColor.getColorForState(
                paint.drawableState, textColor.getDefaultColor()) : Color.BLACK);

        // Without a shadow color, the shadow is transparent.
        final int shadowColor = this.shadowColor != null ? this.shadowColor.getColorForState(
                paint.drawableState, this.shadowColor.getDefaultColor()) : Color.TRANSPARENT;
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    // Fakes bold and italic for styles the typeface itself does not provide.
    public void applyTypefaceToPaint(TextPaint paint, Typeface typeface) {
        paint.setTypeface(typeface);
        // For example, textStyle BOLD_ITALIC (3) on a BOLD typeface gives need = 2, so only italic
        // is faked, with a -0.25 skew.
        final int need = textStyle & ~typeface.getStyle();
        paint.setFakeBoldText((need & Typeface.BOLD) != 0);
        paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        // Text size is set on every apply, overwriting any size the paint already had.
        paint.setTextSize(textSize);
        if (hasLetterSpacing) {
            paint.setLetterSpacing(letterSpacing);
        }
    }
}
