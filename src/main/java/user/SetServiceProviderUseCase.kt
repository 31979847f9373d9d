package user

import app.util.Optional
import model.PaidStatusResponse
import model.ProviderType
import io.reactivex.Observable
import tracker.api.ParcelTrackerService
import usecase.UseCase

/**
 * UseCase to set the user's tracking service provider
 */
class SetServiceProviderUseCase(privateRepository: ParcelTrackerService) :
    UseCase<PaidStatusResponse, SetServiceProviderUseCase.Params>() {

    private val repository: ParcelTrackerService = privateRepository

    override fun buildObservable(params: Optional<Params>?): Observable<PaidStatusResponse> {
        // A null params or empty Optional throws NullPointerException before the service is called.
        return repository.setServiceProvider(params?.value?.token!!, params.value?.provider!!)
    }

    /**
     * Params are always required.
     */
    override fun requiresParams(): Boolean {
        return true
    }

    data class Params(val token: String, val provider: ProviderType)
}
