/*
 * Screen contract the detail presenter drives: showing or editing a card, toggling loading and
 * scan progress, returning to the list, and reporting deletions and errors.
 */
package app.tracker.detail

import app.base.BaseView
import model.Delivery
import com.solsarix.parcel.tracker.data.api.objectbox.card.UIDeliveryCard

interface DetailsView  : BaseView {
    fun showCard(card: UIDeliveryCard, notify: Boolean)
    fun showCardList()
    fun showLoading()
    fun hideLoading()
    fun showCardDeleted(delivery: Delivery)
    fun hideScanProgress()

    fun showError(message: String)
    fun openEditScreen(trackingNumber : String,slug : String, company : String , title : String)
    fun showDeleteError(message: String)
}
