/*
 * Builds the three purchase offers as AdBanner objects, each filled with text assembled from
 * string resources plus the matching product list. Each getter reads its product list first and
 * returns null when that list is empty, so callers get no offer rather than one with no products.
 * The two premium titles carry a verified icon in place of a trailing check mark, and the
 * configured image's name replaces a placeholder tag in the feature lines. Summaries come from
 * linkProvider: buildFullSummary for the two bulleted offers and buildSummary for the offer whose
 * items are an icon list.
 */
package app.bridge

import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import app.billing2.AdBanner
import app.billing3.ProductBillingTask
import app.core2.AppCharsets
import app.core2.HtmlTextHelper
import app.layout.ViewUtils
import app.tags.TransferRepository
import com.fenlavo.billing.widget.WidgetSpans
import com.sunraylabs.tags_for_promo.R

class PromoScreens : ProductBillingTask() {

    /**
     * Ad-free offer, built from a plain title, a subtitle formatted from that title, and two
     * bullet lines joined by a newline.
     */
    override val subscriptionProduct: AdBanner?
        get() {
        val items = adFreeProducts
        if (items.size() == 0) return null
        val title = AppCharsets.getInstance().resources.getString(R.string.purchase_ad_free_header)
        val subtitle =
            AppCharsets.getInstance().resources.getFormattedString(R.string.purchase_subtitle, title)
        val details = StringBuilder().append("\u2022  ")
            .append(AppCharsets.getInstance().resources.getString(R.string.purchase_premium_details))
            .append('\n')
            .append("\u2022  ")
            .append(AppCharsets.getInstance().resources.getString(R.string.purchase_premium_details_1))
            .toString()
        val finalized = SpannableString(details)
        // Indents the whole details text with the leading margin span built from 2. The span is
        // added only when makeLeadingMarginSpan returns non-null; otherwise the bullets stay
        // unindented.
        val lineOffset = WidgetSpans.makeLeadingMarginSpan(2)
        lineOffset?.let {
            finalized.setSpan(it, 0, details.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val description = linkProvider.buildFullSummary(items)
        return AdBanner(2, title, subtitle, finalized, null, description, items)
    }

    /**
     * Premium offer. Its items are drawable and text pairs rather than bullet text, so the
     * AdBanner gets null for both the subtitle and the details slots.
     */
    override val premiumProduct: AdBanner?
        get() {
        val items = premiumProducts
        if (items.size() == 0) return null
        val maxWidth = ViewUtils.dpToPx(AppCharsets.getInstance().context, 27)
        val header = AppCharsets.getInstance().resources.getString(R.string.purchase_premium_header)
        // The lambda builds the span that applySpan uses for the check-mark substring: a verified
        // icon sized maxWidth by maxWidth.
        val title = HtmlTextHelper.applySpan("$header \u2713", "\u2713") {
            createVerifiedSpanA(maxWidth)
        }
        var firstItem =
            AppCharsets.getInstance().resources.getString(R.string.purchase_premium_details_1)
        // Put the configured tag in place of the placeholder
        TransferRepository.config.getImage()?.name?.let {
            // Replaces every literal "#fenlavo"; without a current tag the placeholder stays in
            // the text.
            val finalItem = firstItem.replace("#fenlavo", it)
            firstItem = finalItem
        }

        val defaultItem =
            AppCharsets.getInstance().resources.getString(R.string.purchase_premium_details)
        val thriceItem =
            AppCharsets.getInstance().resources.getFormattedString(R.string.purchase_premium_details_2, 8)
        val lastItem =
            AppCharsets.getInstance().resources.getString(R.string.purchase_premium_details_3)

        // The list keeps this array's order: details, then details_1 with the tag substituted,
        // then details_2, then details_3. All four items share the check-circle icon.
        val pairs = arrayOf(
            Pair(R.drawable.ic_check_circle, defaultItem),
            Pair(R.drawable.ic_check_circle, firstItem),
            Pair(R.drawable.ic_check_circle, thriceItem),
            Pair(R.drawable.ic_check_circle, lastItem)
        )

        val task = listOf(*pairs)
        val description = linkProvider.buildSummary(items)
        return AdBanner(5, title!!, null, null, task, description, items)
    }

    /**
     * Lifetime offer. It reads premiumProducts, the same list premiumProduct uses, but lays all
     * four feature lines out as bullet text and adds a subtitle.
     */
    override val lifetimeProduct: AdBanner?
        get() {
        val items = premiumProducts
        if (items.size() == 0) return null
        val maxWidth = ViewUtils.dpToPx(AppCharsets.getInstance().context, 27)
        val title = AppCharsets.getInstance().resources.getString(R.string.purchase_premium_header)
        val header = HtmlTextHelper.applySpan("$title \u2713", "\u2713") {
            createVerifiedSpanB(maxWidth)
        }
        // The subtitle is formatted from the plain header string, not the spanned one, so no icon
        // appears inside it.
        val subtitle =
            AppCharsets.getInstance().resources.getFormattedString(R.string.purchase_subtitle, title)
        val firstItem =
            AppCharsets.getInstance().resources.getString(R.string.purchase_premium_details)
        val secondItem = AppCharsets.getInstance().resources.getString(R.string.purchase_premium_details_1)
        val thriceItem =
            AppCharsets.getInstance().resources.getFormattedString(R.string.purchase_premium_details_2, 8)
        val lastItem =
            AppCharsets.getInstance().resources.getString(R.string.purchase_premium_details_3)
        var details = StringBuilder().append("\u2022  ")
            .append(firstItem)
            .append('\n')
            .append("\u2022  ")
            .append(secondItem)
            .append('\n')
            .append("\u2022  ")
            .append(thriceItem)
            .append('\n')
            .append("\u2022  ")
            .append(lastItem)
            .toString()
        // Put the configured tag in place of the placeholder
        TransferRepository.config.getImage()?.name?.let {
            // The substitution runs over the joined text, so any of the four lines may carry the
            // placeholder. It happens before the SpannableString is built, so the span end below
            // uses the final length.
            details = details.replace("#fenlavo", it)
        }
        val finalized = SpannableString(details)
        val lineOffset = WidgetSpans.makeLeadingMarginSpan(4)
        lineOffset?.let {
            finalized.setSpan(it, 0, details.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val description = linkProvider.buildFullSummary(items)
        return AdBanner(4, header!!, subtitle, finalized, null, description, items)
    }

    /**
     * Returns an ImageSpan of the verified drawable. The drawable's bounds are set first to a
     * maxSize square, because the span draws the drawable within those bounds; the image is
     * aligned to the text baseline.
     */
    @Suppress("SameParameterValue")
    private fun createVerifiedSpanA(maxSize: Int): Any {
        val check = AppCharsets.getInstance().resources.getDrawable(R.drawable.ic_verified)!!
        check.setBounds(0, 0, maxSize, maxSize)
        return ImageSpan(check, DynamicDrawableSpan.ALIGN_BASELINE)
    }

    @Suppress("SameParameterValue")
    private fun createVerifiedSpanB(maxSize: Int): Any {
        val check = AppCharsets.getInstance().resources.getDrawable(R.drawable.ic_verified)!!
        check.setBounds(0, 0, maxSize, maxSize)
        return ImageSpan(check, DynamicDrawableSpan.ALIGN_BASELINE)
    }
}
