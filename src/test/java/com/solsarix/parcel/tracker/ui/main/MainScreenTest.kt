/*
 * Drives the Main screen through Robolectric against a tracking server started for each test.
 * Setup marks onboarding and the start paywall as shown, signs in, and adds three tracks through
 * use cases that go straight to the server. openMain goes from the launcher through Splash into
 * MainActivity and waits for the list sync to end. cards and titles then read the laid-out
 * RecyclerView rows. Server-side changes are made before openMain so that its sync picks them up,
 * and the server is stopped after each test.
 */
package com.solsarix.parcel.tracker.ui.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.api.ResponseMapper
import app.api.TrackerApiClient
import app.auth.AuthCallback
import app.auth.FirebaseAuthHelper
import app.repository.PrivateNetRepositoryImpl
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.solsarix.parcel.tracker.ObjectBoxTestRunner
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.StartApp
import com.solsarix.parcel.tracker.ui.delivery.add.AddDeliveryActivity
import com.solsarix.parcel.tracker.ui.delivery.details.DetailsActivity
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity
import com.solsarix.parcel.tracker.ui.rateapp.RateAppActivity
import com.solsarix.parcel.tracker.ui.settings.SettingsActivity
import com.solsarix.parcel.tracker.ui.splash.SplashActivity
import usecase.AddTrackUseCase
import usecase.TrackInfoUseCase
import invites.CountInvitesUseCase
import invites.RegisterInviteUseCase
import model.ProviderType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import trackingserver.TrackingServer
import user.SetServiceProviderUseCase
import usecase.UseCase
import com.solsarix.parcel.tracker.util.preferences.PrefStore
import java.time.Duration
import java.time.Instant
import java.util.Date

/** The Main screen as its user reaches it: a start after onboarding, the server holding the user's tracks. */
@RunWith(ObjectBoxTestRunner::class)
class MainScreenTest {
    private lateinit var server: TrackingServer
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PrefStore(app)
    /**
     * Repository wired to the app's API client and mapper, used to put tracks and state on the
     * server directly, without going through the UI.
     */
    private val tracks = PrivateNetRepositoryImpl().apply { apiClient = TrackerApiClient(app); mapper = ResponseMapper() }
    /**
     * Filled by the sign-in callback, and stays empty until idle(0) lets that callback run.
     */
    private var token = ""

