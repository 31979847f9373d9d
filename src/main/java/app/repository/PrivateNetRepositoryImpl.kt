/*
 * Wraps TrackerApiClient for the parcel tracker service. Each method first stores the caller's
 * token on the shared apiClient, then issues one request and maps each emission into a model
 * through mapper. setToken must come before the request call, because the request methods take no
 * token argument. Replies go through one of five mapper functions, for a track list, a single
 * track, a user, invites or FCM. Both fields are lateinit and must be set before any call.
 */
package app.repository

import app.api.ResponseMapper
import app.api.TrackerApiClient
import model.Delivery
import model.FcmResponse
import model.InviteResponse
import model.PaidStatusResponse
import model.ProviderType
import tracker.api.ParcelTrackerService
import io.reactivex.Observable

class PrivateNetRepositoryImpl : ParcelTrackerService {

    lateinit var apiClient: TrackerApiClient

    lateinit var mapper: ResponseMapper

    /**
     * This is the only method here that emits a list of Delivery, built with mapTracksResponse.
     */
    override fun getTracks(token: String): Observable<List<Delivery>> {
        apiClient.setToken(token)
        return apiClient.getTracks().map { tracksResponse -> mapper.mapTracksResponse(tracksResponse) }
    }

    /**
     * The Boolean is passed to setPaidStatus as is. getUser, setServiceProvider and updateProfile
     * also map their replies through mapUserResponse, so all four emit PaidStatusResponse.
     */
    override fun getProfile(
        token: String,
        uiLanguage: Boolean
    ): Observable<PaidStatusResponse> {
        apiClient.setToken(token)
        return apiClient.setPaidStatus(uiLanguage).map { mapper.mapUserResponse(it) }
    }

    override fun getUser(token: String): Observable<PaidStatusResponse> {
        apiClient.setToken(token)
        return apiClient.userInfo().map { mapper.mapUserResponse(it) }
    }

    /**
     * getTrack, deleteTrack and markDelivered share one pattern: they forward slug and trackNumber
     * and map the reply with mapTrackResponse into a single Delivery.
     */
    override fun getTrack(
        token: String,
        slug: String,
        trackNumber: String,
    ): Observable<Delivery> {
        apiClient.setToken(token)
        return apiClient.getTrack(slug, trackNumber).map { trackResponse -> mapper.mapTrackResponse(trackResponse) }
    }

    override fun deleteTrack(
        token: String,
        slug: String,
        trackNumber: String,
    ): Observable<Delivery> {
        apiClient.setToken(token)
        return apiClient.deleteTrack(slug, trackNumber).map { trackResponse -> mapper.mapTrackResponse(trackResponse) }
    }

    override fun setServiceProvider(
        token: String,
        serviceProvider: ProviderType
    ): Observable<PaidStatusResponse> {
        apiClient.setToken(token)
        return apiClient.setServiceProvider(serviceProvider).map { mapper.mapUserResponse(it) }
    }

    /**
     * The arguments go to apiClient.updateTrack in this order: new slug, new track number,
     * oldSlug, oldTrackNumber, then title. Reordering them would send each value to the wrong
     * parameter.
     */
    override fun updateTrack(
        token: String,
        slug: String,
        trackNumber: String,
        oldSlug: String,
        oldTrackNumber: String,
        title: String,
    ): Observable<Delivery> {
        apiClient.setToken(token)
        return apiClient.updateTrack(
            slug,
            trackNumber,
            oldSlug,
            oldTrackNumber,
            title
        ).map { trackResponse ->
            mapper.mapTrackResponse(trackResponse)
        }
    }

    /**
     * title is nullable and is forwarded unchanged, so apiClient.addTrack decides how a missing
     * title is handled.
     */
    override fun addTrack(
        token: String,
        title: String?,
        slug: String,
        trackNumber: String,
    ): Observable<Delivery> {
        apiClient.setToken(token)
        return apiClient.addTrack(title, slug, trackNumber).map { trackResponse -> mapper.mapTrackResponse(trackResponse) }
    }

    /**
     * useInvite, countInvites and registerInvite all map through mapInvitesResponse. credits is
     * forwarded with no range check.
     */
    override fun useInvite(
        token: String,
        credits: Int
    ): Observable<InviteResponse> {
        apiClient.setToken(token)
        return apiClient.useInvite(credits).map { inviteResponse -> mapper.mapInvitesResponse(inviteResponse) }
    }

    override fun markDelivered(
        token: String,
        slug: String,
        trackNumber: String
    ): Observable<Delivery> {
        apiClient.setToken(token)
        return apiClient.markDelivered(slug, trackNumber).map { trackResponse -> mapper.mapTrackResponse(trackResponse) }
    }

    /**
     * token authenticates the call, while tokenFCM is a separate value passed to setFcmDevice with
     * deviceId and deviceType.
     */
    override fun setFcmDevice(
        token: String,
        deviceId: String,
        deviceType: String,
        tokenFCM: String
    ): Observable<FcmResponse> {
        apiClient.setToken(token)
        return apiClient.setFcmDevice(deviceId, deviceType, tokenFCM).map { fcmResponse -> mapper.mapFcmResponse(fcmResponse) }
    }

    override fun countInvites(token: String): Observable<InviteResponse> {
        apiClient.setToken(token)
        return apiClient.countInvites().map { inviteResponse -> mapper.mapInvitesResponse(inviteResponse) }
    }

    override fun registerInvite(
        token: String,
        referrerId: String,
        referrerToken: String
    ): Observable<InviteResponse> {
        apiClient.setToken(token)
        return apiClient.registerInvite(referrerId, referrerToken).map { inviteResponse -> mapper.mapInvitesResponse(inviteResponse) }
    }

    /**
     * Both preferences are nullable and passed as is to setPreferences, which decides what a null
     * value means.
     */
    override fun updateProfile(
        token: String,
        nickname: String?,
        notificationEnabled: Boolean?,
    ): Observable<PaidStatusResponse> {
        apiClient.setToken(token)
        return apiClient.setPreferences(nickname, notificationEnabled).map { mapper.mapUserResponse(it) }
    }

}
