/*
 * Returns a reference unchanged, throwing NullPointerException with the message's toString when it
 * is null.
 */
package app.util

object Preconditions {

    @JvmStatic
    fun <T> checkNotNull(reference: T?, errorMessage: Any): T {
        if(reference == null) {
            throw NullPointerException(errorMessage.toString())
        }
        return reference
    }
}
