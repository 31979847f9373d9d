package tracker.api

import com.solsarix.parcel.tracker.domain.entity.Carrier
import model.ProviderType
import io.reactivex.l_2

interface CarrierService {

    fun getCarriers(carrierType: ProviderType): l_2<List<Carrier?>?>

    /**
     * Same result shape as getCarriers, narrowed to one country code.
     */
    fun getCarriersFor(countryCode: String, carrierType: ProviderType): l_2<List<Carrier?>?>
}
