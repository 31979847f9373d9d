/*
 * Immutable serializable record holding five non-null strings: status, substatus, message,
 * location and time.
 */
package com.solsarix.parcel.tracker.domain.entity

import kotlinx.serialization.Serializable

@Serializable
data class Checkpoint(
    val substatus: String,
    val message: String,
    val location: String,
    val time: String,
    val status: String
)
