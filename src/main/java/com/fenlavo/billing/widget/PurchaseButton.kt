/*
 * A framed purchase button built from an inflated layout holding title, details, price and divider
 * texts. setProduct fills these from a product, sizes the price text by its length and applies the
 * product's theme. setTextColor keeps all four texts in one color.
 */
package com.fenlavo.billing.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import app.billing.Dimens
import app.billing.Ids
import app.billing.Layouts
import app.billing2.AdPlacement
import app.config3.ConsentConfig
import app.core2.HtmlTextHelper
import com.fenlavo.view.widget.shaper.ShaperFrameLayout

open class PurchaseButton : ShaperFrameLayout {

    lateinit var titleTextView: TextView
        protected set

    lateinit var detailsTextView: TextView
        protected set

    lateinit var priceTextView: TextView
        protected set

    lateinit var dividerTextView: TextView
        protected set

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInit(context: Context) {
        val v = View.inflate(context, Layouts.purchase_button, this)
        titleTextView = v.requireViewById(Ids.purchase_title)
        detailsTextView = v.requireViewById(Ids.purchase_details)
        priceTextView = v.requireViewById(Ids.purchase_price)
        dividerTextView = v.requireViewById(Ids.purchase_price_divider)
    }

    /**
     * Recolors the texts only when termsVersion is non-null; otherwise the current colors stay.
     */
    override fun setGradientElements(gradient: ConsentConfig) {
        gradient.termsVersion?.let { setTextColor(it) }
    }

    fun setProduct(product: AdPlacement) {
        titleTextView.text = product.title
        detailsTextView.text = product.subtitle
        val footer = product.footer
        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it twice. Footer text that isLongText accepts gets the long-text size instead.
        var textSize = resources.getDimension(Dimens.purchase_price_text_size)
        if (HtmlTextHelper.isLongText(footer)) {
            textSize = resources.getDimension(Dimens.purchase_price_text_size_long)
        }
        priceTextView.text = footer
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        setGradient(product.theme)
    }

    /**
     * Divider included so the whole button reads in a single color.
     */
    fun setTextColor(color: Int) {
        titleTextView.setTextColor(color)
        detailsTextView.setTextColor(color)
        priceTextView.setTextColor(color)
        dividerTextView.setTextColor(color)
    }
}
