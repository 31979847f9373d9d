/*
 * Intercepts each OkHttp call and turns failures into typed exceptions. A socket timeout becomes
 * an ApiException. A 304 or any status of 400 or above is checked by throwOnError. throwOnError
 * buffers the whole body and parses a copy of it as BaseResponse. It then throws according to the
 * meta code in that JSON, not the HTTP status. Responses that are not thrown reach the Etag check
 * and are returned unchanged, with their body still readable downstream.
 */
package net

import android.util.Log
import net.etag.EtagListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solsarix.parcel.tracker.data.api.response.BaseResponse
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import java.net.SocketTimeoutException
import java.nio.charset.Charset
import java.util.Locale

@Suppress("SpellCheckingInspection")
class NetworkErrorInterceptor(private val etagListener: EtagListener?) : Interceptor {
    companion object {
        private val CHARSET = Charset.forName("UTF-8")!!
    }
    /**
     * The subclass captures the nullable BaseResponse type so Gson can deserialize to it.
     */
    private class ResponseTypeToken : TypeToken<BaseResponse?>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = try {
            chain.proceed(request)
        } catch (e: SocketTimeoutException) {
            val method = chain.request().method
            val url = chain.request().url.encodedPath
            val requestLine = method.uppercase(Locale.getDefault()) + " " + url

            Log.d("TimeoutInterceptor", "throw TIMEOUT_EXCEPTION")

            throw ApiException(1001, 0, requestLine, "TimeoutException")
        }

        /**
         * throwOnError may return normally, for example on a 404 with an empty body or a 500 whose
         * body is not JSON with meta.code, and then the response continues below.
         */
        if (response.code >= 400 || response.code == 304) {
            throwOnError(response)
        }

        /**
         * Only responses that were not thrown reach this point, so error responses never report an
         * Etag.
         */
        if (etagListener != null) {
            val etag = response.header("Etag")
            if (etag != null) {
                etagListener.onEtag(etag)
            }
        }

        return response
    }

    private fun throwOnError(response: Response) {
        val responseBody: ResponseBody?
        responseBody = response.body
        val source = responseBody!!.source()
        // Requesting Long.MAX_VALUE bytes buffers the entire body before it is read.
        source.request(Long.MAX_VALUE)
        val buffer = source.buffer
        // UTF-8 is the default, replaced by the charset named in Content-Type when there is one.
        var charset: Charset? = CHARSET
        val contentType = responseBody.contentType()
        if (contentType != null) {
            charset = contentType.charset(charset)
        }

        // An empty body returns without throwing, and the response is passed on, unless it is a 304's
        // (which has no JSON). An unknown length (-1) still goes on to parsing.
        if (responseBody.contentLength() == 0L && response.code != 304) {
            return
        }

        // Reading from a clone leaves the original buffer unconsumed, so the body can still be
        // read after this check.
        val bodyString: String = buffer.clone().readString(charset!!)

        var baseResponse: BaseResponse? = null

        // Any parse failure leaves baseResponse null, which sends the code to the branch used for
        // bodies that are not JSON.
        try {
            baseResponse = Gson().fromJson<BaseResponse>(bodyString, ResponseTypeToken().type)
        } catch (ex: Exception) {
        }

        val method = response.request.method
        val url = response.request.url.encodedPath
        val requestLine = method.uppercase(Locale.getDefault()) + " " + url

        if (baseResponse?.meta?.code != null) {
            // A parsed body without meta or its code is treated as one that is not JSON.
            val code = baseResponse.meta?.code!!
            val subcode = baseResponse.meta?.subcode ?: 0
            val name = baseResponse.meta?.name ?: ""

            // The choice uses the body's meta code, so an HTTP 400 whose JSON carries meta.code
            // 409 throws DuplicateException.
            when (code) {
                409 -> {
                    throw DuplicateException(code, subcode, requestLine, name)
                }
                403 -> {
                    throw LimitException(code, subcode, requestLine, name)
                }
                else -> {
                    throw ServerException(code, subcode, requestLine, name)
                }
            }
        } else {
            // Without a usable meta code, only a 304 throws; other statuses return and the
            // response is passed on.
            if (response.code == 304) {
                throw EtagMismatchException(304, 304, requestLine)
            }
        }
    }
}
