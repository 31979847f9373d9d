package invites

import app.util.Optional
import model.InviteResponse
import io.reactivex.Observable
import tracker.api.ParcelTrackerService
import usecase.UseCase

/**
 * UseCase to count the user's invite credits
 */
class CountInvitesUseCase(privateRepository: ParcelTrackerService) :
    UseCase<InviteResponse, CountInvitesUseCase.Params>() {

    private val repository: ParcelTrackerService = privateRepository

    override fun buildObservable(params: Optional<Params>?): Observable<InviteResponse> {
        // A null params or empty Optional throws NullPointerException before the service is called.
        return repository.countInvites(params?.value?.token!!)
    }

    /**
     * Params are always required.
     */
    override fun requiresParams(): Boolean {
        return true
    }

    data class Params(val token: String)
}
