/*
 * Gson-mapped carrier entity whose three string fields stay null when the JSON omits them; @Keep
 * stops shrinking from removing or renaming it.
 */
package com.solsarix.parcel.tracker.data.api.entity.carrier

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Property names match their JSON keys, so renaming either side alone breaks deserialization.
 */
@Keep
class CarrierData {

    @Expose
    @SerializedName("slug")
    var slug: String? = null

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("logo")
    var logo: String? = null
}
