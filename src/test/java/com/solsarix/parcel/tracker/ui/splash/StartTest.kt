/*
 * Robolectric tests that start the app from the launcher intent and check which screen each start
 * reaches and where the carrier list comes from. The StartApp helpers start a local TrackingServer
 * and follow started intents to the resulting activities. Before each launch, prefStore flags and
 * CarrierCache contents are set to choose the path. After each test the server is stopped and the
 * ObjectBox store is closed.
 */
package com.solsarix.parcel.tracker.ui.splash

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import cache.BoxStoreHolder
import cache.CarrierCache
import com.solsarix.parcel.tracker.ObjectBoxTestRunner
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.StartApp.Companion.follow
import com.solsarix.parcel.tracker.StartApp.Companion.launcherIntent
import com.solsarix.parcel.tracker.StartApp.Companion.nextStarted
import com.solsarix.parcel.tracker.StartApp.Companion.startServer
import com.solsarix.parcel.tracker.data.api.objectbox.card.CachedCarrier
import com.solsarix.parcel.tracker.ui.delivery.details.DetailsActivity
import com.solsarix.parcel.tracker.ui.main.MainActivity
import com.solsarix.parcel.tracker.ui.onboarding.Onboarding3Activity
import com.solsarix.parcel.tracker.ui.onboarding.OnboardingActivity
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import trackingserver.TrackingServer
import java.net.URL

/** Job 1 (start: carriers, then the route) and job 2 (onboarding), from the launcher. */
@RunWith(ObjectBoxTestRunner::class)
class StartTest {
    /**
     * The runner must have created the application before this class is instantiated, or the !!
     * throws.
     */
    private val app = PackageTrackerApplication.instance!!
    /**
     * Null in tests that never start a server, hence the safe call in stop.
     */
    private var server: TrackingServer? = null

    @After
    fun stop() {
        server?.stop()
        BoxStoreHolder.store.close()
    }

    /**
     * Robolectric's nextStartedActivity returns and consumes the most recent started intent, so a
     * second call does not see the same one.
     */
    private fun next(screen: Activity): Intent = shadowOf(screen).nextStartedActivity

    /** Onboarding and the start paywall (Main's first-start job) were seen on an earlier start. */
    private fun laterStart() {
        app.prefStore.isOnboardingShown = true
        app.prefStore.isPaywallOnAppStartShown = true
    }

    /**
     * One carrier makes the source visible: a list equal to ["cached-post"] can only come from the
     * cache, because the server's list has more than one entry (checked in
     * laterStartOpensMainWithTheServerCarriers).
     */
    private fun cacheOne(): String {
        CarrierCache().putAll(listOf(CachedCarrier(title = "Cached Post", slug = "cached-post", logo = "")))
        return "cached-post"
    }

    @Test
    fun firstStartShowsOnboardingWhoseLastStepOpensThePaywall() {
        server = startServer()
        var screen = follow(launcherIntent())
        assertTrue(screen is OnboardingActivity)
        // Two Next clicks pass the two middle steps, and each started intent is followed to the
        // next screen.
        repeat(2) {
            screen.findViewById<View>(R.id.btnNext).performClick()
            screen = follow(next(screen))
        }
        assertTrue(screen is Onboarding3Activity)
        // The shown flag is already set on reaching the last step, before its Next is clicked.
        assertTrue(app.prefStore.isOnboardingShown)
        screen.findViewById<View>(R.id.btnNext).performClick()
        val paywall = next(screen)
        assertEquals(PaywallActivity::class.java.name, paywall.component!!.className)
        assertEquals("ACTIVITY_ONBOARDING", paywall.getStringExtra("EXTRA_FROM_ACTIVITY"))
    }

    @Test
    fun premiumUserGoesFromOnboardingToMain() {
        // Set before the screen is built, so its Next leads to MainActivity rather than the
        // paywall.
        app.setPremium(true)
        val screen = Robolectric.setupActivity(Onboarding3Activity::class.java)
        screen.findViewById<View>(R.id.btnNext).performClick()
        assertEquals(MainActivity::class.java.name, next(screen).component!!.className)
    }

    @Test
    fun laterStartOpensMainWithTheServerCarriers() {
        server = startServer()
        laterStart()
        assertTrue(follow(launcherIntent()) is MainActivity)
        val slugs = app.carriers!!.map { it.slug }
        assertTrue(slugs.size > 1)
        // Same slugs in the same order, so the server's carriers were written to the cache as
        // received.
        assertEquals(slugs, CarrierCache().getAll().map { it.slug })
    }

    @Test
    fun offlineStartUsesTheCachedCarriers() {
        val cached = cacheOne()
        // With no active network the app sees itself offline, and no server is started either.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        laterStart()
        assertTrue(follow(launcherIntent()) is MainActivity)
        assertEquals(listOf(cached), app.carriers!!.map { it.slug })
    }

    @Test
    fun carriersUnchangedSinceTheKeptEtagAreTakenFromTheCache() {
        server = startServer()
        // This sends the app's couriers request once beforehand to learn the server's current
        // ETag; getHeaderField opens the connection, so the header must be set before it.
        val couriers = URL(app.getString(R.string.endpoint) + "couriers?provider=trackingmore").openConnection()
        couriers.setRequestProperty("X-Api-Key", "any")
        // With the kept ETag equal to the server's, the app takes the single cached carrier
        // instead of the server's list.
        app.getSharedPreferences("com.solsarix.parcel.tracker.util.preferences", 0).edit()
                .putString("KEY_ETAG", couriers.getHeaderField("ETag")).commit()
        val cached = cacheOne()
        follow(launcherIntent())
        assertEquals(listOf(cached), app.carriers!!.map { it.slug })
    }

    @Test
    fun unreachableServerFallsBackToTheCachedCarriers() {
        // The network is present here, unlike in the offline test, but no server is started.
        val cached = cacheOne()
        follow(launcherIntent())
        assertEquals(listOf(cached), app.carriers!!.map { it.slug })
    }

    @Test
    fun pushExtrasOpenDetails() {
        server = startServer()
        laterStart()
        // The push extras slug and trackNumber arrive on the launcher intent; the splash passes
        // them on to DetailsActivity under the FCM_EXTRA_ names.
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
                launcherIntent().putExtra("slug", "usps").putExtra("trackNumber", "9400111899223344556677")).setup().get()
        val details = nextStarted(splash)!!
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        assertEquals("usps", details.getStringExtra("FCM_EXTRA_SLUG"))
        assertEquals("9400111899223344556677", details.getStringExtra("FCM_EXTRA_TRACKING_NUMBER"))
    }
}
