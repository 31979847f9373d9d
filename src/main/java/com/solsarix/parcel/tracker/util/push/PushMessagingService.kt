package com.solsarix.parcel.tracker.util.push

import android.app.PendingIntent
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.solsarix.parcel.tracker.util.push.NotificationReceiver.FCMRemoteReceiverKey

/**
 * Gets the pushes that arrive while the app is in front. A parcel push (data trackNumber and slug) is
 * posted as a notification whose tap hands both to NotificationReceiver, which opens its details.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val trackingNumber = message.data["trackNumber"] ?: return
        val slug = message.data["slug"] ?: return
        val open = Intent(this, NotificationReceiver::class.java)
                .putExtra(FCMRemoteReceiverKey.TRACKING_NUMBER, trackingNumber)
                .putExtra(FCMRemoteReceiverKey.COMPANY_SLUG, slug)
        // One notification, and one pending intent, per parcel: extras alone don't tell intents apart.
        val id = trackingNumber.hashCode()
        postNotification(CHANNEL_ID, id, message.notification?.title, message.notification?.body,
                PendingIntent.getBroadcast(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
    }

    companion object {
        private const val CHANNEL_ID = "parcel_push"
    }
}
