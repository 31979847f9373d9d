/*
 * Screen contract a deliveries presenter drives: it toggles list controls, loading and the empty
 * states, and shows delivery cards, a title and a referrer dialog.
 */
package app.deliveries.presenter

import com.solsarix.parcel.tracker.data.api.objectbox.card.UIDeliveryCard
import app.base.BaseView

interface DeliveriesView : BaseView {
    fun hideListControls()

    fun hideEmptyStates()

    fun showDeliveriesContainer()

    fun showListControls()

    fun hideLoading()

    fun showEmptyState()

    /**
     * Receives the ready-to-render cards to display.
     */
    fun showDeliveries(deliveries: List<UIDeliveryCard>)

    fun showNoDeliveries()

    fun showNoArchived()

    fun showReferrerDialog(referrerId: String)

    fun showTitle(title: String)
}
