/*
 * Exposes a rendered ad view together with the network that produced it.
 */
package com.fenlavo.ads.model;

import android.view.View;

public interface AdViewHolder {

    AdNetwork getAdType();

    View getView();
}
