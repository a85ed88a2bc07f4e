/*
 * Each field holds an R.layout id as a plain static int, so onboarding code picks its screens and
 * list rows from this class.
 */
package app.consent2;

/** Layout ids of the onboarding screens. */
public final class LayoutIds {
    public static final int onboardingActivity = R.layout.activity_onboarding;
    public static final int ageSelection = R.layout.fragment_age_selection;
    public static final int fragment_carousel = R.layout.fragment_carousel;
    public static final int item_carousel = R.layout.item_carousel;
    public static final int fragment_content = R.layout.fragment_content;
    public static final int item_numbered = R.layout.item_numbered;
    public static final int fragment_privacy_policy = R.layout.fragment_privacy_policy;
    /**
     * This is the only id here named in upper case; callers must use RETRY_SCREEN as written.
     */
    public static final int RETRY_SCREEN = R.layout.fragment_retry;
}
