/*
 * Shows a two-row subscription paywall and tracks which product a purchase would use. The first
 * row shows either the first or the second product's yearly price, depending on the "not sure"
 * switch. The second row shows the third product's monthly price. populateProducts fills the texts
 * and the discount badge from the activity's paywall model, then selects the first row and applies
 * the activity payload. Row clicks, radio clicks and switch changes all end in
 * refreshSelectedPrice. That method turns selectedPlan and notSure into selectedProduct.
 */
package app.paywall

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.adapty.models.PaywallModel
import com.adapty.models.ProductModel
import com.google.android.material.switchmaterial.SwitchMaterial
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity
import app.callback.OnReadyListener
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs
import kotlin.math.ceil

class PaywallPricePresenter(activity: PaywallActivity) : PaywallBase(activity) {
    /**
     * 0 means the first row (the yearly products) is chosen; 1 means the second row (extraProduct)
     * is chosen.
     */
    private var selectedPlan = 0
    /**
     * Mirrors the switch state, updated only through onNotSureChanged; while the first row is
     * chosen it swaps plan1Product for plan2Product.
     */
    private var notSure = false

    /**
     * Highlights and checks the first row, then recomputes selectedProduct before setting the
     * button text from the current notSure value.
     */
    private fun selectFirstPlan() {
        vItem1.setBackgroundResource(R.drawable.bg_period_item)
        vItem2.setBackgroundResource(R.drawable.bg_period_item2)
        rbItem1.isChecked = true
        rbItem2.isChecked = false
        selectedPlan = 0
        refreshSelectedPrice()
        if (notSure) activity.subscribeButton.setText(activity.buttonTitle) else activity.subscribeButton.setText(
            activity.buttonSubtitle
        )
    }

    private fun selectSecondPlan() {
        vItem1.setBackgroundResource(R.drawable.bg_period_item2)
        vItem2.setBackgroundResource(R.drawable.bg_period_item)
        // Unchecking the switch runs onNotSureChanged while selectedPlan is still 0, so the first
        // row falls back to its plain layout first; the steps below then move the choice to
        // extraProduct.
        sbNotSure.setChecked(false)
        rbItem1.isChecked = false
        rbItem2.isChecked = true
        selectedPlan = 1
        refreshSelectedPrice()
        activity.subscribeButton.setText(activity.buttonSubtitle)
    }

    lateinit var rbItem1 : RadioButton
    lateinit var rbItem2 : RadioButton
    lateinit var sbNotSure : SwitchMaterial
    lateinit var vItem1 : LinearLayout
    lateinit var vItem2 : LinearLayout
    lateinit var tvTitle1 : TextView
    lateinit var tvDesc1 : TextView
    lateinit var tvTitle1Step2 : TextView
    lateinit var tvDesc1Step2 : TextView
    lateinit var tvTitle2: TextView
    lateinit var tvDesc2: TextView

    lateinit var tvBadge : TextView

    /**
     * Needs more than two products; with two or fewer, the views keep their texts and only the
     * loading state is hidden. With no model, nothing at all happens. applyPayload runs last so
     * its switch value overrides the default first-row selection.
     */
    private fun populateProducts() {
        val paywallModel: PaywallModel? = activity.paywallModel
        if (paywallModel != null) {
            val products: List<ProductModel> = paywallModel.products
            if (products.size > 2) {
                plan1Product = products[0]
                plan2Product = products[1]
                extraProduct = products[2]
                updateFirstPlanPrices()
                updateSecondPlanPrices()
                updateDiscountBadge()
                updateThirdPlanPrices()
                selectFirstPlan()
                applyPayload()
            }
            hideLoading()
        }
    }

    /**
     * Example: a yearly price of 29.99 and a monthly price of 4.99 give 100 - 2999/59.88 = 49.92,
     * then ceil(9.98) * 5 = 50. abs keeps the badge positive when the yearly price costs more.
     */
    private fun updateDiscountBadge() {
        // Saving of the yearly plan against twelve monthly payments, rounded up to a multiple of 5
        val discountPercent =
            ceil(abs((100f - 100f * plan1Product!!.price.toFloat() / (12 * extraProduct!!.price.toFloat())).toDouble() / 5)).toInt() * 5

        tvBadge.text = "${activity.getString(R.string.discount_save, discountPercent.toString())}%"
    }

