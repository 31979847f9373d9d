/*
 * Supplies a DefaultSuppressor while keeping the parent's self-suppression check.
 */
package app.errors

import app.suppress.DefaultSuppressor
import app.suppress.Suppressor

open class DefaultProviderBinding : ThrowableSuppressor() {

    override fun createImplementation(): Suppressor {
        return DefaultSuppressor()
    }
}
