/*
 * Adapts a list of delivery cards to a RecyclerView. An optional push banner can sit at position
 * 0, and it appears only when showBanner is true and paywalls are not disabled. getItemViewType
 * picks the banner, a plain card, or an in-transit card with a progress estimate.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Both methods
 * shift card indexes by one whenever the banner is shown. Binding fills text, delegates the status
 * row to StatusFormatter, and routes taps to DeliveryCardListener. Last, it sets margins by
 * position, and for estimated cards bindEstimate derives progress and days left from the creation
 * and expected dates.
 */
package ui.delivery

import android.content.Context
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
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.data.api.objectbox.card.UIDeliveryCard
import com.solsarix.parcel.tracker.domain.entity.Checkpoint
import model.DeliveryStatus
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * The showBanner parameter only seeds the mutable property. bannerTitle and bannerTitleDesc are
 * copied into the banner row on each bind.
 */
class DeliveryAdapter(
    private val context: Context,
    private val cards: List<UIDeliveryCard>,
    private val listener: DeliveryCardListener,
    showBanner: Boolean,
    private val bannerTitle: String, private val  bannerTitleDesc: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Because itemCount includes the banner, the banner takes the first-item margin when shown.
     * With three items, the top and bottom margins are 12/0 at position 0, 8/0 at position 1 and
     * 8/84 at position 2.
     */
    private fun applyItemMargins(view: View, position: Int) {
        if (position == 0) {
            applyFirstItemTop(view);
        } else {
            applyItemTopSpacing(view)
        }

        if (position + 1 == itemCount) {
            applyLastItemBottom(view);
        } else {
            applyItemBottomSpacing(view);
        }
    }

    /**
     * Changing the flag changes both the item count and the card offset, so every row is rebound.
     */
    var showBanner: Boolean = showBanner
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Open so EstimatedViewHolder inherits these views. Its layout must therefore also contain
     * every id looked up here.
     */
    private open class DeliveryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tvTitle)
        val statusLayout: LinearLayout = itemView.findViewById(R.id.vStatus)
        val statusIcon: ImageView = itemView.findViewById(R.id.ivStatus)
        val statusText: TextView = itemView.findViewById(R.id.tvStatus)
        val carrierName: TextView = itemView.findViewById(R.id.tvCarrierName)
        val trackingNumber: TextView = itemView.findViewById(R.id.tvTrackingNumber)
        val time: TextView = itemView.findViewById(R.id.tvTime)
        val message: TextView = itemView.findViewById(R.id.tvMessage)
        val unreadIcon: ImageView = itemView.findViewById(R.id.ivUnread)
        val root: View = itemView
    }

    private class EstimatedViewHolder(itemView: View) : DeliveryViewHolder(itemView) {
        val estimatedText = itemView.findViewById<TextView>(R.id.tvEstimated)
        val progressBar = itemView.findViewById<ProgressBar>(R.id.pbEstimated)
        val estimatedDate = itemView.findViewById<TextView>(R.id.tvEstimatedDate)
    }

    /**
     * applyDimension scales by screen density and toInt truncates, so 12dp at density 2.625 gives
     * 31.5 and then 31 px.
     */
    private fun dpToPx(dp: Int): Int {
        // Convert dp to pixels
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }

    private class PushBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pushTitle: TextView = itemView.findViewById(R.id.tvPushTitle)
        val pushDesc: TextView = itemView.findViewById(R.id.tvPushDesc)
        val root: View = itemView
    }

    private fun bindEstimate(holder: EstimatedViewHolder, card: UIDeliveryCard) {
        // View type 3 requires expectedDelivery to be non-null, so this early return only guards
        // direct calls.
        val estimateAt = card.expectedDelivery ?: return

        // A 10-character date-only value gets midnight UTC appended. A 19-character date-time gets
        // a UTC offset. If parsing fails, estimatedAt stays null and nothing is bound.
        var estimate = estimateAt.replace("Z", "")
        if (estimate.length == 10) {
            estimate += "T00:00:00+00:00"
        }
        if (estimate.length == 19) {
            estimate += "+00:00"
        }
        Log.v("DeliveryAdapter", "time $estimate")
        // A new formatter is built on each bind, and without an explicit zone it follows the
        // offset in the string.
        val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX")

        var estimatedAt: Date? = null
        try {
            estimatedAt = sdf.parse(estimate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        var createdAt: Date? = card.createdAt


        // The first history entry, when present, replaces card.createdAt as the start. Its UTC
        // suffix is stripped and it is parsed as UTC. A parse failure keeps
        // card.createdAt.
        if (card.historyJSON != null) {
            val history = Json.decodeFromString<List<Checkpoint>>(card.historyJSON!!)
            if(history.isNotEmpty()) {
                // Removing the UTC suffixes lets the zone-less pattern parse the text, and the
                // formatter's UTC zone supplies the offset instead.
                val firstCheckpointTime = history[0].time.replace("+00:00", "").replace("Z", "").replace("z", "")
                val utcFormat = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                utcFormat.timeZone = java.util.TimeZone.getTimeZone("UTC")
                try {
                    createdAt = utcFormat.parse(firstCheckpointTime)
                } catch (e: ParseException) {
                }
            }
        }

        // Progress, date and label are set only when both dates parsed, and cleared otherwise.
        if (estimatedAt != null && createdAt != null) {
            val now = Date()

            // The arithmetic is in Long milliseconds and truncates. Created at 0, expected at 10
            // days and now at 4 days gives 40. Results below 0 or above 100 are clamped by
            // ProgressBar to its range.
            val progress = 100 * (now.time - createdAt.time) / (estimatedAt.time - createdAt.time)
            holder.progressBar.progress = progress.toInt()

            val left = estimatedAt.time - now.time
            // toHours truncates, and ceil rounds up to whole days. 23 or 24 hours give 1 day, 25
            // hours give 2, and -30 hours give -1.
            var hoursLeft = TimeUnit.MILLISECONDS.toHours(left)

            var days = ceil(hoursLeft.toDouble() / 24).toInt()

            Log.v("DeliveryAdapter", "Created " + createdAt)
            Log.v("DeliveryAdapter", "Now " + now)
            Log.v("DeliveryAdapter", "Estimated  " + estimatedAt)
            Log.v("DeliveryAdapter", "Days remain " + days)

            // The date is shown in the short date format of the device locale.
            val dateString = android.text.format.DateFormat.getDateFormat(context).format(estimatedAt)
            holder.estimatedDate.text = dateString

            // An overdue estimate is shown as due today rather than as a negative count.
            if(days < 0) days = 0
            when (days) {
                0 -> {
                    holder.estimatedText.text = context.getString(R.string.expected_delivery_today)
                    holder.estimatedText.setTextColor(ContextCompat.getColor(context, R.color.progress_green))
                }
                1 -> {
                    holder.estimatedText.text = context.getString(R.string.expected_delivery_tomorrow)
                    holder.estimatedText.setTextColor(ContextCompat.getColor(context, R.color.card_estimated))
                }
                else -> {
                    // When the lang string is "ru", counts of 2 to 4 use expected_delivery_days2
                    // and 5 or more use expected_delivery_days. Every other language always uses
                    // expected_delivery_days.
                    val currentLanguage = context.getString(R.string.lang)
                    if (currentLanguage == "ru") {
                        when {
                            days < 5 -> holder.estimatedText.text = context.getString(R.string.expected_delivery_days2, days.toString())
                            else -> holder.estimatedText.text = context.getString(R.string.expected_delivery_days, days.toString())
                        }
                    } else {
                        holder.estimatedText.text = context.getString(R.string.expected_delivery_days, days.toString())
                    }
                    holder.estimatedText.setTextColor(ContextCompat.getColor(context, R.color.card_estimated))

                }
            }
        } else {
            // This branch runs when either date failed to parse and clears any values left from an
            // earlier bind.
            holder.progressBar.progress = 0
            holder.estimatedDate.text = ""
            holder.estimatedText.text = ""
        }
    }

    private fun onCardClick(card: UIDeliveryCard, view: View) {
        // Only slug and tracking number go to the listener, and the clicked view is not used.
        listener.onTrackingClicked(card.slug, card.trackingNumber)
    }

    private fun onBannerClick(view: View) {
        // This call does not change showBanner, so the banner stays until the caller sets that
        // property to false.
        listener.onBannerDismissed();
    }


    private fun applyItemTopSpacing(view: View) {
        // Each spacing helper runs only when the parent gives margin-capable layout params. It
        // rewrites a single margin and keeps the other three.
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(params.leftMargin, dpToPx(8), params.rightMargin, params.bottomMargin) // Apply 8dp spacing
            view.requestLayout()
        }
    }

    private fun applyItemBottomSpacing(view: View) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, dpToPx(0)) // Remove bottom spacing
            view.requestLayout()
        }
    }

    private fun applyFirstItemTop(view: View) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(params.leftMargin, dpToPx(12), params.rightMargin, params.bottomMargin) // Apply 12dp top margin for the first item
            view.requestLayout()
        }
    }

    private fun applyLastItemBottom(view: View) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, dpToPx(84)) // Apply 84dp bottom margin for the last item
            view.requestLayout()
        }
    }

    /**
     * One extra row is counted for the banner when both flags are set.
     */
    override fun getItemCount() = if (showBanner && showAds) cards.size + 1 else cards.size

    override fun getItemViewType(position: Int): Int {
        if (showBanner && showAds && position == 0) {
            return 2
        }
        // With the banner shown, position 3 maps to cards[2].
        val card = if (showBanner && showAds) cards[position - 1] else cards[position]

        return when {
            // Type 3 needs both in-transit status and an expected date, and every other card is
            // type 1.
            card.status == DeliveryStatus.InTransit.value && card.expectedDelivery != null -> 3
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // EstimatedViewHolder passes this check too, so both card types share the common binding.
        if (holder is DeliveryViewHolder) {
            val card = if (showBanner && showAds) cards[position - 1] else cards[position]
            holder.title.text = card.packageName
            StatusFormatter.bindStatus(
                holder.statusLayout,
                holder.statusIcon,
                holder.statusText,
                card.status,
                context
            )
            holder.carrierName.text = card.carrierName
            holder.trackingNumber.text = card.trackingNumber
            // A non-null lastUpdateDate is joined as "date, time" in locale formats, and a null
            // one falls back to the raw lastUpdate text.
            holder.time.text = card.lastUpdateDate?.let {
                val dateFormat = android.text.format.DateFormat.getDateFormat(context)
                val timeFormat = android.text.format.DateFormat.getTimeFormat(context)
                "${dateFormat.format(it)}, ${timeFormat.format(it)}"
            } ?: card.lastUpdate

            val message = card.lastCarrierMessage
            holder.message.text = message
            // Only null hides the message, so an empty string keeps an empty visible row.
            holder.message.visibility = if (message == null) View.GONE else View.VISIBLE
            // The listener is reassigned on every bind so a recycled row reports its current card.
            holder.root.setOnClickListener {
                onCardClick(card, it)
            }

            holder.unreadIcon.visibility = if(card.markAsUnread) View.VISIBLE else View.GONE


            (holder as? EstimatedViewHolder)?.let {
                bindEstimate(it, card)
            }

            // Margins are applied after binding because they depend on position, which changes as
            // rows are recycled.
            applyItemMargins(holder.root, position)
        } else if (holder is PushBannerViewHolder) {
            applyItemMargins(holder.root, position)
            holder.root.setOnClickListener {
                onBannerClick(it)
            }

            holder.pushTitle.text = bannerTitle
            holder.pushDesc.text = bannerTitleDesc
        }
    }

    private val showAds:Boolean

    init {
        // This is read once when the adapter is built, so a later change to the paywall flag
        // affects only adapters created after it.
        showAds = !PackageTrackerApplication.instance!!.isPaywallsDisabled
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            1 -> DeliveryViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_delivery, parent, false)
            )
            2 -> PushBannerViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_push_banner, parent, false)
            )
            3 -> EstimatedViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_delivery_estimated, parent, false)
            )
            else -> throw IllegalStateException()
        }
    }
}
