/*
 * Unwraps API response envelopes into domain models, with one method per response type. Each call
 * creates a fresh mapper for that type and keeps no state between calls. List methods return an
 * empty list when the envelope's list is null, and single-object methods return null when the
 * inner object is missing.
 */
package app.api

import com.solsarix.parcel.tracker.domain.entity.Carrier
import app.response.CarrierResponse
import app.response.FcmResponse
import app.response.InvitesResponse
import app.response.TrackResponse
import app.response.TrackListResponse
import app.response.UserResponse
import model.Delivery
import model.InviteResponse
import model.PaidStatusResponse
import app.carrier.CarrierMapper
import app.fcm.FcmMapper
import app.invite.InviteMapper
import app.track.TrackMapper
import app.user.mapper.UserDataMapper

class ResponseMapper {
    fun mapCarriers(carriersResponse: CarrierResponse?) : List<Carrier> {
        val carriers = ArrayList<Carrier>()
        // A null envelope or a null carriers list both give an empty list. The !! on the next line
        // relies on the property still being non-null right after this check.
        if(carriersResponse?.carriers != null) {
            val carrierMapper = CarrierMapper()
            carriersResponse.carriers!!.forEach { data -> carriers.add(carrierMapper.toCarrier(data)) }
        }
        return carriers
    }
    /**
     * The envelope itself must not be null. Only its inner fcm object may be missing, which gives
     * null.
     */
    fun mapFcmResponse(fcmResponse: FcmResponse) : model.FcmResponse? {
        val fcm : model.FcmResponse?
        if(fcmResponse.fcm != null) {
            fcm = FcmMapper().map(fcmResponse.fcm!!)
        } else {
            fcm = null
        }
        return fcm
    }
    fun mapInvitesResponse(invitesResponse: InvitesResponse) : InviteResponse? {
        return invitesResponse.invites?.let { InviteMapper().map(it) }
    }

    fun mapTrackResponse(trackResponse: TrackResponse) : Delivery? {
        return trackResponse.track?.let { TrackMapper().map(it) }
    }
    /**
     * Deliveries keep the order of the server's tracks list, so an envelope with three tracks
     * gives a three-item list in the same order.
     */
    fun mapTracksResponse(tracksResponse: TrackListResponse) : List<Delivery> {
        val deliveries : ArrayList<Delivery> = ArrayList()
        if(tracksResponse.tracks != null) {
            val trackMapper = TrackMapper()
            tracksResponse.tracks!!.forEach { d -> deliveries.add(trackMapper.map(d)) }
        }
        return deliveries
    }

    /**
     * Gives null when either the envelope or its user is null. Otherwise the user is mapped to the
     * paid-status profile.
     */
    fun mapUserResponse(userResponse: UserResponse?) : PaidStatusResponse? {
        val profile : PaidStatusResponse?
        if(userResponse?.user != null) {
            profile = UserDataMapper().toProfile(userResponse.user!!)
        } else {
            profile = null
        }
        return profile
    }
}
