package app.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solsarix.parcel.tracker.data.api.entity.fcm.FCMData
import com.solsarix.parcel.tracker.data.api.response.BaseResponse

/**
 * Holds the FCM payload Gson reads from the response's "data" key, and is null when the key is
 * absent.
 */
class FcmResponse : BaseResponse() {
    @Expose
    @SerializedName("data")
    var fcm: FCMData? = null
        private set
}
