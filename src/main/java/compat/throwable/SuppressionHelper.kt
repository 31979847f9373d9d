/*
 * Adds a suppressed exception to a throwable by calling a Throwable method found through
 * reflection. When no matching method is found, the call does nothing. Subclasses may override
 * both the suppression call and the implementation factory.
 */
package compat.throwable

import impl.DefaultImplementation
import impl.Implementation
import java.lang.reflect.Method

open class SuppressionHelper {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        MethodCache.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createImplementation(): Implementation {
        return DefaultImplementation()
    }

    // Throwable methods resolved once via reflection
    private object MethodCache {
        private val methods: Array<Method> = Throwable::class.java.methods
        /**
         * Matches the addSuppressed overload whose single parameter is Throwable. It stays null
         * when none exists.
         */
        @JvmField
        val addSuppressedMethod: Method? = methods.find { method: Method ->
            method.name == "addSuppressed" && method.parameterTypes.single() == Throwable::class.java
        }
        @Suppress("unused")
        @JvmField
        val getSuppressedMethod: Method? = methods.find { method: Method ->
            method.name == "getSuppressed"
        }
    }
}
