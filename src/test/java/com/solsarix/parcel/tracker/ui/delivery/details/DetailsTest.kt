/*
 * Exercises the Details screen reached from a card in Main and from a push routed through Splash;
 * before each test, two tracks are added to the server through AddTrackUseCase. waitFor polls up
 * to 20 s, idling the main looper between checks. rows() forces a measure and layout of a
 * RecyclerView at a fixed size so that its child rows exist and their texts can be read. stop()
 * resets the default time zone, stops the server and closes the ObjectBox store that CacheStore
 * reads for the local copy of tracks.
 */
package com.solsarix.parcel.tracker.ui.delivery.details

import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.api.ResponseMapper
import app.api.TrackerApiClient
import app.auth.AuthCallback
import app.auth.FirebaseAuthHelper
import app.repository.PrivateNetRepositoryImpl
import cache.BoxStoreHolder
import cache.CacheStore
import com.google.firebase.messaging.RemoteMessage
import com.solsarix.parcel.tracker.AmplitudeEvents
import com.solsarix.parcel.tracker.ObjectBoxTestRunner
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.StartApp
import com.solsarix.parcel.tracker.ui.delivery.add.AddDeliveryActivity
import com.solsarix.parcel.tracker.ui.main.MainActivity
import com.solsarix.parcel.tracker.ui.splash.SplashActivity
import com.solsarix.parcel.tracker.util.push.PushMessagingService
import usecase.AddTrackUseCase
import usecase.GetTracksUseCase
import usecase.SlugLookupUseCase
import model.DeliveryStatus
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import trackingserver.TrackingServer
import com.solsarix.parcel.tracker.util.preferences.PrefStore
import java.util.TimeZone

