/*
 * Gson-mapped pair of invite counts that default to 0 yet stay nullable, so an explicit JSON null
 * replaces the default.
 */
package com.solsarix.parcel.tracker.data.api.entity.invites

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class InvitesData {

    @Expose
    @SerializedName("all")
    var all: Int? = 0

    @Expose
    @SerializedName("available")
    var available: Int? = 0
}
