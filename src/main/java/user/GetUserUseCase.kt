package user

import app.util.Optional
import model.PaidStatusResponse
import io.reactivex.Observable
import tracker.api.ParcelTrackerService
import usecase.UseCase

/**
 * UseCase to retrieve the user's profile
 */
class GetUserUseCase(privateRepository: ParcelTrackerService) :
    UseCase<PaidStatusResponse, GetUserUseCase.Params>() {

    private val repository: ParcelTrackerService = privateRepository

    override fun buildObservable(params: Optional<Params>?): Observable<PaidStatusResponse> {
        // A null params or empty Optional throws NullPointerException before the service is called.
        return repository.getUser(params?.value?.token!!)
    }

    /**
     * Params are always required.
     */
    override fun requiresParams(): Boolean {
        return true
    }

    data class Params(val token: String)
}
