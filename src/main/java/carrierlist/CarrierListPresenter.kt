package carrierlist

import base.BasePresenter
import cache.CarrierCache
import carrierusecases.GetCarrierListUseCase
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.data.api.objectbox.card.CachedCarrier
import com.solsarix.parcel.tracker.domain.entity.Carrier
import net.quavotia.ApiException
import net.quavotia.EtagMismatchException
import mappers.CarrierCacheMapper
import elvifen.GetTracksUseCase

class CarrierListPresenter(mGetCarrierListUseCase: GetCarrierListUseCase, mGetTracksUseCase: GetTracksUseCase):BasePresenter<CarrierListView>(){


    private val getCarrierListUseCase: GetCarrierListUseCase = mGetCarrierListUseCase
    private val getTracksUseCase: GetTracksUseCase = mGetTracksUseCase
    /**
     * lateinit: must be assigned before a load result arrives, or saving and the cached fallback
     * throw.
     */
    lateinit var carrierCache: CarrierCache

    private var listDisposable: c7.b_2? = null
    private val disposables = c7.a_2()

    companion object {
        private val TAG = CarrierListPresenter::class.java.name
    }
    override fun onDestroy() {
        super.onDestroy()
        disposables.d()
    }

    fun loadCarriers(){
        listDisposable?.let { disposables.a(it) }

        // Params must be set before execute, which checks them when the use case requires them.
        getCarrierListUseCase.setParams(GetCarrierListUseCase.Params(PackageTrackerApplication.getInstance()!!.serviceProvider))

        listDisposable = getCarrierListUseCase.execute()
            .subscribeOn(m8.a_2.b())
            .observeOn(b7.a_2.a())
            .subscribe({ carrierList :List<Carrier> ->
                onCarriersLoaded(carrierList)
            },{ error: Throwable ->
                onCarriersError(error)
            })

        disposables.b(listDisposable as c7.b_2)
    }

    private fun onCarriersLoaded(carriers: List<Carrier>) {
        PackageTrackerApplication.getInstance()!!.setCarriers(carriers)
        saveCarriers(carriers)
        // Requires an attached view; a null view throws here.
        getView()!!.showCarriers()
    }

    // Etag mismatches, status 1001 and non-API errors fall back to the cached carriers
    private fun onCarriersError(error: Throwable) {
        if (error is ApiException) {
            if (error is EtagMismatchException) {
                showCachedCarriers()
            } else if (error.getStatusCode() == 1001) {
                showCachedCarriers()
            } else {
                // Other API statuses are logged, reported to the limit tracker and shown as an
                // error; the cache is not used.
                logError(error.getStatusCode().toString() + ":" + error.message)
                PackageTrackerApplication.getInstance()!!.getLimitTracker().logServerError(error.getStatusCode(), error.getErrorCode(), error.getRequest())
                getView()!!.showError("Carrier list not loaded")
                error.printStackTrace()
            }
        } else {
            showCachedCarriers()
        }
    }

    // The cache is rewritten only when the number of carriers changed
    private fun saveCarriers(carriers: List<Carrier>) {
        // Equal sizes with different carriers keep the old cache entries.
        if (carrierCache.getAll().size != carriers.size) {
            val newList: MutableList<CachedCarrier> = ArrayList()

            val carrierCacheMapper = CarrierCacheMapper()
            for (carrier in carriers) {
                newList.add(carrierCacheMapper.map(carrier))
            }

            // Cleared first so entries from the previous list do not remain beside the new ones.
            carrierCache.clear()
            carrierCache.putAll(newList)
        }
    }

    fun showCachedCarriers() {
        val cachedCarriers = carrierCache.getAll()
        val carriers: MutableList<Carrier> = ArrayList()
        for (cachedCarrier in cachedCarriers) {
            // Only title, slug and logo come from the cache; an empty cache still shows an empty
            // list.
            carriers.add(Carrier(cachedCarrier.title, cachedCarrier.slug, cachedCarrier.logo))
        }
        PackageTrackerApplication.getInstance()!!.setCarriers(carriers)
        getView()!!.showCarriers()
    }
}
