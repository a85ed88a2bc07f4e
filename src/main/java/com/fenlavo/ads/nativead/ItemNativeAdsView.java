/*
 * Native ad container built from layout attributes; its layout setup only turns on the inherited
 * loading state, and detaching defers fully to the parent class.
 */
package com.fenlavo.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;

import ads.nativead.NativeAdContainer;

public class ItemNativeAdsView extends NativeAdContainer {
    public ItemNativeAdsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupLayout() {
        onLoadingChanged(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
