/*
 * Builds request objects and forwards them to a TrackingApi that carries an auth token. The
 * endpoint, API key and debug flag are read once from resources at construction. The api field
 * stays null until setToken runs, and every other method dereferences it with !!. Callers must
 * therefore call setToken first, or those methods throw a NullPointerException. Each method
 * returns the API's Observable unchanged and subscribes to nothing itself.
 */
package app.api

import android.content.Context
import app.repository.TrackingApi
import com.solsarix.parcel.tracker.data.api.request.AddTrackRequest
import com.solsarix.parcel.tracker.data.api.request.FCMRequest
import com.solsarix.parcel.tracker.data.api.request.PaidRequest
import com.solsarix.parcel.tracker.data.api.request.SetDeliveredRequest
import com.solsarix.parcel.tracker.data.api.request.SetProfileRequest
import com.solsarix.parcel.tracker.data.api.request.UpdateTrackRequest
import app.response.FcmResponse
import app.response.InvitesResponse
import app.response.TrackListResponse
import app.response.TrackResponse
import app.response.UserResponse
import app.request.ProviderRequest
import com.solsarix.parcel.tracker.R
import io.reactivex.Observable
import model.ProviderType

class TrackerApiClient(context: Context) {
    private var apiKey: String

    private var debug: Boolean

    /**
     * Null until the first setToken, then replaced each time the token differs from lastToken.
     */
    private var api: TrackingApi? = null

    /**
     * The token the current api was built with, which setToken compares against to skip rebuilds.
     */
    private var lastToken: String? = null

    private var endpoint: String

    init {
        endpoint = context.getString(R.string.endpoint)
        apiKey = context.getString(R.string.apikey)
        debug = context.resources.getBoolean(R.bool.debug)
    }

    fun addTrack(title: String?, slug: String, trackNumber: String): Observable<TrackResponse> {
        val addTrackRequest = AddTrackRequest()
        addTrackRequest.slug = slug
        addTrackRequest.trackNumber = trackNumber
        addTrackRequest.title = title
        // The title may be null and is sent as given, while slug and trackNumber are required.
        return api!!.addTrack(addTrackRequest)
    }

    fun countInvites(): Observable<InvitesResponse> {
        return api!!.getInviteCount()
    }

    fun deleteTrack(slug: String, trackNumber: String): Observable<TrackResponse> {
        return api!!.deleteTrack(slug, trackNumber)
    }

    fun getTrack(slug: String, trackNumber: String): Observable<TrackResponse> {
        return api!!.getTrack(slug, trackNumber)
    }

    fun getTracks(): Observable<TrackListResponse> =
        api!!.getTracks()

    fun userInfo(): Observable<UserResponse> {
        return api!!.getUser()
    }

    // The API client is rebuilt only when none exists yet or the token changed
    fun setToken(token: String) {
        // Kotlin's String?.equals returns false when lastToken is null. For example, setToken("a")
        // twice builds once, and a later setToken("b") builds again.
        if (api == null || !lastToken.equals(token)) {
            api = ApiFactory.createTrackingApi(endpoint, apiKey, token, debug)
            lastToken = token
        }
    }

    fun registerInvite(referrerId: String, inviteToken: String): Observable<InvitesResponse> {
        return api!!.addInvite(referrerId, inviteToken)
    }

    fun markDelivered(slug: String, trackNumber: String): Observable<TrackResponse> {
        val setDeliveredRequest = SetDeliveredRequest()
        // The request is sent with its default fields. The track itself is chosen by slug and
        // trackNumber.
        return api!!.markDelivered(slug, trackNumber, setDeliveredRequest)
    }

    fun setFcmDevice(deviceId: String, deviceType: String, tokenFCM: String): Observable<FcmResponse> {
        val fcmRequest = FCMRequest()
        fcmRequest.deviceId = deviceId
        fcmRequest.deviceType = deviceType
        fcmRequest.token = tokenFCM
        return api!!.setFcmToken(fcmRequest)
    }

    fun setPaidStatus(paid: Boolean): Observable<UserResponse> {
        val paidRequest = PaidRequest()
        paidRequest.paidStatus = paid
        return api!!.updatePaid(paidRequest)
    }

    fun setPreferences(nickname: String?, notificationEnabled: Boolean?): Observable<UserResponse> {
        val setProfileRequest = SetProfileRequest()
        setProfileRequest.nickname = nickname
        setProfileRequest.notificationEnabled = notificationEnabled
        // Either argument may be null, and it is copied into the request as given.
        return api!!.setProfile(setProfileRequest)
    }

    fun setServiceProvider(serviceProvider: ProviderType): Observable<UserResponse> {
        val providerRequest = ProviderRequest()
        // The provider is sent as its getValue() result, added to a fresh ProviderRequest.
        providerRequest.add(serviceProvider.getValue())
        return api!!.updateProfile(providerRequest)
    }

    /**
     * oldSlug and oldTrackNumber locate the existing track, and the new slug, trackNumber and
     * title go in the request body.
     */
    fun updateTrack(slug: String, trackNumber: String, oldSlug: String, oldTrackNumber: String, title: String?): Observable<TrackResponse> {
        val updateTrackRequest = UpdateTrackRequest()
        updateTrackRequest.title = title
        updateTrackRequest.slug = slug
        updateTrackRequest.trackNumber = trackNumber
        return api!!.updateTrack(oldSlug, oldTrackNumber, updateTrackRequest)
    }

    fun useInvite(id: Int): Observable<InvitesResponse> {
        // The id is sent as its decimal string, so 42 becomes "42".
        return api!!.useInvite(id.toString())
    }
}
