package com.solsarix.parcel.tracker.util.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.ui.delivery.details.DetailsActivity

/**
 * Opens the delivery details for the tracking number and carrier slug carried by a push notification.
 */
class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        val app = PackageTrackerApplication.instance!!
        // Nothing below runs unless isAppVisible() is true.
        if(!app.isAppVisible()) {
            return
        }

        var slug: String? = null
        var trackingNumber: String? = null

        val bundle = intent.extras

        if(bundle != null) {

            for(key in bundle.keySet()) {
                when(key) {
                    // A null extra becomes the string "null" here, so it still passes the null
                    // check below.
                    FCMRemoteReceiverKey.TRACKING_NUMBER -> trackingNumber = bundle.get(key).toString()
                    FCMRemoteReceiverKey.COMPANY_SLUG -> slug = bundle.get(key).toString()

                    else -> {}
                }
            }
        }

        if(app.isAppVisible()) {

            // Both extras are needed; with either one absent, no screen opens.
            if ((slug != null) && (trackingNumber != null)) {
                // Launch Activity
                // The number is recorded with source "remote" before the details screen starts.
                app.analytics.logAppOpenedByPush(trackingNumber, "remote")

                val newIntent = Intent(context, DetailsActivity::class.java)
                newIntent.putExtra(FCMRemoteReceiverKey.COMPANY_SLUG, slug)
                newIntent.putExtra(FCMRemoteReceiverKey.TRACKING_NUMBER, trackingNumber)
                // NEW_TASK is needed because a receiver's context is not an activity.
                newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(newIntent)
            }
        }
    }

    object FCMRemoteReceiverKey {
        /**
         * The same keys name the extras passed on to DetailsActivity.
         */
        internal const val TRACKING_NUMBER = "FCM_EXTRA_TRACKING_NUMBER"
        internal const val COMPANY_SLUG = "FCM_EXTRA_SLUG"
    }
}
