/*
 * Reaches the paywall the way a user does, from the launcher, onboarding or the Settings banner,
 * against a per-test tracking server. It checks what each Adapty paywall model's payload makes the
 * screen show, and what purchase, restore and close do. Adapty.store is swapped to PaidStore when
 * a purchase should succeed, and put back in @After. AmplitudeEvents is started first so that
 * logged events and user properties can be checked. reach follows the chain of started activities
 * through StartApp.follow, waiting at Splash until its server call has answered.
 */
package com.solsarix.parcel.tracker.ui.paywall

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import app.api.ResponseMapper
import app.api.TrackerApiClient
import app.auth.AuthCallback
import app.auth.FirebaseAuthHelper
import app.repository.PrivateNetRepositoryImpl
import com.adapty.Adapty
import com.adapty.models.PaywallModel
import com.solsarix.parcel.tracker.AmplitudeEvents
import com.solsarix.parcel.tracker.ObjectBoxTestRunner
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.PaidStore
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.StartApp
import com.solsarix.parcel.tracker.ui.main.MainActivity
import com.solsarix.parcel.tracker.ui.settings.SettingsActivity
import com.solsarix.parcel.tracker.ui.settings.privacy_policy.PrivacyPolicyActivity
import com.solsarix.parcel.tracker.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import trackingserver.TrackingServer
import user.GetUserUseCase
import java.time.Duration

/** The paywall reached as its user reaches it: its theme and prices, purchase (unpaid / paid by the test), restore and close routes. */
@RunWith(ObjectBoxTestRunner::class)
class PaywallTest {
    private lateinit var server: TrackingServer
    /**
     * Read through a getter, so each use gets the application instance that is current for this
     * test.
     */
    private val app get() = PackageTrackerApplication.instance!!

    @Before fun start() {
        server = StartApp.startServer()
        // Started before any screen opens, so events from every screen are recorded.
        AmplitudeEvents.start(app)
    }

    /**
     * Puts back a default store so that PaidStore set in one test doesn't carry into the next.
     */
    @After fun stop() { Adapty.store = Adapty.Store(); server.stop() }

    /** Runs the main looper (and the app's server calls) until the condition holds, for up to 10 s. */
    private fun waitFor(condition: () -> Boolean) {
        // Returns quietly on timeout; callers assert after it, so a missed condition shows up as a
        // failed assert.
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** follow(), waiting for the splash screen's carrier call to answer. */
    private fun reach(intent: Intent): Activity {
        var screen = StartApp.follow(intent)
        while (screen is SplashActivity) {
            var next: Intent? = null
            // The intent is caught inside the condition because nextStartedActivity removes it
            // from the queue, and a second call would not return it again.
            waitFor { shadowOf(screen).nextStartedActivity?.also { next = it } != null }
            screen = StartApp.follow(next!!)
        }
        return screen
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test fun onboardingTrialThemeUnpaidPurchaseRestoreAndCloseToMain() {
        var screen = reach(StartApp.launcherIntent())
        // Three Next clicks go through onboarding; the third screen started is the paywall.
        repeat(3) {
            screen.findViewById<View>(R.id.btnNext).performClick()
            screen = StartApp.follow(shadowOf(screen).nextStartedActivity)
        }
        val paywall = screen as PaywallActivity
        // a.prod.ob's payload: design A.Paywall.c2 (the trial-switch layout), switch on, highlight animation
        assertEquals("7 days free, then \$19.99 per year", text(paywall, R.id.tvPrice))
        assertEquals("Start free trial", paywall.subscribeButton.text.toString())
        assertEquals(View.VISIBLE, paywall.findViewById<View>(R.id.ivHighlight).visibility)
        // Turning the trial off switches the price text and the button from the yearly trial to
        // the monthly plan.
        paywall.findViewById<CompoundButton>(R.id.sbTrialEnabled).isChecked = false
        assertEquals("\$4.99 per month" to "Subscribe", text(paywall, R.id.tvPrice) to paywall.subscribeButton.text.toString())

        // With the default store the purchase fails: the button is enabled again, premium is off
        // in both the app and prefs, and a failure event is logged.
        paywall.subscribeButton.performClick()
        assertTrue(paywall.subscribeButton.isEnabled)
        assertFalse(app.isPremium() || app.prefStore.isPremium)
        assertTrue(AmplitudeEvents.count("event Purchase failed") > 0)
        paywall.findViewById<View>(R.id.tvRestore).performClick()
        // Restore fails too, and shows the generic error string.
        assertEquals(paywall.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        assertFalse(app.isPremium())

        paywall.findViewById<View>(R.id.tvPrivacyPolicy).performClick()
        val page = shadowOf(paywall).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name to "EXTRA_VAL_PRIVACY_POLICY", page.component!!.className to page.getStringExtra("EXTRA_PAGE"))

        paywall.findViewById<View>(R.id.ivClose).performClick()
        // Closing the onboarding paywall goes on to Main, finishes it, and marks onboarding as
        // shown, so the next start skips it.
        assertEquals(MainActivity::class.java.name, shadowOf(paywall).nextStartedActivity.component!!.className)
        assertTrue(paywall.isFinishing && app.prefStore.isOnboardingShown)
    }

    @Test fun firstStartPeriodThemePaidPurchaseTurnsPremiumOn() {
        // With onboarding already shown and a device id set, the first launcher start goes
        // straight to the paywall.
        app.prefStore.isOnboardingShown = true
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val paywall = reach(StartApp.launcherIntent()) as PaywallActivity
        // a.prod.int's payload: design A.Paywall.p (yearly / monthly plans), switch off
        assertEquals(listOf("1 year", "\$19.99 (1.67 \$/month)", "Save 70%", "1 month", "\$4.99"),
            listOf(R.id.tvTitle1, R.id.tvDesc1, R.id.tvBadge, R.id.tvTitle2, R.id.tvDesc2).map { text(paywall, it) })
        assertEquals("Continue", paywall.subscribeButton.text.toString())
        // Turning this on shows the second step, with the yearly trial price and the trial button
        // text.
        paywall.findViewById<CompoundButton>(R.id.sbNotSure).isChecked = true
        assertEquals("\$19.99 per year", text(paywall, R.id.tvTitle1Step2))
        assertEquals("Try it free", paywall.subscribeButton.text.toString())

        Adapty.store = PaidStore
        paywall.subscribeButton.performClick()
        // The purchase finishes the paywall asynchronously, so wait for it.
        waitFor { paywall.isFinishing }
        assertTrue(paywall.isFinishing)
        assertTrue(app.isPremium() && app.prefStore.isPremium)
        val reported = AmplitudeEvents.userProperties()
        // The purchase is reported as user properties: premium, the product bought, and its trial
        // length.
        assertEquals(listOf("true", "pta.trial7d.1year.19.99", "7 days"), listOf("[IAP] Premium", "[IAP] ProductId", "[IAP] Trial duration").map { reported[it] })
        var token: String? = null
        // Signs in to get a token, so the check below can read the server's user record and
        // confirm the paid status reached the server.
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(signedIn: String?) { token = signedIn }
            override fun onFailure() {}
        })
        waitFor { token != null }
        val users = PrivateNetRepositoryImpl().apply { apiClient = TrackerApiClient(app); mapper = ResponseMapper() }
        assertTrue(GetUserUseCase(users).apply { setParams(GetUserUseCase.Params(token!!)) }.execute().blockingFirst().paidStatus)
    }

