/*
 * Exposes the ids of the shaper's text view and image view.
 */
package res;

import com.sunraylabs.tags_for_promo.R;

public final class ViewIds {
    public static final int textView = R.id.shaper_text;
    public static final int imageView = R.id.shaper_image;
}
