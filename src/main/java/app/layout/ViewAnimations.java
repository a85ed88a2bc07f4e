package app.layout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public final class ViewAnimations {

    private ViewAnimations() {
    }

    /**
     * One pulse: the view grows to 120% and shrinks back, half of the duration each way.
     */
    public static AnimatorSet createPulse(long duration, View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.2f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.2f, 1f));
        set.setDuration(duration);
        return set;
    }

    /**
     * Plays one pulse of 800 ms on the view.
     */
    public static void pulse(View view) {
        createPulse(800, view).start();
    }

    /**
     * Fades the view out, then takes it out of the layout with its alpha restored.
     */
    public static void hide(final View view) {
        view.animate().alpha(0f).setDuration(300).withEndAction(() -> {
            view.setVisibility(View.GONE);
            view.setAlpha(1f);
        }).start();
    }

    /**
     * Puts the view back in the layout and fades it in.
     */
    public static void show(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
        }
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(300).start();
    }

    /**
     * Draws the eye to the view with one short pulse; the started set is returned for listeners.
     */
    public static AnimatorSet highlight(View view) {
        AnimatorSet set = createPulse(400, view);
        set.start();
        return set;
    }

    /** A chosen view pulses once. */
    public static void animateSelection(View view) {
        createPulse(300, view).start();
    }

    /** A view that can't be chosen shakes sideways and comes back to its place. */
    public static void animateError(View view) {
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, 25f, -25f, 15f, -15f, 0f)
                .setDuration(400)
                .start();
    }
}
