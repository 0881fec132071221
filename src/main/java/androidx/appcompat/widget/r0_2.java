package androidx.appcompat.widget;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;

/**
 * Wraps a {@link TypedArray} for tint lookups.
 */
public class r0_2 {
    public final TypedArray b;

    public r0_2(TypedArray b) {
        this.b = b;
    }

    /** The array's own colour state list at {@code index}. */
    public ColorStateList c(int index) {
        return b.getColorStateList(index);
    }
}
