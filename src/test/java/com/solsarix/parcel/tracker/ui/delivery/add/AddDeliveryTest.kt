/*
 * Drives adding, editing, carrier selection and scanning through real activities in Robolectric,
 * against a tracking server started for each test. Each screen is opened with next(), which waits
 * until the previous activity asked for one, builds it from that intent and checks its class.
 * until() idles the main looper and polls, because server answers arrive on other threads.
 * serverAdd and serverTracks call the use cases directly with a fresh sign-in token, to set up or
 * check the server side without the UI.
 */
package com.solsarix.parcel.tracker.ui.delivery.add

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.api.ResponseMapper
import app.api.TrackerApiClient
import app.auth.AuthCallback
import app.auth.FirebaseAuthHelper
import app.repository.PrivateNetRepositoryImpl
import com.google.android.gms.vision.text.TextRecognizer
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.solsarix.parcel.tracker.AmplitudeEvents
import com.solsarix.parcel.tracker.ObjectBoxTestRunner
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.StartApp
import com.solsarix.parcel.tracker.StartApp.Companion.texts
import com.solsarix.parcel.tracker.ui.delivery.details.DetailsActivity
import com.solsarix.parcel.tracker.ui.delivery.select_carrier.SelectCarrierActivity
import com.solsarix.parcel.tracker.ui.detect.DetectTrackingNumberActivity
import com.solsarix.parcel.tracker.ui.invite.InviteActivity
import com.solsarix.parcel.tracker.ui.main.MainActivity
import com.squareup.picasso.PicassoProvider
import usecase.AddTrackUseCase
import usecase.GetTracksUseCase
import invites.CountInvitesUseCase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import trackingserver.TrackingServer
import usecase.UseCase
import java.time.Duration

/** Add, edit, select a carrier and scan a number, each reached as the user reaches it: Splash -> Main -> Add. */
@RunWith(ObjectBoxTestRunner::class)
class AddDeliveryTest {
    /**
     * Started in start() and stopped in stop(), once per test.
     */
    private lateinit var server: TrackingServer
    /**
     * A getter, so the singleton is read again on each use rather than captured once.
     */
    private val app get() = PackageTrackerApplication.instance!!
    /**
     * Lazy, so it is built only after the application instance exists; the use-case helpers below
     * share this one repository per test instance.
     */
    private val tracks by lazy { PrivateNetRepositoryImpl().apply { apiClient = TrackerApiClient(app); mapper = ResponseMapper() } }

    @Before fun start() {
        // The server starts before any screen opens, since the screens opened later send their
        // requests to it.
        server = StartApp.startServer()
        AmplitudeEvents.start(app)
        // The system installs the provider the manifest declares; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.solsarix.parcel.tracker.com.squareup.picasso")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // With both flags set, the launcher path goes straight to Main; next() checks the class of
        // the screen it gets, so any other first screen would fail the test.
        app.prefStore.isOnboardingShown = true
        app.prefStore.isPaywallOnAppStartShown = true
    }

    @After fun stop() { server.stop() }

