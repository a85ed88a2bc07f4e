/*
 * Each field holds an R.id value as a plain static int, so the onboarding activity and fragments
 * find their views through these names.
 */
package app.consent2;

/** View ids of the onboarding screens. */
public final class ViewIds {
    public static final int root = R.id.root;
    public static final int pager = R.id.pager;
    public static final int container = R.id.container;
    public static final int description = R.id.description;
    public static final int button = R.id.button;
    public static final int footer = R.id.footer;
    public static final int progress = R.id.progress;
    public static final int guideline = R.id.guideline;
    /**
     * The field is camel case but the resource is age_wheel, so a rename must search for both
     * spellings.
     */
    public static final int ageWheel = R.id.age_wheel;
    public static final int carousel = R.id.carousel;
    public static final int carousel_text = R.id.carousel_text;
    public static final int content_title = R.id.content_title;
    public static final int content_body = R.id.content_body;
    public static final int content_list = R.id.content_list;
    public static final int numbered_text = R.id.numbered_text;
    /**
     * These fields keep the resource names exactly, unlike ageWheel, so here the field name and
     * the id name always match.
     */
    public static final int privacy_description = R.id.privacy_description;
    public static final int terms_button = R.id.terms_button;
    public static final int skip_button = R.id.skip_button;
}
