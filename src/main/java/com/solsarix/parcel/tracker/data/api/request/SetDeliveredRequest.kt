/*
 * Single-field request body whose delivered flag stays true unless the caller sets it false.
 */
package com.solsarix.parcel.tracker.data.api.request

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class SetDeliveredRequest {

    @SerializedName("delivered")
    @Expose
    var delivered: Boolean = true

}
