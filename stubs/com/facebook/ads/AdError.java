/* Stand-in for the Facebook Audience Network SDK, which no registry serves: only what the app calls; no network. */
package com.facebook.ads;

public class AdError {
    /** The error code given for an empty placement id. */
    public static final int INTERNAL_ERROR_CODE = 2001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
