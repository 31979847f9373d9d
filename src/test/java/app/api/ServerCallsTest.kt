/*
 * Runs the app's use cases end to end against a TrackingServer that starts before each test and
 * stops after it. Tests sign in through FirebaseAuthHelper to get a token, then run use cases
 * built over real repositories. The call helper takes the first emitted value, and fail takes the
 * single error as an ApiException. Assertions cover returned models, ApiException subclasses,
 * status and error codes, and request text. The last test checks how NetworkErrorInterceptor turns
 * a read timeout into status 1001.
 */
package app.api

import android.os.Looper
import android.content.Context
import app.auth.AuthCallback
import app.auth.FirebaseAuthHelper
import app.repository.CarrierRepositoryImpl
import app.repository.PrivateNetRepositoryImpl
import carriers.DetectCarriersUseCase
import carriers.GetCarrierListUseCase
import usecase.AddTrackUseCase
import usecase.GetTracksUseCase
import usecase.SlugLookupUseCase
import usecase.TrackInfoUseCase
import usecase.TrackNumberLookupUseCase
import usecase.UpdateTrackUseCase
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import fcm.SetFcmTokenUseCase
import invites.CountInvitesUseCase
import invites.RegisterInviteUseCase
import invites.UseInvitesUseCase
import model.DeliveryStatus
import model.ProviderType
import net.NetworkErrorInterceptor
import net.ApiException
import net.DuplicateException
import net.EtagMismatchException
import net.LimitException
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.solsarix.parcel.tracker.ObjectBoxTestRunner
import com.solsarix.parcel.tracker.StartApp
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import trackingserver.TrackingServer
import user.GetUserUseCase
import user.SetPaidStatusUseCase
import user.SetServiceProviderUseCase
import user.SetUserUseCase
import usecase.UseCase
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

/** Each server call through the app's use cases, against the tracking server stand-in on R.string.endpoint's port. */
@RunWith(ObjectBoxTestRunner::class)
class ServerCallsTest {
    private lateinit var server: TrackingServer
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance per test method, so this repository is shared only by the
     * calls within one test.
     */
    private val tracks = PrivateNetRepositoryImpl().apply { apiClient = TrackerApiClient(context); mapper = ResponseMapper() }

    @Before fun start() { server = StartApp.startServer() }

    @After fun stop() { server.stop() }

