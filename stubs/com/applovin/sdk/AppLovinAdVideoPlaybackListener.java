/* Stand-in for the AppLovin SDK, which no registry serves: only what the app calls; no network. */
package com.applovin.sdk;

/** The stand-in plays no video; the app only clears this listener. */
public interface AppLovinAdVideoPlaybackListener {
}
