/*
 * Forwards the token, slug and track number from Params to ParcelTrackerService.deleteTrack and
 * emits the Delivery that call returns.
 */
package usecase

import app.util.Optional
import model.Delivery
import io.reactivex.Observable
import tracker.api.ParcelTrackerService

class SlugLookupUseCase(privateRepository: ParcelTrackerService) :
    UseCase<Delivery, SlugLookupUseCase.Params>() {

    private val repository = privateRepository

    /**
     * All three values are unwrapped with !!, so a null Optional or value throws
     * NullPointerException before the request.
     */
    override fun buildObservable(params: Optional<Params>?): Observable<Delivery> {
        return repository.deleteTrack(params?.value?.token!!, params.value?.slug!!, params.value?.trackNumber!!)
    }

    /**
     * Params are mandatory; there is no delete without token, slug and number.
     */
    override fun requiresParams(): Boolean {
        return true
    }

    data class Params(val token: String, val slug: String, val trackNumber: String)
}
