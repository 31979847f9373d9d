/*
 * A serializable pair of a carrier slug and its logo string.
 */
package com.solsarix.parcel.tracker.util.icons

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CarrierIcon(

    @SerialName("slug")
    val slug: String,

    @SerialName("logo")
    val logo: String
)
