/*
 * Lists the screen callbacks the premium presenter drives: loading state, prices, purchase and
 * restore outcomes, and product refresh.
 */
package app.premium

import app.base.BaseView

interface PremiumView : BaseView {
    fun showMessage(message: String)
    fun showPrice(price: String)
    fun showLoading()
    fun hideLoading()
    fun onRequestFinished()
    fun showPremiumActive()
    fun refreshProducts()
    fun showProductsUnlocked()
    fun showPurchaseSuccess()
    fun showPurchaseFailed()
    fun showRestoreFailed()
}
