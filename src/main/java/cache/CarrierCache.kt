package cache

import com.solsarix.parcel.tracker.data.api.objectbox.card.CachedCarrier
import io.objectbox.Box

/**
 * The carrier list kept for starts without the server.
 */
class CarrierCache {
    private val box: Box<CachedCarrier>
        get() = BoxStoreHolder.store.boxFor(CachedCarrier::class.java)

    fun getAll(): List<CachedCarrier> = box.all

    fun clear() {
        box.removeAll()
    }

    fun putAll(carriers: List<CachedCarrier>) {
        box.put(carriers)
    }
}
