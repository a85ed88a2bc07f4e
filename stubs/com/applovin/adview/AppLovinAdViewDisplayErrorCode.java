/* Stand-in for the AppLovin SDK, which no registry serves: only what the app calls; no network. */
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode {
    UNSPECIFIED
}
