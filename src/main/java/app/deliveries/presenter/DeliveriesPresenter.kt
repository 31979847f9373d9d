/*
 * Signs in through the Firebase auth helper, then runs server use cases on the IO scheduler and
 * handles their results on the main thread to drive a deliveries screen. Fetched deliveries are
 * compared with the cached cards and marked unread where they changed. They are then written back
 * to the cache and rendered through the current filter. Other calls send the FCM token and paid
 * status, and count, consume and register invites. Each request keeps its subscription in its own
 * field inside one shared CompositeDisposable. The view, prefStore, cache, eventLogger and titles
 * must all be set before the methods that read them run.
 */
package app.deliveries.presenter

import android.util.Log
import com.solsarix.parcel.tracker.PackageTrackerApplication
import model.Delivery
import model.DeliveryStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.mapper.DeliveryMapper
import fcm.SetFcmTokenUseCase
import invites.CountInvitesUseCase
import invites.RegisterInviteUseCase
import invites.UseInvitesUseCase
import usecase.GetTracksUseCase
import user.SetPaidStatusUseCase
import user.SetServiceProviderUseCase
import app.auth.AuthCallback
import app.auth.FirebaseAuthHelper
import app.base.BasePresenter
import connectivity.ConnectionManager
import com.solsarix.parcel.tracker.util.preferences.PrefStore
import cache.CacheStore
import app.analytics.AnalyticsLogger
import net.ApiException

