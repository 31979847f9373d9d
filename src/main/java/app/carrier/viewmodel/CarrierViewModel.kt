/*
 * Holds the carrier list taken from the application at construction and exposes it sorted by
 * title, ignoring case under the default locale. The disposable container is disposed when the
 * presenter is destroyed.
 */
package app.carrier.viewmodel

import io.reactivex.disposables.CompositeDisposable
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.domain.entity.Carrier
import app.base.BasePresenter
import java.util.Locale

class CarrierViewModel: BasePresenter<Any>() {
    private val disposables = CompositeDisposable()
    var carriers: ArrayList<Carrier>? = null
    private var carrierList: List<Carrier>? = null

    init {
        // Throws if the application instance is still null, so the view model must be created
        // after it is set.
        carrierList = PackageTrackerApplication.instance!!.carriers
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    val sortedCarriers: List<Carrier>
        get() = if (carrierList != null) {
            // Each read sorts into a new list; with no carriers it returns an empty list, never
            // null.
            carrierList!!.sortedWith(CarrierNameComparator())
        } else emptyList()

    private class CarrierNameComparator : Comparator<Carrier> {
        override fun compare(o1: Carrier, o2: Carrier): Int {
            // Lowercasing both titles makes "ups" and "UPS" compare equal.
            val name1 = o1.title.lowercase(Locale.getDefault())
            val name2 = o2.title.lowercase(Locale.getDefault())
            return name1.compareTo(name2)
        }
    }

    companion object {
        private val TAG = CarrierViewModel::class.java.name
    }
}
