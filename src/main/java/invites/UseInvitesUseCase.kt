package invites

import app.util.Optional
import model.InviteResponse
import io.reactivex.Observable
import tracker.api.ParcelTrackerService
import usecase.UseCase

/**
 * UseCase to spend invite credits
 */
class UseInvitesUseCase(privateRepository: ParcelTrackerService) :
    UseCase<InviteResponse, UseInvitesUseCase.Params>() {

    private val repository: ParcelTrackerService = privateRepository

    override fun buildObservable(params: Optional<Params>?): Observable<InviteResponse> {
        // A null params or empty Optional throws NullPointerException before the service is called.
        return repository.useInvite(params?.value?.token!!, params.value?.count!!)
    }

    /**
     * Params are always required.
     */
    override fun requiresParams(): Boolean {
        return true
    }

    data class Params(val token: String, val count: Int)
}
