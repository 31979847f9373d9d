/*
 * Loads the carrier list for the view: loadCarriers runs the use case on an IO thread and hands
 * the result to the main thread. A received list is stored on the application object and copied
 * into the local cache, while certain failures fall back to that cache instead. Every subscription
 * sits in one composite disposable that is released in onDestroy.
 */
package carrierlist

import app.base.BasePresenter
import cache.CarrierCache
import carriers.GetCarrierListUseCase
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.data.api.objectbox.card.CachedCarrier
import com.solsarix.parcel.tracker.domain.entity.Carrier
import net.ApiException
import net.EtagMismatchException
import mappers.CarrierCacheMapper
import usecase.GetTracksUseCase

class CarrierListPresenter(mGetCarrierListUseCase: GetCarrierListUseCase, mGetTracksUseCase: GetTracksUseCase):BasePresenter<CarrierListView>(){


    private val getCarrierListUseCase: GetCarrierListUseCase = mGetCarrierListUseCase
    private val getTracksUseCase: GetTracksUseCase = mGetTracksUseCase
    /**
     * Assigned from outside after construction; saveCarriers and showCachedCarriers read it, so it
     * must be set before any loadCarriers result arrives.
     */
    lateinit var carrierCache: CarrierCache

    /**
     * Handle to the current list request, kept so a later loadCarriers can drop it from
     * disposables.
     */
    private var listDisposable: io.reactivex.disposables.Disposable? = null
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    companion object {
        private val TAG = CarrierListPresenter::class.java.name
    }
    override fun onDestroy() {
        super.onDestroy()
        // Disposing the composite cancels a pending request and disposes anything added later, so
        // no callback reaches a destroyed view.
        disposables.dispose()
    }

    fun loadCarriers(){
        // Removing from a CompositeDisposable also disposes it, so a repeated call cancels the
        // earlier request first.
        listDisposable?.let { disposables.remove(it) }

        getCarrierListUseCase.setParams(GetCarrierListUseCase.Params(PackageTrackerApplication.instance!!.serviceProvider))

        listDisposable = getCarrierListUseCase.execute()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ carrierList :List<Carrier> ->
                onCarriersLoaded(carrierList)
            },{ error: Throwable ->
                onCarriersError(error)
            })

        disposables.add(listDisposable!!)
    }

    private fun onCarriersLoaded(carriers: List<Carrier>) {
        // The application-wide list is set before the view is notified, so it is in place when
        // onCarriersReady runs.
        PackageTrackerApplication.instance!!.setCarriers(carriers)
        saveCarriers(carriers)
        view!!.onCarriersReady()
    }

    // Etag mismatches, status 1001 and non-API errors fall back to the cached carriers
    private fun onCarriersError(error: Throwable) {
        if (error is ApiException) {
            if (error is EtagMismatchException) {
                showCachedCarriers()
            } else if (error.statusCode == 1001) {
                showCachedCarriers()
            } else {
                // Other API statuses are logged to analytics and shown as an
                // error; the cache is not used.
                showError(error.statusCode.toString() + ":" + error.message)
                PackageTrackerApplication.instance!!.analytics.logServerError(error.statusCode, error.errorCode, error.request)
                view!!.showError("Carrier list not loaded")
                error.printStackTrace()
            }
        } else {
            showCachedCarriers()
        }
    }

    // The cache is rewritten only when the number of carriers changed
    private fun saveCarriers(carriers: List<Carrier>) {
        // Example: the cache holds 50 and the server returns 52, so the cache is cleared and
        // refilled with 52 mapped entries; with 50 on both sides but different contents, the old
        // cache stays.
        if (carrierCache.getAll().size != carriers.size) {
            val newList: MutableList<CachedCarrier> = ArrayList()

            val carrierCacheMapper = CarrierCacheMapper()
            for (carrier in carriers) {
                newList.add(carrierCacheMapper.map(carrier))
            }

            // Clearing first keeps carriers the server no longer returns from lingering in the
            // cache.
            carrierCache.clear()
            carrierCache.putAll(newList)
        }
    }

    /**
     * With an empty cache, an empty list is stored and the view is still told the carriers are
     * ready.
     */
    fun showCachedCarriers() {
        val cachedCarriers = carrierCache.getAll()
        val carriers: MutableList<Carrier> = ArrayList()
        for (cachedCarrier in cachedCarriers) {
            // Only title, slug and logo come back from the cache.
            carriers.add(Carrier(cachedCarrier.title, cachedCarrier.slug, cachedCarrier.logo))
        }
        PackageTrackerApplication.instance!!.setCarriers(carriers)
        view!!.onCarriersReady()
    }
}
