/*
 * Updates a delivery through ParcelTrackerService.updateTrack. It sends the new slug and track
 * number together with the old pair, oldSlug and oldTrackNumber, plus the title, all taken from
 * Params.
 */
package usecase

import app.util.Optional
import model.Delivery
import io.reactivex.Observable
import tracker.api.ParcelTrackerService

/**
 * Use case to update track
 */
class UpdateTrackUseCase(privateRepository: ParcelTrackerService) :

        UseCase<Delivery, UpdateTrackUseCase.Params>() {

    private val repository: ParcelTrackerService = privateRepository

    /**
     * The title is passed last although Params declares it second; the arguments are positional,
     * so this order must follow updateTrack's parameter list.
     */
    override fun buildObservable(params: Optional<Params>?): Observable<Delivery> {
        return repository.updateTrack(
                params?.value?.token!!,
                params.value?.slug!!,
                params.value?.trackNumber!!,
                params.value?.oldSlug!!,
                params.value?.oldTrackNumber!!,
                params.value?.title!!
        )
    }

    override fun requiresParams(): Boolean {
        return true
    }

    data class Params(
            val token: String,
            val title: String,
            val slug: String,
            val trackNumber: String,
            val oldSlug: String,
            val oldTrackNumber: String
    )
}
