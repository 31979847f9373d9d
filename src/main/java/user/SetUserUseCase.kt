package user

import app.util.Optional
import model.PaidStatusResponse
import io.reactivex.Observable
import tracker.api.ParcelTrackerService
import usecase.UseCase

/**
 * UseCase to update the user's profile; a null field is sent as null
 */
class SetUserUseCase(privateRepository: ParcelTrackerService) :
    UseCase<PaidStatusResponse, SetUserUseCase.Params>() {

    private val repository: ParcelTrackerService = privateRepository

    override fun buildObservable(params: Optional<Params>?): Observable<PaidStatusResponse> {
        // A null params or empty Optional throws NullPointerException before the service is called.
        return repository.updateProfile(params?.value?.token!!, params.value?.nickname, params.value?.notificationEnabled)
    }

    /**
     * Params are always required.
     */
    override fun requiresParams(): Boolean {
        return true
    }

    data class Params(val token: String, val nickname: String?, val notificationEnabled: Boolean?)
}
