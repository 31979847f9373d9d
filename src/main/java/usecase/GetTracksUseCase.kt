/*
 * Fetches the list of deliveries for one token by forwarding Params.token to
 * ParcelTrackerService.getTracks.
 */
package usecase

import app.util.Optional
import model.Delivery
import io.reactivex.Observable
import tracker.api.ParcelTrackerService

/**
 * UseCase to retrieve the tracks for a token
 */
class GetTracksUseCase(privateRepository: ParcelTrackerService) :

    UseCase<List<Delivery>, GetTracksUseCase.Params>() {

    private val repository: ParcelTrackerService = privateRepository

    /**
     * A null Optional or an empty value fails at the !! with NullPointerException, so no request
     * is made.
     */
    override fun buildObservable(params: Optional<Params>?): Observable<List<Delivery>> {
        return repository.getTracks(params?.value?.token!!)
    }

    override fun requiresParams(): Boolean {
        return true
    }

    data class Params(val token: String)
}
