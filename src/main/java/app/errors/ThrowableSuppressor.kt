package app.errors

import compat.throwable.SuppressionHelper

/**
 * Wraps Throwable.addSuppressed, which throws IllegalArgumentException if a throwable is made to
 * suppress itself; that case is skipped.
 */
open class ThrowableSuppressor : SuppressionHelper() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (cause !== exception) cause.addSuppressed(exception)
    }
}
