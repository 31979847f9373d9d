package app.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Modifier
import java.util.concurrent.TimeUnit
import y9.a0_2
import y9.e0_2
import y9.x_2

abstract class ApiClientFactory {

    companion object {
        @JvmStatic
        fun <T> createService(serviceClass: Class<T>?, httpClientBuilder: a0_2.a_2, endpoint: String, loggingEnabled: Boolean): T {
            val client = httpClientBuilder
                .I(120, TimeUnit.SECONDS)
                .J(120, TimeUnit.SECONDS)
                .a(LoggingInterceptor(loggingEnabled))
                .a(RequestUrlInterceptor())
                .d(60, TimeUnit.SECONDS)
                .b()

            httpClientBuilder.a(LoggingInterceptor(loggingEnabled))

            // Retrofit's baseUrl throws IllegalArgumentException unless the endpoint's path ends
            // in '/'.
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

        private fun createGson(): Gson {
            return GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .excludeFieldsWithoutExposeAnnotation()
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC, Modifier.TRANSIENT)
                .create()
        }

        class RequestUrlInterceptor : x_2 {
            override fun a(chain: x_2.a_2): e0_2 {
                return chain.a(chain.request().i().b())
            }
        }
    }

    /**
     * Logs HTTP traffic at BODY level when enabled, otherwise at NONE.
     */
    private class LoggingInterceptor(loggingEnabled: Boolean) : x_2 {
        private val logger = ma.a_2().apply {
            c(if (loggingEnabled) ma.a_2.a_3.BODY else ma.a_2.a_3.NONE)
        }

        override fun a(chain: x_2.a_2): e0_2 {
            return logger.a(chain)
        }
    }
}
