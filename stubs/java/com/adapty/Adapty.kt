// Stand-in for the Adapty SDK (paywalls, products, purchases). No store is reached: paywalls and
// products come from /adapty/paywalls.json on the class path (stubs/resources), and every callback
// runs at once on the caller's thread. Purchases fail with "purchase not available" and a restore
// finds no active "premium" access level, unless a test sets Adapty.purchasesSucceedForTests = true
// (then both answer premium active).
package com.adapty

import android.app.Activity
import android.content.Context
import com.adapty.errors.AdaptyError
import com.adapty.models.AccessLevelInfoModel
import com.adapty.models.PaywallModel
import com.adapty.models.PeriodUnit
import com.adapty.models.ProductModel
import com.adapty.models.PurchaserInfoModel
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object Adapty {
    /** Test-only switch: true makes makePurchase and restorePurchases answer premium active. */
    @JvmStatic
    var purchasesSucceedForTests = false

    /** What the app told the SDK about its user. */
    var customerUserId: String? = null
        private set
    val profileAttributes = mutableMapOf<String, Any?>()

    private val paywalls: List<PaywallModel> by lazy {
        Adapty::class.java.getResourceAsStream("/adapty/paywalls.json")!!.reader().use {
            Gson().fromJson(it, Array<PaywallModel>::class.java).toList()
        }
    }

    fun activate(context: Context, appKey: String, customerUserId: String? = null) {
        this.customerUserId = customerUserId
    }

    fun identify(customerUserId: String, adaptyCallback: (error: AdaptyError?) -> Unit) {
        this.customerUserId = customerUserId
        adaptyCallback(null)
    }

    fun updateProfile(attributes: Map<String, Any?>, adaptyCallback: (error: AdaptyError?) -> Unit) {
        profileAttributes.putAll(attributes)
        adaptyCallback(null)
    }

    fun getPaywalls(adaptyCallback: (paywalls: List<PaywallModel>?, products: List<ProductModel>?, error: AdaptyError?) -> Unit) {
        adaptyCallback(paywalls, paywalls.flatMap { it.products }.distinctBy { it.vendorProductId }, null)
    }

    /** The SDK's paywall-shown statistic: nothing to send here. */
    fun logShowPaywall(paywall: PaywallModel) {
    }

    fun makePurchase(
        activity: Activity,
        product: ProductModel,
        adaptyCallback: (purchaserInfo: PurchaserInfoModel?, purchaseToken: String?, validationResult: Any?, product: ProductModel, error: AdaptyError?) -> Unit
    ) {
        if (purchasesSucceedForTests) {
            adaptyCallback(premium(product), "purchase-token", null, product, null)
        } else {
            adaptyCallback(null, null, null, product, AdaptyError("purchase not available"))
        }
    }

    fun restorePurchases(adaptyCallback: (purchaserInfo: PurchaserInfoModel?, validationResults: Any?, error: AdaptyError?) -> Unit) {
        val info = if (purchasesSucceedForTests) premium(paywalls[0].products[0]) else PurchaserInfoModel(emptyMap())
        adaptyCallback(info, null, null)
    }

    /** An active "premium" level for the product, from now to the end of its trial or first period. */
    private fun premium(product: ProductModel): PurchaserInfoModel {
        val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = now.timeZone }
        val activatedAt = format.format(now.time)
        val period = product.freeTrialPeriod ?: product.subscriptionPeriod
        val fields = mapOf(PeriodUnit.D to Calendar.DAY_OF_YEAR, PeriodUnit.W to Calendar.WEEK_OF_YEAR, PeriodUnit.M to Calendar.MONTH, PeriodUnit.Y to Calendar.YEAR)
        period?.unit?.let { now.add(fields.getValue(it), period.numberOfUnits ?: 1) }
        val level = AccessLevelInfoModel(true, true, product.vendorProductId, activatedAt, activatedAt, format.format(now.time))
        return PurchaserInfoModel(mapOf("premium" to level))
    }
}
