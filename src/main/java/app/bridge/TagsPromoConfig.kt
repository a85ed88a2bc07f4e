/*
 * Supplies the app-specific consent and promo settings: start pages, UMP options, fallback links,
 * fixed int values, extra icons and the activity to open. dataStore prefers the group attached to
 * the product that billingClient().getProduct returns for the annual premium key, and falls back
 * to the fixed TagsPromoColors values. isComponent accepts every component name, and when it gets
 * none it starts activityClass, which subclasses can override.
 */
package app.bridge

import android.app.Activity
import android.content.ComponentName
import app.billing2.Purchase2
import app.config3.ConsentConfig
import app.consent2.BaseConsentSettings
import app.consent2.ConsentManager
import app.consent2.FallbackTextProvider
import app.consent2.UmpSettings
import app.consent3.DrawableId
import app.navigation.ConsentDestination
import app.navigation.PageDestination
import app.pages.PageCategories
import app.pages.PageHome
import app.pages.PageSettings
import app.pages.PageTags
import com.welrino.tags_for_promo.view.activity.MainActivity
import com.welrino.tags_for_promo.view.activity.PromoInfoActivity
import com.sunraylabs.tags_for_promo.R

open class TagsPromoConfig : BaseConsentSettings() {

    /**
     * Fixed fallback privacy policy and terms addresses.
     */
    class TagsPromoLinks : FallbackTextProvider() {
        override fun defaultPrivacyPolicyUrl(): String {
            return "http://vendor.example/app-pp"
        }

        override fun defaultTermsUrl(): String {
            return "http://vendor.example/app-tos"
        }
    }

    class TagsPromoOptions : UmpSettings()

    /**
     * Each override returns one of the fixed private ints below. minAge and gdprFlag return the
     * same value, and termsVersion returns textColor.
     */
    class TagsPromoColors : ConsentConfig {
        private val colorMode = 2
        private val primaryColor = -216528
        private val secondaryColor = -1292436
        private val accentColor = -6674714
        private val highlightColor = -6674714
        private val textColor = -1

        override val ageLimit: Int get() {
            return colorMode
        }

        override val minAge: Int get() {
            return accentColor
        }

        override val maxAge: Int get() {
            return secondaryColor
        }

        override val termsVersion: Int? get() {
            return textColor
        }

        override val consentVersion: Int get() {
            return primaryColor
        }

        override val gdprFlag: Int? get() {
            return highlightColor
        }
    }

    /**
     * The page objects are built fresh on each read, in this list order.
     */
    override val foregrounds: List<PageDestination> get() {
        return listOf(
            PageHome(2),
            PageSettings(),
            ConsentDestination(),
            PageTags(false, 2),
            PageCategories()
        )
    }

    /**
     * Returns a new instance on every read, as textProvider does.
     */
    override val consentConfig: UmpSettings get() {
        return TagsPromoOptions()
    }

    override val textProvider: FallbackTextProvider get() {
        return TagsPromoLinks()
    }

    override val dataStore: ConsentConfig get() {
        // Both a missing product and a product without a group lead to the fixed TagsPromoColors.
        val prefs = CoreAccess.getCore().billingClient().getProduct(Purchase2.Plan.PREMIUM_ANNUAL.key)
        prefs?.let {
            val group = it.group
            if (group != null) {
                return group
            }
        }
        return TagsPromoColors()
    }

    /**
     * Open, so subclasses can name another activity or return null to start nothing.
     */
    protected open val activityClass: Class<out Activity>?
        get() = MainActivity::class.java

    /**
     * Returns true for every input. Only a null name combined with a non-null activityClass has a
     * side effect, which is starting that activity.
     */
    public override fun isComponent(name: ComponentName?): Boolean {
        if (name != null && PromoInfoActivity::class.java.name.equals(name.className)) {
            return true
        }
        // Without a component, open the main screen instead
        val mClass = activityClass
        if (name == null && mClass != null) {
            ConsentManager.startActivity(mClass)
        }
        return true
    }

    override val minCount: Int get() {
        return 13
    }

    override val initialValue: Int get() {
        return 1
    }

    /**
     * Built once per config instance; extraItems returns this same list on every call.
     */
    private val tagIcons = listOf(DrawableId(R.drawable._29), DrawableId(R.drawable._30))

    override val extraItems: List<DrawableId> get() {
        return tagIcons
    }
}
