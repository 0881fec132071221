package androidx.activity.result;

import android.graphics.Typeface;

/**
 * Base of the font callbacks: told once whether a requested typeface was loaded.
 */
public abstract class d_2 {
    /** The int is the callback kind; every callback here passes 2. */
    public d_2(int kind) {
    }

    /** The font could not be loaded; {@code reason} is the failure code. */
    public abstract void c(int reason);

    /** The font was loaded; {@code fromMemoryCache} tells whether it came without a fetch. */
    public abstract void d(Typeface typeface, boolean fromMemoryCache);
}
