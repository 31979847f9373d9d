package tracker.api

import com.solsarix.parcel.tracker.domain.entity.Carrier
import model.ProviderType
import io.reactivex.Observable

interface CarrierService {

    fun getCarriers(provider: ProviderType): Observable<List<Carrier>>

    /**
     * Same result shape as getCarriers, narrowed to the carriers whose numbers match trackingNumber.
     */
    fun detectCarriers(trackingNumber: String, provider: ProviderType): Observable<List<Carrier>>
}
