/*
 * Fills a paywall's price text from the first product in the activity's paywall model, putting a
 * free-trial phrase before the price when the product has a trial. initView tries to bind at once.
 * If no product is selected, it registers a ready listener on the application. That listener
 * reloads the model, binds again, shows "Product not found" if there is still no product, hides
 * loading and then unregisters itself. buildDescription joins the trial text with buildPriceText,
 * which turns the subscription period into localized words.
 */
package app.paywall

import android.widget.TextView
import com.adapty.models.PeriodUnit
import com.adapty.models.ProductModel
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity
import app.callback.OnReadyListener

class DetailedPaywallScreen(activity: PaywallActivity) : PaywallBase(activity) {
    lateinit var tvPrice: TextView

    override fun initView(payload: String?) {
        tvPrice = activity.findViewById(R.id.tvPrice)
        activity.applyPayloadButtons()
        bindProducts()
        if (selectedProduct != null) {
            tvPrice.text = buildDescription(selectedProduct!!)
        } else {
            val app = PackageTrackerApplication.instance!!
            // Runs when the application reports ready. The model is reloaded before binding, so
            // bindProducts sees fresh products.
            app.setOnReadyListener(object : OnReadyListener {
                override fun onReady() {
                    activity.loadPaywallModel()
                    bindProducts()
                    activity.applyPayloadButtons()
                    if (selectedProduct != null) {
                        tvPrice.text = buildDescription(selectedProduct!!)
                    } else {
                        tvPrice.text = "Product not found"
                    }
                    activity.hideLoading()
                    val application = PackageTrackerApplication.instance!!
                    // Clearing the listener makes this callback run at most once per registration.
                    application.setOnReadyListener(null)
                }
            })
            activity.showPurchaseSuccess()
            // Placeholder text that stays until the ready callback replaces it.
            tvPrice.text = activity.getString(R.string.loading)
        }
    }

    private fun bindProducts() {
        val model = activity.paywallModel
        if (model != null) {
            if (!model.getProducts().isEmpty()) {
                selectedProduct = model.getProducts()[0]
                tvPrice.text = buildDescription(selectedProduct!!)
                // Products without a trial get the subtitle label on the subscribe button instead
                // of the trial wording.
                if (!hasFreeTrial(selectedProduct!!)) {
                    activity.subscribeButton.text = activity.buttonSubtitle
                }
            }
            // Loading is hidden whenever a model exists, even one with no products. In that case
            // the price text is left unchanged.
            hideLoading()
        }
    }

    private fun buildDescription(model: ProductModel): String {
        val desc = StringBuilder()
        if (hasFreeTrial(model)) {
            desc.append(getFreeTrialText(model))
            desc.append(" ")
            desc.append(activity.getString(R.string.trial_than))
            desc.append(" ")
        }
        desc.append(buildPriceText(model))
        return desc.toString()
    }

    private fun buildPriceText(model: ProductModel): String {
        val price = (model.localizedPrice ?: "") + " "
        var period = " "
        val unitCount =
            model.getSubscriptionPeriod()?.numberOfUnits
        val unit =
            model.getSubscriptionPeriod()?.unit
        val day = activity.getString(R.string.day)
        val days = activity.getString(R.string.days)
        val daysMany = activity.getString(R.string.days2)
        val week = activity.getString(R.string.week)
        val month = activity.getString(R.string.month)
        val year = activity.getString(R.string.year)
        val per = activity.getString(R.string.per)
        if (unitCount != null && unit != null) {
            when (unit) {
                // Day periods return early without price or "per" text. A count of 1 gives "1 "
                // plus the day string, counts 2 to 4 use the days string, and 5 or more use days2.
                PeriodUnit.D -> return if (unitCount == 1) "1 $day" else if (unitCount >= 2 && unitCount <= 4) "$unitCount $days" else "$unitCount $daysMany"
                // Plurals are made by appending "s". If the week string is "week" and the count is
                // 2, the period becomes " 2 weeks".
                PeriodUnit.W -> period += if (unitCount == 1) week else "$unitCount $week"+"s"
                PeriodUnit.M -> period += if (unitCount == 1) month else "$unitCount $month"+"s"
                PeriodUnit.Y -> period += if (unitCount == 1) year else "$unitCount $year" + "s"
            }
        }
        // If the period or its unit is missing, period stays a single space, so the result is
        // price plus per plus a space.
        return "$price$per$period"
    }
}
