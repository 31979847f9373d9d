/*
 * Opens Settings and the screens it leads to against a per-test tracking server. It checks the
 * notification switch for free and premium users, the bundled privacy and terms pages, the
 * rate-app flow, and the invite screen with invites on, off and offline. open builds an activity
 * through setup and then idles 2 s of looper time. next takes the intent a screen started,
 * removing it from the queue. reach follows the launcher's chain of screens until one of the asked
 * type appears. Invite availability comes from the remote config default that enableInvites sets
 * before the invite screen is built.
 */
package com.solsarix.parcel.tracker.ui.settings

import android.app.Activity
import app.rating.RateAppHelper
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.solsarix.parcel.tracker.ObjectBoxTestRunner
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.StartApp
import com.solsarix.parcel.tracker.ui.invite.InviteActivity
import com.solsarix.parcel.tracker.ui.main.MainActivity
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity
import com.solsarix.parcel.tracker.ui.rateapp.RateAppActivity
import com.solsarix.parcel.tracker.ui.settings.privacy_policy.PrivacyPolicyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import trackingserver.TrackingServer
import java.time.Duration

/** Settings and the screens it opens: privacy policy / terms, rate the app, and the invite screen. */
@RunWith(ObjectBoxTestRunner::class)
class SettingsTest {
    private lateinit var server: TrackingServer
    private val app get() = PackageTrackerApplication.instance!!

    @Before fun start() { server = StartApp.startServer() }

    @After fun stop() { server.stop() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** Idles the main looper until a server answer has reached the screen. */
    private fun waitFor(done: () -> Boolean) {
        // At most 300 rounds of 50 ms sleep plus 2 s of looper time. It never throws, so a missed
        // condition shows up in the assert that follows.
        repeat(300) { if (done()) return; Thread.sleep(50); idle() }
    }

    /** Follows the launcher's screens, waiting for the server answers they wait on, to the given screen. */
    private fun reach(type: Class<out Activity>): Activity {
        var screen = StartApp.follow(StartApp.launcherIntent())
        while (!type.isInstance(screen)) {
            // Uses peek here so the intent stays queued for next() to take.
            waitFor { shadowOf(screen).peekNextStartedActivity() != null }
            screen = StartApp.follow(next(screen))
        }
        return screen
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    private fun settings(): SettingsActivity = open(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java))

    private fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun notificationsSwitchOfAFreeUserOpensThePaywall() {
        // Both flags and a device id let the launcher chain skip onboarding and the start paywall
        // and end at Main.
        app.prefStore.isOnboardingShown = true
        app.prefStore.isPaywallOnAppStartShown = true
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val main = reach(MainActivity::class.java) as MainActivity
        // The home item is how Main opens Settings; the intent it queues is used to build the
        // Settings screen.
        main.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        val settings = open(SettingsActivity::class.java, next(main))

        assertEquals(View.VISIBLE, settings.vBanner.visibility)
        // The version row is the label string followed by the version name.
        assertEquals(settings.getString(R.string.version) + "1.0", settings.tvVersion.text.toString())
        // For a free user the switch opens the paywall, tagged as coming from the notifications
        // switch, and stays off.
        settings.sbNotifications.performClick()
        val paywall = next(settings)
        assertEquals(PaywallActivity::class.java.name, paywall.component!!.className)
        assertEquals("ACTIVITY_SETTINGS_ENABLE_NOTIFICATIONS", paywall.getStringExtra("EXTRA_FROM_ACTIVITY"))
        assertFalse(settings.sbNotifications.isChecked)
    }

    /** The switch shows the server's notifications flag, not the paid status: a premium user's choice stays. */
    @Test
    fun premiumUserTurnsNotificationsOnThroughTheServer() {
        // Premium hides the banner, and the switch goes to the server instead of the paywall.
        app.setPremium(true)
        val settings = settings()
        assertEquals(View.GONE, settings.vBanner.visibility)
        settings.sbNotifications.performClick()
        // The pref is set only after the server answers.
        waitFor { app.prefStore.isNotificationChecked }
        assertTrue(app.prefStore.isNotificationChecked)
        assertTrue(settings.sbNotifications.isChecked)
        assertNull(shadowOf(settings).nextStartedActivity)
    }

    @Test
    fun privacyPolicyAndTermsLoadPagesShippedWithTheApp() {
        val settings = settings()
        for (item in listOf(R.id.tvPrivacyPolicy, R.id.tvTerms)) {
            settings.findViewById<View>(item).performClick()
            val page = open(PrivacyPolicyActivity::class.java, next(settings))
            // Robolectric's WebView records the URL but loads nothing, so the page is read from
            // the assets directly.
            val web = shadowOf(page.webView)
            assertTrue(web.lastLoadedUrl.startsWith("file:///android_asset/"))
            val html = page.assets.open(web.lastLoadedUrl.removePrefix("file:///android_asset/")).reader().readText()
            // The page's h1 must match the screen title, which shows each item opened its own
            // page.
            assertTrue(html.contains("<h1>${page.supportActionBar!!.title}</h1>"))
            assertEquals(View.VISIBLE, page.vProgressOverlay.visibility)
            // Calls the client's finish callback by hand, since no real load ever fires it, and
            // checks that it hides the overlay.
            web.webViewClient.onPageFinished(page.webView, web.lastLoadedUrl)
            assertEquals(View.GONE, page.vProgressOverlay.visibility)
        }
    }

    @Test
    fun twoStarsSendFeedbackFiveOpenTheStoreAndCloseRecordsTheTime() {
        val settings = settings()
        settings.tvRateTheApp.performClick()
        // One rate intent is reused for three screens; each screen opened adds one to
        // ratingShownCount, which ends at 3.
        val rateIntent = next(settings)

        val low = open(RateAppActivity::class.java, rateIntent)
        low.ivStar2.performClick()
        low.btnNext.performClick()
        // The mail intent is wrapped in the started intent's EXTRA_INTENT, as in a chooser.
        val mail = next(low).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertTrue(mail.data.toString().contains(Uri.encode(app.getString(R.string.support_email))))
        // After a low rating has sent feedback, the prompt is no longer offered.
        assertFalse(RateAppHelper.canShowRatePrompt(app.prefStore))

        val high = open(RateAppActivity::class.java, rateIntent)
        high.ivStar5.performClick()
        high.btnNext.performClick()
        val store = next(high)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.data.toString())
        assertEquals(5, app.prefStore.ratingStars)

        val closed = open(RateAppActivity::class.java, rateIntent)
        closed.ivClose.performClick()
        assertTrue(closed.isFinishing)
        assertTrue(app.prefStore.isClickedCloseRateTheApp)
        assertTrue(app.prefStore.timeClickedCloseRateTheApp.toLong() > 0)
        assertEquals(3, app.prefStore.ratingShownCount)
    }

