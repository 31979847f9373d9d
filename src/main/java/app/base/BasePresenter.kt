package app.base

import android.util.Log

/**
 * Holds the attached view; presenters read it as `view!!` while the screen is shown.
 */
open class BasePresenter<V> {

    var view: V? = null

    fun attachView(view: V) {
        this.view = view
    }

    open fun detachView() {
        view = null
    }

    open fun onDestroy() {
        view = null
    }

    /**
     * Reports a failed request as "code:message"; no view method is common to all screens.
     */
    fun showError(message: String) {
        Log.e(javaClass.simpleName, message)
    }
}
