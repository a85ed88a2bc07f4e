/*
 * Handles a tap on a shown banner image: it reports the click with the item's type when an
 * AdChecker is set, then opens the item's link; the banner and item come from the
 * ImageLoadListener that installed it.
 */
package com.fenlavo.ads.banner;

import android.view.View;

class ImageClickListener implements View.OnClickListener {

    final ImageLoadListener listener;

    ImageClickListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener.banner.adCheck != null) {
            listener.banner.adCheck.reportClick(listener.item.type);
        }

        listener.banner.openUrl(listener.item.link);
    }
}
