/*
 * A serializable record of one locale's banner title and subtitle.
 */
package com.solsarix.parcel.tracker.util.remoteconfig

import kotlinx.serialization.Serializable

@Serializable
data class BannerText (val locale: String, val title: String, val subtitle: String)
