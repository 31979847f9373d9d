/*
 * Gson-mapped token-registration entity whose string fields all default to empty, so a key missing
 * from the JSON reads as "" rather than null.
 */
package com.solsarix.parcel.tracker.data.api.entity.fcm

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class FCMData {

    @Expose
    @SerializedName("owner")
    var owner: String = ""

    @Expose
    @SerializedName("deviceType")
    var deviceType: String = ""

    @Expose
    @SerializedName("deviceId")
    var deviceId: String = ""

    @Expose
    @SerializedName("dbEntityId")
    var dbEntityId: String = ""

    @Expose
    @SerializedName("token")
    var token: String = ""

    /**
     * Both timestamps are kept as raw strings; nothing here parses or validates their format.
     */
    @Expose
    @SerializedName("createdAt")
    var createdAt: String = ""

    @Expose
    @SerializedName("updatedAt")
    var updatedAt: String = ""
}
