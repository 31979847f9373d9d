/*
 * Declares the screen calls the add-delivery presenter relies on: progress display, separate
 * empty, short and long tracking-number errors that each receive the entered number, carrier and
 * title validation, carrier detection and recommendations, the added track, and the two exits,
 * back to the main list or to one track's details by tracking number and slug.
 */
package app.adddelivery

import app.base.BaseView
import com.solsarix.parcel.tracker.domain.entity.Carrier
import model.Delivery

/**
 * What AddDeliveryPresenter asks of the add/edit screen.
 */
interface AddDeliveryView : BaseView {
    fun hideProgress(from: String)
    fun showLoading()
    fun showEmptyTrackingNumber(trackingNumber: String)
    fun showShortTrackingNumber(trackingNumber: String)
    fun showLongTrackingNumber(trackingNumber: String)
    fun setTrackingNumber(trackingNumber: String)
    fun showCarrierRequired()
    fun clearCarrierError()
    fun showTitleTooLong()
    fun setTitle(title: String)
    fun showError(errorName: String)
    fun showDetectedCarrier(carrierName: String)
    fun showSelectedCarrier(carrier: Carrier)
    fun showTrackAdded(track: Delivery)
    fun returnToMain()
    fun returnToDetails(trackNumber: String, slug: String)
    fun showLimitReached()
    fun showDetectingCarriers()
    fun hideCarrierOptions()
    fun clearRecommendations()
    fun showNoRecommendations()
}
