/*
 * Declares no members, so an instance holds no data.
 */
package com.solsarix.parcel.tracker.data.api.request

import androidx.annotation.Keep

@Keep
class TrackhiveRequest
