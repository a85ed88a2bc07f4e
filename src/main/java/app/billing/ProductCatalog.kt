package app.billing

import android.text.SpannableString
import android.util.SparseArray
import app.core2.AppCharsets
import app.core2.ErrorCode
import app.billing2.AdBanner
import app.billing2.AdPlacement
import app.products.Placement
import app.products.Placement.Plan
import app.products.SkuDetailsUnit
import com.fenlavo.billing.widget.WidgetSpans
import com.sunraylabs.tags_for_promo.R
import java.util.Locale

/**
 * Builds paywall entries from provider placements and sku details, keyed by plan ordinal or banner
 * type.
 */
abstract class ProductCatalog : ProductQuery() {

    private val resources = ProductDescriptionBuilder(AppCharsets.getInstance().resources)

    /**
     * Codes are tried from 6 down to 2 and the first supported one wins, so reordering the
     * branches changes which key is returned.
     */
    override fun getProductKey(): String {
        val key = when {
            isSupportedCode(6) -> {
                AppCharsets.getInstance().resources.getString(R.string.billing_3010)
            }
            isSupportedCode(4) -> {
                AppCharsets.getInstance().resources.getString(R.string.billing_3008)
            }
            isSupportedCode(3) -> {
                AppCharsets.getInstance().resources.getString(R.string.billing_3007)
            }
            isSupportedCode(2) -> {
                AppCharsets.getInstance().resources.getString(R.string.billing_3006)
            }
            else -> {
                AppCharsets.getInstance().resources.getString(R.string.billing_3005)
            }
        }
        return key
    }

    protected open val specialOffer: AdBanner?
        get() = null

    protected abstract val premiumProduct: AdBanner?

    protected abstract val subscriptionProduct: AdBanner?

    protected abstract val lifetimeProduct: AdBanner?

    override fun isConsumable(sku: String): Boolean {
        // Only the three donate skus are consumable, matched ignoring case; an empty sku is never
        // consumable.
        return sku.isNotEmpty() &&
                (sku.equals("donate_1", ignoreCase = true) ||
                        sku.equals("donate_2", ignoreCase = true) ||
                        sku.equals("donate_3", ignoreCase = true))
    }

    /**
     * A non-empty monthly premium sku takes precedence over the annual one; the passed sku is
     * returned only when neither is set.
     */
    override fun mapKey(sku: String): String {
        val placementId: String? = provider.getSkuLabel(Plan.PREMIUM_MONTHLY.key)
        if (placementId != null && placementId.isNotEmpty()) {
            return placementId
        }
        val placementId2: String? = provider.getSkuLabel(Plan.PREMIUM_ANNUAL.key)
        return if (placementId2 != null && placementId2.isNotEmpty()) {
            placementId2
        } else sku
    }

    /**
     * Entries are keyed by banner type, so a later put with the same type replaces an earlier one;
     * the donation banner is built with type 7.
     */
    override fun loadProducts(): SparseArray<AdBanner> {
        val products = SparseArray<AdBanner>()

        subscriptionProduct?.let { products.put(it.type, it) }

        specialOffer?.let { products.put(it.type, it) }

        lifetimeProduct?.let { products.put(it.type, it) }

        getDonationProduct()?.let { products.put(it.type, it) }

        return products
    }

    override fun loadSubscriptions(): SparseArray<AdBanner> {
        val products = SparseArray<AdBanner>()

        premiumProduct?.let { products.put(it.type, it) }

        return products
    }

    /**
     * Types 7, 3 and 6 select the lifetime, monthly and annual branches in fillProductDetails.
     */
    protected open val premiumProducts: SparseArray<AdPlacement>
        get() {
            val products = SparseArray<AdPlacement>(3)

            populateProducts(products, Plan.PREMIUM_LIFETIME, 7)
            populateProducts(products, Plan.PREMIUM_MONTHLY, 3)
            // The annual entry stores the monthly plan's ordinal as its priority, which becomes
            // the reference price for its savings percent.
            populateProducts(products, Plan.PREMIUM_ANNUAL, 6, Plan.PREMIUM_MONTHLY)

            val skuDetails: Map<String, SkuDetailsUnit> = provider.knownSkuDetails
            fillProductDetails(products, skuDetails)
            return products
        }

