/*
 * Subclasses PurchaseView to build the paywall screen from the paywall layout. initViews sets a
 * vertical orientation, inflates the layout into this view and hands the result to findViews,
 * which fills the inherited view fields. resetSelection runs the inherited reset and then gives
 * the annual and monthly buttons the same title text size.
 */
package com.fenlavo.billing.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billing.Dimens
import app.billing.Ids
import app.billing.Layouts

open class PaywallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : PurchaseView(context, attrs, defStyle) {

    override fun resetSelection() {
        super.resetSelection()
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // converting it a second time.
        val textSize = resources.getDimension(Dimens.titleTextSize)
        annualPurchaseButton.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        monthlyPurchaseButton.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }

    override fun initViews() {
        orientation = LinearLayout.VERTICAL
        // Passing this as the root attaches the layout to this view, and the returned view is this
        // view, so findViews searches the whole paywall.
        val view = View.inflate(context, Layouts.paywall, this)
        findViews(view)
    }

    override fun findViews(root: View) {
        // Each requireViewById throws if the layout lacks that id, so a missing view fails here
        // rather than as a later null field.
        headerTextView = root.requireViewById<TextView>(Ids.paywall_header)
        detailsTextView = root.requireViewById<TextView>(Ids.paywall_details)
        bodyTextView = root.requireViewById<TextView>(Ids.paywall_body)
        recyclerView = root.requireViewById<RecyclerView>(Ids.paywall_body_recycler_view)
        footerTextView = root.requireViewById<TextView>(Ids.paywall_footer)
        oneTimePurchaseButton = root.requireViewById<PurchaseButton>(Ids.paywall_one_time_purchase)
        monthlyPurchaseButton = root.requireViewById<PurchaseButton>(Ids.paywall_monthly_purchase)
        annualPurchaseButton = root.requireViewById<PurchaseButton>(Ids.paywall_annual_purchase)
        discountTextView = root.requireViewById<TextView>(Ids.paywall_discount_purchase)
    }
}
