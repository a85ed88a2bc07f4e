/*
 * Paywall screen that shows one purchasable offer and closes its host activity when no offer can
 * be shown or premium reads false. onViewCreated first lets the base class observe its checks view
 * model. It then wires the close button and the purchase view, and only after that obtains a
 * fragment-scoped BillingViewModel and observes its purchases, errors, messages and premium state.
 * Product selections and activity results are forwarded to that billing view model.
 */
package app.ui2

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProvider
import app.billing2.AdBanner
import app.billing2.AdPlacement
import app.core2.AppCharsets
import app.di.R
import com.fenlavo.billing.widget.BasePurchaseView
import com.fenlavo.billing.widget.PaywallView
import com.fenlavo.common.view.viewmodel.BillingViewModel
import com.fenlavo.common.view.viewmodel.ChecksViewModel

open class PayWallFragment : BaseViewModelFragment(R.layout.paywall), BasePurchaseView.PurchaseListener {

    protected lateinit var payWallView: PaywallView

    private var paywallViewModel: BillingViewModel? = null

    /**
     * This narrows the base view model to the simple variant, which must be a SyncChecksViewModel
     * subtype for the override to compile.
     */
    override fun createViewModel(): ChecksViewModel.SimpleChecksViewModel {
        return ChecksViewModel.SimpleChecksViewModel()
    }

    protected open fun finishActivity() {
        requireActivity().finish()
    }

    protected open fun onProductsLoaded(adBanners: SparseArray<AdBanner>?) {
        // The fragment needs a banner under key 5 and a successful bind. For example, keys {3, 5}
        // bind the key-5 banner, while keys {3} or a null or empty array finish the activity, and
        // so does bind returning false.
        if (adBanners == null || adBanners.size() == 0) {
            finishActivity()
            return
        }
        val banner = adBanners.get(5)
        if (banner == null) {
            finishActivity()
        } else if (!payWallView.bind(banner)) {
            finishActivity()
        }
    }

    protected open fun bindViewModel() {
        paywallViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)
        lifecycle.addObserver(paywallViewModel!!)
        paywallViewModel!!.getPurchases().observe(
            viewLifecycleOwner
        ) { adBanners -> onProductsLoaded(adBanners) }
        paywallViewModel!!.getError().observe(
            viewLifecycleOwner
        ) { error ->
            if (error != null) {
                errorDialog(error).showIfActive(requireActivity())
            }
        }
        paywallViewModel!!.getMessage().observe(
            viewLifecycleOwner
        ) { message ->
            if (message != null) {
                messageDialog(
                    AppCharsets.getInstance().resources.getString(R.string.error_title),
                    message
                ).showIfActive(requireActivity())
            }
        }
        paywallViewModel!!.getPremium().observe(
            viewLifecycleOwner
        ) { premium -> if (premium == false) finishActivity() }
    }

    protected open fun setupViews(view: View) {
        view.requireViewById<ImageButton>(R.id.close_button)
            .setOnClickListener { finishActivity() }
        payWallView = view.requireViewById(R.id.paywall_purchase_view)
        payWallView.setBuyRequest(this)
    }

    override fun onProductSelected(product: AdPlacement) {
        // This depends on bindViewModel having run, which onViewCreated ensures before any
        // selection can arrive.
        paywallViewModel!!.purchase(product, requireActivity())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        paywallViewModel!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews must come before bindViewModel because the purchases observer binds into the
        // lateinit payWallView.
        setupViews(view)
        bindViewModel()
    }
}
