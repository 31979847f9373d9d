/*
 * Holds a user record that Gson fills by reflection, guarded by @Keep; text fields stay null when
 * keys are missing, and dates stay unparsed strings.
 */
package com.solsarix.parcel.tracker.data.api.entity.user

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class UserData {
    @Expose
    @SerializedName("createdAt")
    var createdAt: String? = null

    @Expose
    @SerializedName("dbEntityId")
    var dbEntityId: String? = null

    @Expose
    @SerializedName("nickname")
    var nickname: String? = null

    /**
     * A missing key leaves this false, so it reads as notifications off.
     */
    @Expose
    @SerializedName("notificationEnabled")
    var notificationEnabled: Boolean = false

    @Expose
    @SerializedName("paidStatus")
    var paidStatus: Boolean = false

    @Expose
    @SerializedName("trackProvider")
    var trackProvider: String? = null

    @Expose
    @SerializedName("updatedAt")
    var updatedAt: String? = null
}
