/*
 * Receives Glide's result for one banner item. On failure it reports through the banner's
 * reportError. On success it makes the banner's current image view visible, installs a click
 * handler bound to this item and posts an impression report to that view's message queue. Only
 * successful loads lead to impressions, and each new image replaces the previous click handler.
 */
package com.fenlavo.ads.banner;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenlavo.ads.model.BannerItem;

class ImageLoadListener implements RequestListener<Drawable> {

    final FenlavoBanner banner;
    final BannerItem item;

    ImageLoadListener(FenlavoBanner banner, BannerItem item) {
        this.banner = banner;
        this.item = item;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false leaves Glide's own failure handling in place.
        banner.reportError("onLoadFailed GlideException");
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        // Null once the banner has been destroyed, and in that case no click handler or impression
        // is set up.
        if (banner.imageView != null) {

            final ImageView imageView = banner.imageView;

            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new ImageClickListener(this));

            // Posted rather than run inline, so the impression is reported after this callback has
            // returned.
            imageView.post(new ImpressionReporter(this));
        }
        return false; // false = glide tries to set the image himself
    }

    /**
     * Reports an impression for the item's type. adCheck is read when the task runs, so a banner
     * that has lost its checker reports nothing.
     */
    static class ImpressionReporter implements Runnable {

        final ImageLoadListener listener;

        ImpressionReporter(ImageLoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if (listener.banner.adCheck != null) {
                listener.banner.adCheck.reportImp(listener.item.type);
            }
        }
    }
}
