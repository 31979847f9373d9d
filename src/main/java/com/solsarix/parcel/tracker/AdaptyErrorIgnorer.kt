/*
 * Callback that accepts an optional Adapty error and deliberately does nothing.
 */
package com.solsarix.parcel.tracker

import com.adapty.errors.AdaptyError

internal val AdaptyErrorIgnorer = { error: AdaptyError? -> }
