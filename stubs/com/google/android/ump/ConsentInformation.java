// Stand-in for the consent SDK's ConsentInformation (see UserMessagingPlatform): holds the consent
// status in memory; an info update always succeeds and makes an unknown status REQUIRED.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {
    private volatile int status = ConsentStatus.UNKNOWN;

    ConsentInformation() {
    }

    public int getConsentStatus() {
        return status;
    }

    void setConsentStatus(int status) {
        this.status = status;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        // Ignores params and asks no server, so no update gives NOT_REQUIRED, as the SDK's does
        // for users outside consent regions.
        if (status == ConsentStatus.UNKNOWN) {
            status = ConsentStatus.REQUIRED;
        }
        UserMessagingPlatform.MAIN.post(success::onConsentInfoUpdateSuccess);
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
