package app.layout;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener with empty callbacks; callers override the start and end ones they need.
 */
public abstract class AnimatorEndStartAdapter extends AnimatorListenerAdapter {
}
