/*
 * Shows carriers in a RecyclerView, optionally split into a recommended group (the first
 * recommendedCount entries) and the rest, with a header label above the first row of each group.
 * Callers swap data through updateCarriers, which rebinds every row. Each bound row loads a logo
 * from assets when the icon registry knows the carrier's slug, or a default drawable otherwise,
 * and passes taps to the selection listener.
 */
package carrierlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.domain.entity.Carrier
import com.squareup.picasso.Picasso
import icons.CarrierIconRegistry
import icons.CarrierLogoTransform

class CarrierAdapter
    (private val listener: CarrierSelectionListener,
     private var carriers: List<Carrier>,
     private var recommendedCount: Int,
     private val context: Context,
     private val carrierIcons: CarrierIconRegistry
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Sets the count and list together before notifying, so binding never pairs a new list with an
    // old count; leaving out the count resets it to 0, which hides every header.
    fun updateCarriers(carriers: List<Carrier>, recommendedCount: Int = 0) {
        this.recommendedCount = recommendedCount
        this.carriers = carriers
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_carrier, parent, false)
        return CarrierViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return carriers.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CarrierViewHolder) {
            // Example with recommendedCount 3: position 0 shows the recommended header, 1 and 2
            // hide it, 3 shows the all-couriers header, and 4 onward hide it. Every branch sets
            // visibility because recycled holders keep whatever the previous row set.
            if (recommendedCount == 0) {
                holder.headerView.visibility = View.GONE
            } else if (position == 0) {
                holder.headerView.visibility = View.VISIBLE
                holder.headerView.text = holder.headerView.context.getString(R.string.recommended_couriers)
            } else if (position in 0..recommendedCount - 1) {
                holder.headerView.visibility = View.GONE
            } else if (position == recommendedCount) {
                holder.headerView.visibility = View.VISIBLE
                holder.headerView.text = holder.headerView.context.getString(R.string.all_couriers)
            } else {
                holder.headerView.visibility = View.GONE
            }
            val carrier = carriers[position]
            
            // Use the carrier icon registry to get the appropriate icon
            val carrierIcon = carrierIcons.findIcon(carrier.slug)
            // With a registry match, the logo file under the assets carriers folder is loaded and
            // run through CarrierLogoTransform; otherwise the default drawable goes into the same
            // view.
            if (carrierIcon != null) {
                // Load the carrier logo from assets
                Picasso.get()
                    .load("file:///android_asset/carriers/" + carrierIcon.logo)
                    .transform(CarrierLogoTransform())
                    .into(holder.iconView)
            } else {
                // Fallback to default icon
                Picasso.get()
                    .load(R.drawable.ic_carrier_default_pic)
                    .into(holder.iconView)
            }
            holder.titleView.text = carrier.title
            // The click listener is set again on each bind, so a recycled row reports the carrier
            // it shows now.
            holder.rootView.setOnClickListener { listener.onCarrierSelected(carrier) }
        }
    }

    // Looks up the four child views once per inflated row, so binding does not search the layout
    // again.
    private class CarrierViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        val rootView: View = itemView.findViewById(R.id.vRoot)
        val headerView: TextView = itemView.findViewById(R.id.tvHeader)
        val iconView: ImageView = itemView.findViewById(R.id.ivIcon)
    }
}
