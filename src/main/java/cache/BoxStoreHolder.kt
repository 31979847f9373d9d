package cache

import android.content.Context
import com.solsarix.parcel.tracker.data.api.objectbox.card.MyObjectBox
import io.objectbox.BoxStore

/**
 * The one BoxStore of the process, reached by CacheStore and CarrierCache. The application opens
 * it once at start with init; the database lives under the app's files directory.
 */
object BoxStoreHolder {
    lateinit var store: BoxStore
        private set

    fun init(context: Context) {
        store = MyObjectBox.builder().androidContext(context.applicationContext).build()
    }
}
