/*
 * Gson-mapped entity carrying one integer count that stays 0 when absent.
 */
package com.solsarix.parcel.tracker.data.api.entity.sync

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class SyncData {

    @Expose
    @SerializedName("synced")
    var synced: Int = 0
}
