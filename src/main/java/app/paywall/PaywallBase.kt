/*
 * Turns subscription product data into display strings for paywall screens and holds the products
 * that a concrete paywall works with. Subclasses fill the four product fields and call the text
 * helpers from initView. Every string is read from the activity's resources on each call, so the
 * helpers need a live activity. Period and trial text come from the product's subscription or
 * free-trial period, and getVendorProductIds gathers whichever products are set.
 */
package app.paywall

import com.adapty.models.PeriodUnit
import com.adapty.models.ProductModel
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity

abstract class PaywallBase(val activity: PaywallActivity) {
	/**
	 * All four stay null until a subclass assigns them; selectedProduct holds whichever plan was
	 * last chosen, so it may be the same object as plan1Product or plan2Product.
	 */
	var selectedProduct: ProductModel? = null
	var plan1Product: ProductModel? = null
	var plan2Product: ProductModel? = null
	var extraProduct: ProductModel? = null
	
	@Suppress("SameParameterValue")
	fun getPeriodLabel(product: ProductModel): String {
		// Only the unit decides the label; the count is checked for null but never read, so a
		// 3-month plan and a 1-month plan both get the monthly label.
		val unitsCount = product.subscriptionPeriod?.numberOfUnits
		val unitType = product.subscriptionPeriod?.unit
		
		val weekly = activity.getString(R.string.weekly)
		val monthly = activity.getString(R.string.monthly)
		val yearly = activity.getString(R.string.yearly)
		
		return if (unitsCount != null && unitType != null) {
			when (unitType) {
				// Day-based periods also fall under the weekly label.
				PeriodUnit.D, PeriodUnit.W -> weekly
				PeriodUnit.M -> monthly
				PeriodUnit.Y -> yearly
			}
		} else
			""
	}
	
	fun getPriceText(product: ProductModel): String {
		val price = product.localizedPrice?:""
		val unitsCount = product.subscriptionPeriod?.numberOfUnits
		val unitType = product.subscriptionPeriod?.unit
		
		val d = activity.getString(R.string.day)
		val ds = activity.getString(R.string.days)
		val ds2 = activity.getString(R.string.days2)
		val w = activity.getString(R.string.week)
		val m = activity.getString(R.string.month)
		val y = activity.getString(R.string.year)
		
		val per = activity.getString(R.string.per)
		
		var period = ""
		// With no subscription period, period stays empty, yet the result still carries the price
		// and the per text.
		if (unitsCount != null && unitType != null) {
			period = when (unitType) {
				// Daily periods are returned on their own, without the price
				PeriodUnit.D -> {
					// One day uses the singular resource, 2 to 4 use days, and every other count,
					// 0 included, uses days2.
					return if (unitsCount == 1) {
						"1 $d"
					} else if (unitsCount in 2..4) {
						"$unitsCount $ds"
					} else {
						"$unitsCount $ds2"
					}
				}
				// Counts above one put the count before the singular resource and append an s,
				// e.g. unitsCount 3 gives "3 " plus the week string plus "s".
				PeriodUnit.W -> {
					if (unitsCount == 1) {
						w
					} else {
						"$unitsCount ${w}s"
					}
				}
				PeriodUnit.M -> {
					if (unitsCount == 1) {
						m
					} else {
						"$unitsCount ${m}s"
					}
				}
				PeriodUnit.Y -> {
					if (unitsCount == 1) {
						y
					} else {
						"$unitsCount ${y}s"
					}
				}
			}
		}
		
		// The price, the per resource and the period are joined by single spaces.
		return "$price $per $period"
	}
	
