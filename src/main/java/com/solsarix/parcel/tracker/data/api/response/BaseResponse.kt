/*
 * Open, so response classes can inherit its nullable meta object, read from the meta key.
 */
package com.solsarix.parcel.tracker.data.api.response

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
open class BaseResponse {

    @SerializedName("meta")
    @Expose
    var meta: Meta? = null
}
