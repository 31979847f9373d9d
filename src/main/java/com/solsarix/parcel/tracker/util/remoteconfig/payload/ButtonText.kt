/*
 * A serializable record of one locale's button text and alternate text, read from the snake_case
 * JSON field names.
 */
package com.solsarix.parcel.tracker.util.remoteconfig.payload

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ButtonText (
    val locale: String,
    @SerialName("button_text") val buttonText: String,
    @SerialName("button_text_alt") val buttonTextAlt: String,
)
