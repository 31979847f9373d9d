package carriers

import app.util.Optional
import com.solsarix.parcel.tracker.domain.entity.Carrier
import model.ProviderType
import io.reactivex.Observable
import tracker.api.CarrierService
import usecase.UseCase

/**
 * UseCase to find the carriers a tracking number may belong to
 */
class DetectCarriersUseCase(carrierRepository: CarrierService) :
    UseCase<List<Carrier>, DetectCarriersUseCase.Params>() {

    private val repository: CarrierService = carrierRepository

    override fun buildObservable(params: Optional<Params>?): Observable<List<Carrier>> {
        // A null params or empty Optional throws NullPointerException before the service is called.
        return repository.detectCarriers(params?.value?.trackingNumber!!, params.value?.provider!!)
    }

    /**
     * Params are always required.
     */
    override fun requiresParams(): Boolean {
        return true
    }

    data class Params(val trackingNumber: String, val provider: ProviderType)
}
