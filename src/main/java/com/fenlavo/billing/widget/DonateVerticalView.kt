/*
 * Shows a donation offer with a header, a details text and three purchase buttons, filled by
 * position from the product array. Body and footer content from a banner is ignored here. Each
 * shown button gets its product bound and a click listener that goes through the base class
 * handleClick.
 */
package com.fenlavo.billing.widget

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import app.billing.Ids
import app.billing.Layouts
import app.billing2.AdPlacement
import app.core2.ListUtils

class DonateVerticalView(context: Context, attrs: AttributeSet?) : BasePurchaseView(context, attrs) {

    protected lateinit var headerTextView: TextView
    protected lateinit var detailsTextView: TextView
    protected lateinit var donateButton1: PurchaseButton
    protected lateinit var donateButton2: PurchaseButton
    protected lateinit var donateButton3: PurchaseButton

    /**
     * All three buttons start unchecked; this is called from base construction right after
     * initViews.
     */
    override fun resetSelection() {
        donateButton1.setChecked(false)
        donateButton2.setChecked(false)
        donateButton3.setChecked(false)
    }

    override fun initViews() {
        orientation = VERTICAL
        // Inflating with this view as root attaches the layout, so the ids are looked up in the
        // returned view; requireViewById throws if any id is missing.
        val view = View.inflate(context, Layouts.donate_vertical_view, this)
        headerTextView = view.requireViewById(Ids.app_version_header)
        detailsTextView = view.requireViewById(Ids.app_version_details)
        donateButton1 = view.requireViewById(Ids.donate_1_button)
        donateButton2 = view.requireViewById(Ids.donate_2_button)
        donateButton3 = view.requireViewById(Ids.donate_3_button)
    }

    override fun setHeader(text: CharSequence?) {
        headerTextView.text = text
    }

    override fun setDetails(text: CharSequence?) {
        detailsTextView.text = text
    }

    override fun setBody(text: CharSequence?) {
    }

    override fun setBody(items: List<Pair<Int, String>>?) {
    }

    override fun setFooter(text: CharSequence?) {
    }

    /**
     * Only positions 0, 1 and 2 are read, so a fourth product is never shown. With two products
     * the third button gets the result for position 2, which updateButton hides when it is null.
     */
    override fun setProducts(products: SparseArray<AdPlacement>) {
        val product1 = ListUtils.valueAtOrNull(products, 0)
        val product2 = ListUtils.valueAtOrNull(products, 1)
        val product3 = ListUtils.valueAtOrNull(products, 2)
        updateButton(donateButton1, product1)
        updateButton(donateButton2, product2)
        updateButton(donateButton3, product3)
    }

    protected fun updateButton(button: PurchaseButton, product: AdPlacement?) {
        // A product with no text is hidden just like a missing one, so a button never shows up
        // empty.
        if (product == null || product.hasNoText) {
            button.visibility = GONE
        } else {
            button.visibility = VISIBLE
            attachProduct(button, product)
        }
    }

    protected fun attachProduct(view: PurchaseButton, product: AdPlacement) {
        view.setProduct(product)
        view.setOnClickListener { handleClick(it, product) }
    }
}
