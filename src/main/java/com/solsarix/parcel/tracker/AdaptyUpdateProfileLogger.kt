/*
 * Callback that verbose-logs an Adapty profile-update error's message and does nothing when no
 * error is passed.
 */
package com.solsarix.parcel.tracker

import android.util.Log

import com.adapty.errors.AdaptyError

internal val AdaptyUpdateProfileLogger: (AdaptyError?) -> Unit = { e: AdaptyError? ->
    if (e == null) Unit
    else Log.v("Adapty", "Adapty.updateProfile Error:${e.message}")
}
