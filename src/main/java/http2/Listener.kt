/*
 * Receives events on HTTP/2 streams: incoming data, request headers, response headers and stream
 * resets. Each event carries the stream id. NO_OP returns true for every boolean callback and
 * ignores resets. It throws away incoming data by skipping exactly length bytes from the source.
 */
package http2

import http2.b_2
import http2.c_2
import java.io.IOException
import na.h_2

interface Listener {
    @Throws(IOException::class)
    fun onData(streamId: Int, source: h_2, length: Int, inFinished: Boolean): Boolean
    fun onRequestHeaders(streamId: Int, requestHeaders: List<c_2>): Boolean
    fun onResponseHeaders(streamId: Int, responseHeaders: List<c_2>, inFinished: Boolean): Boolean
    fun onRstStream(streamId: Int, errorCode: b_2)

    companion object {
        @JvmField
        val NO_OP: Listener = object : Listener {
            override fun onRequestHeaders(streamId: Int, requestHeaders: List<c_2>): Boolean = true

            override fun onResponseHeaders(streamId: Int, responseHeaders: List<c_2>, inFinished: Boolean): Boolean = true

            @Throws(IOException::class)
            override fun onData(streamId: Int, source: h_2, length: Int, inFinished: Boolean): Boolean {
                // Skipping consumes the payload, so the source moves past this frame's data even
                // though it is discarded.
                source.skip(length.toLong())
                return true
            }

            override fun onRstStream(streamId: Int, errorCode: b_2) = Unit
        }
    }
}
