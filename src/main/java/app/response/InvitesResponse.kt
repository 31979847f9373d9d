package app.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solsarix.parcel.tracker.data.api.entity.invites.InvitesData
import com.solsarix.parcel.tracker.data.api.response.BaseResponse

/**
 * Holds the invites payload Gson reads from the response's "data" key; it stays null when that key
 * is missing.
 */
class InvitesResponse : BaseResponse() {
    @Expose
    @SerializedName("data")
    var invites: InvitesData? = null
        private set

}
