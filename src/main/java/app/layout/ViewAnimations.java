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
}
