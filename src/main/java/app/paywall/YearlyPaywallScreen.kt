/*
 * Shows the first product as the main offer and labels a secondary button with the second
 * product's period and price. A click on that button calls the activity's trackRestoreEvent.
 * Binding needs more than one product. Otherwise selectedProduct stays null, and the ready
 * listener set up in initView reloads the model, binds again and unregisters itself. The main
 * description always fills the itrans_product_desc format with the trial text and the per-period
 * price text.
 */
package app.paywall

import android.widget.LinearLayout
import android.widget.TextView
import com.adapty.models.PeriodUnit
import com.adapty.models.ProductModel
import com.google.android.material.button.MaterialButton
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity
import app.callback.OnReadyListener

class YearlyPaywallScreen(activity: PaywallActivity) : PaywallBase(activity) {
    lateinit var tvPrice: TextView
    lateinit var secondaryLayout: LinearLayout
    lateinit var btnSubscribeSecondary: MaterialButton

    override fun initView(payload: String?) {
        tvPrice = activity.findViewById(R.id.tvPrice)
        secondaryLayout = activity.findViewById(R.id.vSubscribeSecondary)
        btnSubscribeSecondary = activity.findViewById(R.id.btnSubscribeSecondary)
        activity.applyPayloadButtons()
        // The click handler is wired before binding, so it is in place even while products are
        // still loading.
        btnSubscribeSecondary.setOnClickListener { activity.trackRestoreEvent() }
        bindProducts()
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

    private fun bindProducts() {
        val model = activity.paywallModel
        if (model != null) {
            // A single product binds nothing, so the screen keeps the loading text even though
            // loading is hidden.
            if (model.getProducts().size > 1) {
                selectedProduct = model.getProducts()[0]
                plan2Product = model.getProducts()[1]
                tvPrice.text = buildDescription(selectedProduct!!)
                bindSubtitle()
            }
            hideLoading()
        }
    }

    private fun buildDescription(model: ProductModel): String {
        // Trial text is passed whether or not the product has a trial.
        return activity.getString(
            R.string.itrans_product_desc,
            getFreeTrialText(model),
            getPricePerPeriodText(model)
        )
    }

    // Labels the secondary button with the billing period of the secondary product.
    private fun bindSubtitle() {
        if (plan2Product != null) {
            val model = plan2Product!!
            val month = activity.getString(R.string.monthly)
            val year = activity.getString(R.string.yearly)
            // A missing localized price becomes an empty string in the label.
            val price = if (model.localizedPrice != null) model.localizedPrice.toString() else ""
            val numberOfUnits = model.getSubscriptionPeriod()?.numberOfUnits
            val unit = model.getSubscriptionPeriod()?.unit
            var period = ""
            // Only monthly and yearly units produce a period word. Days, weeks or a missing period
            // leave it empty; for example, a unit of Y gives the yearly string.
            if (numberOfUnits != null && unit != null) {
                when(unit) {
                    PeriodUnit.D -> period = ""
                    PeriodUnit.M -> period = month
                    PeriodUnit.W -> period = ""
                    PeriodUnit.Y -> period = year
                }
            }
            val desc = activity.getString(
                R.string.itrans_product2_desc,
                period,
                price
            )
            btnSubscribeSecondary.text = desc
        }
    }
}
