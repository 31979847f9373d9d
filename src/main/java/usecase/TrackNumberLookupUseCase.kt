/*
 * Requests one delivery from ParcelTrackerService.getTrack, identified by the token, slug and
 * track number in Params.
 */
package usecase

import app.util.Optional
import model.Delivery
import io.reactivex.Observable
import tracker.api.ParcelTrackerService

class TrackNumberLookupUseCase(privateRepository: ParcelTrackerService) :
    UseCase<Delivery, TrackNumberLookupUseCase.Params>() {

    private val repository = privateRepository

    /**
     * Arguments go in positional order token, slug, trackNumber; a null Optional or value throws
     * NullPointerException at the first !!.
     */
    override fun buildObservable(params: Optional<Params>?): Observable<Delivery> {
        return repository.getTrack(
            params?.value?.token!!, params.value?.slug!!, params.value?.trackNumber!!)
    }

    override fun requiresParams(): Boolean {
        return true
    }

    data class Params(val token: String, val slug: String, val trackNumber: String)
}