    /** Signs in as the app does; the token arrives through the main looper. */
    private fun token(): String {
        var signedIn: String? = null
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(token: String?) { signedIn = token }
            override fun onFailure() {}
        })
        // Runs the queued main-looper work so the callback has fired before the token is read;
        // without it, signedIn would still be null.
        shadowOf(Looper.getMainLooper()).idle()
        // onFailure leaves signedIn null, so a failed sign-in ends the test here with a
        // NullPointerException.
        return signedIn!!
    }

    /**
     * setParams must come first because buildObservable reads the params; blockingFirst waits for
     * the first emitted value and returns it.
     */
    private fun <R, P> UseCase<R, P>.call(params: P): R { setParams(params); return execute().blockingFirst() }

    private fun <R, P> UseCase<R, P>.fail(params: P): ApiException {
        setParams(params)
        // Waits up to 10 s for termination and expects exactly one error; single() throws if there
        // is none, and the cast fails the test for any non-ApiException error.
        return execute().test().awaitDone(10, TimeUnit.SECONDS).errors().single() as ApiException
    }

    @Test fun tracksAddListUpdateGetArchiveDeleteAndLimits() {
        val token = token()
        val add = AddTrackUseCase(tracks)
        val added = add.call(AddTrackUseCase.Params(token, "Shoes", "ups", "1Z999AA10123456784"))
        assertEquals(DeliveryStatus.Delivered.value, added.status)
        assertEquals("Delivered, front door", added.currentCheckpoint!!.message)
        assertEquals(4, added.history.size)
        assertEquals("UPS", added.slugTitle)

        // Same carrier and number as the first add, with only the title changed, so the server
        // rejects it as a duplicate.
        val dup = add.fail(AddTrackUseCase.Params(token, "Again", "ups", "1Z999AA10123456784"))
        assertTrue(dup is DuplicateException)
        assertEquals(409, dup.statusCode)
        assertEquals("PUT /tracks", dup.request)

        // Replaces the ups pair with a usps number under the title Letter; every later lookup in
        // this test uses the usps pair.
        val updated = UpdateTrackUseCase(tracks).call(UpdateTrackUseCase.Params(token, "Letter", "usps", "9400111899223344556677", "ups", "1Z999AA10123456784"))
        assertEquals("Letter" to DeliveryStatus.InTransit.value, updated.title to updated.status)
        assertEquals("2030-01-15T18:00:00Z", TrackNumberLookupUseCase(tracks).call(TrackNumberLookupUseCase.Params(token, "usps", "9400111899223344556677")).expectedDelivery)
        // Completed is the status that StatusFormatter labels Archived.
        assertEquals(DeliveryStatus.Completed.value, TrackInfoUseCase(tracks).call(TrackInfoUseCase.Params(token, "usps", "9400111899223344556677")).status)

        add.call(AddTrackUseCase.Params(token, "Unknown", "dhl", "1234567890")).also { assertEquals(DeliveryStatus.Pending.value, it.status) }
        add.call(AddTrackUseCase.Params(token, "Lost", "china-post", "RR123456785CN")).also { assertEquals(DeliveryStatus.NotFound.value, it.status) }
        // The user now holds three tracks (usps, dhl, china-post), and while unpaid a fourth add
        // fails with 403 and error code 1.
        val limit = add.fail(AddTrackUseCase.Params(token, "Fourth", "dhl", "1234567891"))
        assertTrue(limit is LimitException)
        assertEquals(403 to 1, limit.statusCode to limit.errorCode)
        assertTrue(SetPaidStatusUseCase(tracks).call(SetPaidStatusUseCase.Params(token, true)).paidStatus)
        // Same params as the add that hit the limit, now accepted because the paid status was set
        // to true just above.
        add.call(AddTrackUseCase.Params(token, "Fourth", "dhl", "1234567891"))

        val getTracks = GetTracksUseCase(tracks)
        // The usps track keeps the first place where the ups one was added, and the rest follow in
        // the order they were added.
        assertEquals(listOf("9400111899223344556677", "1234567890", "RR123456785CN", "1234567891"),
            getTracks.call(GetTracksUseCase.Params(token)).map { it.trackingNumber })
        // This call removes the usps track: the next list has three entries, and the lookup below
        // gets 404 with error code 2.
        SlugLookupUseCase(tracks).call(SlugLookupUseCase.Params(token, "usps", "9400111899223344556677"))
        assertEquals(3, getTracks.call(GetTracksUseCase.Params(token)).size)
        val missing = TrackNumberLookupUseCase(tracks).fail(TrackNumberLookupUseCase.Params(token, "usps", "9400111899223344556677"))
        assertEquals(404 to 2, missing.statusCode to missing.errorCode)
    }

    @Test fun profileFcmAndInvites() {
        val token = token()
        val user = GetUserUseCase(tracks).call(GetUserUseCase.Params(token))
        // The profile as first read: notifications on, unpaid, and provider trackingmore.
        assertEquals(Triple(true, false, "trackingmore"), Triple(user.notificationEnabled, user.paidStatus, user.trackProvider))
        // The profile id is the signed-in Firebase uid; the FCM record's owner below is checked
        // against the same id.
        assertEquals(Firebase.auth.currentUser!!.uid, user.dbEntityId)
        val set = SetUserUseCase(tracks).call(SetUserUseCase.Params(token, "Ann", false))
        assertEquals("Ann" to false, set.nickname to set.notificationEnabled)
        assertEquals("trackhive", SetServiceProviderUseCase(tracks).call(SetServiceProviderUseCase.Params(token, ProviderType.TRACKHIVE)).trackProvider)
        // A new GetUserUseCase reads back the nickname set above, so the server kept the update
        // rather than only echoing it.
        assertEquals("Ann", GetUserUseCase(tracks).call(GetUserUseCase.Params(token)).nickname)

        val fcm = SetFcmTokenUseCase(tracks).call(SetFcmTokenUseCase.Params(token, "device-1", "android", "fcm-token"))
        assertEquals(listOf(user.dbEntityId, "device-1", "android", "fcm-token"), listOf(fcm.owner, fcm.deviceId, fcm.deviceType, fcm.token))

        // The referrer is another user; a token that is not JWT-shaped is its own user id.
        RegisterInviteUseCase(tracks).call(RegisterInviteUseCase.Params(token, "referrer", "invite-1"))
        // One registered invite gives the referrer one available; using one leaves zero, so the
        // next use fails.
        assertEquals(1, CountInvitesUseCase(tracks).call(CountInvitesUseCase.Params("referrer")).available)
        assertEquals(0, UseInvitesUseCase(tracks).call(UseInvitesUseCase.Params("referrer", 1)).available)
        val none = UseInvitesUseCase(tracks).fail(UseInvitesUseCase.Params("referrer", 1))
        // The failing use returns 400 with error code 2, and its request text ends with the 1
        // passed as the second parameter.
        assertEquals(Triple(400, 2, "GET /invites/use/1"), Triple(none.statusCode, none.errorCode, none.request))
    }

    @Test fun carriersDetectionAndEtagAcrossRestart() {
        // Carrier calls go through PackageTrackerRepository and their params carry no sign-in
        // token, so this test never calls token().
        val carriers = CarrierRepositoryImpl().apply { courierClient = PackageTrackerRepository(context); mapper = ResponseMapper() }
        // The carrier list depends on the provider: TRACKHIVE gives six entries, and the
        // TRACKINGMORE list ends with postnl.
        assertEquals(6, GetCarrierListUseCase(carriers).call(GetCarrierListUseCase.Params(ProviderType.TRACKHIVE)).size)
        assertEquals("postnl", GetCarrierListUseCase(carriers).call(GetCarrierListUseCase.Params(ProviderType.TRACKINGMORE)).last().slug)
        // Detection is per provider: the 1Z number yields only ups under TRACKINGMORE, and the
        // 12-digit number only fedex under TRACKHIVE.
        assertEquals(listOf("ups"), DetectCarriersUseCase(carriers).call(DetectCarriersUseCase.Params("1Z999AA10123456784", ProviderType.TRACKINGMORE)).map { it.slug })
        assertEquals(listOf("fedex"), DetectCarriersUseCase(carriers).call(DetectCarriersUseCase.Params("123456789012", ProviderType.TRACKHIVE)).map { it.slug })

        // A new repository (an app restart) sends the stored etag: the unchanged list answers 304.
        val restarted = CarrierRepositoryImpl().apply { courierClient = PackageTrackerRepository(context); mapper = ResponseMapper() }
        // A freshly built client already holds a non-empty etag, so the etag from the calls above
        // outlives the repository instance.
        assertTrue(restarted.courierClient.etag.isNotEmpty())
        // An unchanged list reaches the use case as an error rather than a value, which is why
        // fail() is used here.
        val unchanged = GetCarrierListUseCase(restarted).fail(GetCarrierListUseCase.Params(ProviderType.TRACKINGMORE))
        assertTrue(unchanged is EtagMismatchException)
        assertEquals(304, unchanged.statusCode)
    }

    @Test fun timeoutBecomesApiException1001() {
        // ServerSocket(0) binds a free port but never answers, so the connection opens and the 300
        // ms read timeout fires; use closes the socket afterwards.
        ServerSocket(0).use { silent ->
            val client = OkHttpClient.Builder().readTimeout(300, TimeUnit.MILLISECONDS).addInterceptor(NetworkErrorInterceptor(null)).build()
            // runCatching keeps whatever execute throws; the request text in the exception is the
            // method plus the path, without host or port.
            val e = runCatching { client.newCall(Request.Builder().url("http://127.0.0.1:${silent.localPort}/tracks").build()).execute() }.exceptionOrNull()
            assertTrue(e is ApiException)
            assertEquals(Triple(1001, 0, "GET /tracks"), (e as ApiException).let { Triple(it.statusCode, it.errorCode, it.request) })
        }
    }
}
