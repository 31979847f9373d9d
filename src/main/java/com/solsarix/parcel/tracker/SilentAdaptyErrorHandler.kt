/*
 * Callback that receives an optional Adapty error and silently drops it.
 */
package com.solsarix.parcel.tracker

import com.adapty.errors.AdaptyError

internal val SilentAdaptyErrorHandler = { error: AdaptyError? ->
}
