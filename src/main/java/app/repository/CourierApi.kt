/*
 * Retrofit interface for detecting a parcel's courier and listing couriers. Each call returns an
 * Observable of CarrierResponse. The TrackingMore variants add a provider query parameter fixed in
 * the path.
 */
package app.repository

import app.response.CarrierResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface CourierApi {

   /**
    * Retrofit URL-encodes the track number before placing it in the path.
    */
   @GET("couriers/detect/{track_number}")
    fun detectCourier(@Path("track_number") trackNumber: String): Observable<CarrierResponse>

    @GET("couriers")
    fun getCouriers(): Observable<CarrierResponse>

    /**
     * The path ends in a slash before the query, unlike detectCourier.
     */
    @GET("couriers/detect/{track_number}/?provider=trackingmore")
    fun detectCourierTrackingMore(@Path("track_number") trackNumber: String): Observable<CarrierResponse>

    @GET("couriers?provider=trackingmore")
    fun getCouriersTrackingMore(): Observable<CarrierResponse>

}
