/*
 * Holds two styleable attribute id arrays for a coordinator layout.
 */
package app.resources;

/**
 * Styleable attribute id arrays.
 */
public final class ResourceIds {
    /**
     * A TypedArray obtained with an array is indexed by position in it, so reordering entries
     * shifts every index.
     */
    public static final int[] coordinatorLayoutLayoutAttrs = {
            android.R.attr.layout_gravity,
            2130903555,
            2130903556,
            2130903557,
            2130903602,
            2130903611,
            2130903612
    };

    public static final int[] coordinatorLayoutAttrs = {
            2130903545,
            2130903852
    };
}
