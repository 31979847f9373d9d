package com.solsarix.parcel.tracker.util.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.util.push.NotificationReceiver.FCMRemoteReceiverKey

/**
 * Gets the pushes that arrive while the app is in front. A parcel push (data trackNumber and slug) is
 * posted as a notification whose tap hands both to NotificationReceiver, which opens its details.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val trackingNumber = message.data["trackNumber"] ?: return
        val slug = message.data["slug"] ?: return
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val open = Intent(this, NotificationReceiver::class.java)
                .putExtra(FCMRemoteReceiverKey.TRACKING_NUMBER, trackingNumber)
                .putExtra(FCMRemoteReceiverKey.COMPANY_SLUG, slug)
        // One notification, and one pending intent, per parcel: extras alone don't tell intents apart.
        val id = trackingNumber.hashCode()
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(message.notification?.title)
                .setContentText(message.notification?.body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(this, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                .build()
        manager.notify(id, notification)
    }

    companion object {
        private const val CHANNEL_ID = "parcel_push"
    }
}
