/*
 * Lets the presenter set the notifications toggle shown on screen.
 */
package tracker.presenter

import app.base.BaseView

interface SettingsView : BaseView {
    fun showNotificationsEnabled(enabled: Boolean)
}
