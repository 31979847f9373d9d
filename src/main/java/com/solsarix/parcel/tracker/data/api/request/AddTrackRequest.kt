/*
 * Request body with a title, slug and tracking number, each written under its annotated JSON key.
 */
package com.solsarix.parcel.tracker.data.api.request

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class AddTrackRequest {

    /**
     * Nullable, unlike the other two fields.
     */
    @SerializedName("title")
    @Expose
    var title: String? = ""

    @SerializedName("slug")
    @Expose
    var slug: String = ""

    @SerializedName("trackNumber")
    @Expose
    var trackNumber: String = ""
}
