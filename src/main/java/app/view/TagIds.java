/*
 * Holds two resource ids used as keys for tags on views.
 */
package app.view;

import com.sunraylabs.tags_for_promo.R;

public final class TagIds {
    public static final int disposablesKey = R.id.view_tag_disposables;
    public static final int visibilityKey = R.id.view_tag_visibility;
}
