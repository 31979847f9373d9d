/*
 * ApiException subtype for ETag mismatch; only the request is required.
 */
package net

class EtagMismatchException(statusCode: Int = 0, errorCode: Int = 0, request: String, message: String = "Wrong Etag Exception") : ApiException(statusCode, errorCode, request, message)
