/*
 * Lets the user pick between the model's first two products with a switch. When the switch is on,
 * the first product (plan1Product) is selected and the button shows buttonTitle. When it is off,
 * the second (plan2Product) is selected and the button shows buttonSubtitle. bindProducts needs at
 * least two products and calls updateTrialState, which sets the starting switch position from the
 * activity payload's switch flag. As on the other screens, a ready listener reloads and rebinds
 * when nothing could be bound at first, then unregisters itself.
 */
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

    override fun initView(payload: String?) {
        tvPrice = activity.findViewById(R.id.tvPrice)
        sbTrialEnabled = activity.findViewById(R.id.sbTrialEnabled)
        activity.applyPayloadButtons()
        bindProducts()
        // The change listener is attached after the first bindProducts call, so the initial
        // isChecked set in updateTrialState does not reach it. A later rebind from the ready
        // callback can trigger it, but only when the checked state actually changes.
        sbTrialEnabled.setOnCheckedChangeListener { _, checked ->
            selectedProduct = if (checked) plan1Product else plan2Product
            tvPrice.text = buildDescription(selectedProduct!!)
            if (checked) {
                activity.subscribeButton.text = activity.buttonTitle
            } else {
                activity.subscribeButton.text = activity.buttonSubtitle
            }
        }
        if (selectedProduct == null) {
            val app = PackageTrackerApplication.instance!!
            app.setOnReadyListener(object : OnReadyListener {
                override fun onReady() {
                    activity.applyPayloadButtons()
                    activity.loadPaywallModel()
                    bindProducts()
                    val application = PackageTrackerApplication.instance!!
                    application.setOnReadyListener(null)
                }
            })
            tvPrice.text = activity.getString(R.string.loading)
        }
    }

    private fun updateTrialState() {
        // With no payload, plan1 is selected and the switch and button are left as they are.
        selectedProduct = plan1Product
        val payload = activity.payload
        if (payload != null) {
            val enabled = payload.switch
            if (enabled != null) {
                if (enabled) {
                    sbTrialEnabled.isChecked = true
                    selectedProduct = plan1Product
                    activity.subscribeButton.text = activity.buttonTitle
                } else {
                    sbTrialEnabled.isChecked = false
                    selectedProduct = plan2Product
                    activity.subscribeButton.text = activity.buttonSubtitle
                }
            } else {
                sbTrialEnabled.isChecked = false
                selectedProduct = plan2Product
                activity.subscribeButton.text = activity.buttonSubtitle
            }
        }
    }

    private fun bindProducts() {
        val model = activity.paywallModel
        if (model != null) {
            // With fewer than two products, neither plan is assigned, but loading is still hidden.
            if (model.getProducts().size >= 2) {
                plan1Product = model.getProducts()[0]
                plan2Product = model.getProducts()[1]
                updateTrialState()
                tvPrice.text = buildDescription(selectedProduct!!)
                // This runs after updateTrialState. It replaces the title set for the switch-on
                // case when the chosen product has no trial.
                if (!hasFreeTrial(selectedProduct!!)) {
                    activity.subscribeButton.text = activity.buttonSubtitle
                }
            }
            hideLoading()
        }
    }

    private fun buildDescription(model: ProductModel): String {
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
