/*
 * Wraps a courier-detection API and keeps an ETag value in private shared preferences. The
 * constructor builds the API from string and boolean resources. It also passes in the stored ETag
 * and a callback that writes each new ETag back through the etag property, so the value survives
 * restarts. Tracking lookups choose one of two API calls by provider type, and the fetch methods
 * pass straight through.
 */
package app.api

import android.content.Context
import android.content.SharedPreferences
import app.repository.CourierApi
import app.response.CarrierResponse
import com.solsarix.parcel.tracker.R
import io.reactivex.Observable
import model.ProviderType

class PackageTrackerRepository(context: Context) {
    private val api: CourierApi

    private val prefs: SharedPreferences =
            context.getSharedPreferences("com.solsarix.parcel.tracker.util.preferences", Context.MODE_PRIVATE)

    /**
     * Property initializers and init blocks run in declaration order, so prefs must stay above
     * this block because the etag getter reads it here.
     */
    init {
        api = ApiFactory.createCourierApi(context.getString(R.string.endpoint),
                                              context.getString(R.string.apikey),
                                              context.resources.getBoolean(R.bool.debug),
                                              this.etag
                                             ) { etag -> this.etag = etag }
    }

    private fun readString(key: String): String {
        // A missing key, or a null stored value, comes back as an empty string.
        return prefs.getString(key, "") ?: ""
    }

    private fun writeString(key: String, value: String) {
        val editor = prefs.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun trackPackage(trackNumber: String, provider: ProviderType): Observable<CarrierResponse> {
        // Only TRACKINGMORE uses the TrackingMore detection call, and every other provider type
        // goes to detectCourier.
        return if (provider == ProviderType.TRACKINGMORE) {
            api.detectCourierTrackingMore(trackNumber)
        } else {
            api.detectCourier(trackNumber)
        }
    }

    fun fetchDeliveries(): Observable<CarrierResponse> {
        return api.getCouriers()
    }

    fun fetchActiveDeliveries(): Observable<CarrierResponse> {
        return api.getCouriersTrackingMore()
    }

    /**
     * Has no backing field: each read and write goes to SharedPreferences, and apply saves
     * asynchronously.
     */
    var etag: String
        get() = readString(KEY_ETAG)
        set(value) {
            writeString(KEY_ETAG, value)
        }

    companion object {
        private val KEY_ETAG = "KEY_ETAG"
    }
}
