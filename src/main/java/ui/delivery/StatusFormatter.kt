/*
 * Turns a parcel status string into a display label and a colour, and paints them onto a card's
 * views. format and color both match the status against DeliveryStatus values. bindStatus fills a
 * rounded background in the status colour, writes the label in white, and then draws a matching
 * dot through setStatusIcon.
 */
package ui.delivery

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import model.DeliveryStatus

/**
 * The text and colour of a parcel's status, on cards and in analytics.
 */
object StatusFormatter {

    /**
     * A status that matches no case falls back to the raw string with its first character
     * upper-cased, so "expired" becomes "Expired"; an empty string stays empty.
     */
    fun format(status: String): String = when (status) {
        DeliveryStatus.Pending.value -> "Pending"
        DeliveryStatus.NotFound.value -> "Not found"
        DeliveryStatus.InTransit.value -> "In transit"
        DeliveryStatus.Delivered.value -> "Delivered"
        DeliveryStatus.Completed.value -> "Archived"
        else -> status.replaceFirstChar { it.uppercase() }
    }

    /**
     * Pending has no case here, so it and any unknown status get the orange default.
     */
    private fun color(status: String): Int = when (status) {
        DeliveryStatus.InTransit.value -> Color.rgb(0x1E, 0x63, 0xC8)
        DeliveryStatus.Delivered.value -> Color.rgb(0x2E, 0x7D, 0x32)
        DeliveryStatus.Completed.value -> Color.rgb(0x61, 0x61, 0x61)
        DeliveryStatus.NotFound.value -> Color.rgb(0xC6, 0x28, 0x28)
        else -> Color.rgb(0xEF, 0x8F, 0x00)
    }

    fun bindStatus(layout: LinearLayout, icon: ImageView, text: TextView, status: String, context: Context) {
        layout.background = GradientDrawable().apply {
            // 12 dp converted to pixels: at density 2.0 the radius is 24 px.
            cornerRadius = 12 * context.resources.displayMetrics.density
            setColor(color(status))
        }
        text.text = format(status)
        text.setTextColor(Color.WHITE)
        setStatusIcon(icon, status)
    }

    fun setStatusIcon(icon: ImageView, status: String) {
        icon.setImageDrawable(GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color(status))
            // Stroke width and size are raw pixels, not density-scaled like the corner radius
            // above, so the dot is 24 px on every screen.
            setStroke(2, Color.WHITE)
            setSize(24, 24)
        })
    }
}
