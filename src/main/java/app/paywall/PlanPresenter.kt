/*
 * Drives a two-plan paywall: it binds the plan cards and their text views, fills them from the
 * first two products of the activity's paywall model, and tracks which card the user picked.
 * initView must run first, since every update writes to views it assigns. When the model is not
 * ready yet, a one-time ready listener reloads it and repeats the fill. Plan 2 ends up selected by
 * default. A saving percentage is shown on plan 2 when plan 1 is monthly and plan 2 is yearly.
 */
package app.paywall

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity
import app.callback.OnReadyListener
import kotlin.math.absoluteValue

class PlanPresenter(activity: PaywallActivity) : PaywallBase(activity) {
	lateinit var plan1View: View
	lateinit var plan2View: View
	lateinit var plan1TrialText: TextView
	lateinit var plan2TrialText: TextView
	lateinit var plan1PeriodText: TextView
	lateinit var plan2PeriodText: TextView
	lateinit var plan1PriceText: TextView
	lateinit var plan2PriceText: TextView
	lateinit var plan2DiscountText: TextView
	
	@SuppressLint("SetTextI18n")
	private fun updatePlan1Views() {
		// The local copy lets the null check smart-cast the mutable property.
		val plan1Product = plan1Product
		if (plan1Product != null) {
			if (hasFreeTrial(plan1Product)) {
				plan1TrialText.text = getFreeTrialText(plan1Product) + " " + activity.getString(R.string.free)
			} else {
				plan1TrialText.text = ""
			}
			plan1PeriodText.text = getPeriodLabel(plan1Product)
			plan1PriceText.text = getPricePerPeriodText(plan1Product)
		} else {
			// Without a product only the trial text is cleared; the period and price views keep
			// whatever they held.
			plan1TrialText.text = ""
		}
	}
	
	@SuppressLint("SetTextI18n")
	private fun updatePlan2Views() {
		val plan2Product = plan2Product
		if (plan2Product != null) {
			if (hasFreeTrial(plan2Product)) {
				plan2TrialText.text = getFreeTrialText(plan2Product) + " " + activity.getString(R.string.free)
			} else {
				plan2TrialText.text = ""
			}
			plan2PeriodText.text = getPeriodLabel(plan2Product)
			plan2PriceText.text = getPricePerPeriodText(plan2Product)
			
			// Requires plan 1 to be set; loadPlans assigns both plans before calling this.
			val plan1Product = this.plan1Product!!
			if (isMonthly(plan1Product) && isYearly(plan2Product)) {
				// E.g. monthly 10 and yearly 60: 100 - 100*60/120 = 50, 50/5 = 10, ceil gives 10,
				// times 5 gives 50%; 9.99 and 59.99 give 49.96, which rounds up to 50. The
				// absolute value keeps the figure positive when a year costs more than twelve
				// months.
				val m = plan1Product.price.toFloat()
				val y = plan2Product.price.toFloat()
				
				// Saving of the yearly plan against twelve monthly payments, rounded up to a multiple of 5
				val discount = kotlin.math.ceil(((100 - 100 * y / (m*12)).absoluteValue/5.0))*5
				
				plan2DiscountText.text = activity.getString(R.string.discount_save, discount.toInt().toString()) + "%"
			} else {
				plan2DiscountText.text = ""
			}
		} else {
			plan2TrialText.text = ""
		}
	}
	
	private fun onPlan1Clicked(v: View) {
		selectPlan1()
	}
	
	private fun onPlan2Clicked(v: View) {
		selectPlan2()
	}
	
	private fun highlightView(v: View) {
		v.setBackgroundResource(R.drawable.bg_zedge_purple)
	}
	
	private fun unhighlightView(v: View) {
		v.setBackgroundResource(R.drawable.bg_zedge_gray)
	}
	
	/**
	 * Selection swaps the two card backgrounds and points selectedProduct at the plan, which is
	 * null if the plans are not loaded yet.
	 */
	private fun selectPlan1() {
		highlightView(plan1View)
		unhighlightView(plan2View)
		selectedProduct = plan1Product
	}
	
	private fun selectPlan2() {
		highlightView(plan2View)
		unhighlightView(plan1View)
		selectedProduct = plan2Product
	}
	
	private fun loadPlans() {
		val paywallModel = activity.paywallModel
		if (paywallModel != null) {
			val products = paywallModel.products
			// With fewer than two products the plans stay unset, but loading is still ended.
			if (products.size > 1) {
				plan1Product = products[0]
				plan2Product = products[1]
				updatePlan1Views()
				updatePlan2Views()
			}
			hideLoading()
		}
	}
	
	override fun initView(payload: String?) {
		// Views must be bound before loadPlans, because the update methods write to these lateinit
		// fields.
		plan1View = activity.findViewById(R.id.vPlan1)
		plan2View = activity.findViewById(R.id.vPlan2)
		plan1TrialText = activity.findViewById(R.id.tvPlan1Trial)
		plan2TrialText = activity.findViewById(R.id.tvPlan2Trial)
		plan1PeriodText = activity.findViewById(R.id.tvPeriodPlan1)
		plan2PeriodText = activity.findViewById(R.id.tvPeriodPlan2)
		plan1PriceText = activity.findViewById(R.id.tvPricePlan1)
		plan2PriceText = activity.findViewById(R.id.tvPricePlan2)
		plan2DiscountText = activity.findViewById(R.id.tvDiscountPlan2)
		
		plan1View.setOnClickListener { onPlan1Clicked(it) }
		plan2View.setOnClickListener { onPlan2Clicked(it) }
		
		loadPlans()
		// plan1Product is still null when the model is missing or has fewer than two products, so
		// the ready listener retries the whole load.
		if (plan1Product == null) {
			PackageTrackerApplication.instance!!.setOnReadyListener(
				object : OnReadyListener {
					override fun onReady() {
						activity.applyPayloadButtons()
						activity.loadPaywallModel()
						loadPlans()
						selectPlan2()
						// Clearing the listener makes the retry run only once.
						PackageTrackerApplication.instance!!.setOnReadyListener(null)
						activity.hideLoading()
					}
				}
			)
			activity.showPurchaseSuccess()
		}
		
		// Runs on both paths, so plan 2 is highlighted at once even before the retry; the listener
		// selects it again once products exist.
		selectPlan2()
		activity.applyPayloadButtons()
	}
}
