/* Stand-in for the Google Mobile Ads SDK, which no registry serves: only what the app calls; no network. */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    /** Error code for a request with an empty ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
