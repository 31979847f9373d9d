/*
 * Callbacks the presenter drives: an error message or carriers ready.
 */
package carrierlist

import app.base.BaseView

interface CarrierListView:BaseView
{
    fun showError(message: String)
    fun onCarriersReady()

}
