package invites

import app.util.Optional
import model.InviteResponse
import io.reactivex.Observable
import tracker.api.ParcelTrackerService
import usecase.UseCase

/**
 * UseCase to register the invite this user was installed through
 */
class RegisterInviteUseCase(privateRepository: ParcelTrackerService) :
    UseCase<InviteResponse, RegisterInviteUseCase.Params>() {

    private val repository: ParcelTrackerService = privateRepository

    override fun buildObservable(params: Optional<Params>?): Observable<InviteResponse> {
        // A null params or empty Optional throws NullPointerException before the service is called.
        return repository.registerInvite(params?.value?.token!!, params.value?.referrerId!!, params.value?.referrerToken!!)
    }

    /**
     * Params are always required.
     */
    override fun requiresParams(): Boolean {
        return true
    }

    data class Params(val token: String, val referrerId: String, val referrerToken: String)
}
