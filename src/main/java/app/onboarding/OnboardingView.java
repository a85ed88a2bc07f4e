/*
 * Declares an onboarding host's navigation callbacks: next, skip, back, exit, finish, showing a
 * destination and reading the calling activity.
 */
package app.onboarding;

import android.content.ComponentName;

import app.navigation.PageDestination;

public interface OnboardingView {

    void onNext();

    void onSkip();

    void onBack();

    void onExit();

    void onFinish();

    void showDestination(PageDestination destination);

    public ComponentName getCallingActivity();
}
