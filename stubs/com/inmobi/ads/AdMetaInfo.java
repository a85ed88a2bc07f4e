/* Stand-in for the InMobi SDK, which no registry serves: only what the app calls; no network. */
package com.inmobi.ads;

public final class AdMetaInfo {
}
