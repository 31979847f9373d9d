/*
 * Callbacks the delivery adapter raises for card taps and banner taps.
 */
package ui.delivery

interface DeliveryCardListener {
    fun onTrackingClicked(slug: String, trackingNumber: String)
    fun onBannerDismissed()
}