    protected open val adFreeProducts: SparseArray<AdPlacement>
        get() {
            val products = SparseArray<AdPlacement>(3)

            populateProducts(products, Plan.AD_FREE, 7)
            populateProducts(products, Plan.AD_FREE_MONTHLY, 3)
            // No priority is passed, so ad-free annual entries never get a savings title.
            populateProducts(products, Plan.AD_FREE_ANNUAL, 6)

            val skuDetails: Map<String, SkuDetailsUnit> = provider.knownSkuDetails
            fillProductDetails(products, skuDetails)
            return products
        }

    protected open val donateProducts: SparseArray<AdPlacement>
        get() {
            val products = SparseArray<AdPlacement>(3)

            populateProducts(products, Plan.DONATE_1, 8)
            populateProducts(products, Plan.DONATE_2, 8)
            populateProducts(products, Plan.DONATE_3, 8)

            val skuDetails: Map<String, SkuDetailsUnit> = provider.knownSkuDetails
            fillProductDetails(products, skuDetails)
            return products
        }

    /**
     * When the provider maps the placement to a sku, that sku is looked up and the flag is true;
     * fillProductDetails uses the flag for the upgrade footer and isDismissed.
     */
    protected open fun getSkuDetailsFor(
        product: AdPlacement,
        knownSkuDetails: Map<String, SkuDetailsUnit>
    ): Pair<SkuDetailsUnit?, Boolean> {
        val placementId: String? = provider.getSkuLabel(product.placementId)
        val isCollapsed: Boolean
        val sku = if (placementId != null && placementId.isNotEmpty()) {
            isCollapsed = true
            placementId
        } else {
            isCollapsed = false
            product.sku
        }
        val skuDetails: SkuDetailsUnit? = knownSkuDetails[sku]
        return Pair(skuDetails, isCollapsed)
    }

    protected open fun formatPrice(skuDetailsUnit: SkuDetailsUnit, priceAmountMicros: Double): String {
        return skuDetailsUnit.formatAmount(
            priceAmountMicros,
            Locale.getDefault()
        )
    }

    // Falls back to the period parsed from the sku details when the provider has no value
    protected open fun getQuantity(productId: String, periodText: String?): Int {
        // The provider returns -1 for an unknown product; the result stays -1 when the period
        // cannot be parsed either, and callers treat any value of 0 or less as the default period.
        var skuType = provider.getSkuType(productId)
        if (skuType == -1) {
            val code = ErrorCode.parse(periodText)
            if (code != null) {
                skuType = code.value
            }
        }
        return skuType
    }

    /**
     * Skipped without error when the plan has no product, the product is disabled, or it has no
     * first sku.
     */
    protected fun populateProducts(
        products: SparseArray<AdPlacement>,
        id: Plan,
        type: Int,
        priority: Plan? = null
    ) {
        val product: Placement? = provider.getProduct(id.key)
        if (product != null) {
            val sku = product.firstSku
            if (sku != null && product.isEnabled) {
                val item = AdPlacement(
                    type,
                    product.id,
                    sku,
                    product.group,
                    priority?.ordinal
                )
                // Keying by plan ordinal lets fillProductDetails find the reference entry with
                // products.get(priority).
                products.put(id.ordinal, item)
            }
        }
    }

