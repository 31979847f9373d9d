/*
 * Retrofit interface for tracks, the FCM token, the user profile, paid status and invites. Tracks
 * are addressed by a courier slug plus a track number. Every call returns an RxJava2 Observable,
 * which sends its request when subscribed, once per subscription. Request bodies are serialized by
 * whichever converter the Retrofit instance was built with.
 */
package app.repository

import com.solsarix.parcel.tracker.data.api.request.AddTrackRequest
import com.solsarix.parcel.tracker.data.api.request.FCMRequest
import com.solsarix.parcel.tracker.data.api.request.PaidRequest
import com.solsarix.parcel.tracker.data.api.request.SetDeliveredRequest
import com.solsarix.parcel.tracker.data.api.request.SetProfileRequest
import com.solsarix.parcel.tracker.data.api.request.UpdateTrackRequest
import app.request.ProviderRequest
import app.response.InvitesResponse
import app.response.TrackResponse
import app.response.FcmResponse
import app.response.TrackListResponse
import app.response.UserResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface TrackingApi {
    /**
     * Marking a track delivered returns the updated track in a TrackResponse.
     */
    @POST("tracks/{slug}/{track_number}/delivered")
    fun markDelivered(@Path("slug")slug : String, @Path("track_number")trackNumber: String, @Body setDeliveredRequest: SetDeliveredRequest) : Observable<TrackResponse>

    @PUT("fcm/set")
    fun setFcmToken(@Body fcmRequest: FCMRequest): Observable<FcmResponse>

    /**
     * Deleting also answers with a TrackResponse rather than an empty body.
     */
    @DELETE("tracks/{slug}/{track_number}")
    fun deleteTrack(@Path("slug")slug : String, @Path("track_number")trackNumber: String) : Observable<TrackResponse>

    @GET("tracks/{slug}/{track_number}")
    fun getTrack(@Path("slug")slug : String, @Path("track_number")trackNumber: String) : Observable<TrackResponse>

    @GET("tracks")
    fun getTracks(): Observable<TrackListResponse>

    /**
     * A new track is created with PUT on the collection, while changes to an existing one use
     * PATCH on its path.
     */
    @PUT("tracks")
    fun addTrack(@Body addTrackRequest: AddTrackRequest) : Observable<TrackResponse>

    @PATCH("tracks/{slug}/{track_number}")
    fun updateTrack(@Path("slug")slug : String, @Path("track_number")trackNumber: String, @Body updateTrackRequest: UpdateTrackRequest) : Observable<TrackResponse>

    @GET("users/profile")
    fun getUser() : Observable<UserResponse>

    /**
     * Shares PATCH users/profile with updateProfile. The two differ only in the request body type
     * they serialize.
     */
    @PATCH("users/profile")
    fun setProfile(@Body setProfileRequest: SetProfileRequest) : Observable<UserResponse>

    @PATCH("users/profile")
    fun updateProfile(@Body request: ProviderRequest) : Observable<UserResponse>

    @PATCH("users/paid")
    fun updatePaid(@Body request: PaidRequest) : Observable<UserResponse>

    @GET("invites/count")
    fun getInviteCount(): Observable<InvitesResponse>

    /**
     * The count is sent as a path segment, so callers pass it as a String.
     */
    @GET("invites/use/{invitesCount}")
    fun useInvite(@Path("invitesCount") invitesCount: String): Observable<InvitesResponse>

    /**
     * Both the referrer id and the token are URL-encoded into the path.
     */
    @GET("invites/add/{referrerId}/{inviteToken}")
    fun addInvite(@Path("referrerId") referrerId: String, @Path("inviteToken") inviteToken: String): Observable<InvitesResponse>
}