/** Details as its user reaches it: from a card in Main, and from a push through Splash; against the tracking server stand-in. */
@RunWith(ObjectBoxTestRunner::class)
class DetailsTest {
    private lateinit var server: TrackingServer
    private val app get() = PackageTrackerApplication.instance!!
    /**
     * Built over the application directly; the tests use it for flags and counters that are set
     * before any screen opens.
     */
    private val prefs by lazy { PrefStore(app) }
    private val tracks by lazy { PrivateNetRepositoryImpl().apply { apiClient = TrackerApiClient(app); mapper = ResponseMapper() } }
    /**
     * Lazy, so it signs in once per test instance, on first use; a single idle() must deliver the
     * callback, otherwise signedIn!! throws.
     */
    private val token by lazy {
        var signedIn: String? = null
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(token: String?) { signedIn = token }
            override fun onFailure() {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        signedIn!!
    }
    /**
     * In the tests below, the UPS track shows as delivered with four checkpoints and the USPS
     * track as in transit.
     */
    private val ups = "1Z999AA10123456784"
    private val usps = "9400111899223344556677"

    @Before fun start() {
        server = StartApp.startServer()
        AmplitudeEvents.start(app)
        prefs.isOnboardingShown = true
        prefs.isPaywallOnAppStartShown = true
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // Both adds block until the server answers, so every test starts with these two tracks on
        // the server.
        AddTrackUseCase(tracks).apply { setParams(AddTrackUseCase.Params(token, "Shoes", "ups", ups)) }.execute().blockingFirst()
        AddTrackUseCase(tracks).apply { setParams(AddTrackUseCase.Params(token, "Letter", "usps", usps)) }.execute().blockingFirst()
    }

    @After fun stop() {
        // setDefault(null) returns to the system's default zone after a test that set New York.
        TimeZone.setDefault(null)
        server.stop()
        // BoxStore is loaded outside Robolectric's sandboxes and shared by them (see the runner),
        // so the store is closed at the end of each test.
        BoxStoreHolder.store.close()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Unlike AddDeliveryTest.until, this checks the condition before the first idle; a timeout
        // names what was awaited.
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun rows(activity: Activity): List<List<String>> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // A fixed 1080 by 8000 exact size makes the list lay out its rows, and the height is
        // enough for every row of these short lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        // One list per child row, holding that row's visible, non-blank texts.
        return (0 until list.childCount).map { StartApp.texts(list.getChildAt(it)) }
    }

    /** The activity [from] started, which must be a [T], started in turn. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // Waits for the start, then checks the intent names T before building the activity from
        // it.
        waitFor("${type.simpleName} to start") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * An adapter on the list marks the parcel as loaded.
     */
    private fun details(from: Activity) = next(from, DetailsActivity::class.java)
        .also { d -> waitFor("the parcel shown") { d.recyclerView.adapter != null } }

    /** The launcher passes Splash to Main, which lists the server's parcels. */
    private fun openMain(number: String) = next(Robolectric.buildActivity(SplashActivity::class.java, StartApp.launcherIntent()).setup().get(), MainActivity::class.java)
        .also { main -> waitFor("the card in Main") { rows(main).any { number in it } } }

    /** A tap on the card in Main opens Details. */
    private fun tap(main: Activity, number: String): DetailsActivity {
        // The card is the first child whose texts contain the number; first() throws if no row has
        // it.
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { number in StartApp.texts(it) }.performClick()
        return details(main)
    }

    private fun openFromMain(number: String) = tap(openMain(number), number)

    private fun menu(activity: DetailsActivity, id: Int) = activity.toolbar.menu.findItem(id)

    /**
     * The item is passed to onOptionsItemSelected directly, and then the positive button of the
     * newest dialog is clicked.
     */
    private fun confirm(activity: DetailsActivity, id: Int) {
        activity.onOptionsItemSelected(menu(activity, id))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Each number is paired with its status as the server reports it.
     */
    private fun serverNumbers() = GetTracksUseCase(tracks).apply { setParams(GetTracksUseCase.Params(token)) }.execute().blockingFirst().map { it.trackingNumber to it.status }

    private fun viewEvents() = AmplitudeEvents.count("view Package details")

    @Test fun cardShowsHistoryNewestFirstEditsAndArchives() {
        val details = openFromMain(ups)
        val shown = rows(details)
        // The first row is the header card with title, status, carrier and number; each later row
        // ends with a checkpoint message, newest first.
        assertEquals(listOf("Shoes", "Delivered", "UPS", ups), shown[0].take(4))
        assertEquals(listOf("Delivered, front door", "Out for delivery", "Departed facility", "Picked up by the carrier"),
            shown.drop(1).map { it.last() })

        details.onOptionsItemSelected(menu(details, R.id.edit))
        val edit = shadowOf(details).nextStartedActivity
        assertEquals(AddDeliveryActivity::class.java.name, edit.component!!.className)
        // The edit intent carries the number, slug, carrier title and parcel title.
        assertEquals(listOf(ups, "ups", "UPS", "Shoes"), listOf("EXTRA_TRACKING_NUMBER", "EXTRA_SLUG", "EXTRA_SLUG_TITLE", "EXTRA_TITLE").map { edit.getStringExtra(it) })

        val viewsBefore = viewEvents()
        confirm(details, R.id.markAsArchived)
        // The wait is for the presenter's selected card to reach Completed; after that, the
        // server, the cache and the menu must all agree.
        waitFor("the archived parcel") { details.presenter.selectedCard!!.status == DeliveryStatus.Completed.value }
        assertTrue((ups to DeliveryStatus.Completed.value) in serverNumbers())
        assertEquals(DeliveryStatus.Completed.value, CacheStore().find("ups", ups).single().status)
        assertFalse(menu(details, R.id.markAsArchived).isVisible)
        assertEquals(View.GONE, details.vProgressOverlay.visibility)
        // Archiving must add exactly one view event.
        assertEquals("one view event per server update", viewsBefore + 1, viewEvents())
    }

    @Test fun pushRefreshesToTheServersNewerStatusThenRemoveClearsServerAndList() {
        // In New York the checkpoint's 11:00 UTC on a December date shows as 6:00, since the zone
        // is then five hours behind UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        openMain(usps)
        // The checkpoint is added after Main has synced, so the cached track is older, and opening
        // from the push must fetch the newer status.
        server.addCheckpoint(usps, DeliveryStatus.Delivered.value, "Delivered to mailbox", "Brooklyn, NY, US", "2026-12-16T11:00:00Z")
        // Splash, given the trackNumber and slug extras that a push carries, goes to Details.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java)
            .putExtra("trackNumber", usps).putExtra("slug", "usps")).setup().get()
        val details = details(splash)
        waitFor("the refreshed status") { rows(details)[0].contains("Delivered") }
        assertEquals("Delivered to mailbox", rows(details)[1].last())
        // The checkpoint's UTC time shows in the device's zone.
        assertTrue(rows(details)[1].toString(), rows(details)[1].any { "6:00" in it })
        // The refresh indicator must be off once the update has been shown.
        assertFalse(details.swipeRefreshLayout.isRefreshing)

        confirm(details, R.id.remove)
        // Removal returns to Main; only the UPS track is left on the server and in the cache.
        waitFor("back to Main") { shadowOf(details).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
        assertEquals(listOf(ups), serverNumbers().map { it.first })
        assertEquals(listOf(ups), CacheStore().getAll().map { it.trackingNumber })
    }

    /** A parcel push that arrives with Main open goes to the app's messaging service; its notification's tap opens Details. */
    @Test fun pushWhileTheAppIsOpenPostsANotificationWhoseTapOpensDetails() {
        val main = openMain(usps)
        val push = Bundle().apply { putString("trackNumber", usps); putString("slug", "usps")
            putString("gcm.notification.title", "Letter"); putString("gcm.notification.body", "Delivered") }
        // The service is created through Robolectric and given a RemoteMessage built from a Bundle
        // that uses the notification title and body keys.
        Robolectric.buildService(PushMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(push))
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Letter" to "Delivered", shadowOf(notification).contentTitle to shadowOf(notification).contentText)

        // The tap's start is read back from Main's shadow; the card still shows In transit because
        // nothing new was added on the server.
        notification.contentIntent.send()
        assertEquals(listOf("Letter", "In transit", "USPS", usps), rows(details(main))[0].take(4))
    }

    @Test fun removeRejectedByTheServerKeepsTheParcel() {
        val details = openFromMain(ups)
        // After this lookup on the same track, the test expects the server to refuse the removal:
        // an error toast, no navigation, and the parcel still in the cache.
        SlugLookupUseCase(tracks).apply { setParams(SlugLookupUseCase.Params(token, "ups", ups)) }.execute().blockingFirst()
        confirm(details, R.id.remove)
        waitFor("the error") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(View.GONE, details.vProgressOverlay.visibility)
        assertNull(shadowOf(details).nextStartedActivity)
        assertEquals(1, CacheStore().find("ups", ups).size)
    }

    @Test fun thirdViewOfAPositiveParcelCountsTheInterstitialWithoutHidingDetails() {
        // Two earlier views make this the third; opening it must set the interstitial count to
        // ratingLimit - 1 and leave the Details screen showing.
        prefs.detailsViewCount = 2
        val details = openFromMain(usps)
        assertEquals(app.ratingLimit - 1, prefs.interstElapsedCount)
        assertEquals(View.GONE, details.vProgressOverlay.visibility)
    }

    @Test fun pendingParcelShowsThePendingPanelUntilARefreshMovesItOn() {
        // A DHL track with no checkpoints shows the pending panel with its number, its carrier and
        // "Pending".
        AddTrackUseCase(tracks).apply { setParams(AddTrackUseCase.Params(token, "Gift", "dhl", "1234567890")) }.execute().blockingFirst()
        val details = openFromMain("1234567890")
        assertEquals(listOf("1234567890", "DHL Express", "Pending"), StartApp.texts(details.vPending))

        // This checkpoint has an empty location and a null time.
        server.addCheckpoint("1234567890", DeliveryStatus.InTransit.value, "Picked up by the carrier", "", null)
        val pushed = details(Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java)
            .putExtra("trackNumber", "1234567890").putExtra("slug", "dhl")).setup().get())
        // A second Details screen, opened through Splash, refreshes the track and hides the
        // pending panel.
        waitFor("the refreshed status") { rows(pushed)[0].contains("In transit") }
        assertEquals(View.GONE, pushed.vPending.visibility)
    }

    @Test fun openingAChangedCardMarksItRead() {
        openMain(usps)
        // A change on the server after the first sync; the second Main's sync marks the card
        // unread, and opening the card clears the flag.
        server.addCheckpoint(usps, DeliveryStatus.Delivered.value, "Delivered to mailbox", "", null)
        val main = openMain(usps)
        waitFor("the changed card unread after the next sync") { CacheStore().find("usps", usps).single().markAsUnread }
        tap(main, usps)
        assertFalse(CacheStore().find("usps", usps).single().markAsUnread)
    }
}
