/*
 * Gives billing a task built from a fixed list of purchase items, plus a description builder that
 * adds policy links. createTask wraps getProducts2 in an EntitlementList, so an override of
 * getProducts2 changes what the task works with. LinkListProvider reads the consent settings each
 * time and turns the privacy and terms URLs into HTML anchor lines.
 */
package app.billing3

import app.billing.PlacementLoader
import app.billing.ProductDescriptionBuilder
import app.billing2.AdBanner
import app.billing2.Purchase2
import app.billing2.Purchase2.Plan
import app.billing2.PurchaseItem
import app.billing4.EntitlementList
import app.consent2.ConsentManager
import app.consent2.StringIds
import app.core2.AndroidResources
import app.core2.AppCharsets

open class ProductBillingTask : BillingTask<PlacementLoader>() {

	/**
	 * This is built during construction from the AppCharsets singleton, so its resources must be
	 * ready before the task is created.
	 */
	protected open val linkProvider: ProductDescriptionBuilder = LinkListProvider(AppCharsets.getInstance().resources)

	override fun createTask(): PlacementLoader {
		// The lambda calls getProducts2 each time it runs, so it picks up subclass overrides.
		return EntitlementList { getProducts2() }
	}

	protected class LinkListProvider(resources: AndroidResources) :
		ProductDescriptionBuilder(resources) {
		/**
		 * Returns zero, one or two anchors. A null or empty URL is skipped; with only the privacy
		 * URL set, the result is a single privacy link.
		 */
		override fun emptyLines(): MutableList<String> {
			val result = ArrayList<String>()

			val consentSettings = ConsentManager.getSettings().textProvider

			val privacyLabel =
				AppCharsets.getInstance().resources.getString(StringIds.privacy_policy)
			val termsLabel =
				AppCharsets.getInstance().resources.getString(StringIds.terms_of_use)

			val privacyPolicyUrl: String? = consentSettings.privacyPolicyUrl
			val termsUrl: String? = consentSettings.termsUrl

			if (!privacyPolicyUrl.isNullOrEmpty()) {
				result.add("<a href=\"$privacyPolicyUrl\">$privacyLabel</a>")
			}
			if (!termsUrl.isNullOrEmpty()) {
				result.add("<a href=\"$termsUrl\">$termsLabel</a>")
			}
			return result
		}
	}


	/**
	 * AD_FREE is matched by two in-app product ids. The monthly and annual premium plans are
	 * subscriptions, and each of the three donation tiers is its own in-app product.
	 */
	open fun getProducts2(): Array<Purchase2> = arrayOf(
		PurchaseItem(Plan.AD_FREE.key, "inapp", arrayOf("full_version", "ad_free")),

		PurchaseItem(Plan.PREMIUM_MONTHLY.key, "subs", "subs_monthly"),
		PurchaseItem(Plan.PREMIUM_ANNUAL.key, "subs", "subs_annual"),

		PurchaseItem(Plan.DONATE_1.key, "inapp", "donate_1"),
		PurchaseItem(Plan.DONATE_2.key, "inapp", "donate_2"),
		PurchaseItem(Plan.DONATE_3.key, "inapp", "donate_3")
	)

	protected override val subscriptionProduct: AdBanner?
		get() = throw AbstractMethodError()

	protected override val premiumProduct: AdBanner?
		get() = throw AbstractMethodError()

	protected override val lifetimeProduct: AdBanner?
		get() = throw AbstractMethodError()

}
