package app.api

import app.repository.CourierApi
import app.repository.TrackingApi
import net.etag.EtagListener
import net.NetworkErrorInterceptor
import okhttp3.OkHttpClient

/**
 * Builds the server's APIs. Every call carries the api key; tracking calls carry the user's token,
 * courier calls the stored etag, so an unchanged courier list answers 304.
 */
object ApiFactory {
    private const val HEADER_API_KEY = "X-Api-Key"

    fun createTrackingApi(endpoint: String, apiKey: String, token: String, debug: Boolean): TrackingApi {
        val builder = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder()
                    .header(HEADER_API_KEY, apiKey)
                    .header("Authorization", "Bearer $token")
                    .build())
            }
            .addInterceptor(NetworkErrorInterceptor(null))
        return ApiClientFactory.createService(TrackingApi::class.java, builder, endpoint, debug)
    }

    fun createCourierApi(endpoint: String, apiKey: String, debug: Boolean, etag: String, listener: EtagListener): CourierApi {
        val builder = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder().header(HEADER_API_KEY, apiKey)
                // An empty etag means none is stored yet.
                if (etag.isNotEmpty()) request.header("If-None-Match", etag)
                chain.proceed(request.build())
            }
            .addInterceptor(NetworkErrorInterceptor(listener))
        return ApiClientFactory.createService(CourierApi::class.java, builder, endpoint, debug)
    }
}
