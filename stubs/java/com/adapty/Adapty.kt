// Stand-in for the Adapty SDK (paywalls, products, purchases). No store is reached: paywalls and
// products come from /adapty/paywalls.json on the class path (stubs/resources), and every callback
// runs at once on the caller's thread. The store's answers come from Adapty.store, which answers
// unpaid: a purchase fails with "purchase not available" and a restore finds no access level.
package com.adapty

import android.app.Activity
import android.content.Context
import com.adapty.errors.AdaptyError
import com.adapty.models.PaywallModel
import com.adapty.models.ProductModel
import com.adapty.models.PurchaserInfoModel
import com.google.gson.Gson

object Adapty {
    /** The store behind makePurchase and restorePurchases; replaceable, unpaid by default. */
    @JvmStatic
    var store = Store()

    /** The store's answers: nothing is bought and nothing is restored. */
    open class Store {
        open fun purchase(product: ProductModel): Pair<PurchaserInfoModel?, AdaptyError?> =
            null to AdaptyError("purchase not available")

        open fun restore(): PurchaserInfoModel = PurchaserInfoModel(emptyMap())
    }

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
        val (info, error) = store.purchase(product)
        adaptyCallback(info, null, null, product, error)
    }

    fun restorePurchases(adaptyCallback: (purchaserInfo: PurchaserInfoModel?, validationResults: Any?, error: AdaptyError?) -> Unit) {
        adaptyCallback(store.restore(), null, null)
    }
}
