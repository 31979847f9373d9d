package model

import com.solsarix.parcel.tracker.domain.entity.Checkpoint

/**
 * A tracked parcel as the server reports it.
 */
data class Delivery(
        val title: String?,
        val owner: String,
        val trackingNumber: String,
        val slugTitle: String,
        val dbEntityId: String,
        val createdAt: String,
        val provider: String,
        val slug: String,
        val externalId: String?,
        val expectedDelivery: String?,
        val status: String,
        val updatedAt: String,
        val lastUpdatedAt: String,
        val currentCheckpoint: Checkpoint?,
        val history: List<Checkpoint>
)
