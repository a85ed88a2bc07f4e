/*
 * Holds one layout resource id as a constant set in a static initializer.
 */
package resources;

public final class LayoutIds {
    public static final int LAYOUT_ID;

    static {
        LAYOUT_ID = 2130969695;
    }

}
