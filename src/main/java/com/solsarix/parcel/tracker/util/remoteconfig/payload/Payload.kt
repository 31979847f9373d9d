/*
 * A serializable payload with a design, a per-locale ButtonText list, and a switch that is false
 * and a button animation that is null when absent.
 */
package com.solsarix.parcel.tracker.util.remoteconfig.payload

import java.util.ArrayList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Payload (
    val design: String?,

    @SerialName("l10n")
    val l10n: ArrayList<ButtonText>?,

    @SerialName("switch") val switch: Boolean?  = false,
    @SerialName("button_animation") val buttonAnimation: String? = null
)
