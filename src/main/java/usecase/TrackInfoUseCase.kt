/*
 * Passes the token, slug and track number to ParcelTrackerService.markDelivered and returns its
 * Delivery observable.
 */
package usecase

import app.util.Optional
import model.Delivery
import io.reactivex.Observable
import tracker.api.ParcelTrackerService

class TrackInfoUseCase(privateRepository: ParcelTrackerService) :
    UseCase<Delivery, TrackInfoUseCase.Params>() {

    private val repository: ParcelTrackerService = privateRepository

    /**
     * Named arguments keep the three same-typed strings from being swapped, and any null in params
     * or its value throws at !!.
     */
    override fun buildObservable(params: Optional<Params>?): Observable<Delivery> =
        repository.markDelivered(
            token = params?.value?.token!!,
            slug = params.value?.slug!!,
            trackNumber = params.value?.trackNumber!!)

    override fun requiresParams(): Boolean = true

    data class Params(val token: String, val slug: String, val trackNumber: String)
}
