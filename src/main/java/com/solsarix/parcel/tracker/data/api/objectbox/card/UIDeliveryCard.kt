/*
 * ObjectBox row for one delivery card, keeping the current checkpoint and history as JSON text.
 */
package com.solsarix.parcel.tracker.data.api.objectbox.card

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import java.util.Date

/**
 * markAsUnread has no default, so every constructor call must pass it; as a var it can change in
 * place.
 */
@Entity
data class UIDeliveryCard(
    @Id var id: Long = 0,
    val packageName: String = "",
    val title: String? = null,
    val slug: String = "",
    val slugTitle: String = "",
    val trackingNumber: String = "",
    val status: String = "",
    val carrierName: String? = null,
    val lastUpdate: String? = null,
    val lastCarrierMessage: String? = null,
    val currentCheckpointJSON: String? = null,
    val historyJSON: String? = null,
    val lastUpdateDate: Date? = null,
    val updatedAt: Date? = null,
    var markAsUnread: Boolean,
    val expectedDelivery: String? = null,
    val createdAt: Date? = null
)
