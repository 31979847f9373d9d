/*
 * Shows one delivery card's details in a RecyclerView, with a header at position 0 followed by one
 * row per tracking checkpoint. The constructor decodes the card's current checkpoint and history
 * JSON once and keeps the history in reversed order. getItemViewType chooses header type 0, the
 * estimated header type 2 (in transit with an expected delivery), or row type 1, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills the header, which for
 * type 2 also gets a progress bar and a days-remaining label, or fills a history row whose
 * connector lines and bottom margin depend on where it sits in the list.
 */
package app.delivery.ui

import android.content.Context
import android.text.format.DateFormat
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.data.api.objectbox.card.UIDeliveryCard
import com.solsarix.parcel.tracker.domain.entity.Checkpoint
import model.DeliveryStatus
import ui.delivery.StatusFormatter
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class DetailsAdapter(
    private val context: Context,
    private val card: UIDeliveryCard
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null when the card has no current checkpoint JSON, in which case the header hides all of its
     * last-update views.
     */
    private var latestCheckpoint: Checkpoint? = null
    /**
     * Decoded history in reversed order. Its size sets the item count, and adapter position p
     * shows entry p - 1.
     */
    private var history = ArrayList<Checkpoint>()

    /**
     * Open so that the estimated header can reuse these bindings. Both header layouts must contain
     * every id below, because each lookup is assigned to a non-null type and a missing view fails
     * when the holder is built.
     */
    private open class InfoHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tvTitle)
        val statusLayout: LinearLayout = view.findViewById(R.id.vStatus)
        val statusIcon: ImageView = view.findViewById(R.id.ivStatus)
        val statusText: TextView = view.findViewById(R.id.tvStatus)
        val carrierName: TextView = view.findViewById(R.id.tvCarrierName)
        val trackingNumber: TextView = view.findViewById(R.id.tvTrackingNumber)
        val lastUpdate: TextView = view.findViewById(R.id.tvLastUpdate)
        val historyLabel: TextView = view.findViewById(R.id.tvTrackingHistory)
        val smallStatusIcon: ImageView = view.findViewById(R.id.ivSmallStatus)
        val timeText: TextView = view.findViewById(R.id.tvTime)
        val locationText: TextView = view.findViewById(R.id.tvLocation)
        val messageText: TextView = view.findViewById(R.id.tvMessage)
    }

    /**
     * One timeline row. upLine and downLine are the connector segments above and below the status
     * icon.
     */
    private class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val upLine: View = itemView.findViewById(R.id.vUpLine)
        val downLine: View = itemView.findViewById(R.id.vDownLine)
        val smallStatusIcon: ImageView = itemView.findViewById(R.id.ivSmallStatus)
        val timeText: TextView = itemView.findViewById(R.id.tvTime)
        val locationText: TextView = itemView.findViewById(R.id.tvLocation)
        val messageText: TextView = itemView.findViewById(R.id.tvMessage)

        /**
         * Kept so that the row's bottom margin can be changed when it becomes, or stops being, the
         * last row.
         */
        val rootView: View = itemView;
    }

    /**
     * Used for view type 2, and adds the expected-delivery label, progress bar and date to the
     * normal header.
     */
    private class EstimatedHeaderViewHolder(view: View) : InfoHeaderViewHolder(view) {
        val estimatedLabel: TextView = view.findViewById(R.id.tvEstimated)
        val progressBar: ProgressBar = view.findViewById(R.id.pbEstimated)
        val estimatedDate: TextView = view.findViewById(R.id.tvEstimatedDate)
    }

    init {
        val lastCheckpointJSON = card.currentCheckpointJSON
        if (lastCheckpointJSON != null) {
            // A malformed string throws from the constructor, so the adapter is never created.
            val lastCheckpoint = Json.decodeFromString<Checkpoint?>(lastCheckpointJSON);
            latestCheckpoint = lastCheckpoint
        }
        val deliveryHistoryJSON = card.historyJSON
        if (deliveryHistoryJSON != null) {
            val history = Json.decodeFromString<List<Checkpoint>>(deliveryHistoryJSON)
                .filterNotNull()
            // Copied into an ArrayList so that the list can be reversed in place.
            this.history = ArrayList(history)

            // Newest checkpoint first
            if (history.isNotEmpty()) this.history.reverse()
        }
    }

    /**
     * Reads an ISO-like timestamp as UTC and renders it with the device's date and time formats.
     * If the text cannot be parsed, the text is returned with its UTC suffixes removed.
     */
    private fun formatDateTime(timeStr: String): String {
        // The UTC suffixes are dropped so the zone-less pattern can read the value, which is then
        // parsed as UTC.
        val time = timeStr
            .replace("+00:00", "")
            .replace("Z", "")
            .replace("z", "")

        // Created on every call with the pattern only and no zone field, which is why the suffixes
        // must be stripped first.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        format.timeZone = TimeZone.getTimeZone("UTC")
        var date: Date? = null
        try {
            date = format.parse(time)
        } catch (ignored: ParseException) {
        }

        if (date == null) {
            return time
        }

        // The date and the time are formatted separately with the user's locale settings and
        // joined with a comma.
        val timeFormat = DateFormat.getDateFormat(context)
        return timeFormat.format(date) + ", " + DateFormat.getTimeFormat(context).format(date)
    }

    /**
     * The result is truncated toward zero. For example, 84 dp at a density of 2.0 gives 168 px.
     */
    private fun dpToPixels(dp: Int): Int {
        val dm = context.resources.displayMetrics
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
            dm
        ).toInt()
    }

    /**
     * Fills the progress bar and the remaining-days label. It returns without touching them when
     * there is no expected delivery or when either end date cannot be parsed.
     */
    private fun bindEstimatedHeader(holder: EstimatedHeaderViewHolder) {
        val expectedDelivery = card.expectedDelivery ?: return

        // Brings the value to a shape with an offset. A 10-character date-only value gets midnight
        // UTC appended, reaching 25 characters, and a 19-character date-time gets "+00:00". Any
        // other length is passed on unchanged.
        var time = expectedDelivery.replace("Z", "")
        if (time.length == 10) {
            time += "T00:00:00+00:00"
        }
        if (time.length == 19) {
            time += "+00:00"
        }
        Log.v("DetailsAdapter", "time $time")

        var estimated: Date? = null
        // XXX requires an offset such as +00:00, so the parse does not depend on the device's time
        // zone.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")
        try {
            estimated = format.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // The start of the progress span defaults to the card's creation time. It is replaced by
        // the time of the first history entry as stored in the JSON, which is decoded again here
        // without being reversed and so is the last row shown.
        var created: Date? = card.createdAt
        if (card.historyJSON != null) {
            val history = Json.decodeFromString<List<Checkpoint>>(card.historyJSON!!)

            if (history.isNotEmpty()) {
                var createdTime = history[0].time
                    .replace("+00:00", "")
                    .replace("Z", "")
                    .replace("z", "")
                val formatCreated = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                formatCreated.timeZone = TimeZone.getTimeZone("UTC")
                try {
                    created = formatCreated.parse(createdTime)
                } catch (ignored: ParseException) {
                }
            }
        }

        // Both ends of the span are needed for the percentage and for the remaining days.
        if (estimated == null || created == null) return

        val now = Date()
        // Elapsed share of the span from created to estimated. For example, a 100-hour span with
        // 25 hours elapsed gives 25. Values before the start or past the end are passed on as they
        // are.
        val percent = (now.time - created.time) * 100 / (estimated.time - created.time)
        holder.progressBar.progress = percent.toInt()
        val diff = estimated.time - now.time
        // The difference is truncated to whole hours, and the number of days is then rounded up.
        // For example, 30 h gives 1.25, which becomes 2, 23 h gives 1, and -5 h gives -0.2, which
        // becomes 0.
        var days = kotlin.math.ceil(TimeUnit.MILLISECONDS.toHours(diff).toDouble() / 24).toInt()

        Log.v("DetailsAdapter", "Created " + created)
        Log.v("DetailsAdapter", "Now " + now)
        Log.v("DetailsAdapter", "Estimated  " + estimated)
        Log.v("DetailsAdapter", "Days remain " + days)

        val dateFormat = DateFormat.getDateFormat(context)
        holder.estimatedDate.text = dateFormat.format(estimated)

        // An overdue estimate is clamped so that it shows as today.
        if (days < 0) days = 0
        if (days == 0) {
            holder.estimatedLabel.text = context.getString(R.string.expected_delivery_today)
            holder.estimatedLabel.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.progress_green
                )
            )
        } else if (days == 1) {
            holder.estimatedLabel.text = context.getString(R.string.expected_delivery_tomorrow)
            holder.estimatedLabel.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.card_estimated
                )
            )
        } else {
            // Only reached for 2 or more days. When the lang resource is "ru", counts of 2 to 4
            // use the days2 string and 5 or more use the general one.
            if (context.getString(R.string.lang) == "ru") {
                if (days < 5) {
                    holder.estimatedLabel.text =
                        context.getString(R.string.expected_delivery_days2, days.toString())

                } else {
                    holder.estimatedLabel.text =
                        context.getString(R.string.expected_delivery_days, days.toString())
                }
            } else {
                holder.estimatedLabel.text =
                    context.getString(R.string.expected_delivery_days, days.toString())
            }
            holder.estimatedLabel.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.card_estimated
                )
            )
        }
    }

    /**
     * Recycled rows may still carry the large last-row margin, so every other row sets its bottom
     * margin back to zero. Views without margin params are left alone.
     */
    private fun resetBottomMargin(view: View) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(p.leftMargin, p.topMargin, p.rightMargin, dpToPixels(0))
            view.requestLayout()
        }
    }

    /**
     * Adds 84 dp of space below the final history row.
     */
    private fun setLargeBottomMargin(view: View) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(p.leftMargin, p.topMargin, p.rightMargin, dpToPixels(84))
            view.requestLayout()
        }
    }

    override fun getItemCount(): Int {
        // Header view + history items
        return history.size + 1
    }

    /**
     * The codes 0, 2 and 1 must match the cases in onCreateViewHolder. The header type depends on
     * the card's status string and on whether an expected delivery is present.
     */
    override fun getItemViewType(position: Int): Int {
        // Header view
        if (position == 0) {
            // todo compare status with typed value, not string
            return if (card.status == DeliveryStatus.InTransit.value && card.expectedDelivery != null) 2 else 0
        }
        return 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This check also matches EstimatedHeaderViewHolder, which is a subclass, so both headers
        // share the binding below.
        if (holder is InfoHeaderViewHolder) {
            holder.titleView.text = card.packageName

            StatusFormatter.bindStatus(
                holder.statusLayout,
                holder.statusIcon,
                holder.statusText,
                card.status,
                context
            )
            holder.carrierName.text = card.carrierName
            // Whether the tracking number is shown is decided by card.title, not by trackingNumber
            // itself.
            if (card.title == null || card.title.equals("")) {
                holder.trackingNumber.visibility = View.GONE
            } else {
                holder.trackingNumber.visibility = View.VISIBLE
                holder.trackingNumber.text = card.trackingNumber
            }

            if (history.isEmpty()) {
                holder.historyLabel.visibility = View.GONE
            } else {
                holder.historyLabel.visibility = View.VISIBLE
            }

            // Last update
            if (latestCheckpoint != null) {
                // Copied into a local value because the property is a var and cannot be
                // smart-cast.
                val latestCheckpoint = latestCheckpoint!!
                holder.lastUpdate.visibility = View.VISIBLE
                val statusIcon = holder.smallStatusIcon
                StatusFormatter.setStatusIcon(statusIcon, latestCheckpoint.status)

                val timeText = holder.timeText
                // Shows the card's lastUpdate rather than the checkpoint's own time. It throws if
                // lastUpdate is null while a checkpoint exists.
                timeText.text = formatDateTime(card.lastUpdate!!)

                // An empty string hides the field instead of leaving a blank line.
                if (latestCheckpoint.location == "") {
                    holder.locationText.visibility = View.GONE
                } else {
                    holder.locationText.visibility = View.VISIBLE
                    holder.locationText.text = latestCheckpoint.location
                }

                if (latestCheckpoint.message == "") {
                    holder.messageText.visibility = View.GONE
                } else {
                    holder.messageText.visibility = View.VISIBLE
                    holder.messageText.text = latestCheckpoint.message
                }

            } else {
                // With no latest checkpoint, the whole last-update block is removed.
                holder.lastUpdate.visibility = View.GONE
                holder.smallStatusIcon.visibility = View.GONE
                holder.timeText.visibility = View.GONE
                holder.locationText.visibility = View.GONE
                holder.messageText.visibility = View.GONE
            }

            // The estimated block is bound after the shared fields.
            if (holder is EstimatedHeaderViewHolder) {
                bindEstimatedHeader(holder)
            }

        } else if (holder is HistoryViewHolder) {
            // Offset by one because position 0 is the header.
            val checkpoint = history[position - 1]
            holder.timeText.text = formatDateTime(checkpoint.time)

            if (checkpoint.location == "") {
                holder.locationText.visibility = View.GONE
            } else {
                holder.locationText.visibility = View.VISIBLE
                holder.locationText.text = checkpoint.location
            }

            holder.messageText.text = checkpoint.message

            // Draws the timeline. The first row gets only the down line, the last row only the up
            // line and middle rows get both. With three rows, position 1 gets the down line, 2
            // gets both and 3 gets the up line, and a single row gets neither because it matches
            // the first branch.
            when (position) {
                1 -> {
                    if (history.size > 1) {
                        holder.downLine.visibility = View.VISIBLE
                        holder.upLine.visibility = View.GONE;
                    } else {
                        holder.downLine.visibility = View.GONE
                        holder.upLine.visibility = View.GONE
                    }
                }

                history.size -> {
                    if (history.size > 1) {
                        holder.upLine.visibility = View.VISIBLE
                        holder.downLine.visibility = View.GONE
                    } else {
                        holder.downLine.visibility = View.GONE
                        holder.upLine.visibility = View.GONE
                    }
                }

                else -> {
                    // Only positions strictly between the first and the last row get both lines
                    // here.
                    if (position < history.size && position > 1) {
                        if (history.size > 1) {
                            holder.upLine.visibility = View.VISIBLE
                            holder.downLine.visibility = View.VISIBLE
                        } else {
                            holder.downLine.visibility = View.GONE
                            holder.upLine.visibility = View.GONE
                        }
                    } else {
                        holder.downLine.visibility = View.GONE
                        holder.upLine.visibility = View.GONE
                    }
                }
            }

            // Every bind sets the margin explicitly because row views are recycled between
            // positions.
            if (position == history.size) {
                setLargeBottomMargin(holder.rootView)
            } else {
                resetBottomMargin(holder.rootView)
            }

            val statusIcon = holder.smallStatusIcon
            StatusFormatter.setStatusIcon(statusIcon, checkpoint.status)
        }
    }

    /**
     * Inflates the layout for each view type without attaching it, as RecyclerView requires. Any
     * other view type falls through to the exception below.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> {
                val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_delivery_info_header, parent, false)
                return InfoHeaderViewHolder(view)
            }

            2 -> {
                val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_delivery_info_header_estimated, parent, false)

                return EstimatedHeaderViewHolder(view)
            }

            1 -> {
                val view = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_delivery_history, parent, false)
                return HistoryViewHolder(view)
            }

            else -> {}
        }

        throw IllegalStateException()
    }
}
