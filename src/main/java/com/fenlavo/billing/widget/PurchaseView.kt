/*
 * Shows a full purchase offer with optional header, details, body text, a list of icon rows, an
 * HTML footer and three plan buttons for one-time, monthly and annual purchase. Each text setter
 * hides its view when the text is null or empty, so a banner only shows the parts it fills.
 * setProducts routes each product to a button by its type, and the annual button also drives a
 * discount badge that pulses when shown. Initial selection marks the annual button as checked.
 */
package com.fenlavo.billing.widget

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.Dimens
import app.billing.Ids
import app.billing.Layouts
import app.billing2.AdPlacement
import app.core2.HtmlTextHelper
import app.layout.ViewAnimations
import app.recycler.SpacingDecoration

open class PurchaseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BasePurchaseView(context, attrs, defStyle) {

    protected lateinit var headerTextView: TextView
    
    protected lateinit var detailsTextView: TextView
    
    protected lateinit var bodyTextView: TextView
    
    protected lateinit var footerTextView: TextView
    
    protected lateinit var recyclerView: RecyclerView
    
    protected lateinit var oneTimePurchaseButton: PurchaseButton
    
    protected lateinit var monthlyPurchaseButton: PurchaseButton
    
    protected lateinit var annualPurchaseButton: PurchaseButton
    
    protected lateinit var discountTextView: TextView
    
    /**
     * Shared across showBadge calls so that a running pulse is not restarted or duplicated.
     */
    protected var animatorSet: AnimatorSet? = null

    /**
     * Runs from base construction after findViews, so all buttons are already bound here.
     */
    override fun resetSelection() {
        annualPurchaseButton.setTextColor(Color.WHITE)
        annualPurchaseButton.setChecked(true)
        monthlyPurchaseButton.setChecked(false)
        oneTimePurchaseButton.setChecked(false)
    }

    override fun initViews() {
        orientation = VERTICAL
        val v = View.inflate(context, Layouts.purchase_view, this)
        findViews(v)
    }

    /**
     * Open so that a subclass inflating a different layout can still bind the same fields; every
     * id must exist there, since requireViewById throws otherwise.
     */
    protected open fun findViews(v: View) {
        headerTextView = v.requireViewById(Ids.app_version_header)
        detailsTextView = v.requireViewById(Ids.app_version_details)
        bodyTextView = v.requireViewById(Ids.app_version_body)
        recyclerView = v.requireViewById(Ids.app_version_body_recycler_view)
        footerTextView = v.requireViewById(Ids.app_version_footer)
        discountTextView = v.requireViewById(Ids.discount_purchase)
        oneTimePurchaseButton = v.requireViewById(Ids.one_time_purchase)
        monthlyPurchaseButton = v.requireViewById(Ids.monthly_purchase)
        annualPurchaseButton = v.requireViewById(Ids.annual_purchase)
    }

    override fun setHeader(text: CharSequence?) {
        if (TextUtils.isEmpty(text)) {
            headerTextView.visibility = GONE
        } else {
            headerTextView.visibility = VISIBLE
            headerTextView.text = text
        }
    }

    override fun setDetails(text: CharSequence?) {
        if (TextUtils.isEmpty(text)) {
            detailsTextView.visibility = GONE
        } else {
            detailsTextView.visibility = VISIBLE
            detailsTextView.text = text
        }
    }

    override fun setBody(text: CharSequence?) {
        if (TextUtils.isEmpty(text)) {
            bodyTextView.visibility = GONE
        } else {
            bodyTextView.visibility = VISIBLE
            bodyTextView.text = text
        }
    }

    override fun setBody(items: List<Pair<Int, String>>?) {
        if (!items.isNullOrEmpty()) {
            recyclerView.visibility = VISIBLE
            // Layout manager, spacing decoration and adapter are set up only on the first
            // non-empty list; adding the decoration on every call would stack the spacing.
            if (recyclerView.adapter == null) {
                recyclerView.layoutManager = LinearLayoutManager(context, VERTICAL, false)
                val space = resources.getDimension(Dimens.app_version_body_item_space).toInt()
                recyclerView.addItemDecoration(SpacingDecoration(space))
                recyclerView.adapter = BodyAdapter()
            }
            (recyclerView.adapter as BodyAdapter).apply {
                setItems(items)
                // Needed because BodyAdapter.setItems does not notify; without it the list would
                // show stale rows.
                notifyDataSetChanged()
            }
        } else {
            recyclerView.visibility = GONE
        }
    }

    override fun setFooter(text: CharSequence?) {
        if (TextUtils.isEmpty(text)) {
            footerTextView.visibility = GONE
        } else {
            footerTextView.visibility = VISIBLE
            // Lets links inside the HTML footer respond to taps.
            footerTextView.movementMethod = LinkMovementMethod.getInstance()
            HtmlTextHelper.setHtml(footerTextView, text.toString())
        }
    }

    override fun setProducts(products: SparseArray<AdPlacement>) {
        // Upper bound of the inclusive range. For an empty array it is -1, so the loop does not
        // run.
        val size = products.size() - 1
        for (index in 0..size) {
            val item = products.valueAt(index)
            // Type 3 fills the monthly button, 6 the annual button with the discount badge, and 7
            // the one-time button; any other type is skipped. If two products share a type, the
            // later position wins, and a button whose type is absent keeps whatever it showed
            // before.
            when (item.type) {
                3 -> {
                    bindPurchaseButton(item, monthlyPurchaseButton, null)
                }
                6 -> {
                    bindPurchaseButton(item, annualPurchaseButton, discountTextView)
                }
                7 -> {
                    bindPurchaseButton(item, oneTimePurchaseButton, null)
                }
            }
        }
    }

    /**
     * A null product or one without text hides both the button and its badge.
     */
    protected fun bindPurchaseButton(product: AdPlacement?, button: PurchaseButton, badge: TextView?) {
        if (product == null || product.hasNoText) {
            button.visibility = GONE
            badge?.visibility = GONE
        } else {
            button.visibility = VISIBLE
            button.setProduct(product)
            button.setOnClickListener { handleClick(it, product) }
            badge?.let { showBadge(product, it) }
        }
    }

    protected fun showBadge(product: AdPlacement, button: TextView) {
        if (product.shouldShowLabel) {
            // The badge is disabled so it is display-only. The pulse starts after a 300 ms delay
            // and is only created when none exists or the last one has finished.
            button.isEnabled = false
            button.visibility = VISIBLE
            button.text = product.label
            if (animatorSet == null || !animatorSet!!.isRunning) {
                animatorSet = ViewAnimations.createPulse(1500, button)
                animatorSet!!.startDelay = 300
                animatorSet!!.start()
            }
        } else {
            button.visibility = GONE
        }
    }
}
