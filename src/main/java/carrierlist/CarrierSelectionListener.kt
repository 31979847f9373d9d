/*
 * Callback that receives the carrier the user tapped in the list.
 */
package carrierlist

import com.solsarix.parcel.tracker.domain.entity.Carrier

interface CarrierSelectionListener {
    fun onCarrierSelected(carrier: Carrier)
}
