package com.solsarix.parcel.tracker

import android.content.Context
import com.amplitude.api.Amplitude
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What the app hands Amplitude. Started offline here, with a middleware that keeps each event as
 * Amplitude built it; Amplitude takes events on its own thread, so every read waits for it first.
 */
object AmplitudeEvents {
    private val events = CopyOnWriteArrayList<JSONObject>()
    private var flushes = 0
    private var recording = false

    fun start(context: Context) {
        val client = Amplitude.getInstance().initialize(context, "test-key").setOffline(true)
        if (!recording) client.addEventMiddleware { payload, next -> events.add(payload.event); next.run(payload) }
        recording = true
        flush()
        events.clear()
    }

    /** Waits until Amplitude's thread has taken every event logged so far. */
    private fun flush() {
        val marker = "flush ${++flushes}"
        Amplitude.getInstance().logEvent(marker)
        val deadline = System.currentTimeMillis() + 30_000
        while (events.none { it.getString("event_type") == marker }) {
            check(System.currentTimeMillis() < deadline) { "Amplitude took no events" }
            Thread.sleep(10)
        }
    }

    fun count(name: String): Int = flush().let { events.count { it.getString("event_type") == name } }

    /** The properties of the last event of that name. */
    fun last(name: String): JSONObject =
        flush().let { events.last { it.getString("event_type") == name }.getJSONObject("event_properties") }

    /** The user properties that the identify calls leave, set and unset in order. */
    fun userProperties(): Map<String, String> {
        flush()
        val properties = LinkedHashMap<String, String>()
        for (event in events.filter { it.getString("event_type") == "\$identify" }) {
            val operations = event.getJSONObject("user_properties")
            operations.optJSONObject("\$set")?.let { set -> set.keys().forEach { properties[it] = set.getString(it) } }
            operations.optJSONObject("\$unset")?.keys()?.forEach { properties.remove(it) }
        }
        return properties
    }
}