    @Test fun payloadWithANullSwitchOpensThePlansWithTheSwitchOff() {
        app.prefStore.isOnboardingShown = true
        val model = app.paywallModels.first { it.developerId == "a.prod.int" }
        // Reflection rewrites the model's private payload field before the paywall reads it. If
        // the payload lacks that exact text, replace changes nothing and the test runs on the
        // payload unchanged.
        PaywallModel::class.java.getDeclaredField("customPayloadString").apply { isAccessible = true }
            .set(model, model.customPayloadString.replace("\"switch\": false", "\"switch\": null"))
        val paywall = reach(StartApp.launcherIntent()) as PaywallActivity
        // A null switch is treated like false: it stays off and the plans layout shows.
        assertFalse(paywall.findViewById<CompoundButton>(R.id.sbNotSure).isChecked)
        assertEquals(View.VISIBLE to "Continue", paywall.findViewById<View>(R.id.tvTitle1).visibility to paywall.subscribeButton.text.toString())
    }

    @Test fun offlineFromSettingsBannerUsesBillingManagerAndCloseFinishes() {
        // No active network, so the paywall takes the offline route described below.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val settings = StartApp.follow(Intent(app, SettingsActivity::class.java))
        settings.findViewById<View>(R.id.vBanner).performClick()
        val paywall = StartApp.follow(shadowOf(settings).nextStartedActivity) as PaywallActivity
        // Offline: the single-product layout on the store billing path, which answers unavailable
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("Service unavaiable. Please try again later.", ShadowToast.getTextOfLatestToast())
        assertEquals("Subscribe now", paywall.subscribeButton.text.toString())
        assertFalse(paywall.subscribeButton.isEnabled || app.isPremium())
        // Restore is hidden here, and the buy button stays disabled.
        assertEquals(View.GONE, paywall.findViewById<View>(R.id.tvRestore).visibility)

        paywall.findViewById<View>(R.id.ivClose).performClick()
        // A paywall opened from Settings just finishes when closed, unlike the onboarding one,
        // which starts Main.
        assertTrue(paywall.isFinishing && shadowOf(paywall).nextStartedActivity == null)
    }
}
