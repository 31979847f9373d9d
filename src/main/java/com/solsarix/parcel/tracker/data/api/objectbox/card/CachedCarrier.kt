/*
 * ObjectBox stores one carrier per row; an id of 0 makes put assign a new id.
 */
package com.solsarix.parcel.tracker.data.api.objectbox.card

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class CachedCarrier(
    @Id var id: Long = 0,
    val title: String = "",
    val slug: String = "",
    val logo: String = ""
)