    private fun enableInvites(enabled: Boolean) {
        // Set as a default before the invite screen is built, so the screen reads it when it
        // opens.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("invite_enabled" to enabled))
    }

    private fun invite(): InviteActivity = open(InviteActivity::class.java,
        Intent(app, InviteActivity::class.java).putExtra("EXTRA_FROM_ACTIVITY", "ACTIVITY_ADD_DELIVERY"))

    @Test
    fun inviteSharesALinkCarryingTheUsersId() {
        enableInvites(true)
        // Gives currentUser a uid, which the shared link must carry as af_referrer_customer_id.
        FirebaseAuth.getInstance().signInAnonymously()
        val invite = invite()
        invite.inviteButton.performClick()
        val share = next(invite).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Pulls the first http or https URL out of the shared text.
        val link = Uri.parse(Regex("https?://\\S+").find(share.getStringExtra(Intent.EXTRA_TEXT)!!)!!.value)
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, link.getQueryParameter("af_referrer_customer_id"))
        assertEquals(View.GONE, invite.progressOverlay.visibility)

        invite.vGetFullVersion.performClick()
        assertEquals(true, next(invite).getBooleanExtra("EXTRA_RETURN_INVITE", false))
    }

    /** A network lost while the screen is open shows the no-connection dialog instead of a link. */
    @Test
    fun inviteOfflineShowsTheNoConnectionDialog() {
        enableInvites(true)
        val invite = invite()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Calls onLost on every callback that is registered, so the screen must be built first for
        // its own callback to be among them.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        idle()
        invite.inviteButton.performClick()
        assertNotNull(ShadowDialog.getLatestDialog())
        assertEquals(null, shadowOf(invite).nextStartedActivity)
    }

    @Test
    fun invitesOffOpenThePaywallAndLeaveNoBlankScreen() {
        enableInvites(false)
        // Only create() runs: with invites off, onCreate already starts the paywall and finishes,
        // so the screen never stays blank.
        val invite = Robolectric.buildActivity(InviteActivity::class.java,
            Intent(app, InviteActivity::class.java).putExtra("EXTRA_FROM_ACTIVITY", "ACTIVITY_ADD_DELIVERY")).create().get()
        assertEquals(PaywallActivity::class.java.name, next(invite).component!!.className)
        assertTrue(invite.isFinishing)
    }
}
