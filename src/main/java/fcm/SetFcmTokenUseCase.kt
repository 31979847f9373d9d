package fcm

import app.util.Optional
import model.FcmResponse
import io.reactivex.Observable
import tracker.api.ParcelTrackerService
import usecase.UseCase

/**
 * UseCase to register the device's push token
 */
class SetFcmTokenUseCase(privateRepository: ParcelTrackerService) :
    UseCase<FcmResponse, SetFcmTokenUseCase.Params>() {

    private val repository: ParcelTrackerService = privateRepository

    override fun buildObservable(params: Optional<Params>?): Observable<FcmResponse> {
        // A null params or empty Optional throws NullPointerException before the service is called.
        return repository.setFcmDevice(
            params?.value?.token!!,
            params.value?.deviceId!!,
            params.value?.deviceType!!,
            params.value?.tokenFCM!!)
    }

    /**
     * Params are always required.
     */
    override fun requiresParams(): Boolean {
        return true
    }

    data class Params(val token: String, val deviceId: String, val deviceType: String, val tokenFCM: String)
}
