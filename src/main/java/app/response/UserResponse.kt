package app.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solsarix.parcel.tracker.data.api.entity.user.UserData
import com.solsarix.parcel.tracker.data.api.response.BaseResponse

/**
 * Holds the user payload Gson reads from the response's "data" key, and is null when the key is
 * absent.
 */
class UserResponse : BaseResponse() {
    @Expose
    @SerializedName("data")
    var user: UserData? = null
        private set
}