class DeliveriesPresenter(
    private val getTracksUseCase: GetTracksUseCase,
    private val setFcmTokenUseCase: SetFcmTokenUseCase,
    private val setPaidStatusUseCase: SetPaidStatusUseCase,
    private val countInvitesUseCase: CountInvitesUseCase,
    private val useInvitesUseCase: UseInvitesUseCase,
    private val registerInviteUseCase: RegisterInviteUseCase,
    private val setServiceProviderUseCase: SetServiceProviderUseCase
) : BasePresenter<DeliveriesView>() {

    /**
     * Holds every live subscription so that onDestroy can cancel them all at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * Each of these fields keeps the latest subscription of one request type. A repeated call
     * removes the old one from the composite, which in RxJava 2 also disposes it, so only one
     * request per type is in flight.
     */
    private var tracksDisposable: Disposable? = null
    private var fcmDisposable: Disposable? = null
    private var paidStatusDisposable: Disposable? = null
    private var countInvitesDisposable: Disposable? = null
    private var useInvitesDisposable: Disposable? = null
    private var registerInviteDisposable: Disposable? = null

    // Filter
    private var currentFilter: DeliveryFilter = DeliveryFilter.ACTIVE_DELIVERIES
    /**
     * Read by setFilter, so setTitles must run before the first setFilter call or Kotlin throws an
     * uninitialized-property error.
     */
    private lateinit var titleAllDeliveries: String
    private lateinit var titleActiveDeliveries: String
    private lateinit var titleArchived: String

    // Temporary state
    private var pendingInviteCount: Int = 0

    companion object {
        private val TAG = DeliveriesPresenter::class.java.name
    }

    /**
     * Injected from outside after construction; any method that reads one before it is assigned
     * throws.
     */
    lateinit var prefStore: PrefStore
    lateinit var cache: CacheStore
    lateinit var eventLogger: AnalyticsLogger

    fun setTitles(titleAllDeliveries: String, titleActiveDeliveries: String, titleArchived: String) {
        this.titleAllDeliveries = titleAllDeliveries
        this.titleActiveDeliveries = titleActiveDeliveries
        this.titleArchived = titleArchived
    }

    /**
     * Tracks are loaded only when the device is connected and sign-in returns a non-null token.
     * Offline, a failed sign-in or a null token all just hide the loading indicator, and the list
     * is left as it is.
     */
    fun checkConnectionAndLoad() {
        if (ConnectionManager.isConnected()) {
            FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
                override fun onSuccess(token: String?) {
                    if (token != null) {
                        loadTracks(token)
                    } else {
                        view!!.hideLoading()
                    }
                }
                override fun onFailure() {
                    view!!.hideLoading()
                }
            })
        } else {
            view!!.hideLoading()
        }
    }

    /**
     * Re-renders the cached cards under the current filter without any network call.
     */
    fun reload() {
        refreshList()
    }

    // -- Server calls --

    private fun loadTracks(token: String) {
        // Cancels a still-running fetch so two responses cannot both rewrite the cache.
        tracksDisposable?.let { disposables.remove(it) }
        getTracksUseCase.setParams(GetTracksUseCase.Params(token))
        tracksDisposable = getTracksUseCase.execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deliveries ->
                view!!.hideLoading()
                // A null list leaves the cache and the screen unchanged.
                if (deliveries != null) {
                    updateDeliveries(deliveries)
                }
            }, { throwable ->
                view!!.hideLoading()
                // Only ApiException is shown to the user, formatted as status code, colon,
                // message, and reported to analytics. Other errors are only printed.
                if (throwable is ApiException) {
                    showError("${throwable.statusCode}:${throwable.message}")
                    PackageTrackerApplication.instance!!.analytics.logServerError(throwable.statusCode, throwable.errorCode, throwable.request)
                }
                throwable.printStackTrace()
            })
        disposables.add(tracksDisposable!!)
    }

    /**
     * A failed sign-in or a null token drops the update silently, with no error shown.
     */
    fun updatePaidStatus(paid: Boolean) {
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(token: String?) {
                if (token != null) setPaidStatus(token, paid)
            }
            override fun onFailure() {}
        })
    }

    private fun setPaidStatus(token: String, paid: Boolean) {
        paidStatusDisposable?.let { disposables.remove(it) }
        setPaidStatusUseCase.setParams(SetPaidStatusUseCase.Params(token, paid))
        paidStatusDisposable = setPaidStatusUseCase.execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response != null) {
                    // The server reply's trackProvider is pushed into the application object.
                    PackageTrackerApplication.instance!!.setServiceProvider(response.trackProvider)
                }
            }, { throwable ->
                if (throwable is ApiException) {
                    showError("${throwable.statusCode}:${throwable.message}")
                    PackageTrackerApplication.instance!!.analytics.logServerError(throwable.statusCode, throwable.errorCode, throwable.request)
                }
                throwable.printStackTrace()
            })
        disposables.add(paidStatusDisposable!!)
    }

    fun setFcmToken(token: String, tokenFCM: String, deviceId: String) {
        fcmDisposable?.let { disposables.remove(it) }
        // Parameter order differs from this method's arguments: auth token, device id, the fixed
        // platform string, then the FCM token.
        setFcmTokenUseCase.setParams(SetFcmTokenUseCase.Params(token, deviceId, "android", tokenFCM))
        fcmDisposable = setFcmTokenUseCase.execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response != null) {
                    Log.v(TAG, response.toString())
                    // The FCM token is stored and the resend flag cleared only on a non-null
                    // success. Any error sets the flag again.
                    prefStore.fcmToken = tokenFCM
                    prefStore.isNeedFcmTokenResend = false
                }
            }, { throwable ->
                prefStore.isNeedFcmTokenResend = true
                if (throwable is ApiException) {
                    showError("${throwable.statusCode}:${throwable.message}")
                    PackageTrackerApplication.instance!!.analytics.logServerError(throwable.statusCode, throwable.errorCode, throwable.request)
                }
                throwable.printStackTrace()
            })
        disposables.add(fcmDisposable!!)
    }

    fun refreshFcmToken(tokenFCM: String, deviceId: String) {
        // Raised before sign-in so it stays true on every path except a successful send.
        prefStore.isNeedFcmTokenResend = true
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(token: String?) {
                if (token != null) {
                    setFcmToken(token, tokenFCM, deviceId)
                } else {
                    prefStore.isNeedFcmTokenResend = true
                }
            }
            override fun onFailure() {
                prefStore.isNeedFcmTokenResend = true
            }
        })
    }

    /**
     * Signs in, then fetches the invite count. Nothing happens if sign-in fails.
     */
    fun countInvites(referrerId: String) {
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(token: String?) {
                if (token != null) loadInviteCount(token, referrerId)
            }
            override fun onFailure() {}
        })
    }

    /**
     * Each call performs its own sign-in before consuming invites.
     */
    fun useInvites(count: Int) {
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(token: String?) {
                if (token != null) useInvitesForToken(token, count)
            }
            override fun onFailure() {}
        })
    }

    /**
     * The signed-in user's token goes first, followed by the referrer's id and token.
     */
    fun registerInvite(referrerId: String, referrerToken: String) {
        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(userToken: String?) {
                if (userToken != null) sendRegisterInvite(userToken, referrerId, referrerToken)
            }
            override fun onFailure() {}
        })
    }

    private fun loadInviteCount(token: String, referrerId: String) {
        countInvitesDisposable?.let { disposables.remove(it) }
        countInvitesUseCase.setParams(CountInvitesUseCase.Params(token))
        countInvitesDisposable = countInvitesUseCase.execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                pendingInviteCount = response?.available ?: 0
                // Zero, or a null response, does nothing. Otherwise the count is added to the free
                // slots, the dialog opens and the same number is consumed. For example, 3 slots
                // plus 2 available gives 5, then useInvites(2) runs.
                if (pendingInviteCount != 0) {
                    prefStore.freePackageSlots = prefStore.freePackageSlots + pendingInviteCount
                    view!!.showReferrerDialog(referrerId)
                    useInvites(pendingInviteCount)
                }
            }, { throwable ->
                if (throwable is ApiException) {
                    showError("${throwable.statusCode}:${throwable.message}")
                    PackageTrackerApplication.instance!!.analytics.logServerError(throwable.statusCode, throwable.errorCode, throwable.request)
                }
                throwable.printStackTrace()
            })
        disposables.add(countInvitesDisposable!!)
    }

    private fun useInvitesForToken(token: String, count: Int) {
        useInvitesDisposable?.let { disposables.remove(it) }
        useInvitesUseCase.setParams(UseInvitesUseCase.Params(token, count))
        useInvitesDisposable = useInvitesUseCase.execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response != null) Log.v(TAG, response.toString())
            }, { throwable ->
                if (throwable is ApiException) {
                    showError("${throwable.statusCode}:${throwable.message}")
                    PackageTrackerApplication.instance!!.analytics.logServerError(throwable.statusCode, throwable.errorCode, throwable.request)
                }
                throwable.printStackTrace()
            })
        disposables.add(useInvitesDisposable!!)
    }

    private fun sendRegisterInvite(token: String, referrerId: String, referrerToken: String) {
        registerInviteDisposable?.let { disposables.remove(it) }
        registerInviteUseCase.setParams(RegisterInviteUseCase.Params(token, referrerId, referrerToken))
        registerInviteDisposable = registerInviteUseCase.execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response != null) Log.v(TAG, response.toString())
                // Runs on any success, even with a null response, so the install is logged and the
                // flag set whenever the server call completes.
                eventLogger.logInstallViaInvite(referrerId)
                prefStore.isLogInstallInviteSent = true
            }, { throwable ->
                if (throwable is ApiException) {
                    showError("${throwable.statusCode}:${throwable.message}")
                    PackageTrackerApplication.instance!!.analytics.logServerError(throwable.statusCode, throwable.errorCode, throwable.request)
                }
                throwable.printStackTrace()
            })
        disposables.add(registerInviteDisposable!!)
    }

    // -- Local logic --

    private fun updateDeliveries(result: List<Delivery>) {
        val mapper = DeliveryMapper()
        val updated = mutableListOf<Pair<String, String>>()

        // Collect cards still unread and cards whose details changed since the last sync
        for (oldCard in cache.getAll()) {
            // A card that is already unread stays unread whatever the server returns. If its
            // delivery is missing from the result, the card is still dropped when the cache is
            // rebuilt below.
            if (oldCard.markAsUnread) {
                updated.add(Pair(oldCard.slug, oldCard.trackingNumber))
                continue
            }
            for (d in result) {
                // A delivery and a card are matched by the pair of slug and tracking number.
                if (d.slug == oldCard.slug && d.trackingNumber == oldCard.trackingNumber) {
                    val newCard = mapper.map(d)
                    // Both lastUpdate values must be non-null. compareTo equal to 0 means the
                    // timestamps are the same instant.
                    val dateMatch = oldCard.lastUpdate!!.compareTo(newCard.lastUpdate!!) == 0
                    val contentMatch = oldCard.status == newCard.status &&
                            oldCard.currentCheckpointJSON == newCard.currentCheckpointJSON &&
                            oldCard.lastCarrierMessage == newCard.lastCarrierMessage
                    // A change in the date, status, current checkpoint or carrier message marks
                    // the delivery as updated.
                    if (!dateMatch || !contentMatch) {
                        updated.add(Pair(d.slug, d.trackingNumber))
                    }
                }
            }
        }

        // The cache is rebuilt wholly from the server result, so cards the server no longer
        // returns disappear.
        cache.clear()
        // Records how many deliveries the server returned.
        prefStore.packagesAdded = result.size

        for (delivery in result) {
            val card = mapper.map(delivery)
            // A freshly mapped card starts out read unless its slug and tracking number appear in
            // the updated list.
            for (u in updated) {
                if (u.first == delivery.slug && u.second == delivery.trackingNumber) {
                    card.markAsUnread = true
                }
            }
            cache.add(card)
        }

        // Runs after the cache is rebuilt so the screen shows the new data.
        refreshList()
    }

    /**
     * Clears controls and empty states first, then shows either the list with its controls or one
     * empty state, so a stale state never stays visible.
     */
    private fun refreshList() {
        view!!.hideListControls()
        view!!.hideEmptyStates()

        when (currentFilter) {
            DeliveryFilter.ACTIVE_DELIVERIES -> {
                // Active means any status other than the Completed value, and archived means
                // exactly that value, so the two filters split the cache with no overlap.
                val active = cache.getAll().filter { it.status != DeliveryStatus.Completed.value }
                if (active.isNotEmpty()) {
                    view!!.showDeliveriesContainer()
                    view!!.showDeliveries(active)
                    view!!.showListControls()
                } else {
                    view!!.showEmptyState()
                    view!!.showNoDeliveries()
                }
            }
            DeliveryFilter.ARCHIVED -> {
                val archived = cache.getAll().filter { it.status == DeliveryStatus.Completed.value }
                if (archived.isNotEmpty()) {
                    view!!.showDeliveriesContainer()
                    view!!.showDeliveries(archived)
                    view!!.showListControls()
                } else {
                    view!!.showEmptyState()
                    view!!.showNoArchived()
                }
            }
            // An empty cache under this filter shows the same no-deliveries state as an empty
            // active list.
            DeliveryFilter.ALL_DELIVERIES -> {
                val all = cache.getAll()
                if (all.isNotEmpty()) {
                    view!!.showDeliveriesContainer()
                    view!!.showDeliveries(all)
                    view!!.showListControls()
                } else {
                    view!!.showEmptyState()
                    view!!.showNoDeliveries()
                }
            }
        }
    }

    /**
     * The filter is always applied to the screen, but it is saved only when save is true: ACTIVE
     * is stored as 1, ARCHIVED as 2 and ALL as 0.
     */
    fun setFilter(filter: DeliveryFilter, save: Boolean) {
        currentFilter = filter
        when (filter) {
            DeliveryFilter.ACTIVE_DELIVERIES -> {
                view!!.showTitle(titleActiveDeliveries)
                if (save) prefStore.deliveryFilter = 1
            }
            DeliveryFilter.ARCHIVED -> {
                view!!.showTitle(titleArchived)
                if (save) prefStore.deliveryFilter = 2
            }
            DeliveryFilter.ALL_DELIVERIES -> {
                view!!.showTitle(titleAllDeliveries)
                if (save) prefStore.deliveryFilter = 0
            }
        }
        refreshList()
    }

    /**
     * Reverses the codes that setFilter stores. Any other stored value, for example 5, becomes
     * ALL_DELIVERIES.
     */
    fun savedFilter(): DeliveryFilter {
        return when (prefStore.deliveryFilter) {
            1 -> DeliveryFilter.ACTIVE_DELIVERIES
            2 -> DeliveryFilter.ARCHIVED
            else -> DeliveryFilter.ALL_DELIVERIES
        }
    }

    // -- Cleanup --

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every in-flight request. In RxJava 2, anything added to the composite after this
        // is disposed at once.
        disposables.dispose()
    }
}
