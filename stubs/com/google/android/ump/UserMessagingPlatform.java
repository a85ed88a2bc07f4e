// Stand-in for the User Messaging Platform (consent SDK, com.google.android.ump), which no registry
// serves. Written from app/onboarding/ConsentController.kt and app/consent/ConsentFormController.kt.
// One in-memory consent state: UNKNOWN until an info update, then REQUIRED (a form is available),
// OBTAINED once the form was shown; the form loads and dismisses with no error. Callbacks come on
// the main looper, as the real SDK's do.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ConsentInformation INFORMATION = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFORMATION;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
                                       OnConsentFormLoadFailureListener failure) {
        MAIN.post(() -> success.onConsentFormLoadSuccess(new ConsentForm(INFORMATION)));
    }

    /** Shows the form only while consent is REQUIRED; otherwise dismisses at once, with no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener l) {
        if (INFORMATION.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            new ConsentForm(INFORMATION).show(activity, l);
        } else {
            MAIN.post(() -> l.onConsentFormDismissed(null));
        }
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }
}
