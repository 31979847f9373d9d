/*
 * Serializable carrier record; title is mutable while slug and logo are read-only.
 */
package com.solsarix.parcel.tracker.domain.entity

import kotlinx.serialization.Serializable

@Serializable
data class Carrier(
    var title: String,
    val slug: String,
    val logo: String
)
