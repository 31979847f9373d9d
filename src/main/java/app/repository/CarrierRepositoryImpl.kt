/*
 * Fetches carrier lists by calling courierClient and turning each emitted response into a
 * List<Carrier> through mapper. Both fields are lateinit, so they must be assigned before any
 * method runs or Kotlin throws UninitializedPropertyAccessException.
 */
package app.repository

import android.util.Log
import app.api.ResponseMapper
import app.api.PackageTrackerRepository
import tracker.api.CarrierService
import com.solsarix.parcel.tracker.domain.entity.Carrier
import model.ProviderType
import io.reactivex.Observable

class CarrierRepositoryImpl : CarrierService {

    lateinit var courierClient: PackageTrackerRepository

    lateinit var mapper: ResponseMapper

    override fun detectCarriers(
        trackingNumber: String,
        provider: ProviderType
    ): Observable<List<Carrier>> {
        return courierClient.trackPackage(trackingNumber, provider).map { mapper.mapCarriers(it) }
    }

    /**
     * Picks the source by provider: TRACKINGMORE reads fetchActiveDeliveries and every other value
     * reads fetchDeliveries. Both branches log the same message and map the result the same way.
     */
    override fun getCarriers(
        provider: ProviderType
    ): Observable<List<Carrier>> {
        return if (provider == ProviderType.TRACKINGMORE) {
            Log.v("CarrierRepositoryImpl", "getCarrierList $provider")
            courierClient.fetchActiveDeliveries().map { mapper.mapCarriers(it) }
        } else {
            Log.v("CarrierRepositoryImpl", "getCarrierList $provider")
            courierClient.fetchDeliveries().map { mapper.mapCarriers(it) }
        }
    }
}
