package cache

import com.solsarix.parcel.tracker.data.api.objectbox.card.UIDeliveryCard
import com.solsarix.parcel.tracker.data.api.objectbox.card.UIDeliveryCardEntityInfo
import io.objectbox.Box

/**
 * The delivery cards shown by the lists and the details screen. A card with id 0 gets a new id
 * on add or save; a card with an id replaces the stored one of that id.
 */
class CacheStore {
    private val box: Box<UIDeliveryCard>
        get() = BoxStoreHolder.store.boxFor(UIDeliveryCard::class.java)

    fun getAll(): List<UIDeliveryCard> = box.all

    fun clear() {
        box.removeAll()
    }

    fun add(card: UIDeliveryCard) {
        box.put(card)
    }

    fun addAll(cards: List<UIDeliveryCard>) {
        box.put(cards)
    }

    fun save(card: UIDeliveryCard) {
        box.put(card)
    }

    fun remove(id: Long) {
        box.remove(id)
    }

    fun find(slug: String, trackingNumber: String): MutableList<UIDeliveryCard> =
        box.query(
            UIDeliveryCardEntityInfo.slug.equal(slug)
                .and(UIDeliveryCardEntityInfo.trackingNumber.equal(trackingNumber))
        ).build().use { it.find() }
}
