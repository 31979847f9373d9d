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

    lateinit var privateNetDataStore: TrackerApiClient

    lateinit var mMapper: ResponseMapper

    override fun getTracks(token: String): Observable<List<Delivery>> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.getTracks().map { tracksResponse -> mMapper.mapTracksResponse(tracksResponse) }
    }

    override fun getProfile(
        token: String,
        uiLanguage: Boolean
    ): Observable<PaidStatusResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.setPaidStatus(uiLanguage).map { mMapper.mapUserResponse(it) }
    }

    override fun getUser(token: String): Observable<PaidStatusResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.userInfo().map { mMapper.mapUserResponse(it) }
    }

    override fun getTrack(
        token: String,
        slug: String,
        trackNumber: String,
    ): Observable<Delivery> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.getTrack(slug, trackNumber).map { trackResponse -> mMapper.mapTrackResponse(trackResponse) }
    }

    override fun deleteTrack(
        token: String,
        slug: String,
        trackNumber: String,
    ): Observable<Delivery> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.deleteTrack(slug, trackNumber).map { trackResponse -> mMapper.mapTrackResponse(trackResponse) }
    }

    override fun setServiceProvider(
        token: String,
        serviceProvider: ProviderType
    ): Observable<PaidStatusResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.setServiceProvider(serviceProvider).map { mMapper.mapUserResponse(it) }
    }

    override fun updateTrack(
        token: String,
        slug: String,
        trackNumber: String,
        oldSlug: String,
        oldTrackNumber: String,
        title: String,
    ): Observable<Delivery> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.updateTrack(
            slug,
            trackNumber,
            oldSlug,
            oldTrackNumber,
            title
        ).map { trackResponse ->
            mMapper.mapTrackResponse(trackResponse)
        }
    }

    override fun addTrack(
        token: String,
        title: String?,
        slug: String,
        trackNumber: String,
    ): Observable<Delivery> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.addTrack(title, slug, trackNumber).map { trackResponse -> mMapper.mapTrackResponse(trackResponse) }
    }

    override fun useInvite(
        token: String,
        credits: Int
    ): Observable<InviteResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.useInvite(credits).map { inviteResponse -> mMapper.mapInvitesResponse(inviteResponse) }
    }

    override fun setTrackDevice(
        token: String,
        slug: String,
        trackNumber: String
    ): Observable<Delivery> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.setDeviceForTrack(slug, trackNumber).map { trackResponse -> mMapper.mapTrackResponse(trackResponse) }
    }

    override fun setFcmDevice(
        token: String,
        deviceId: String,
        deviceType: String,
        tokenFCM: String
    ): Observable<FcmResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.setFcmDevice(deviceId, deviceType, tokenFCM).map { fcmResponse -> mMapper.mapFcmResponse(fcmResponse) }
    }

    override fun countInvites(token: String): Observable<InviteResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.countInvites().map { inviteResponse -> mMapper.mapInvitesResponse(inviteResponse) }
    }

    override fun registerInvite(
        token: String,
        referrerId: String,
        referrerToken: String
    ): Observable<InviteResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.registerInvite(referrerId, referrerToken).map { inviteResponse -> mMapper.mapInvitesResponse(inviteResponse) }
    }

    override fun updateProfile(
        token: String,
        language: String?,
        notifications: Boolean?,
    ): Observable<PaidStatusResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.setPreferences(language, notifications).map { mMapper.mapUserResponse(it) }
    }

}