    /** Idles the main looper until the condition holds: server answers arrive from other threads. */
    private fun until(condition: () -> Boolean) {
        // The 15 s deadline is in wall-clock time; when it passes, check throws
        // IllegalStateException with "timed out".
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            // Idling before each check runs everything already posted to the main thread; the
            // sleep then gives other threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * The class named by the intent is cast to T without a check, so a mismatch would only show
     * when the caller uses it; next() asserts the class for that reason.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> launch(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** Starts the screen the activity asked for (waiting for it), checking which one it is. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // peek leaves the intent queued; nextStartedActivity then removes it, so each started
        // intent is launched once.
        until { shadowOf(from).peekNextStartedActivity() != null }
        return launch<T>(shadowOf(from).nextStartedActivity).also { assertEquals(type, it.javaClass) }
    }

    /**
     * The launcher intent starts Splash, and the screen Splash starts must be Main.
     */
    private fun openMain() = next(launch<Activity>(StartApp.launcherIntent()), MainActivity::class.java)

    /**
     * A click on the floating button makes Main start Add, which is then launched in its turn.
     */
    private fun openAdd() = openMain().let { it.findViewById<View>(R.id.fab).performClick(); next(it, AddDeliveryActivity::class.java) }

    /**
     * Carrier detection finishes asynchronously, so this waits until the carrier field shows the
     * expected display name, failing after 15 s.
     */
    private fun AddDeliveryActivity.detects(carrier: String) = until { etSelectCarrier.text.toString() == carrier }

    /**
     * Sets the number first, then waits for the detected carrier to appear.
     */
    private fun AddDeliveryActivity.type(number: String, carrier: String) { etTrackingNumber.setText(number); detects(carrier) }

    /**
     * The label is empty; only the text matters, both for pasting and for Main's clipboard offer.
     */
    private fun copy(text: String) = app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", text))

    /** Hands an activity's result back to the screen that asked for it. */
    private fun returnResult(from: Activity, to: Activity) {
        // nextStartedActivityForResult removes the request that `to` made; its intent is passed to
        // receiveResult, which uses it to find the request code for the result.
        val asked = shadowOf(to).nextStartedActivityForResult
        shadowOf(to).receiveResult(asked.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }

    private fun click(root: View, text: String) {
        // A depth-first search for the first TextView whose text matches exactly; it returns null
        // when there is none, and the !! below then throws.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var v = find(root)!!
        // Walks up the parents until one has a click listener, since list rows listen on a
        // container rather than on the text view itself; a parent that is not a View ends in a
        // ClassCastException.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    private fun answer(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        // Idles so that the work posted by the button's handler runs before the caller asserts
        // anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each call signs in again and waits for the callback; onFailure leaves the value null, so the
     * wait times out after 15 s.
     */
    private fun token(): String {
        var signedIn: String? = null
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(token: String?) { signedIn = token }
            override fun onFailure() {}
        })
        until { signedIn != null }
        return signedIn!!
    }

    /**
     * setParams must come before execute; blockingFirst blocks the test thread until the first
     * item arrives.
     */
    private fun <R, P> UseCase<R, P>.call(params: P): R { setParams(params); return execute().blockingFirst() }

    private fun serverAdd(slug: String, number: String, title: String) =
        AddTrackUseCase(tracks).call(AddTrackUseCase.Params(token(), title, slug, number))

    private fun serverTracks() = GetTracksUseCase(tracks).call(GetTracksUseCase.Params(token()))

    @Test fun addWithDetectedCarrierReachesServerAndList() {
        val add = openAdd()
        copy("1Z999AA10123456784")
        // The paste goes through the field's context menu rather than setText, and the events
        // below expect the number filling to be reported as "pasted".
        add.etTrackingNumber.onTextContextMenuItem(android.R.id.paste)
        add.detects("UPS")
        // Picasso hands the shipped logo over after its batch delay.
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); add.ivCarrierLogo.drawable != null }
        assertEquals(View.VISIBLE, add.ivCarrierLogo.visibility)
        add.etTitle.setText("Shoes")
        // Set just before the add, so the server records "trackhive" as the track's provider, as
        // checked below.
        app.prefStore.serviceProvider = "trackhive"
        add.btnAdd.performClick()
        val main = next(add, MainActivity::class.java)
        until { "Shoes" in texts(main.window.decorView) }
        // The first add sets the service provider on the server before the track is added.
        assertEquals(listOf(Triple("ups", "Shoes", "trackhive")), serverTracks().map { Triple(it.slug, it.title, it.provider) })
        // The same event is checked twice: in Amplitude with spaced property names and in Firebase
        // Analytics with underscored ones.
        val event = AmplitudeEvents.last("event New Package Added")
        assertEquals(listOf("ups", "UPS", "pasted"), event.run { listOf(get("courier"), get("courier auto"), get("number filling")) })
        val sent = FirebaseAnalytics.getInstance(app).events.last { it.name == "event_new_package_added" }.params
        assertEquals(listOf("ups", "UPS", "pasted"), listOf("courier", "courier_auto", "number_filling").map { sent.getString(it) })
    }

    @Test fun validationMessagesWarningAndLocalLimit() {
        val add = openAdd()
        add.btnAdd.performClick()
        // An empty field counts as letters only, so the warning comes first.
        answer(ShadowDialog.getLatestDialog() as AlertDialog, DialogInterface.BUTTON_POSITIVE)
        // Both layouts carry a single-space error, which marks the fields without showing a
        // message.
        assertEquals(" " to " ", add.tilTrackingNumber.error to add.tilSelectCarrier.error)

        add.etTrackingNumber.setText("A1B")
        add.btnAdd.performClick()
        // Per the asserted messages, three characters is below the length limits and 51 is above
        // them.
        assertEquals("Too few characters", add.tilTrackingNumber.error)
        add.etTrackingNumber.setText("1".repeat(51))
        add.btnAdd.performClick()
        assertEquals("Too many characters", add.tilTrackingNumber.error)

        // "AB12" gets past the length checks but is not recognised, so the warning dialog opens;
        // after declining it, the earlier "Too many characters" error is still on the number
        // field.
        add.etTrackingNumber.setText("AB12")
        add.btnAdd.performClick()
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("AB12 does not look like a tracking number. Add it anyway?", warning.findViewById<TextView>(android.R.id.message)!!.text)
        answer(warning, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(" " to "Too many characters", add.tilSelectCarrier.error to add.tilTrackingNumber.error)

        // A number that is recognised as DHL clears the carrier error, while a 51-character title
        // fails on its own field.
        add.type("1234567890", "DHL Express")
        add.etTitle.setText("x".repeat(51))
        add.btnAdd.performClick()
        assertEquals("Too many characters" to null, add.tilTitle.error to add.tilSelectCarrier.error)

        // Over the free limit and not premium: the limit screen, without asking the server.
        app.prefStore.packagesAdded = 3
        // The title is valid now, so the only thing blocking the add is the local count set just
        // above.
        add.etTitle.setText("Gift")
        add.btnAdd.performClick()
        val limit = next(add, InviteActivity::class.java)
        assertEquals("ACTIVITY_ADD_DELIVERY", limit.intent.getStringExtra("EXTRA_FROM_ACTIVITY"))
        // A count of 0 confirms that the limit screen opened before any request reached the
        // server.
        assertEquals(0, serverTracks().size)
        // Premium lifts it.
        app.setPremium(true)
        // The same filled form is submitted again, now as a premium user.
        add.btnAdd.performClick()
        next(add, MainActivity::class.java)
        assertEquals(listOf("1234567890"), serverTracks().map { it.trackingNumber })
    }

    @Test fun serverDuplicateAndLimitReachTheUser() {
        // The server already holds this number, so the add made later through the UI is rejected
        // as a duplicate.
        serverAdd("ups", "1Z999AA10123456784", "Shoes")
        // A number on the clipboard: Main offers it, and Add opens with it and detects its carrier.
        copy("1Z999AA10123456784")
        val main = openMain()
        // Confirming Main's clipboard offer opens Add with the copied number.
        answer(ShadowDialog.getLatestDialog() as AlertDialog, DialogInterface.BUTTON_POSITIVE)
        val add = next(main, AddDeliveryActivity::class.java)
        add.detects("UPS")
        add.btnAdd.performClick()
        until { ShadowToast.getTextOfLatestToast() != null }
        // The server's error name reaches the user as a toast with the "Error: " prefix.
        assertEquals("Error: TrackAlreadyExists", ShadowToast.getTextOfLatestToast())

        // With three tracks now on the server and none added through the UI's local count, the
        // fourth add is refused and the user lands on the limit screen.
        serverAdd("dhl", "1234567890", "Book")
        serverAdd("china-post", "RR123456785CN", "Lamp")
        add.type("9400111899223344556677", "USPS")
        add.btnAdd.performClick()
        val limit = next(add, InviteActivity::class.java)
        assertEquals("ACTIVITY_ADD_DELIVERY", limit.intent.getStringExtra("EXTRA_FROM_ACTIVITY"))
    }

    /** Runs the block as another install of the app: its own stored state and a new anonymous sign-in. */
    private fun asAnotherInstall(block: () -> Unit) {
        // The preferences file and FirebaseAuth's private currentUser field, read by reflection,
        // are saved and then cleared, so the block runs with empty settings and a new anonymous
        // sign-in.
        val store = app.getSharedPreferences("com.solsarix.parcel.tracker.util.preferences", Context.MODE_PRIVATE)
        val user = FirebaseAuth::class.java.getDeclaredField("currentUser").apply { isAccessible = true }
        val (prefs, signedIn) = store.all to user.get(FirebaseAuth.getInstance())
        store.edit().clear().commit()
        user.set(FirebaseAuth.getInstance(), null)
        // Clearing the store also removed these flags, so they are set again to keep the launch
        // going straight to Main.
        app.prefStore.isOnboardingShown = true
        app.prefStore.isPaywallOnAppStartShown = true
        block()
        user.set(FirebaseAuth.getInstance(), signedIn)
        store.edit().clear().apply {
            // Each saved value is written back with its own type; any value that is not Boolean,
            // Int or Long is written as a string.
            prefs.forEach { (k, v) -> when (v) { is Boolean -> putBoolean(k, v); is Int -> putInt(k, v); is Long -> putLong(k, v); else -> putString(k, v as String?) } }
        }.commit()
    }

    @Test fun friendStartedThroughTheSharedInviteLinkLetsTheSenderAddAFourthParcel() {
        serverAdd("ups", "1Z999AA10123456784", "Shoes")
        serverAdd("dhl", "1234567890", "Book")
        serverAdd("china-post", "RR123456785CN", "Lamp")
        val main = openMain()
        // Main's sync brings the local count to the three server tracks before the button is used.
        until { app.prefStore.packagesAdded == 3 }
        main.fab.performClick()
        // Past the free limit, Add opens Invite at once.
        val invite = next(next(main, AddDeliveryActivity::class.java), InviteActivity::class.java)
        invite.inviteButton.performClick()
        // The invite starts a chooser; the shared intent is its EXTRA_INTENT, and the link is the
        // first https URL in the shared text.
        val share = shadowOf(invite).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val link = Uri.parse(Regex("https://\\S+").find(share.getStringExtra(Intent.EXTRA_TEXT)!!)!!.value)

        asAnotherInstall {
            val open = Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
            // The link is resolved to the app activity that handles it, so it enters the app as a
            // tap in a browser would.
            open.component = app.packageManager.resolveActivity(open, 0)!!.activityInfo.let { ComponentName(it.packageName, it.name) }
            next(launch<Activity>(open), MainActivity::class.java)
            // Once the install log for the invite has been sent, the stored referrer id and token
            // must match the link's two query parameters.
            until { app.prefStore.isLogInstallInviteSent }
            assertEquals(listOf("af_referrer_customer_id", "invite_id").map { link.getQueryParameter(it) },
                listOf(app.prefStore.referrerId, app.prefStore.referrerToken))
        }

        val again = openMain()
        // Back on the sender's install, Main grants one extra slot and shows the toast; the wait
        // on the invite count then checks that the grant used up the available invite.
        until { app.prefStore.freePackageSlots == 1 }
        assertTrue(ShadowToast.showedToast("Congratulations! You've received extra package. Total extra packaged 1"))
        until { CountInvitesUseCase(tracks).call(CountInvitesUseCase.Params(token())).available == 0 }
        again.fab.performClick()
        val add = next(again, AddDeliveryActivity::class.java)
        // Thanks to the extra slot, the fourth add goes back to Main, and the server holds four
        // tracks.
        add.type("9400111899223344556677", "USPS")
        add.btnAdd.performClick()
        next(add, MainActivity::class.java)
        assertEquals(4, serverTracks().size)
    }

    @Test fun editFromDetailsWithACarrierFoundBySearch() {
        serverAdd("ups", "1Z999AA10123456784", "Shoes")
        val main = openMain()
        until { "Shoes" in texts(main.window.decorView) }
        click(main.window.decorView, "Shoes")
        val details = next(main, DetailsActivity::class.java)
        // Another recognized number on the clipboard leaves the edited one in place.
        copy("9400111899223344556677")
        // The edit is started from Details' menu, while another recognized number is on the
        // clipboard.
        shadowOf(details).clickMenuItem(R.id.edit)
        val edit = next(details, AddDeliveryActivity::class.java)
        // The form opens filled with the existing track and the button reads Save, which shows Add
        // in edit mode.
        assertEquals(listOf("1Z999AA10123456784", "UPS", "Shoes", "Save"),
            listOf(edit.etTrackingNumber, edit.etSelectCarrier, edit.etTitle, edit.btnAdd).map { it.text.toString() })

        edit.vSelectCarrierDelegate.performClick()
        val select = next(edit, SelectCarrierActivity::class.java)
        shadowOf(select).clickMenuItem(R.id.itemSearch)
        select.etSearch.setText("dh")
        // The search "dh" narrows the list to the single DHL entry.
        until { texts(select.recyclerView) == listOf("DHL Express") }
        click(select.recyclerView, "DHL Express")
        // SelectCarrier's result is handed back to the edit screen, which shows the new carrier.
        returnResult(select, edit)
        assertEquals("DHL Express", edit.etSelectCarrier.text.toString())

        edit.etTitle.setText("Boots")
        edit.btnAdd.performClick()
        // After saving an edit, Add goes to Details rather than Main, and the intent carries the
        // new slug.
        val back = next(edit, DetailsActivity::class.java)
        assertEquals("dhl", back.intent.getStringExtra("EXTRA_SLUG"))
        // The server found the track by its old carrier and number.
        assertEquals(listOf("dhl" to "Boots"), serverTracks().map { it.slug to it.title })
    }

    @Test fun scannedNumberComesBackToAddAndLeadsTheRecommendations() {
        val add = openAdd()
        // The scan icon's click listener (the code hides the icon itself: END_ICON_NONE).
        add.tilTrackingNumber.findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        val scan = next(add, DetectTrackingNumberActivity::class.java)
        // The recognizer is given two lines; only the second is a tracking number, and the scan
        // screen shows it with its carrier.
        TextRecognizer.deliverText("Order 42", "9400111899223344556677")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("9400111899223344556677", "USPS"), listOf(scan.tvTrackingNumber.text.toString(), scan.tvCarrier.text.toString()))
        scan.btnAdd.performClick()
        // The scan's result is passed back to Add, which fills in the number and detects USPS from
        // it.
        returnResult(scan, add)
        add.detects("USPS")
        assertEquals("9400111899223344556677", add.etTrackingNumber.text.toString())

        add.vSelectCarrierDelegate.performClick()
        val select = next(add, SelectCarrierActivity::class.java)
        // The detected carrier heads a recommended section, before the full list; only the first
        // five rows are checked.
        assertEquals(listOf("Recommended couriers", "USPS", "All couriers", "China Post", "DHL Express"), texts(select.recyclerView).take(5))
    }
}
