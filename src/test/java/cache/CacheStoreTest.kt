/*
 * Checks the caches kept in BoxStoreHolder's store. Delivery cards and carriers written through
 * CacheStore and CarrierCache must survive closing and reopening the store, and find, remove and
 * save must act on the intended card. DeliveryMapper turns the timestamp strings into dates and
 * the checkpoints into JSON text.
 */
package cache

import org.robolectric.RuntimeEnvironment
import app.mapper.DeliveryMapper
import com.solsarix.parcel.tracker.ObjectBoxTestRunner
import com.solsarix.parcel.tracker.domain.entity.Carrier
import com.solsarix.parcel.tracker.domain.entity.Checkpoint
import kotlinx.serialization.json.Json
import mappers.CarrierCacheMapper
import model.Delivery
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(ObjectBoxTestRunner::class)
class CacheStoreTest {
    private val checkpoint = Checkpoint("delivered", "Delivered", "Denver", "2026-11-19T14:31:00Z", "delivered")

    private fun delivery(number: String, title: String?) = Delivery(
        title, "owner", number, "UPS", "id-$number", "2026-11-16T09:00:00Z", "trackingmore", "ups", null,
        null, "delivered", "2026-11-19T15:00:00Z", "2026-11-19T14:31:00Z", checkpoint, listOf(checkpoint)
    )

    @After
    fun close() = BoxStoreHolder.store.close()

    @Test
    fun cardsAndCarriersSurviveANewStore() {
        // With a null title, the card read back below has the tracking number as its packageName.
        CacheStore().add(DeliveryMapper().map(delivery("1Z999AA10123456784", null)))
        CarrierCache().putAll(listOf(CarrierCacheMapper().map(Carrier("UPS", "ups", "ups.png"))))
        // Closing the store and calling init again opens a new store for the same application, so
        // the reads below only see what was persisted.
        BoxStoreHolder.store.close()
        BoxStoreHolder.init(RuntimeEnvironment.getApplication())

        val card = CacheStore().getAll().single()
        assertEquals("1Z999AA10123456784", card.packageName)
        // 1795098660000 is the epoch milliseconds of the 14:31 UTC timestamp given to delivery(),
        // not the 15:00 one; createdAt matches its 09:00 UTC timestamp.
        assertEquals(1795098660000L, card.lastUpdateDate!!.time)
        assertEquals(1794819600000L, card.createdAt!!.time)
        assertEquals(listOf(checkpoint), Json.decodeFromString<List<Checkpoint>>(card.historyJSON!!))
        assertEquals(checkpoint, Json.decodeFromString<Checkpoint?>(card.currentCheckpointJSON!!))
        assertEquals("ups.png", CarrierCache().getAll().single().logo)
    }

    @Test
    fun findRemoveAndSaveActOnTheRightCard() {
        val cache = CacheStore()
        cache.addAll(listOf("1Z999AA10123456784", "9400111899223344556677").map {
            DeliveryMapper().map(delivery(it, "Shoes")).also { card -> card.markAsUnread = true }
        })
        val card = cache.find("ups", "9400111899223344556677").single()
        card.markAsUnread = false
        // The card is removed by id and then saved from the same object; the checks below show it
        // comes back under its old id with the flag cleared.
        cache.remove(card.id)
        cache.save(card)

        val all = cache.getAll().associateBy { it.trackingNumber }
        assertEquals(2, all.size)
        assertFalse(all.getValue("9400111899223344556677").markAsUnread)
        assertEquals(card.id, all.getValue("9400111899223344556677").id)
        assertTrue(all.getValue("1Z999AA10123456784").markAsUnread)
        // find matches slug and number together, so the ups number looked up under dhl finds
        // nothing.
        assertTrue(cache.find("dhl", "1Z999AA10123456784").isEmpty())
    }
}
