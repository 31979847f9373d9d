/*
 * Converts server TrackData into the app's Delivery model, copying fields straight across and
 * turning checkpoint records into domain Checkpoints through one helper.
 */
package app.track

import com.solsarix.parcel.tracker.data.api.entity.track.TrackData
import com.solsarix.parcel.tracker.data.api.entity.track.checkpoint.CheckpointData
import com.solsarix.parcel.tracker.domain.entity.Checkpoint
import model.Delivery

class TrackMapper {
    /**
     * Arguments are positional, so their order must follow Delivery's constructor.
     */
    fun map(trackData: TrackData) : Delivery = with (trackData) {
        // A missing history becomes an empty list.
        Delivery(title, owner, trackNumber, slugTitle, dbEntityId, createdAt, provider, slug, externalId,
                expectedDelivery, status, updatedAt, lastUpdatedAt, currentCheckpointData?.let { toCheckpoint(it) },
                history?.map { toCheckpoint(it) } ?: emptyList())
    }

    /**
     * Shared by the current checkpoint and every history entry, so a change here applies to both.
     */
    private fun toCheckpoint(data: CheckpointData) : Checkpoint = with (data) {
        Checkpoint(substatus, message, location, time, status)
    }
}
