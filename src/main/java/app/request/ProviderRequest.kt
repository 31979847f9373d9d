package app.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body of PATCH users/profile that sets the user's tracking service provider.
 */
class ProviderRequest {

    @SerializedName("trackProvider")
    @Expose
    var trackProvider: String? = null

    fun add(value: String) {
        trackProvider = value
    }
}
