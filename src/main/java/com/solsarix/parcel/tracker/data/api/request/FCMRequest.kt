/*
 * Request body pairing a device id and device type with a token, each serialized under its
 * annotated key.
 */
package com.solsarix.parcel.tracker.data.api.request

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class FCMRequest {

    @SerializedName("deviceId")
    @Expose
    var deviceId: String = ""

    @SerializedName("deviceType")
    @Expose
    var deviceType: String = ""

    @SerializedName("token")
    @Expose
    var token: String = ""
}
