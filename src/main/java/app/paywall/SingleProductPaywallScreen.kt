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

    override fun bind(payloadTitle: String?) {
        tvPrice = activity.findViewById(R.id.tvPrice)
        activity.applyPayloadButtons()
        bindProducts()
        if (selectedProduct() == null) {
            val app = PackageTrackerApplication.getInstance()!!
            app.setOnReadyListener(object : OnReadyListener {
                override fun onReady() {
                    if (!paywallPresenter.isUseBillingManager()) {
                        activity.applyPayloadButtons()
                        activity.loadPaywallModel()
                        bindProducts()
                    }
                    val application = PackageTrackerApplication.getInstance()!!
                    application.setOnReadyListener(null)
                }
            })
            tvPrice.text = activity.getString(R.string.loading)
        }
    }

    private fun bindProducts() {
        if (paywallPresenter.isUseBillingManager()) {
            onProductsLoaded()
            return
        }
        val model = activity.getPaywallModel()
        if (model != null) {
            if (model.getProducts().isNotEmpty()) {
                selectVariant(model.getProducts()[0])
                tvPrice.text = buildDescription(selectedProduct()!!)
                if (!hasTrial(selectedProduct()!!)) {
                    activity.subscribeButton.text = activity.getButtonSubtitle()
                }
            }
            onProductsLoaded()
        }
    }

    private fun buildDescription(model: ProductModel): String {
        return if (hasTrial(model)) {
            activity.getString(
                R.string.calm_product_desc,
                trialPeriod(model),
                formatPrice(model)
            )
        } else {
            activity.getString(R.string.calm_product_desc_no_trial, formatPrice(model))
        }
    }
}
