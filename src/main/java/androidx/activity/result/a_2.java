package androidx.activity.result;

/**
 * String building helper.
 */
public final class a_2 {
    /** Returns a builder that starts with {@code s}. */
    public static StringBuilder a(String s) {
        return new StringBuilder(s);
    }
}
