/*
 * Shows a one-time local notification about a day after scheduling. schedule() queues a job unless
 * the push was already shown or the job is pending. onStartJob injects prefStore, posts the
 * notification if the flag is still unset and then sets the flag, so later runs post nothing.
 */
package com.solsarix.parcel.tracker.util.push.inapp

import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.splash.SplashActivity
import com.solsarix.parcel.tracker.util.push.postNotification
import com.solsarix.parcel.tracker.util.preferences.PrefStore

/**
 * Shows the in-app push once: a local notification that opens the app marked EXTRA_IS_LOCAL.
 */
class InAppPushJobService : JobService() {

    lateinit var prefStore: PrefStore

    override fun onStartJob(params: JobParameters?): Boolean {
        // Must run before prefStore is read, since the lateinit property stays unset until
        // injection.
        PackageTrackerApplication.instance!!.getAppContainer()!!.mainComponent().injectPushService(this)
        if (!prefStore.isInappPushShown) {
            showNotification()
            prefStore.isInappPushShown = true
        }
        // All work is done here, so the job reports itself finished.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean = false

    private fun showNotification() {
        val open = Intent(this, SplashActivity::class.java).putExtra("EXTRA_IS_LOCAL", "true")
        postNotification(CHANNEL_ID, NOTIFICATION_ID, getString(R.string.inapp_push_title), getString(R.string.inapp_push_text),
                PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
    }

    companion object {
        private const val JOB_ID = 1001
        private const val NOTIFICATION_ID = 1001
        private const val CHANNEL_ID = "inapp_push"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms, used as a minimum delay, not an exact time.
         */
        private const val DELAY_MS = 24 * 60 * 60 * 1000L

        /**
         * Schedules the in-app push a day after the first start, unless it was shown already.
         */
        fun schedule(context: Context, prefStore: PrefStore) {
            if (prefStore.isInappPushShown) return
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // Scheduling the same id again would replace the pending job and restart its delay.
            if (scheduler.getPendingJob(JOB_ID) != null) return
            scheduler.schedule(JobInfo.Builder(JOB_ID, ComponentName(context, InAppPushJobService::class.java))
                    .setMinimumLatency(DELAY_MS)
                    .build())
        }
    }
}
