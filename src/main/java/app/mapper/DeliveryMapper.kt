package app.mapper

import com.solsarix.parcel.tracker.data.api.objectbox.card.UIDeliveryCard
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import model.Delivery
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DeliveryMapper {

    /**
     * The card shows the title, or the tracking number when there is none. Checkpoint and history
     * are kept as the JSON the adapters decode; lastUpdate keeps the server's time string as it
     * came, and the dates are the server's ISO-8601 times parsed.
     */
    fun map(delivery: Delivery): UIDeliveryCard = with(delivery) {
        UIDeliveryCard(
            packageName = if (title.isNullOrEmpty()) trackingNumber else title,
            title = title,
            slug = slug,
            slugTitle = slugTitle,
            trackingNumber = trackingNumber,
            status = status,
            carrierName = slugTitle,
            lastUpdate = lastUpdatedAt,
            lastCarrierMessage = currentCheckpoint?.message,
            currentCheckpointJSON = currentCheckpoint?.let { Json.encodeToString(it) },
            historyJSON = Json.encodeToString(history),
            lastUpdateDate = parseDate(lastUpdatedAt),
            updatedAt = parseDate(updatedAt),
            markAsUnread = false,
            expectedDelivery = expectedDelivery,
            createdAt = parseDate(createdAt)
        )
    }

    private fun parseDate(time: String): Date? = try {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(time)
    } catch (e: ParseException) {
        null
    }
}
