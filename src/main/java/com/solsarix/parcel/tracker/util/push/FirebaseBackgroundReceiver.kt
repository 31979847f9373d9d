/*
 * Reads a count from a broadcast's extras and, when it is nonzero, hands it with the context to
 * AdHelper.showNotificationCount; the key is matched ignoring case, and its value is parsed from
 * its string form as an Int.
 */
package com.solsarix.parcel.tracker.util.push

import android.content.Context
import android.content.Intent
import androidx.legacy.content.WakefulBroadcastReceiver
import badge.AdHelper

class FirebaseBackgroundReceiver : WakefulBroadcastReceiver() {

    private var notificationCount: Int = 0

    override fun onReceive(context: Context, intent: Intent) {

        if(intent.extras != null) {

            for(key in intent.extras!!.keySet()) {

                val value = intent.extras!!.get(key)

                // If several keys match ignoring case, the last one iterated wins.
                if(key.equals(FCMBackgroundReceiverKey.NOTIFICATION_COUNT, true)) {
                    if(value != null) {
                        notificationCount = value.toString().toInt()
                    }
                }
            }

            if(notificationCount != 0) {
                AdHelper.showNotificationCount(context, notificationCount)
            }
        }
    }

    companion object {

        object FCMBackgroundReceiverKey {
            internal const val NOTIFICATION_COUNT = "gcm.notification.notification_count"
        }
    }
}
