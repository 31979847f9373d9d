package app.deliveries.presenter

import com.solsarix.parcel.tracker.data.api.objectbox.card.UIDeliveryCard
import r4.BaseView

/**
 * Screen actions the presenter drives; none of them returns a value.
 */
interface DeliveriesView : BaseView {
    fun refreshList()

    fun showAddDialog()

    fun dismissDialog()

    fun showLoading()

    fun hideLoading()

    fun showEmptyState()

    fun showDeliveries(deliveries: List<UIDeliveryCard>)

    fun navigateToAddTrack()

    fun showOfflineMessage()

    fun showMessage(message: String)

    fun showTitle(title: String)
}
