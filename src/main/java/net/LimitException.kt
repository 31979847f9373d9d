/*
 * ApiException subtype for limit errors; all values pass straight through.
 */
package net

class LimitException(statusCode: Int, errorCode: Int, request: String, message: String) : ApiException(statusCode, errorCode, request, message)
