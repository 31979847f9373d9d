/*
 * Loads the carrier logo index once, at construction, and keys each CarrierIcon by slug. findIcon
 * returns null for an unknown slug.
 */
package icons

import android.content.Context
import com.solsarix.parcel.tracker.util.icons.CarrierIcon
import kotlinx.serialization.json.Json

/**
 * The carriers' logos shipped under assets/carriers/, listed in assets/carriers/icons.json.
 */
class CarrierIconRegistry(context: Context) {

    /**
     * Read on the constructing thread; when slugs repeat, the last entry wins.
     */
    private val icons: Map<String, CarrierIcon> =
            context.assets.open(INDEX).bufferedReader().use { reader ->
                Json.decodeFromString<List<CarrierIcon>>(reader.readText()).associateBy { it.slug }
            }

    fun findIcon(slug: String): CarrierIcon? = icons[slug]

    companion object {
        private const val INDEX = "carriers/icons.json"
    }
}
