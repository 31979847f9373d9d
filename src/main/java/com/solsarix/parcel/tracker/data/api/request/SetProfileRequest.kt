/*
 * Request body for a nickname and a notification flag; both are nullable, defaulting to null and
 * false.
 */
package com.solsarix.parcel.tracker.data.api.request

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class SetProfileRequest {

    @SerializedName("nickname")
    @Expose
    var nickname: String? = null

    @SerializedName("notificationEnabled")
    @Expose
    var notificationEnabled: Boolean? = false
}
