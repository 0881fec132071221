package app.typography;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.TintTypedArray;

/**
 * Helper for accessing features in {@link TypedArray}.
 */
public class AttributeResolver {

    /**
     * Reads a {@link ColorStateList} from the referenced resource if available,
     * otherwise falls back to the value stored in the array.
     */
    public static ColorStateList getTintColorStateList(
            Context context, TintTypedArray v, int attr) {
        // Same lookup order as getColorStateList, read through v.
        if (v.hasValue(attr)) {
            final int id = v.getResourceId(attr, 0);
            if (id != 0) {
                final ColorStateList csl = compat.AppCompatResourceLoader.getColorStateList(context, id);
                if (csl != null) {
                    return csl;
                }
            }
        }
        return v.getColorStateList(attr);
    }

    /**
     * Reads a {@link ColorStateList} from the referenced resource if available,
     * otherwise falls back to the value stored in the array.
     */
    public static ColorStateList getColorStateList(
            Context context, TypedArray v, int attr) {
        // A resource reference goes through AppCompatResourceLoader first. An id of 0 (an inline
        // value) or a null result falls back to the array's own conversion.
        if (v.hasValue(attr)) {
            final int id = v.getResourceId(attr, 0);
            if (id != 0) {
                final ColorStateList csl = compat.AppCompatResourceLoader.getColorStateList(context, id);
                if (csl != null) {
                    return csl;
                }
            }
        }
        return v.getColorStateList(attr);
    }

    /*
     * Reads a Drawable from the referenced resource if available, otherwise
     * falls back to the value stored in the array.
     */
    public static Drawable getDrawable(
            Context context, TypedArray v, int attr) {
        // Drawables follow the same order: the referenced resource through the loader first, then
        // the array's value.
        if (v.hasValue(attr)) {
            final int id = v.getResourceId(attr, 0);
            if (id != 0) {
                final Drawable d = compat.AppCompatResourceLoader.getDrawable(context, id);
                if (d != null) {
                    return d;
                }
            }
        }
        return v.getDrawable(attr);
    }

    /**
     * Thresholds are inclusive: fontScale 1.3 counts as large and 2.0 as extra large, while 1.15
     * is neither.
     */
    public static boolean isLargeFontScale(Context context) {
        return (context.getResources().getConfiguration().fontScale >= 1.3f);
    }
    public static boolean isExtraLargeFontScale(Context context) {
        return (context.getResources().getConfiguration().fontScale >= 2.0f);
    }
}
