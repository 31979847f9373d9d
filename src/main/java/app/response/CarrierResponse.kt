/*
 * Holds the carrier list Gson reads from the response's "data" key; it stays null when that key is
 * missing.
 */
package app.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.solsarix.parcel.tracker.data.api.entity.carrier.CarrierData
import com.solsarix.parcel.tracker.data.api.response.BaseResponse

class CarrierResponse : BaseResponse() {
    @Expose
    @SerializedName("data")
    var carriers: List<CarrierData>? = null
        private set

}
