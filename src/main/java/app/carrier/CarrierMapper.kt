/*
 * Maps API carrier data to a domain Carrier, blanking a missing title or logo but requiring a
 * slug.
 */
package app.carrier

import com.solsarix.parcel.tracker.data.api.entity.carrier.CarrierData
import com.solsarix.parcel.tracker.domain.entity.Carrier

class CarrierMapper {

    fun toCarrier(carrierData: CarrierData): Carrier = Carrier(
            carrierData.title ?: "",
            carrierData.slug!!,
            carrierData.logo ?: ""
    )
}
