/*
 * Overrides the help screen's video layout so the video sits inside a phone-frame drawable sized
 * to the screen height.
 */
package com.welrino.tags_for_promo.view.activity;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import app.di.ServiceLocator;
import app.layout.ViewUtils;

import com.fenlavo.common.view.activity.HelpActivity;
import com.sunraylabs.tags_for_promo.R;

public class PromoHelpActivity extends HelpActivity {

    // Fits the video container into the phone frame drawable, scaled to the screen height
    @Override
    protected void resizeVideoLayout() {
        final int parentOffset = ViewUtils.getScreenPadding();
        final int[] screenSize = ViewUtils.getScreenSize(ServiceLocator.getInstance().getContext());

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.smart_phone);
        int imgHeight = drawable.getIntrinsicHeight();
        int imgWidth = drawable.getIntrinsicWidth();

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) videoContainer.getLayoutParams();
        // Height is the screen height minus padding at top and bottom, and width keeps the
        // drawable's aspect ratio. For example, a 2000px screen, 40px padding and a 400x800
        // drawable give height 1920 and width 960.
        params.height = (screenSize[1] - parentOffset * 2);
        params.width = (int) (params.height * (imgWidth * 1f / imgHeight));

        // k0 and k1 convert the drawable's own pixel units to container pixels, so the fixed
        // offsets below (20, 30, 40, 50) scale with the frame. In the example both equal 2.4.
        float k0 = params.width * 1f / imgWidth;
        float k1 = params.height * 1f / imgHeight;

        int pLeft = (int) (20f * k0);
        int pTop = (int) (30f * k1);
        videoContainer.setPadding(pLeft, pTop, pLeft, pTop);

        int pTopBottom40 = (int) (40f * k1);
        int offsetRightLeft50 = (int) (50f * k0);

        ViewGroup.MarginLayoutParams vParams = (ViewGroup.MarginLayoutParams) videoView.getLayoutParams();
        vParams.bottomMargin =
                vParams.topMargin = pTopBottom40;
        vParams.leftMargin =
                vParams.rightMargin = -offsetRightLeft50;
    }
}
