/*
 * Failed API call as an IOException, keeping the status code, error code and request string.
 */
package net

import java.io.IOException

open class ApiException(
        val statusCode: Int,
        val errorCode: Int,
        val request: String,
        message: String
) : IOException(message)
