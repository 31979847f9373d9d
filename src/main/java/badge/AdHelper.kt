/*
 * Sends one broadcast per call with the count, this package's name and its launcher activity's
 * class, which together point at the icon to badge.
 */
package badge

import android.content.Context
import android.content.Intent

/**
 * Sets the launcher icon's badge count through the launchers' badge broadcast.
 */
object AdHelper {
    const val ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE"

    fun showNotificationCount(context: Context, count: Int) {
        // Null when the package has no launch intent, and the class-name extra is then null.
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component
        context.sendBroadcast(Intent(ACTION_BADGE_COUNT_UPDATE)
                .putExtra("badge_count", count)
                .putExtra("badge_count_package_name", context.packageName)
                .putExtra("badge_count_class_name", launcher?.className))
    }
}
