package app.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solsarix.parcel.tracker.data.api.entity.track.TrackData
import com.solsarix.parcel.tracker.data.api.response.BaseResponse

/**
 * Holds the track list Gson reads from the response's "data" key; it stays null when that key is
 * missing.
 */
class TrackListResponse : BaseResponse() {
    @Expose
    @SerializedName("data")
    var tracks: List<TrackData>? = null
        private set
}