    private fun updateFirstPlanPrices() {
        if (plan1Product != null) {
            tvTitle1.text = "1 ${activity.getString(R.string.year)}"
            // BigDecimal.divide with a rounding mode keeps the price's own scale: 29.99 / 12 =
            // 2.49916 rounds half-even to 2.50. The floor to two decimals then yields 2.5, shown
            // as "2.50".
            val pricePerMonth: Double = roundDownTwoDecimals(
                plan1Product!!.price.divide(
                    BigDecimal(12.0), RoundingMode.HALF_EVEN
                ).toDouble()
            )
            val currencySymbol: String = plan1Product!!.currencySymbol
            // String.format uses the default locale, so the decimal separator here may differ from
            // the one used inside roundDownTwoDecimals.
            val strPrice: String = String.format("%.2f", pricePerMonth)
            val month: String = activity.getString(R.string.month)
            tvDesc1.text = activity.getString(
                R.string.ptracker_price, plan1Product!!.localizedPrice, "$strPrice $currencySymbol/${month}"
            )
        } else {
            tvTitle1.text = ""
            tvDesc1.text = ""
        }
    }

    /**
     * Fills the alternative first-row texts, which stay hidden until showSecondPriceLayout runs;
     * it uses the same per-month arithmetic as updateFirstPlanPrices.
     */
    private fun updateSecondPlanPrices() {
        if (plan2Product != null) {
            tvTitle1Step2.text = activity.getString(
                R.string.ptracker_price2, getPriceText(
                    plan2Product!!
                )
            )
            val pricePerMonth: Double = roundDownTwoDecimals(
                plan2Product!!.price.divide(
                    BigDecimal(12.0), RoundingMode.HALF_EVEN
                ).toDouble()
            )
            val currencySymbol: String = plan2Product!!.currencySymbol
            val strPrice: String = String.format("%.2f", pricePerMonth)
            val month: String = activity.getString(R.string.month)
            val year = activity.getString(R.string.year)
            tvDesc1Step2.text = activity.getString(
                R.string.ptracker_price2_desc, "${plan2Product!!.localizedPrice}/$year", "$strPrice $currencySymbol/$month"
            )
        } else {
            tvTitle1Step2.text = ""
            tvDesc1Step2.text = ""
        }
    }

    private fun updateThirdPlanPrices() {
        if (extraProduct != null) {
            tvTitle2.text = "1 ${activity.getString(R.string.month)}"
            tvDesc2.text = extraProduct!!.localizedPrice
        } else {
            tvTitle2.text = ""
            tvDesc2.text = ""
        }
    }

    /**
     * A null switch leaves the switch untouched and is treated like false. Only an explicit true
     * shows the second layout and preselects plan2Product.
     */
    private fun applyPayload() {
        val payload = activity.payload
        if (payload != null) {
            if (payload.switch != null) sbNotSure.isChecked = payload.switch!!
            if (payload.switch != true) {
                showFirstPriceLayout()
                selectedProduct = plan1Product
            } else {
                showSecondPriceLayout()
                selectedProduct = plan2Product
            }
        }
    }

    private fun onFirstPlanClick(view: View) {
        selectFirstPlan()
    }

    private fun onSecondPlanClick(view: View) {
        selectSecondPlan()
    }

    private fun onFirstRadioClick(view: View) {
        selectFirstPlan()
    }

    private fun onSecondRadioClick(view: View) {
        selectSecondPlan()
    }

