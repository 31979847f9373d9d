/*
 * Configures a Firebase Remote Config settings builder so cached values are reused for one hour
 * (3600 seconds).
 */
package com.solsarix.parcel.tracker

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

internal val RemoteConfigFetchSettings: (FirebaseRemoteConfigSettings.Builder) -> Unit = { remoteConfigSettings ->
    remoteConfigSettings.setMinimumFetchIntervalInSeconds(3600L)
}
