/*
 * Holds the Shaper attribute array and the index of its shaper type attribute.
 */
package styleable;

import com.sunraylabs.tags_for_promo.R;

public final class StyleableIds {
    public static final int[] ShaperStyle = R.styleable.Shaper;
    public static final int ShaperType = R.styleable.Shaper_shaperType;
}
