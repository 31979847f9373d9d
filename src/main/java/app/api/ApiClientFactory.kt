/*
 * Builds Retrofit service proxies from a caller-supplied OkHttp builder. createService finishes
 * that builder with fixed read, write and connect timeouts and two interceptors, then joins the
 * client to a Gson converter and an RxJava2 call adapter. Gson maps camelCase fields to snake_case
 * JSON names and handles only fields marked with @Expose. A flag passed on each call sets how much
 * HTTP traffic is logged.
 */
package app.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Modifier
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

abstract class ApiClientFactory {

    companion object {
        @JvmStatic
        fun <T> createService(serviceClass: Class<T>?, httpClientBuilder: OkHttpClient.Builder, endpoint: String, loggingEnabled: Boolean): T {
            // The caller's builder is changed in place and interceptors are added to it on each
            // call, so reusing one builder stacks copies. Interceptors run in the order added:
            // logging first, then RequestUrlInterceptor.
            val client = httpClientBuilder
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(LoggingInterceptor(loggingEnabled))
                .addInterceptor(RequestUrlInterceptor())
                .connectTimeout(60, TimeUnit.SECONDS)
                .build()

            httpClientBuilder.addInterceptor(LoggingInterceptor(loggingEnabled))

            return Retrofit.Builder()
                    .baseUrl(endpoint)
                    .client(client)
                    .addConverterFactory(createConverterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(serviceClass)
        }

        private fun createConverterFactory(): GsonConverterFactory {
            return GsonConverterFactory.create(createGson())
        }

        /**
         * A field named trackNumber becomes track_number in JSON. Listing FINAL here replaces
         * Gson's default STATIC and TRANSIENT exclusion, so Kotlin val properties, which compile
         * to final fields, are skipped too.
         */
        private fun createGson(): Gson {
            return GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .excludeFieldsWithoutExposeAnnotation()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC, Modifier.TRANSIENT)
                .create()
        }

        /**
         * Sends on a rebuilt copy of the request with no fields changed.
         */
        class RequestUrlInterceptor : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                return chain.proceed(chain.request().newBuilder().build())
            }
        }
    }

    /**
     * Logs HTTP traffic at BODY level when enabled, otherwise at NONE.
     */
    private class LoggingInterceptor(loggingEnabled: Boolean) : Interceptor {
        /**
         * The level is fixed when the interceptor is built, so changing logging means creating a
         * new client.
         */
        private val logger = HttpLoggingInterceptor().apply {
            setLevel(if (loggingEnabled) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        }

        override fun intercept(chain: Interceptor.Chain): Response {
            // Hands the whole chain to the logging interceptor, which proceeds with the request
            // itself and returns its response.
            return logger.intercept(chain)
        }
    }
}
