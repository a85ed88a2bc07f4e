package app.view;

import com.sunraylabs.tags_for_promo.R;

/** Keys of the view tags that hold disposables and visibility. */
public final class TagIds {
    public static final int disposablesKey = R.id.tag_disposables;
    public static final int visibilityKey = R.id.tag_visibility;
}
