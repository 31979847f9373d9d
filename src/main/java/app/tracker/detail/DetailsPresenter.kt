/*
 * Drives the detail screen for one tracked delivery. It selects a cached card by slug and tracking
 * number, then refreshes, deletes or marks it delivered through three use cases. Each remote
 * action first gets a token from FirebaseAuthHelper.signIn, runs its use case on the io scheduler
 * and handles the result on the Android main thread. Results rewrite the shared CacheStore by the
 * selected card's id before updating the DetailsView. All subscriptions live in one
 * CompositeDisposable that onDestroy clears.
 */
package app.tracker.detail

import app.auth.AuthCallback
import app.auth.FirebaseAuthHelper
import app.base.BasePresenter
import cache.CacheStore
import app.mapper.DeliveryMapper
import model.Delivery
import connectivity.ConnectionManager
import com.solsarix.parcel.tracker.util.preferences.PrefStore
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.data.api.objectbox.card.UIDeliveryCard
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import net.ApiException
import usecase.SlugLookupUseCase
import usecase.TrackInfoUseCase
import usecase.TrackNumberLookupUseCase

/**
 * The three use cases are stored as given in the private fields below; whatever each one's
 * execute() emits is handled as the fetch, delete or mark-delivered result respectively.
 */
class DetailsPresenter (mGetTrackUseCase: TrackNumberLookupUseCase,
                        mDeleteTrackUseCase: SlugLookupUseCase,
                        mSetDeliveredUseCase: TrackInfoUseCase) : BasePresenter<DetailsView>() {

    /**
     * These must be assigned, and setTrackingInfo or selectTrack called, before refreshTrack,
     * deleteSelectedTrack or markSelectedDelivered runs, or a lateinit read throws.
     */
    lateinit var cache : CacheStore
    lateinit var prefStore : PrefStore
    lateinit var slug : String
    lateinit var trackingNumber : String
    /**
     * Cache rewrites after a delete, fetch or mark-delivered match cards by this card's id, so a card must be
     * selected before those results arrive.
     */
    var selectedCard : UIDeliveryCard? = null
        private set
    private val getTrackUseCase = mGetTrackUseCase
    private val deleteTrackUseCase =mDeleteTrackUseCase
    private val setDeliveredUseCase =mSetDeliveredUseCase
    private val disposables = CompositeDisposable()
    /**
     * Each request kind keeps its own handle, so a repeated request drops only the earlier request of
     * the same kind.
     */
    private var fetchDisposable : Disposable? = null
    private var markDeliveredDisposable: Disposable? = null
    private var deleteDisposable : Disposable? = null

    companion object {
        private val TAG : String = DetailsPresenter::class.java.name
    }

    /**
     * Sets the slug and tracking number that each later request's Params and the post-update cache
     * lookup read; it leaves selectedCard unchanged.
     */
    fun setTrackingInfo(slug : String,trackingNumber : String) {
        this.slug = slug
        this.trackingNumber = trackingNumber
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes every pending subscription, so no result handler runs for a request
        // still in flight after destroy.
        disposables.clear()
    }

    /**
     * Rebuilds the cache without any card whose id equals the selected card's id, clearing it and
     * re-adding the rest in order; e.g. ids [1,2,3] with card 2 selected leave [1,3]. Throws if no
     * card is selected.
     */
    private fun removeSelectedFromCache() {
        val list : MutableList<UIDeliveryCard> = mutableListOf()
        for (card in cache.getAll()) {
            if (selectedCard!!.id != card.id) {
                list.add(card)
            }
        }
        cache.clear()
        cache.addAll(list)
        view!!.hideLoading()
        view!!.showCardList()
    }

    /**
     * Maps the delivery to a new card and puts it at the selected card's position, keeping the
     * other cards in order; the new card becomes selectedCard so later rewrites match its id. If
     * no cached card has that id, the cache keeps its old cards and the new card is only shown.
     */
    private fun updateCardInCache(delivery : Delivery) {
        val list : MutableList<UIDeliveryCard> = mutableListOf()
        val card = DeliveryMapper().map(delivery)
        for (c in cache.getAll()) {
            if (selectedCard!!.id == c.id) {
                list.add(card)
            } else {
                list.add(c)
            }
        }
        cache.clear()
        cache.addAll(list)
        selectedCard = card
        view!!.showCard(card,true)
    }

    private fun deleteTrack(firebaseToken: String) {
        // Removing from the composite disposes the earlier delete, so only the newest request
        // reaches onDeleteSuccess or onDeleteError.
        if (deleteDisposable != null) { disposables.remove(deleteDisposable!!) }
        // Params take slug and trackingNumber as they are when this runs, not as they were when
        // the delete was requested.
        deleteTrackUseCase.setParams(SlugLookupUseCase.Params(firebaseToken,slug,trackingNumber))
        deleteDisposable = deleteTrackUseCase.execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({onDeleteSuccess(it)},{onDeleteError(it)})
        deleteDisposable.let { disposables.add(it!!) }
    }

    /**
     * Selects the first cached match, shows it and re-saves it under the same id with markAsUnread
     * false. With no match, nothing is shown and selectedCard keeps its previous value.
     */
    fun selectTrack(slug: String, trackingNumber : String, animate : Boolean) {
        this.setTrackingInfo(slug,trackingNumber)
        val list: MutableList<UIDeliveryCard> = cache.find(slug,trackingNumber)
        if (list.isNotEmpty()) {
            selectedCard = list[0]
            view!!.showCard(list[0],animate)
            // store the card again, now marked as read
            val id = selectedCard!!.id
            selectedCard!!.markAsUnread = false
            cache.remove(id)
            cache.save(selectedCard!!)
        }
    }

    fun showSelectedCard() {
        // A null title is passed on as an empty string; with no selected card nothing opens.
        if (selectedCard != null) { view!!.openEditScreen(selectedCard!!.trackingNumber, selectedCard!!.slug, selectedCard!!.slugTitle,selectedCard!!.title?:"") }
    }

    /**
     * Loading is shown before signing in; a null token or a failed sign-in hides it again without
     * sending the delete.
     */
    fun deleteSelectedTrack() {
        view!!.showLoading()
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(token: String?) {
                if (token != null) {
                    deleteTrack(token)
                } else {
                    view!!.hideLoading()
                }
            }

            override fun onFailure() {
                view!!.hideLoading()
            }
        })
    }

    /**
     * A non-null result lowers packagesAdded by one (5 becomes 4) and reports the deleted
     * delivery. The selected card is removed from the cache in either case, which also hides
     * loading and shows the list.
     */
    private fun onDeleteSuccess(delivery : Delivery?) {
        if (delivery != null) {
            val added = prefStore.packagesAdded
            prefStore.packagesAdded = added-1
            view!!.showCardDeleted(delivery)
        }
        removeSelectedFromCache()
    }

    private fun onDeleteError(error: Throwable) {
        view!!.hideLoading()
        // Uses a fixed message when the error carries none.
        view!!.showDeleteError(error.message?:"Something wend wrong while removing")
        if (error is ApiException) {
            // Only ApiException carries status and error codes; those also go to the app-wide
            // analytics, while other errors are just printed.
            showError("${error.statusCode.toString()}:${error.message}")
            PackageTrackerApplication.instance!!.analytics.logServerError(error.statusCode,error.errorCode,error.request)
        }
        error.printStackTrace()
    }

    private fun fetchTrack(firebaseToken: String) {
        if (fetchDisposable != null) { disposables.remove(fetchDisposable!!) }
        getTrackUseCase.setParams(TrackNumberLookupUseCase.Params(firebaseToken,slug,trackingNumber))
        fetchDisposable = getTrackUseCase.execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({onTrackFetched(it)},{onFetchError(it)})
        fetchDisposable.let { disposables.add(it!!) }
    }

    /**
     * Signs in and fetches only while connected. When offline, or when the token is null or
     * sign-in fails, only the scan progress is hidden and the cache stays untouched.
     */
    fun refreshTrack() {
        if (ConnectionManager.Connectivity.isConnected()) {
            FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
                override fun onSuccess(token: String?) {
                    if (token != null) {
                        fetchTrack(token)
                    } else {
                        view!!.hideScanProgress()
                    }
                }

                override fun onFailure() {
                    view!!.hideScanProgress()
                }
            })
        } else {
            view!!.hideScanProgress()
        }
    }

    /**
     * A null delivery only hides progress; otherwise the selected card is replaced in the cache
     * and shown.
     */
    private fun onTrackFetched(delivery: Delivery?) {
        view!!.hideScanProgress()
        if (delivery != null) {
            updateCardInCache(delivery)
        }
    }

    private fun onFetchError(error: Throwable) {
        view!!.hideScanProgress()
        // Errors other than ApiException are only printed, with nothing passed to showError.
        if (error is ApiException) {
            showError("${error.statusCode.toString()}:${error.message}")
            PackageTrackerApplication.instance!!.analytics.logServerError(error.statusCode,error.errorCode,error.request)
        }
        error.printStackTrace()
    }

    private fun markDelivered(firebaseToken: String) {
        if (markDeliveredDisposable != null) { disposables.remove(markDeliveredDisposable!!) }
        setDeliveredUseCase.setParams(TrackInfoUseCase.Params(firebaseToken,slug,trackingNumber))
        markDeliveredDisposable = setDeliveredUseCase.execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({onDeliveredSuccess(it)},{onDeliveredError(it)})
        markDeliveredDisposable.let { disposables.add(it!!) }
    }

    /**
     * After the swap, looks the card up again by the current slug and tracking number and selects
     * the first match, so selectedCard follows the stored cache entry; loading is hidden last.
     */
    private fun onTrackUpdated(delivery: Delivery) {
        updateCardInCache(delivery)
        val list = cache.find(slug,trackingNumber)
        if (list.isNotEmpty()) {
            selectedCard = list[0]
        }
        view!!.hideLoading()
    }

    fun markSelectedDelivered() {
        view!!.showLoading()
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(token: String?) {
                if (token != null) {
                    markDelivered(token)
                } else {
                    view!!.hideLoading()
                }
            }
            override fun onFailure() { view!!.hideLoading() }
        })
    }

    /**
     * A null result only hides loading, leaving the cache and the selection unchanged.
     */
    private fun onDeliveredSuccess(delivery : Delivery?) { if (delivery != null) { onTrackUpdated(delivery) } else view!!.hideLoading() }

    private fun onDeliveredError(error: Throwable) {
        view!!.hideLoading()
        view!!.showError(error.message?:"Something wend wrong")
        // An ApiException is also passed to the inherited showError as status and message, e.g.
        // status 404 gives "404:" followed by the message, and its codes are logged to analytics.
        if (error is ApiException) {
            showError("${error.statusCode.toString()}:${error.message}")
            PackageTrackerApplication.instance!!.analytics.logServerError(error.statusCode,error.errorCode,error.request)
        }
        error.printStackTrace()
    }

}