	fun getPricePerPeriodText(product: ProductModel): String {
		val price = product.localizedPrice?:""
		val unitsCount = product.subscriptionPeriod?.numberOfUnits
		val unitType = product.subscriptionPeriod?.unit
		
		val d = activity.getString(R.string.day)
		val ds = activity.getString(R.string.days)
		val ds2 = activity.getString(R.string.days2)
		val w = activity.getString(R.string.week)
		val m = activity.getString(R.string.month)
		val y = activity.getString(R.string.year)
		
		@Suppress("SpellCheckingInspection")
		val per = activity.getString(R.string.per)
		
		var period = ""
		if (unitsCount != null && unitType != null) {
			period = when (unitType) {
				// Daily periods are returned on their own, without the price
				PeriodUnit.D -> {
					return if (unitsCount == 1) {
						"1 $d"
					} else if (unitsCount in 2..4) {
						"$unitsCount $ds"
					} else {
						"$unitsCount $ds2"
					}
				}
				PeriodUnit.W -> {
					if (unitsCount == 1) {
						w
					} else {
						"$unitsCount ${w}s"
					}
				}
				PeriodUnit.M -> {
					if (unitsCount == 1) {
						m
					} else {
						"$unitsCount ${m}s"
					}
				}
				PeriodUnit.Y -> {
					if (unitsCount == 1) {
						y
					} else {
						"$unitsCount ${y}s"
					}
				}
			}
		}
		
		// Same period wording as getPriceText, joined to the price by a slash, e.g. price 4.99
		// with a one-week period gives "4.99/" followed by the week string.
		return "$price/$period"
	}
	
	fun getFreeTrialText(product: ProductModel): String {
		val unitsCount = product.freeTrialPeriod?.numberOfUnits
		val unitType = product.freeTrialPeriod?.unit
		
		val d = activity.getString(R.string.day)
		val ds = activity.getString(R.string.days)
		val ds2 = activity.getString(R.string.days2)
		val w = activity.getString(R.string.week)
		val m = activity.getString(R.string.month)
		val y = activity.getString(R.string.year)
		
		// Trial text carries no price; a single day, month or year is written with an explicit 1,
		// and a missing trial gives an empty string.
		return if (unitsCount != null && unitType != null) {
			when (unitType) {
				PeriodUnit.D -> {
					if (unitsCount == 1) {
						"1 $d"
					} else if (unitsCount in 2..4) {
						"$unitsCount $ds"
					} else {
						"$unitsCount $ds2"
					}
				}
				PeriodUnit.W -> {
					// A one-week trial is written as seven days, using the days2 form.
					if (unitsCount == 1) {
						"7 $ds2"
					} else {
						"$unitsCount ${w}s"
					}
				}
				PeriodUnit.M -> {
					if (unitsCount == 1) {
						"1 $m"
					} else {
						"$unitsCount ${m}s"
					}
				}
				PeriodUnit.Y -> {
					if (unitsCount == 1) {
						"1 $y"
					} else {
						"$unitsCount ${y}s"
					}
				}
			}
		}else ""
	}
	
	fun hasFreeTrial(product: ProductModel): Boolean {
		// Only the trial's unit count is checked, so a trial whose count is null reads as no
		// trial.
		return product.freeTrialPeriod?.numberOfUnits != null
	}
	
	fun isMonthly(product: ProductModel): Boolean {
		return product.subscriptionPeriod?.unit == PeriodUnit.M
	}
	
	fun isYearly(product: ProductModel): Boolean {
		return product.subscriptionPeriod?.unit == PeriodUnit.Y
	}
	
	fun hideLoading() {
		activity.trackScreenView()
	}
	
	fun getVendorProductIds(): ArrayList<String> {
		// Ids are listed as selected, plan1, plan2, extra; unset products are skipped and repeated
		// ids are kept, so a selected plan's id appears twice.
		val list = ArrayList<String>()
		selectedProduct?.let { list.add(it.vendorProductId) }
		plan1Product?.let { list.add(it.vendorProductId) }
		plan2Product?.let { list.add(it.vendorProductId) }
		extraProduct?.let { list.add(it.vendorProductId) }
		return list
	}
	
	/**
	 * Implementations bind their views and load products here; PlanPresenter ignores payload.
	 */
	abstract fun initView(payload: String? = null)
	
}
