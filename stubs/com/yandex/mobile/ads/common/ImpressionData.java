/* Stand-in for the Yandex Mobile Ads SDK, which no registry serves: only what the app calls; no network. */
package com.yandex.mobile.ads.common;

/** The stand-in reports impressions with no data. */
public interface ImpressionData {
}
