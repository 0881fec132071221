package styles;

import app.market.R;

/**
 * Styleable attribute id arrays, each in ascending id order; TypedArray indexes follow it.
 */
public final class StyleableAttrs {
    /**
     * 0 textSize, 1 typeface, 2 textStyle, 3 textColor, 4 textColorHint, 5 textColorLink,
     * 6 shadowColor, 7 shadowDx, 8 shadowDy, 9 shadowRadius, 10 fontFamily, 11 textFontWeight;
     * then the app's 12 fontFamily, 13 fontVariationSettings, 14 textAllCaps.
     */
    public static final int[] textAppearance = {
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor,
            android.R.attr.textColorHint,
            android.R.attr.textColorLink,
            android.R.attr.shadowColor,
            android.R.attr.shadowDx,
            android.R.attr.shadowDy,
            android.R.attr.shadowRadius,
            android.R.attr.fontFamily,
            android.R.attr.textFontWeight,
            R.attr.fontFamily,
            R.attr.fontVariationSettings,
            R.attr.textAllCaps
    };

    public static final int[] letterSpacing = {
            android.R.attr.letterSpacing
    };
}
