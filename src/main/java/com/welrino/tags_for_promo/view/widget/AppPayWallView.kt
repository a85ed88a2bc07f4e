/*
 * Paywall view that, after AnimatedPayWallView has found its views, looks up the Lottie media view
 * and starts an AnimationJsonLoader to fill it with the animation from settings.
 */
package com.welrino.tags_for_promo.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.fenlavo.common.view.widget.billing.AnimatedPayWallView
import com.sunraylabs.tags_for_promo.R

class AppPayWallView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): AnimatedPayWallView(context, attrs, defStyleAttr) {


    override fun findViews(view:  View) {

        super.findViews(view)

        val animView = view.findViewById<LottieAnimationView>(R.id.paywall_media_view)!!
        // Animation failures are only printed to the log and are not rethrown.
        animView.setFailureListener { throwable -> throwable.printStackTrace() }
        AnimationJsonLoader(animView).execute()
    }
}
