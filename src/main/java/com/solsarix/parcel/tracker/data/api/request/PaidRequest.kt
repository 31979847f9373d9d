/*
 * Request body sending a user uid with a paid status, which defaults to true.
 */
package com.solsarix.parcel.tracker.data.api.request

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class PaidRequest {

    @SerializedName("userUid")
    @Expose
    var userUid: String = ""

    @SerializedName("paidStatus")
    @Expose
    var paidStatus: Boolean = true
}
