package app.repository

import android.util.Log
import app.datastore.CarrierNetDataStore
import app.domain.repository.CarrierRepository
import app.mapper.Mapper
import com.solsarix.parcel.tracker.domain.entity.Carrier
import app.domain.ProviderType
import io.reactivex.Observable

class CarrierRepositoryImpl : CarrierRepository {

    lateinit var carrierNetDataStore: CarrierNetDataStore

    lateinit var mMapper: Mapper

    override fun detectCarriers(
        trackingNumber: String,
        provider: ProviderType
    ): Observable<List<Carrier>> {
        return carrierNetDataStore.detectCarriers(trackingNumber, provider).map { mMapper.mapCarriers(it) }
    }

    override fun getCarriers(
        provider: ProviderType
    ): Observable<List<Carrier>> {
        return if (provider == ProviderType.TRACKINGMORE) {
            Log.v("xxx", "getCarrierList $provider")
            carrierNetDataStore.getTrackingMoreCarriers().map { mMapper.mapCarriers(it) }
        } else {
            Log.v("xxx", "getCarrierList $provider")
            carrierNetDataStore.getCarriers().map { mMapper.mapCarriers(it) }
        }
    }
}
