/*
 * Wraps one value that must be non-null, created only through of.
 */
package app.util

import java.util.NoSuchElementException
import java.util.Objects

class Optional<T> private constructor(value: T) {

    private var stored: T?

    init {
        // A null argument throws NullPointerException here, so stored holds a non-null value after
        // init.
        Objects.requireNonNull(value)
        stored = value
    }

    val `value`: T
        get() = stored ?: throw NoSuchElementException("No value present")

    companion object {

        fun <T> of(`value`: T): Optional<T> = Optional(value = `value`)
    }
}
