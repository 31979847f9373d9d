/*
 * Signals a reset stream and carries its error code, which also appears in the message.
 */
package http2

import http2.b_2
import java.io.IOException

class StreamResetException(@JvmField val errorCode: b_2) : IOException("stream was reset: $errorCode")
