package app.paywall

import android.widget.TextView
import com.adapty.models.ProductModel
import com.google.android.material.switchmaterial.SwitchMaterial
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity
import app.callback.OnReadyListener

class TrialPaywallScreen(activity: PaywallActivity) : PaywallBase(activity) {
    lateinit var tvPrice: TextView
    lateinit var sbTrialEnabled: SwitchMaterial

    override fun bind(payloadTitle: String?) {
        tvPrice = activity.findViewById(R.id.tvPrice)
        sbTrialEnabled = activity.findViewById(R.id.sbTrialEnabled)
        activity.applyPayloadButtons()
        bindProducts()
        sbTrialEnabled.setOnCheckedChangeListener { _, checked ->
            selectVariant(if (checked) primaryProduct() else secondaryProduct())
            tvPrice.text = buildDescription(selectedProduct()!!)
            if (checked) {
                activity.subscribeButton.text = activity.getButtonTitle()
            } else {
                activity.subscribeButton.text = activity.getButtonSubtitle()
            }
        }
        if (selectedProduct() == null) {
            val app = PackageTrackerApplication.getInstance()!!
            app.setOnReadyListener(object : OnReadyListener {
                override fun onReady() {
                    activity.applyPayloadButtons()
                    activity.loadPaywallModel()
                    bindProducts()
                    val application = PackageTrackerApplication.getInstance()!!
                    application.setOnReadyListener(null)
                }
            })
            tvPrice.text = activity.getString(R.string.loading)
        }
    }

    private fun updateTrialState() {
        selectVariant(primaryProduct())
        val payload = activity.getPayload()
        if (payload != null) {
            val enabled = payload.trialEnabled
            if (enabled != null) {
                if (enabled) {
                    sbTrialEnabled.isChecked = true
                    selectVariant(primaryProduct())
                    activity.subscribeButton.text = activity.getButtonTitle()
                } else {
                    sbTrialEnabled.isChecked = false
                    selectVariant(secondaryProduct())
                    activity.subscribeButton.text = activity.getButtonSubtitle()
                }
            } else {
                sbTrialEnabled.isChecked = false
                selectVariant(secondaryProduct())
                activity.subscribeButton.text = activity.getButtonSubtitle()
            }
        }
    }

    private fun bindProducts() {
        val model = activity.getPaywallModel()
        if (model != null) {
            if (model.getProducts().size >= 2) {
                setPrimaryProduct(model.getProducts()[0])
                setSecondaryProduct(model.getProducts()[1])
                updateTrialState()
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