    protected open fun fillProductDetails(
        products: SparseArray<AdPlacement>?,
        knownSkuDetails: Map<String, SkuDetailsUnit>
    ) {
        // Null or empty input is left untouched.
        if (products == null || products.size() == 0) return

        val upgradeFooter = AppCharsets.getInstance().resources.getString(R.string.billing_2014)
        val bestValue: String = AppCharsets.getInstance().resources.getString(R.string.billing_2013)
        val lifetimeLabel: String = AppCharsets.getInstance().resources.getString(R.string.billing_3004)
        // Iterates backwards because removeAt shifts the later indices; a forward loop would skip
        // the entry after each removal.
        for (index in products.size() - 1 downTo 0) {
            val product = products.valueAt(index)
            val (skuDetails, existing) = getSkuDetailsFor(
                product,
                knownSkuDetails
            )
            if (skuDetails != null) {
                val sku = skuDetails.sku
                val price = skuDetails.price
                when (product.type) {
                    3 -> {
                        val quantity = getQuantity(sku, skuDetails.period)
                        val label: String?
                        val subtitle: CharSequence?
                        if (quantity <= 0) {
                            label = AppCharsets.getInstance().resources.getQuantityString(R.plurals.monthly_period, 1)
                            subtitle = WidgetSpans.highlight(
                                AppCharsets.getInstance().resources.getFormattedString(R.string.billing_2015, price),
                                price
                            )
                        } else {
                            label = AppCharsets.getInstance().resources.getQuantityString(R.plurals.billing_1032, quantity)
                            subtitle = WidgetSpans.highlight(
                                AppCharsets.getInstance().resources.getFormattedString(R.string.billing_3014, price),
                                price
                            )
                        }
                        var footer = "$price\n${AppCharsets.getInstance().resources.getString(R.string.billing_2003)}"
                        if (existing) {
                            footer = upgradeFooter
                        }

                        product.label = label
                        product.subtitle = subtitle
                        product.body = price
                        product.footer = footer
                        product.isDismissed = existing
                        product.attempts = quantity
                    }
                    6 -> {
                        // Monthly equivalent of the annual price, e.g. 12,000,000 micros becomes
                        // 1,000,000 per month.
                        val priceAmountMicros = (skuDetails.priceAmountMicros / 12).toDouble()
                        val priority = product.priority
                        val referenceMicros = if (priority != null) {
                            val minimalProduct = products.get(priority)
                            getSkuDetailsFor(minimalProduct, knownSkuDetails).first?.priceAmountMicros?.toDouble() ?: 0.0
                        } else 0.0
                        // With a reference of 2,000,000 and a monthly equivalent of 1,000,000 this
                        // gives 50; toInt truncates, and any failed condition yields 0 and no
                        // title.
                        val savePercents = if (provider.isReady()
                            && !existing
                            && referenceMicros != 0.0
                            && priceAmountMicros != 0.0
                            && referenceMicros > priceAmountMicros
                        ) {
                            (100 * ((referenceMicros - priceAmountMicros) / referenceMicros)).toInt()
                        } else {
                            0
                        }
                        val title: String? = if (savePercents != 0) AppCharsets.getInstance().resources.getFormattedString(
                            R.string.billing_2016,
                            savePercents
                        ) else null
                        // Dividing by 1,000,000 turns micros into currency units, e.g. 1,000,000
                        // becomes 1.0.
                        val formattedPriceMonthly = formatPrice(
                            skuDetails,
                            priceAmountMicros / 1000000
                        )
                        var footer = "$formattedPriceMonthly\n${AppCharsets.getInstance().resources.getString(R.string.billing_2003)}"
                        if (existing) {
                            footer = upgradeFooter
                        }

                        val quantity = getQuantity(sku, skuDetails.period)
                        val label: String?
                        val subtitle: CharSequence?
                        if (quantity <= 0) {
                            label = AppCharsets.getInstance().resources.getQuantityString(R.plurals.annual_period, 1)
                            subtitle = WidgetSpans.highlight(
                                AppCharsets.getInstance().resources.getFormattedString(R.string.billing_1030, price),
                                price
                            )
                        } else {
                            label = AppCharsets.getInstance().resources.getQuantityString(R.plurals.billing_1032, quantity)
                            subtitle = WidgetSpans.highlight(
                                AppCharsets.getInstance().resources.getFormattedString(R.string.billing_1031, price),
                                price
                            )
                        }

                        product.label = label
                        product.subtitle = subtitle
                        product.footer = footer
                        product.body = price
                        product.title = title
                        product.isDismissed = existing
                        product.attempts = quantity
                    }
                    7 -> {
                        val footer = if (existing) upgradeFooter else price
                        product.label = lifetimeLabel
                        product.subtitle = bestValue
                        product.body = price
                        product.footer = footer
                        product.isDismissed = existing
                    }
                    8 -> {
                        val footer = if (existing) upgradeFooter else price
                        product.label = AppCharsets.getInstance().resources.getString(R.string.billing_3002)
                        product.subtitle = bestValue
                        product.body = price
                        product.footer = footer
                        product.isDismissed = existing
                    }
                }
            } else {
                // Products with no known sku details are dropped so they are never shown without a
                // price.
                products.removeAt(index)
            }
        }
    }

    protected open fun getDonationProduct(): AdBanner? {
        val products = donateProducts
        // No enabled donate product means no donation banner at all.
        if (products.size() == 0) {
            return null
        }
        val label = AppCharsets.getInstance().resources.getString(R.string.billing_3002)
        val info = "\u2022  " + AppCharsets.getInstance().resources.getString(R.string.billing_3003)
        val footer = SpannableString(info)
        val span = WidgetSpans.createLeadingMarginSpan(3)
        if (span != null) {
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; the span covers the whole bullet line, and a
            // null span leaves the text unindented.
            footer.setSpan(span, 0, info.length, 33)
        }
        return AdBanner(
            7,
            label,
            footer,
            null,
            null,
            null,
            products
        )
    }
}
