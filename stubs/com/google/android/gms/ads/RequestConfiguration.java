/* Stand-in for the Google Mobile Ads SDK, which no registry serves: only what the app calls; no network. */
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.List;

/** Holds the settings; the stand-in serves no ads that they could filter. */
public final class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;

    /**
     * Keeps the builder itself, so setter calls on it after build() change this configuration too;
     * the SDK's built configuration does not change.
     */
    private final Builder values;

    private RequestConfiguration(Builder values) {
        this.values = values;
    }

    public Builder toBuilder() {
        return new Builder().setTestDeviceIds(values.testDeviceIds)
                .setMaxAdContentRating(values.maxAdContentRating)
                .setTagForUnderAgeOfConsent(values.tagForUnderAgeOfConsent)
                .setTagForChildDirectedTreatment(values.tagForChildDirectedTreatment);
    }

    public static final class Builder {
        private List<String> testDeviceIds = Collections.emptyList();
        private String maxAdContentRating;
        private int tagForUnderAgeOfConsent = -1;
        private int tagForChildDirectedTreatment = -1;

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            this.maxAdContentRating = maxAdContentRating;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            this.tagForUnderAgeOfConsent = tag;
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int tag) {
            this.tagForChildDirectedTreatment = tag;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
