package com.solsarix.parcel.tracker.util.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.solsarix.parcel.tracker.R

/**
 * Posts the app's notification under the id, in the channel (made on first use, named after the
 * app); a tap runs the pending intent and dismisses it.
 */
fun Context.postNotification(channelId: String, id: Int, title: CharSequence?, text: CharSequence?, open: PendingIntent) {
    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        manager.createNotificationChannel(NotificationChannel(channelId,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
    }
    val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(open)
            .build()
    manager.notify(id, notification)
}