    /**
     * On the first row, toggling only swaps which yearly layout is visible and which product is
     * selected. On the second row, turning the switch on moves the choice back to the first row.
     * Turning it off there changes only notSure.
     */
    private fun onNotSureChanged(button: CompoundButton?, isChecked: Boolean) {
        notSure = isChecked
        if (selectedPlan == 0) {
            if (isChecked) {
                showSecondPriceLayout()
            } else showFirstPriceLayout()
            refreshSelectedPrice()
        } else {
            if (isChecked) {
                showSecondPriceLayout()
                selectFirstPlan()
                selectedPlan = 0
            }
        }
    }

    private fun roundDownTwoDecimals(value: Double): Double {
        val format = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        try {
            format.roundingMode = RoundingMode.FLOOR
            return format.format(value).toDouble()
        } catch (ignored: NumberFormatException) {
        }
        return value
    }

    /**
     * Example: selectedPlan 0 with notSure true gives plan2Product; selectedPlan 1 gives
     * extraProduct whatever the switch says.
     */
    private fun refreshSelectedPrice() {
        val product =
            if (selectedPlan == 0) if (notSure) plan2Product else plan1Product else extraProduct
        selectedProduct = product
    }

    private fun showFirstPriceLayout() {
        tvTitle1.visibility = View.VISIBLE
        tvDesc1.visibility = View.VISIBLE
        tvTitle1Step2.visibility = View.GONE
        tvDesc1Step2.visibility = View.GONE
        activity.subscribeButton.setText(activity.buttonSubtitle)
    }

    private fun showSecondPriceLayout() {
        tvTitle1Step2.visibility = View.VISIBLE
        tvDesc1Step2.visibility = View.VISIBLE
        tvTitle1.visibility = View.GONE
        tvDesc1.visibility = View.GONE
        activity.subscribeButton.setText(activity.buttonTitle)
    }

    /**
     * Listeners are attached only after populateProducts, so the switch change made by
     * applyPayload on this first pass does not reach onNotSureChanged.
     */
    override fun initView(payload: String?) {
        rbItem1 = activity.findViewById<RadioButton>(R.id.rbItem1)
        rbItem2 = activity.findViewById<RadioButton>(R.id.rbItem2)
        sbNotSure = activity.findViewById<SwitchMaterial>(R.id.sbNotSure)
        vItem1 = activity.findViewById<LinearLayout>(R.id.vItem1)
        vItem2 = activity.findViewById<LinearLayout>(R.id.vItem2)
        tvTitle1 = activity.findViewById<TextView>(R.id.tvTitle1)
        tvDesc1 = activity.findViewById<TextView>(R.id.tvDesc1)
        tvTitle1Step2 = activity.findViewById<TextView>(R.id.tvTitle1Step2)
        tvDesc1Step2 = activity.findViewById<TextView>(R.id.tvDesc1Step2)
        tvTitle2 = activity.findViewById<TextView>(R.id.tvTitle2)
        tvDesc2 = activity.findViewById<TextView>(R.id.tvDesc2)
        tvBadge = activity.findViewById<TextView>(R.id.tvBadge)

        activity.applyPayloadButtons()

        populateProducts()

        // When no products could be read yet, a one-time ready callback reloads the model and
        // repopulates. It then clears itself so later ready events do not repeat the work.
        if (plan1Product == null) {
            PackageTrackerApplication.instance!!
                .setOnReadyListener(object : OnReadyListener {
                    override fun onReady() {
                        activity.applyPayloadButtons()
                        activity.loadPaywallModel()
                        populateProducts()
                        activity.hideLoading()
                        PackageTrackerApplication.instance!!.
                            setOnReadyListener(null)
                    }
                })
            activity.showPurchaseSuccess()
        }

        vItem1.setOnClickListener { view: View -> onFirstPlanClick(view) }
        vItem2.setOnClickListener { view: View -> onSecondPlanClick(view) }
        rbItem1.setOnClickListener { view: View -> onFirstRadioClick(view) }
        rbItem2.setOnClickListener { view: View -> onSecondRadioClick(view) }
        sbNotSure.setOnCheckedChangeListener { button: CompoundButton?, isChecked: Boolean ->
            onNotSureChanged(
                button,
                isChecked
            )
        }
    }
}
