/*
 * Status block with a name plus a numeric code and subcode; both numbers are nullable and default
 * to zero.
 */
package com.solsarix.parcel.tracker.data.api.response

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class Meta {

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("code")
    @Expose
    var code: Int? = 0

    /**
     * The Kotlin property is subcode, but the JSON key is subCode.
     */
    @SerializedName("subCode")
    @Expose
    var subcode: Int? = 0
}
