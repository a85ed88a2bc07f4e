/* Stand-in for the Facebook Audience Network SDK, which no registry serves: only what the app calls; no network. */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
