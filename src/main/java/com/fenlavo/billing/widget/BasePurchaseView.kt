/*
 * Defines an abstract vertical LinearLayout that shows a purchase offer and reports product taps
 * to a PurchaseListener. Construction runs initViews and then resetSelection, so subclasses must
 * find their views before any selection state is touched. bind pushes an AdBanner's texts, body
 * items and products into the abstract setters. handleClick decides for each product whether the
 * listener is told. The nested adapter and holder render body rows made of an icon resource and a
 * text.
 */
package com.fenlavo.billing.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.billing.Ids
import app.billing.Layouts
import app.billing2.AdBanner
import app.billing2.AdPlacement
import app.layout.ViewAnimations

abstract class BasePurchaseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    interface PurchaseListener {
        fun onProductSelected(product: AdPlacement)
    }

    protected var request: PurchaseListener? = null

    fun setBuyRequest(request: PurchaseListener?) {
        this.request = request
    }

    /**
     * Runs during superclass construction, before a subclass's own property initializers, so a
     * subclass field with an initializer is set back to that value after initViews has run.
     */
    init {
        init()
    }

    protected fun init() {
        initViews()
        resetSelection()
    }

    protected abstract fun initViews()
    protected abstract fun resetSelection()

    abstract fun setHeader(text: CharSequence?)
    abstract fun setDetails(text: CharSequence?)
    abstract fun setBody(text: CharSequence?)
    abstract fun setBody(items: List<Pair<Int, String>>?)
    abstract fun setFooter(text: CharSequence?)
    abstract fun setProducts(products: SparseArray<AdPlacement>)

    /**
     * A dismissed product is animated and reported even when its sku is empty. Otherwise an empty
     * or null sku only plays the error animation and the listener is not called. With no listener
     * set, only the animations happen.
     */
    open fun handleClick(v: View, product: AdPlacement) {
        val sku = product.sku
        if (product.dismissed) {
            ViewAnimations.animateSelection(v)
            request?.onProductSelected(product)
        } else if (TextUtils.isEmpty(sku)) {
            ViewAnimations.animateError(v)
        } else {
            request?.onProductSelected(product)
        }
    }

    /**
     * Returns false without touching any view when there is no banner or it has no products;
     * otherwise it applies every part in this order and returns true.
     */
    open fun bind(banner: AdBanner?): Boolean {
        if (banner == null || banner.hasNoProducts) {
            return false
        }
        setHeader(banner.header)
        setDetails(banner.footer)
        setBody(banner.body)
        setBody(banner.items)
        setFooter(banner.label)
        setProducts(banner.products)
        return true
    }

    class BodyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById<View?>(Ids.app_version_body_item_image) as ImageView
        val text: TextView = itemView.findViewById<View?>(Ids.app_version_body_item_text) as TextView

        init {
            // Clears any tint so the icon drawn from the bound resource keeps its own colors.
            ImageViewCompat.setImageTintList(icon, null)
        }
    }

    class BodyAdapter : RecyclerView.Adapter<BodyViewHolder>() {
        private var items: List<Pair<Int, String>> = emptyList()

        override fun onBindViewHolder(holder: BodyViewHolder, position: Int) {
            val item = items[position]
            holder.icon.setImageResource(item.first)
            holder.text.setText(item.second)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BodyViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(Layouts.app_version_body_item, parent, false)
            return BodyViewHolder(view)
        }

        override fun getItemCount(): Int = items.size

        /**
         * Does not notify the adapter, so the caller must call notifyDataSetChanged after setting
         * items.
         */
        fun setItems(list: List<Pair<Int, String>>) {
            this.items = list
        }
    }
}
