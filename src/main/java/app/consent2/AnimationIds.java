package app.consent2;

/** Animation ids of the onboarding step transitions. */
public final class AnimationIds {
    public static final int enter = R.anim.slide_in_right;
    public static final int exit = R.anim.slide_out_left;
}
