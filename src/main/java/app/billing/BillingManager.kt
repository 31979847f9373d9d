package app.billing

import android.app.Activity
import android.content.Context

/**
 * The store's own billing path, used when no paywall products are cached. This device has no
 * store billing service, so it answers unavailable and no purchase goes through.
 */
class BillingManager(context: Context) {

    private var listener: BillingListener? = null

    fun startConnection(listener: BillingListener) {
        this.listener = listener
        listener.onBillingUnavailable()
    }

    fun launchPurchase(activity: Activity) {
        listener?.onPurchaseFailed("Billing is not available on this device")
    }
}
