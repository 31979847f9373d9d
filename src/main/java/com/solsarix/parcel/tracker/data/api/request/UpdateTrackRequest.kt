/*
 * Uses the same keys as the add-track body, but every field is nullable and defaults to an empty
 * string.
 */
package com.solsarix.parcel.tracker.data.api.request

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class UpdateTrackRequest {

    @SerializedName("title")
    @Expose
    var title: String? = ""

    @SerializedName("slug")
    @Expose
    var slug: String? = ""

    @SerializedName("trackNumber")
    @Expose
    var trackNumber: String? = ""
}
