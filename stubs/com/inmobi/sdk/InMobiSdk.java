/* Stand-in for the InMobi SDK, which no registry serves: only what the app calls; no network. */
package com.inmobi.sdk;

/** The app looks this class up by name to tell whether the InMobi network is present. */
public final class InMobiSdk {
    private InMobiSdk() {
    }
}