    @Before fun start() {
        server = StartApp.startServer()
        prefs.isOnboardingShown = true
        prefs.isPaywallOnAppStartShown = true
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1") // a device always has one
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(token: String?) { this@MainScreenTest.token = token!! }
            override fun onFailure() {}
        })
        // Runs the sign-in callback posted to the main looper, so token is set before the
        // AddTrackUseCase calls below use it.
        idle(0)
        // The list shows these tracks in the order they are added: Shoes, Letter, then the China
        // Post track. That last one has an empty title, so its card shows the tracking number
        // RR123456785CN instead.
        AddTrackUseCase(tracks).call(AddTrackUseCase.Params(token, "Shoes", "ups", "1Z999AA10123456784"))
        AddTrackUseCase(tracks).call(AddTrackUseCase.Params(token, "Letter", "usps", "9400111899223344556677"))
        AddTrackUseCase(tracks).call(AddTrackUseCase.Params(token, "", "china-post", "RR123456785CN"))
    }

    @After fun stop() { server.stop() }

    /**
     * Turns a use case into a blocking call: it sets the params, then waits for the first value
     * that execute() emits.
     */
    private fun <R, P> UseCase<R, P>.call(params: P): R { setParams(params); return execute().blockingFirst() }

    /**
     * Moves the paused main looper's clock forward by millis and runs every task that is due;
     * idle(0) runs only the tasks already due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun waitFor(done: () -> Boolean) {
        // At most 100 rounds, each sleeping 30 ms of wall time and advancing 50 ms of looper time,
        // so the limit is about 3 s real and 5 s looper time before it fails.
        repeat(100) { if (done()) return; Thread.sleep(30); idle(50) }
        throw AssertionError("timed out")
    }

    /** From the launcher through Splash to Main; returns once the track list sync is over. */
    private fun openMain(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, StartApp.launcherIntent()).setup().get()
        // Splash moves on only after its own async work, so wait until it has queued the next
        // activity.
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        // nextStartedActivity takes that queued intent, so Main is built with whatever extras
        // Splash put on it.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        waitFor { !main.swipeRefreshLayout.isRefreshing }
        // Robolectric doesn't lay out views by itself; a 1080×5000 box makes the RecyclerView bind
        // enough rows to hold every card.
        main.recyclerView.run { measure(0, 0); layout(0, 0, 1080, 5000) }
        return main
    }

    /**
     * Lays out again on every call, because a filter change rebinds the rows. Only rows holding
     * tvTitle are kept, which leaves out the banner row at position 0.
     */
    private fun cards(main: MainActivity): List<View> = main.recyclerView.run {
        measure(0, 0); layout(0, 0, 1080, 5000)
        (0 until childCount).map { getChildAt(it) }.filter { visibility == View.VISIBLE && it.findViewById<View>(R.id.tvTitle) != null }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun titles(main: MainActivity) = cards(main).map { it.text(R.id.tvTitle) }

    @Test fun listShowsTheUsersTracksWithFilterCounts() {
        // Querying the UPS track on the server before Main opens moves Shoes out of Active and
        // into Archived in the checks below.
        TrackInfoUseCase(tracks).call(TrackInfoUseCase.Params(token, "ups", "1Z999AA10123456784"))
        val main = openMain()
        assertEquals("All packages", main.supportActionBar!!.title.toString())
        assertEquals(listOf("Shoes", "Letter", "RR123456785CN"), titles(main))

        shadowOf(main).clickMenuItem(R.id.active_deliveries)
        assertEquals("Active packages", main.supportActionBar!!.title.toString())
        assertEquals(listOf("Letter", "RR123456785CN"), titles(main))
        val letter = cards(main)[0]
        // Status, carrier, number and message all come from the server's data for the USPS track.
        assertEquals(listOf("In transit", "USPS", "9400111899223344556677", "In transit to next facility"),
            listOf(R.id.tvStatus, R.id.tvCarrierName, R.id.tvTrackingNumber, R.id.tvMessage).map { letter.text(it) })
        // The expected date is built with the device's own date format, so the test matches the
        // card under any locale.
        assertEquals(DateFormat.getDateFormat(main).format(Date.from(Instant.parse("2030-01-15T18:00:00Z"))), letter.text(R.id.tvEstimatedDate))

        shadowOf(main).clickMenuItem(R.id.archived)
        assertEquals(listOf("Shoes"), titles(main))
        // Shoes changed before Main's first sync, so it has no earlier state to differ from and
        // shows no unread mark. Compare the archived test, where the change comes between two
        // syncs.
        assertEquals(View.GONE, cards(main)[0].findViewById<View>(R.id.ivUnread).visibility)
    }

    @Test fun archivedFilterShowsWhatTheServerArchivedAndIsRemembered() {
        val first = openMain()
        shadowOf(first).clickMenuItem(R.id.archived)
        // At first nothing is archived, so the list is empty and the empty-archive view shows
        // instead.
        assertEquals(emptyList<String>(), titles(first))
        assertEquals(View.VISIBLE, first.vEmptyDelivered.visibility)

        TrackInfoUseCase(tracks).call(TrackInfoUseCase.Params(token, "usps", "9400111899223344556677"))
        // A new Main opens on Archived again, so the chosen filter is kept across starts.
        val next = openMain()
        assertEquals("Archived", next.supportActionBar!!.title.toString())
        assertEquals(listOf("Letter"), titles(next))
        // Its details changed since the last sync: the card is marked.
        assertEquals(View.VISIBLE, cards(next)[0].findViewById<View>(R.id.ivUnread).visibility)

        // With the server gone the cached cards stay.
        server.stop()
        // The sync fails with the server stopped, yet the refresh still ends and the cards from
        // the cache stay.
        assertEquals(listOf("Letter"), titles(openMain()))
        server = StartApp.startServer()
    }

    @Test fun recognizedClipboardNumberLeadsToAddAndASeenOneDoesNot() {
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The clip holds the number in lowercase with spaces around it; the dialog and the extra
        // both carry it trimmed and uppercased.
        clipboard.setPrimaryClip(ClipData.newPlainText("", " 1z999aa10123456784 "))
        val main = openMain()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("1Z999AA10123456784"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(0)
        val add = shadowOf(main).nextStartedActivity
        assertEquals(AddDeliveryActivity::class.java.name, add.component!!.className)
        assertEquals("1Z999AA10123456784", add.getStringExtra("EXTRA_CLIPBOARD_TRACKING_NUMBER"))

        // Opening Main again with the same clip shows no new dialog, and a clip that isn't a
        // number shows none, so the total stays at the first dialog.
        openMain()
        clipboard.setPrimaryClip(ClipData.newPlainText("", "not a number"))
        openMain()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test fun buttonsOpenTheirScreensAndTheFirstStartShowsThePaywall() {
        // Unset, this makes the first Main start open the paywall with ACTIVITY_APP_START and then
        // set the flag.
        prefs.isPaywallOnAppStartShown = false
        val main = openMain()
        val paywall = shadowOf(main).nextStartedActivity
        assertEquals(PaywallActivity::class.java.name to "ACTIVITY_APP_START", paywall.component!!.className to paywall.getStringExtra("EXTRA_FROM_ACTIVITY"))
        assertTrue(prefs.isPaywallOnAppStartShown)

        // Each click queues one started activity, and nextStartedActivity takes them in that
        // order.
        main.fab.performClick()
        assertEquals(AddDeliveryActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Index 1 is Letter, because cards skips the banner row; its details intent carries the
        // slug and tracking number.
        cards(main)[1].performClick()
        val details = shadowOf(main).nextStartedActivity
        assertEquals(listOf("usps", "9400111899223344556677"), listOf(details.getStringExtra("EXTRA_SLUG"), details.getStringExtra("EXTRA_TRACKING_NUMBER")))
        main.recyclerView.getChildAt(0).performClick() // the banner row, not premium
        assertEquals("ACTIVITY_PUSH_BANNER", shadowOf(main).nextStartedActivity.getStringExtra("EXTRA_FROM_ACTIVITY"))
        shadowOf(main).clickMenuItem(android.R.id.home)
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // With the flag set by the first start, a new Main starts no paywall.
        assertNull(shadowOf(openMain()).nextStartedActivity)
    }

    @Test fun startRegistersPushTokenSyncsPaidStatusAndRedeemsInvites() {
        val uid = Firebase.auth.currentUser!!.uid
        // A friend's invite is registered for this user's uid, and the provider is set on the
        // server, before Main starts so its start-up work sees both.
        RegisterInviteUseCase(tracks).call(RegisterInviteUseCase.Params("friend", uid, "invite-1"))
        SetServiceProviderUseCase(tracks).call(SetServiceProviderUseCase.Params(token, ProviderType.TRACKHIVE))
        openMain()
        // Polled together because the slot grant, the push token and the resend flag are each set
        // by separate async work.
        waitFor { prefs.freePackageSlots == 1 && prefs.fcmToken.isNotEmpty() && !prefs.isNeedFcmTokenResend }
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Total extra packaged 1"))
        // The server's available count drops to 0 once the app has claimed the invite.
        waitFor { CountInvitesUseCase(tracks).call(CountInvitesUseCase.Params(token)).available == 0 }
        assertEquals("trackhive", prefs.serviceProvider)
        openMain()
        // A second start leaves the slots at 1, so a claimed invite is not counted twice.
        assertEquals(1, prefs.freePackageSlots)
    }

    @Test fun rateAppPromptFollowsItsRules() {
        prefs.isFirstPackageAdded = true
        // Idles 3 s of looper time so the prompt's delayed start can fire, then reads which
        // activity, if any, Main started.
        val started = { main: MainActivity -> idle(3000); shadowOf(main).nextStartedActivity?.component?.className }
        assertEquals(RateAppActivity::class.java.name, started(openMain()))
        assertEquals(1, prefs.ratingViewCount)

        prefs.isClickedCloseRateTheApp = true
        // A close at the current time blocks the prompt, while a close 73 hours back does not; a
        // stored rating of 5 then blocks it for good.
        prefs.timeClickedCloseRateTheApp = System.currentTimeMillis().toString()
        assertNull(started(openMain()))
        prefs.timeClickedCloseRateTheApp = (System.currentTimeMillis() - 73 * 3600_000L).toString()
        assertEquals(RateAppActivity::class.java.name, started(openMain()))
        prefs.ratingStars = 5
        assertNull(started(openMain()))
    }
}
