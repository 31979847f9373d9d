package mappers

import com.solsarix.parcel.tracker.data.api.objectbox.card.CachedCarrier
import com.solsarix.parcel.tracker.domain.entity.Carrier

class CarrierCacheMapper {

    /**
     * Id 0, so the store assigns a new one.
     */
    fun map(carrier: Carrier): CachedCarrier = CachedCarrier(0, carrier.title, carrier.slug, carrier.logo)
}
