/*
 * Gson-mapped tracking entity holding a parcel's current checkpoint, its checkpoint history and
 * descriptive strings. Nested objects and the title default to null, while most other strings
 * default to empty, so callers must handle both absence forms. @Keep preserves the class and field
 * names that Gson's reflection relies on.
 */
package com.solsarix.parcel.tracker.data.api.entity.track

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solsarix.parcel.tracker.data.api.entity.track.checkpoint.CheckpointData

@Keep
class TrackData {

    /**
     * The JSON key "currentCheckpoint" differs from the property name; the annotation alone binds
     * them, so it must change with the server format.
     */
    @Expose
    @SerializedName("currentCheckpoint")
    var currentCheckpointData: CheckpointData? = null

    /**
     * Null when the JSON lacks "history"; an empty array instead yields an empty list.
     */
    @Expose
    @SerializedName("history")
    var history: List<CheckpointData>? = null

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("owner")
    var owner: String = ""

    @Expose
    @SerializedName("trackNumber")
    var trackNumber: String = ""

    @Expose
    @SerializedName("slugTitle")
    var slugTitle: String = ""

    @Expose
    @SerializedName("dbEntityId")
    var dbEntityId: String = ""

    @Expose
    @SerializedName("createdAt")
    var createdAt: String = ""

    @Expose
    @SerializedName("provider")
    var provider: String = ""

    @Expose
    @SerializedName("slug")
    var slug: String = ""

    /**
     * Nullable with an empty default: an absent key leaves "", while an explicit JSON null stores
     * null.
     */
    @Expose
    @SerializedName("externalId")
    var externalId: String? = ""

    @Expose
    @SerializedName("expectedDelivery")
    var expectedDelivery: String? = ""

    @Expose
    @SerializedName("status")
    var status: String = ""

    @Expose
    @SerializedName("updatedAt")
    var updatedAt: String = ""

    @Expose
    @SerializedName("lastUpdatedAt")
    var lastUpdatedAt: String = ""
}
