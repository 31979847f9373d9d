/*
 * Adds a delivery through ParcelTrackerService.addTrack, passing the token, title, slug and track
 * number unpacked from the wrapped Params.
 */
package usecase

import app.util.Optional
import model.Delivery
import io.reactivex.Observable
import tracker.api.ParcelTrackerService

/**
 * UseCase to add a new track
 */
class AddTrackUseCase(privateRepository: ParcelTrackerService) :
    UseCase<Delivery, AddTrackUseCase.Params>() {

    private val repository: ParcelTrackerService = privateRepository

    /**
     * Each field is forced with !!, so a null Optional or a missing value throws
     * NullPointerException before the service is called.
     */
    override fun buildObservable(params: Optional<Params>?): Observable<Delivery> {
        return repository.addTrack(
            params?.value?.token!!,
            params.value?.title!!,
            params.value?.slug!!,
            params.value?.trackNumber!!)
    }

    override fun requiresParams(): Boolean {
        return true
    }

    data class Params(val token: String, val title: String, val slug: String, val trackNumber: String)
}
