/*
 * Holds one tracking checkpoint that Gson fills by reflection, which @Keep guards from shrinking;
 * each field stays empty text when its key is missing.
 */
package com.solsarix.parcel.tracker.data.api.entity.track.checkpoint

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class CheckpointData {
    @Expose
    @SerializedName("substatus")
    var substatus: String = ""

    @Expose
    @SerializedName("message")
    var message: String = ""

    @Expose
    @SerializedName("location")
    var location: String = ""

    @Expose
    @SerializedName("time")
    var time: String = ""

    @Expose
    @SerializedName("status")
    var status: String = ""
}
