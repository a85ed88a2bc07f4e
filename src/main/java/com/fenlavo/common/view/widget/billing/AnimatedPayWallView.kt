/*
 * Shows a paywall whose media slot is a Lottie animation. Construction leads to initViews, which
 * inflates the layout into this view and binds child views through findViews. A successful bind
 * then starts loadAnimation, which picks the animation source in a background task and passes it
 * to the Lottie view in onResult. The animation comes from the placement offer's url when there is
 * one, and otherwise from the JSON held in app settings.
 */
package com.fenlavo.common.view.widget.billing

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.billing.PlacementManager
import app.billing2.AdBanner
import app.di.R
import app.di.ServiceLocator
import app.task.CoroutineTask
import com.airbnb.lottie.LottieAnimationView
import com.fenlavo.billing.widget.PaywallView

open class AnimatedPayWallView : PaywallView {

    protected lateinit var lottieView: LottieAnimationView

    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr)

    override fun initViews() {
        orientation = LinearLayout.VERTICAL
        // Passing this as root attaches the inflated layout to this view, so findViews searches
        // this view's own children.
        val view = View.inflate(context, R.layout.view_animated_paywall, this)
        findViews(view)
    }

    override fun bind(banner: AdBanner?): Boolean {
        val result = super.bind(banner)
        // No animation is requested when the base bind rejects the banner.
        if (result) {
            loadAnimation(banner)
        }
        return result
    }

    override fun findViews(view: View) {
        super.findViews(view)
        // requireViewById throws if the layout lacks this id; the failure listener only prints
        // load errors.
        lottieView = view.requireViewById(R.id.paywall_media_view)
        lottieView.setFailureListener {
            logError(it)
        }
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }

    protected open fun loadAnimation(banner: AdBanner?) {

        // first = 0: animation url from the offer, first = 1: fallback animation json
        val task = object : CoroutineTask<Pair<Int, String>>() {

            override suspend fun doInBackground(): Pair<Int, String> {
                val offer = PlacementManager.offer
                val anim = offer?.url
                // An offer url that is null or empty falls back to the settings JSON, e.g. url ""
                // gives Pair(1, json).
                return if (anim.isNullOrEmpty()) {
                    val config = ServiceLocator.getApp().settings
                    val url = config.getPaywallAnimationJson()
                    Pair(1, url)
                } else {
                    Pair(0, anim)
                }
            }

            override fun onResult(data: Pair<Int, String>) {
                val anim = data.second
                // An empty result leaves the current animation untouched.
                if (!anim.isNullOrEmpty()) {
                    when (data.first) {
                        0 -> lottieView.setAnimationFromUrl(data.second)
                        1 -> lottieView.setAnimationFromJson(data.second)
                    }
                }
            }
        }
        task.execute()
    }

    companion object

}
