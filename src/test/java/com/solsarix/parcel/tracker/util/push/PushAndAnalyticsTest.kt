/*
 * Robolectric tests of incoming pushes, the badge count, the in-app push job and purchase
 * analytics. Each event is checked in two places: AmplitudeEvents for the analytics client, and
 * the Firebase Analytics event list, which is emptied before each test. Purchases go through
 * Adapty.store, which the purchase tests swap and stop resets to the unpaid default. The server
 * starts only in subscribe, and the ObjectBox store is closed after every test.
 */
package com.solsarix.parcel.tracker.util.push

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import android.view.View
import cache.BoxStoreHolder
import com.adapty.Adapty
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.google.firebase.analytics.FirebaseAnalytics
import com.solsarix.parcel.tracker.AmplitudeEvents
import com.solsarix.parcel.tracker.ObjectBoxTestRunner
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.PaidStore
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.StartApp.Companion.startServer
import com.solsarix.parcel.tracker.ui.delivery.details.DetailsActivity
import com.solsarix.parcel.tracker.ui.onboarding.OnboardingActivity
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity
import com.solsarix.parcel.tracker.ui.splash.SplashActivity
import com.solsarix.parcel.tracker.util.push.inapp.InAppPushJobService
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import trackingserver.TrackingServer

/** Job 14 (push: receivers, badge, the in-app push job) and job 15 (analytics events and user properties). */
@RunWith(ObjectBoxTestRunner::class)
class PushAndAnalyticsTest {
    private val app = PackageTrackerApplication.instance!!
    private val firebase = FirebaseAnalytics.getInstance(app)
    private var server: TrackingServer? = null

    @Before
    fun clear() {
        AmplitudeEvents.start(app)
        // Emptied so that logged only finds events from the current test.
        firebase.events.clear()
    }

    @After
    fun stop() {
        // Adapty.store is global, so PaidStore set by one test would otherwise make later
        // purchases succeed.
        Adapty.store = Adapty.Store()
        server?.stop()
        BoxStoreHolder.store.close()
    }

    /** The event's properties as the analytics client and as Firebase Analytics got them. */
    private fun logged(name: String): Pair<JSONObject, android.os.Bundle> {
        // The Firebase name is the analytics name lowercased with spaces turned to underscores,
        // for example "event Purchase failed" becomes "event_purchase_failed".
        val firebaseName = name.lowercase().replace(" ", "_")
        // last throws if no matching event was logged, which fails the test.
        return AmplitudeEvents.last(name) to firebase.events.last { it.name == firebaseName }.params
    }

    private fun push(number: String, slug: String) = Intent(app, NotificationReceiver::class.java)
            .putExtra("FCM_EXTRA_TRACKING_NUMBER", number).putExtra("FCM_EXTRA_SLUG", slug)

    @Test
    fun pushOpensTheRightDetailsOnlyWhileTheAppIsVisible() {
        // The app has no screen yet, so this first push must not start any activity.
        app.sendBroadcast(push("9400111899223344556677", "usps"))
        // Idling the main looper runs the pending broadcast receivers before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)

        // A created and resumed screen makes the app visible, so the second push opens details.
        Robolectric.buildActivity(OnboardingActivity::class.java).setup()
        app.sendBroadcast(push("1Z999AA10123456784", "ups"))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val details = shadowOf(app).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        assertEquals("ups", details.getStringExtra("FCM_EXTRA_SLUG"))
        assertEquals("1Z999AA10123456784", details.getStringExtra("FCM_EXTRA_TRACKING_NUMBER"))
        val (props, bundle) = logged("event App Opened by Push")
        assertEquals("1Z999AA10123456784", props.getString("tracking number"))
        // A push received this way is tagged remote, unlike the local one in the in-app push test.
        assertEquals("remote", bundle.getString("type"))
    }

    @Test
    fun pushCountShowsOnTheBadge() {
        // The count arrives as the text "3" and is checked below as the int 3 on the badge
        // broadcast.
        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm.notification.notification_count", "3"))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val badge = shadowOf(app).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        assertEquals(3, badge.getIntExtra("badge_count", 0))
        assertEquals(SplashActivity::class.java.name, badge.getStringExtra("badge_count_class_name"))
    }

    @Test
    fun inAppPushIsScheduledAtStartShownOnceAndOpensTheApp() {
        val scheduler = app.getSystemService(JobScheduler::class.java)
        // No test code scheduled this job, so it was scheduled at app start; single also requires
        // exactly one pending job.
        val job = scheduler.allPendingJobs.single()
        assertEquals(InAppPushJobService::class.java.name, job.service.className)
        // Running the job twice while only one notification exists shows that it is posted once.
        repeat(2) { Robolectric.buildService(InAppPushJobService::class.java).create().get().onStartJob(null) }
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(app.getString(R.string.inapp_push_title), shadowOf(notification).contentTitle)

        // Opening the splash with the notification's saved intent logs the same event as a remote
        // push, but with type local.
        Robolectric.buildActivity(SplashActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup()
        assertEquals("local", logged("event App Opened by Push").first.getString("type"))
    }

    /**
     * The ACTIVITY_ADD_DELIVERY source opens the paywall whose events report the source Limits.
     */
    private fun subscribe(): PaywallActivity {
        server = startServer()
        // Not made visible, and the main looper is not idled after: the paywall's looping button
        // animation would keep Robolectric's looper busy for ever. Billing answers at once.
        val paywall = Robolectric.buildActivity(PaywallActivity::class.java, Intent(app, PaywallActivity::class.java)
                .putExtra("EXTRA_FROM_ACTIVITY", "ACTIVITY_ADD_DELIVERY")).create().start().resume().get()
        paywall.findViewById<View>(R.id.btnSubscribe).performClick()
        return paywall
    }

    @Test
    fun purchaseFailureLogsItsEvent() {
        subscribe()
        val (props, bundle) = logged("event Purchase failed")
        assertEquals("Limits", props.getString("source"))
        assertEquals(props.getString("product id"), bundle.getString("product_id"))
        assertTrue(props.getString("product id").isNotEmpty())
        // The default store fails the purchase, so premium stays off.
        assertFalse(app.isPremium())
        assertEquals("Limits", firebase.events.last { it.name == "view_paywall" }.params.getString("source"))
    }

    @Test
    fun purchaseSetsThePurchaserPropertiesAndUnsetsTheMissingOnes() {
        // An earlier trial duration is set, so its removal after the purchase can be checked.
        Amplitude.getInstance().identify(Identify().set("[IAP] Trial duration", "7 days"))
        // PaidStore makes the purchase succeed, unlike the default store.
        Adapty.store = PaidStore
        subscribe()
        // The Limits paywall's first product has no trial: the earlier trial duration is cleared.
        val props = AmplitudeEvents.userProperties()
        assertEquals(listOf("true", "pta.1year.19.99", "1 year"), listOf("[IAP] Premium", "[IAP] ProductId", "[IAP] Duration").map { props[it] })
        assertFalse(props.containsKey("[IAP] Trial duration"))
    }
}
