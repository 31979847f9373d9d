package app.repository

import app.datastore.PrefStore
import app.domain.Delivery
import app.domain.FcmResponse
import app.domain.InviteResponse
import app.domain.PaidStatusResponse
import app.domain.ProviderType
import app.domain.repository.PrivateNetRepository
import app.mapper.Mapper
import io.reactivex.Observable

class PrivateNetRepositoryImpl : PrivateNetRepository {

    lateinit var privateNetDataStore: PrefStore

    lateinit var mMapper: Mapper

    override fun getTracks(token: String): Observable<List<Delivery>> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.getTracks().map { tracksResponse -> mMapper.mapTracks(tracksResponse) }
    }

    override fun getProfile(
        token: String,
        uiLanguage: Boolean
    ): Observable<PaidStatusResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.setPaidStatus(uiLanguage).map { mMapper.mapUser(it) }
    }

    override fun getUser(token: String): Observable<PaidStatusResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.userInfo().map { mMapper.mapUser(it) }
    }

    override fun getTrack(
        token: String,
        slug: String,
        trackNumber: String,
    ): Observable<Delivery> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.getTrack(slug, trackNumber).map { trackResponse -> mMapper.mapTrack(trackResponse) }
    }

    override fun deleteTrack(
        token: String,
        slug: String,
        trackNumber: String,
    ): Observable<Delivery> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.deleteTrack(slug, trackNumber).map { trackResponse -> mMapper.mapTrack(trackResponse) }
    }

    override fun setServiceProvider(
        token: String,
        serviceProvider: ProviderType
    ): Observable<PaidStatusResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.setServiceProvider(serviceProvider).map { mMapper.mapUser(it) }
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
            mMapper.mapTrack(trackResponse)
        }
    }

    override fun addTrack(
        token: String,
        title: String?,
        slug: String,
        trackNumber: String,
    ): Observable<Delivery> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.addTrack(title, slug, trackNumber).map { trackResponse -> mMapper.mapTrack(trackResponse) }
    }

    override fun useInvite(
        token: String,
        credits: Int
    ): Observable<InviteResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.useInvite(credits).map { inviteResponse -> mMapper.mapInvites(inviteResponse) }
    }

    override fun setTrackDevice(
        token: String,
        slug: String,
        trackNumber: String
    ): Observable<Delivery> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.setDeviceForTrack(slug, trackNumber).map { trackResponse -> mMapper.mapTrack(trackResponse) }
    }

    override fun setFcmDevice(
        token: String,
        deviceId: String,
        deviceType: String,
        tokenFCM: String
    ): Observable<FcmResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.setFcmDevice(deviceId, deviceType, tokenFCM).map { fcmResponse -> mMapper.mapFcm(fcmResponse) }
    }

    override fun countInvites(token: String): Observable<InviteResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.countInvites().map { inviteResponse -> mMapper.mapInvites(inviteResponse) }
    }

    override fun registerInvite(
        token: String,
        referrerId: String,
        referrerToken: String
    ): Observable<InviteResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.registerInvite(referrerId, referrerToken).map { inviteResponse -> mMapper.mapInvites(inviteResponse) }
    }

    override fun updateProfile(
        token: String,
        language: String?,
        notifications: Boolean?,
    ): Observable<PaidStatusResponse> {
        privateNetDataStore.setToken(token)
        return privateNetDataStore.setPreferences(language, notifications).map { mMapper.mapUser(it) }
    }

}
