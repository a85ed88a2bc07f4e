/*
 * Wraps one FontIconView from an inflated layout and keeps a pulse animation running on it while
 * attached to a window, but only if the billing client reports feature 9 as supported. The
 * animator restarts itself from its own end listener, so it loops until detach cancels it.
 */
package com.fenlavo.common.view.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.di.R;
import app.di.ServiceLocator;

import app.layout.AnimatorEndStartAdapter;

import app.layout.ViewAnimations;

public class PulsingIconLayout extends FrameLayout {

    private FontIconView iconView;
    private AnimatorSet pulseAnimator;

    public PulsingIconLayout(Context context) {
        this(context, null);
    }

    public PulsingIconLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PulsingIconLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View layout = inflater.inflate(R.layout.view_pulsing_icon, this, true);
        iconView = layout.findViewById(R.id.pulsing_icon);
    }

    public FontIconView getIconView() {
        return iconView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // An attach with feature 9 enabled builds and starts the animator when none is set.
        // Detach clears it, so the next attach builds and starts a new one.
        if (ServiceLocator.getApp().billingClient().isFeatureSupported(9) && pulseAnimator == null) {
            pulseAnimator = ViewAnimations.createPulse(1000, iconView);
            pulseAnimator.addListener(new AnimatorEndStartAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ends that belong to an animator no longer held in the field do not restart
                    // anything.
                    if (animation != pulseAnimator) {
                        return;
                    }
                    // Every run after the first waits one second first; the first start below runs
                    // with no delay set here.
                    pulseAnimator.setStartDelay(1000);
                    pulseAnimator.start();
                }
            });
            pulseAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detach cancels the animator and clears the instance.
        if (pulseAnimator != null) {
            final AnimatorSet animator = pulseAnimator;
            // The field is cleared before cancel because cancel raises onAnimationEnd, and the
            // identity check above then stops that callback from restarting the pulse.
            pulseAnimator = null;
            animator.cancel();
        }
    }
}
