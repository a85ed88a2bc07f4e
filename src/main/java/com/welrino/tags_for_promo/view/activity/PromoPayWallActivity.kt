/*
 * Hosts a single fragment as the paywall, setting a no-action-bar app theme and then the promo
 * theme before super.onCreate runs.
 */
package com.welrino.tags_for_promo.view.activity

import android.os.Bundle
import app.ads.SingleFragmentActivity
import app.bridge.CoreAccess
import com.sunraylabs.tags_for_promo.R

class PromoPayWallActivity : SingleFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        CoreAccess.getCore().themeManager.loadPromoTheme(this)
        super.onCreate(savedInstanceState)
    }

}
