/*
 * Receives an authentication outcome: a possibly null token or a failure.
 */
package app.auth

interface AuthCallback {

    fun onSuccess(token: String?)

    fun onFailure()
}
