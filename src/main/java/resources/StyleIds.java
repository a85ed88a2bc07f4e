/*
 * Holds one theme style id as a constant set in a static initializer.
 */
package resources;

public final class StyleIds {
    public static final int THEME_ID;

    static {
        THEME_ID = 2132083095;
    }

}
