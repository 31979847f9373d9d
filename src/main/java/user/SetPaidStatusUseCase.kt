package user

import app.util.Optional
import model.PaidStatusResponse
import io.reactivex.Observable
import tracker.api.ParcelTrackerService
import usecase.UseCase

/**
 * UseCase to set the user's paid status
 */
class SetPaidStatusUseCase(privateRepository: ParcelTrackerService) :
    UseCase<PaidStatusResponse, SetPaidStatusUseCase.Params>() {

    private val repository: ParcelTrackerService = privateRepository

    override fun buildObservable(params: Optional<Params>?): Observable<PaidStatusResponse> {
        // A null params or empty Optional throws NullPointerException before the service is called.
        return repository.getProfile(params?.value?.token!!, params.value?.paid!!)
    }

    /**
     * Params are always required.
     */
    override fun requiresParams(): Boolean {
        return true
    }

    data class Params(val token: String, val paid: Boolean)
}
