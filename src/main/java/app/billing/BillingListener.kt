/*
 * Billing events for a screen; BillingManager raises just onBillingUnavailable and
 * onPurchaseFailed.
 */
package app.billing

interface BillingListener {
    fun onPriceLoaded(price: String)
    fun onPurchaseFailed(message: String)
    fun onBillingUnavailable()
    fun onPurchaseSuccess()
    fun onBillingReady()
    fun onBillingDisconnected()
    fun onProductsUnlocked()
}
