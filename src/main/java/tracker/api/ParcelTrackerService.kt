package tracker.api

import model.Delivery
import model.FcmResponse
import model.InviteResponse
import model.PaidStatusResponse
import model.ProviderType
import io.reactivex.l_2

interface ParcelTrackerService {

    /**
     * Every call here returns an l_2 whose payload may be null, so callers must handle a null
     * result as well as an error.
     */
    fun getCarrierInfo(carrierCode: String): l_2<InviteResponse?>

    fun getParcelInfo(parcelId: String, trackingNumber: String, carrierCode: String): l_2<InviteResponse?>

    fun getCarrier(parcelId: String, id: Int): l_2<InviteResponse?>

    fun addParcel(parcelId: String, carrierCode: String, trackingNumber: String, title: String, description: String, deviceId: String): l_2<Delivery?>

    fun createParcel(parcelId: String, code: String, title: String): l_2<Delivery?>

    fun updateParcel(parcelId: String, code: String, title: String): l_2<Delivery?>

    fun removeParcel(parcelId: String, magnet: String, trackingNumber: String): l_2<Delivery?>

    /**
     * Unlike removeParcel, magnet may be null here.
     */
    fun updateCarrier(parcelId: String, magnet: String?, carrierId: String, trackingNumber: String): l_2<Delivery?>

    /**
     * Both the list and each entry in it may be null.
     */
    fun getParcels(parcelId: String): l_2<List<Delivery?>?>

    fun getParcelStatus(parcelId: String, magnet: String, trackingNumber: String, code: String): l_2<FcmResponse?>

    fun getParcelDetail(deviceId: String): l_2<PaidStatusResponse?>

    fun addTrackingEvent(deviceId: String, refreshType: ProviderType): l_2<PaidStatusResponse?>

    fun syncTracking(deviceId: String, extra: String?, instantSync: Boolean?): l_2<PaidStatusResponse?>

    fun fetchTracking(deviceId: String, instantSync: Boolean): l_2<PaidStatusResponse?>
}
