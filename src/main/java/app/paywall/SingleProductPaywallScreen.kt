/*
 * Shows one product's description on a paywall screen. When the presenter's useBillingManager flag
 * is set, binding here only hides loading. Otherwise it takes the first product of the activity's
 * model, as the other screens do. If nothing binds at first, a ready listener retries. It rebinds
 * only when the flag is off, and it unregisters itself in either case. The description uses one of
 * two format strings, chosen by whether the product has a free trial.
 */
package app.paywall

import android.widget.TextView
import com.adapty.models.ProductModel
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity
import app.premium.PremiumPresenter
import app.callback.OnReadyListener

class SingleProductPaywallScreen(
    activity: PaywallActivity,
    val paywallPresenter: PremiumPresenter
) : PaywallBase(activity) {
    lateinit var tvPrice: TextView

    override fun initView(payload: String?) {
        tvPrice = activity.findViewById(R.id.tvPrice)
        activity.applyPayloadButtons()
        bindProducts()
        if (selectedProduct == null) {
            val app = PackageTrackerApplication.instance!!
            app.setOnReadyListener(object : OnReadyListener {
                override fun onReady() {
                    // With the billing manager in use, the callback does no rebinding and only
                    // removes itself.
                    if (!paywallPresenter.useBillingManager) {
                        activity.applyPayloadButtons()
                        activity.loadPaywallModel()
                        bindProducts()
                    }
                    val application = PackageTrackerApplication.instance!!
                    application.setOnReadyListener(null)
                }
            })
            tvPrice.text = activity.getString(R.string.loading)
        }
    }

    private fun bindProducts() {
        // The early return leaves selectedProduct and the price text untouched, so the loading
        // placeholder set in initView remains.
        if (paywallPresenter.useBillingManager) {
            hideLoading()
            return
        }
        val model = activity.paywallModel
        if (model != null) {
            if (model.getProducts().isNotEmpty()) {
                selectedProduct = model.getProducts()[0]
                tvPrice.text = buildDescription(selectedProduct!!)
                if (!hasFreeTrial(selectedProduct!!)) {
                    activity.subscribeButton.text = activity.buttonSubtitle
                }
            }
            hideLoading()
        }
    }

    private fun buildDescription(model: ProductModel): String {
        // The trial format takes the trial text and the price text; the no-trial format takes the
        // price text alone.
        return if (hasFreeTrial(model)) {
            activity.getString(
                R.string.calm_product_desc,
                getFreeTrialText(model),
                getPriceText(model)
            )
        } else {
            activity.getString(R.string.calm_product_desc_no_trial, getPriceText(model))
        }
    }
}
