/*
 * Declares the backend calls for the parcel tracker: invite counting and credit use, deliveries
 * addressed by a slug and track number pair, push device registration, and user, profile and
 * service-provider settings. Each method takes the user's token as its first argument and returns
 * an Observable of a response model.
 */
package tracker.api

import model.Delivery
import model.FcmResponse
import model.InviteResponse
import model.PaidStatusResponse
import model.ProviderType
import io.reactivex.Observable

interface ParcelTrackerService {

    /**
     * Every call here returns an Observable that emits the result or an error (ApiException for
     * a server error); the token is the user's id token.
     */
    fun countInvites(token: String): Observable<InviteResponse>

    fun registerInvite(token: String, referrerId: String, referrerToken: String): Observable<InviteResponse>

    fun useInvite(token: String, credits: Int): Observable<InviteResponse>

    /**
     * Takes the new slug and track number together with oldSlug and oldTrackNumber, so both pairs
     * and the title must be non-null.
     */
    fun updateTrack(token: String, slug: String, trackNumber: String, oldSlug: String, oldTrackNumber: String, title: String): Observable<Delivery>

    fun getTrack(token: String, slug: String, trackNumber: String): Observable<Delivery>

    fun deleteTrack(token: String, slug: String, trackNumber: String): Observable<Delivery>

    fun markDelivered(token: String, slug: String, trackNumber: String): Observable<Delivery>

    /**
     * Unlike markDelivered, title may be null here.
     */
    fun addTrack(token: String, title: String?, slug: String, trackNumber: String): Observable<Delivery>

    fun getTracks(token: String): Observable<List<Delivery>>

    fun setFcmDevice(token: String, deviceId: String, deviceType: String, tokenFCM: String): Observable<FcmResponse>

    fun getUser(token: String): Observable<PaidStatusResponse>

    fun setServiceProvider(token: String, serviceProvider: ProviderType): Observable<PaidStatusResponse>

    fun updateProfile(token: String, nickname: String?, notificationEnabled: Boolean?): Observable<PaidStatusResponse>

    /**
     * uiLanguage is a Boolean flag, not a language value; the result shares PaidStatusResponse
     * with getUser, setServiceProvider and updateProfile.
     */
    fun getProfile(token: String, uiLanguage: Boolean): Observable<PaidStatusResponse>
}
