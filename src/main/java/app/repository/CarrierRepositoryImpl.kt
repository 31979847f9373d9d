package app.repository

import android.util.Log
import app.api.ResponseMapper
import app.api.PackageTrackerRepository
import tracker.api.CarrierService
import com.solsarix.parcel.tracker.domain.entity.Carrier
import model.ProviderType
import io.reactivex.Observable

class CarrierRepositoryImpl : CarrierService {

    lateinit var carrierNetDataStore: PackageTrackerRepository

    lateinit var mMapper: ResponseMapper

    override fun detectCarriers(
        trackingNumber: String,
        provider: ProviderType
    ): Observable<List<Carrier>> {
        return carrierNetDataStore.trackPackage(trackingNumber, provider).map { mMapper.mapCarriers(it) }
    }

    override fun getCarriers(
        provider: ProviderType
    ): Observable<List<Carrier>> {
        return if (provider == ProviderType.TRACKINGMORE) {
            Log.v("xxx", "getCarrierList $provider")
            carrierNetDataStore.fetchActiveDeliveries().map { mMapper.mapCarriers(it) }
        } else {
            Log.v("xxx", "getCarrierList $provider")
            carrierNetDataStore.fetchDeliveries().map { mMapper.mapCarriers(it) }
        }
    }
}
