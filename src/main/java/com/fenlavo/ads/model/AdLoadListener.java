/*
 * Callback that receives the holder of a loaded ad view.
 */
package com.fenlavo.ads.model;

public interface AdLoadListener {

    void onAdLoaded(AdViewHolder adViewHolder);
}
