// Stand-in for the consent SDK's ConsentForm (see UserMessagingPlatform): showing it records the
// consent as OBTAINED and dismisses it with no error.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentForm {
    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener l) {
        information.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        UserMessagingPlatform.MAIN.post(() -> l.onConsentFormDismissed(null));
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
