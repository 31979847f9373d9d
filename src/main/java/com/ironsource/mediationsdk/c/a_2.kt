package com.ironsource.mediationsdk.c

import com.ironsource.mediationsdk.logger.IronLog

object a_2 {

    // Returns true for a non-null value; otherwise logs the message and returns false.
    @JvmStatic
    fun a(o: Any?, errorMessage: String): Boolean {
        return when (o) {
            null -> {
                IronLog.API.error(errorMessage)
                false
            }

            else -> true
        }
    }
}
