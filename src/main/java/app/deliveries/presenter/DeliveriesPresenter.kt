package app.deliveries.presenter

import android.util.Log
import com.solsarix.parcel.tracker.PackageTrackerApplication
import model.Delivery
import model.DeliveryStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import mapper.DeliveryMapper
import fcm.SetFcmTokenUseCase
import invites.CountInvitesUseCase
import invites.RegisterInviteUseCase
import invites.UseInvitesUseCase
import tracks.GetTracksUseCase
import account.SetPaidStatusUseCase
import account.SetServiceProviderUseCase
import auth.AuthCallback
import auth.FirebaseAuthHelper
import base.BasePresenter
import network.ConnectionManager
import prefs.PrefStore
import cache.CacheStore
import app.analytics.AnalyticsLogger
import api.ApiException

class DeliveriesPresenter(
    private val getTracksUseCase: GetTracksUseCase,
    private val setFcmTokenUseCase: SetFcmTokenUseCase,
    private val setPaidStatusUseCase: SetPaidStatusUseCase,
    private val countInvitesUseCase: CountInvitesUseCase,
    private val useInvitesUseCase: UseInvitesUseCase,
    private val registerInviteUseCase: RegisterInviteUseCase,
    private val setServiceProviderUseCase: SetServiceProviderUseCase
) : BasePresenter<DeliveriesView>() {

    private val disposables = CompositeDisposable()

    private var tracksDisposable: Disposable? = null
    private var fcmDisposable: Disposable? = null
    private var paidStatusDisposable: Disposable? = null
    private var countInvitesDisposable: Disposable? = null
    private var useInvitesDisposable: Disposable? = null
    private var registerInviteDisposable: Disposable? = null

    // Filter
    private var currentFilter: DeliveryFilter = DeliveryFilter.ACTIVE_DELIVERIES
    private lateinit var titleAllDeliveries: String
    private lateinit var titleActiveDeliveries: String
    private lateinit var titleArchived: String

    // Temporary state
    private var pendingInviteCount: Int = 0

    companion object {
        private val TAG = DeliveriesPresenter::class.java.name
    }

    lateinit var prefStore: PrefStore
    lateinit var cache: CacheStore
    lateinit var eventLogger: AnalyticsLogger

    fun setTitles(titleAllDeliveries: String, titleActiveDeliveries: String, titleArchived: String) {
        this.titleAllDeliveries = titleAllDeliveries
        this.titleActiveDeliveries = titleActiveDeliveries
        this.titleArchived = titleArchived
    }

    fun checkConnectionAndLoad() {
        if (ConnectionManager.isConnected()) {
            FirebaseAuthHelper.instance.requestToken(object : AuthCallback {
                override fun onSuccess(token: String?) {
                    if (token != null) {
                        loadTracks(token)
                    } else {
                        view!!.hideProgress()
                    }
                }
                override fun onFailure() {
                    view!!.hideProgress()
                }
            })
        } else {
            view!!.hideProgress()
        }
    }

    fun reload() {
        refreshList()
    }

    // -- Server calls --

    private fun loadTracks(token: String) {
        tracksDisposable?.let { disposables.remove(it) }
        getTracksUseCase.execute(GetTracksUseCase.GetTracksParams(token))
        tracksDisposable = getTracksUseCase.observable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deliveries ->
                view!!.hideProgress()
                if (deliveries != null) {
                    updateDeliveries(deliveries)
                }
            }, { throwable ->
                view!!.hideProgress()
                if (throwable is ApiException) {
                    showError("${throwable.code}:${throwable.message}")
                    PackageTrackerApplication.instance!!.eventLogger.logApiError(throwable.code, throwable.endpoint, throwable.details)
                }
                throwable.printStackTrace()
            })
        disposables.add(tracksDisposable!!)
    }

    fun updatePaidStatus(paid: Boolean) {
        FirebaseAuthHelper.instance.requestToken(object : AuthCallback {
            override fun onSuccess(token: String?) {
                if (token != null) setPaidStatus(token, paid)
            }
            override fun onFailure() {}
        })
    }

    private fun setPaidStatus(token: String, paid: Boolean) {
        paidStatusDisposable?.let { disposables.remove(it) }
        setPaidStatusUseCase.execute(SetPaidStatusUseCase.SetPaidStatusParams(token, paid))
        paidStatusDisposable = setPaidStatusUseCase.observable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response != null) {
                    PackageTrackerApplication.instance!!.setServiceProvider(response.provider)
                }
            }, { throwable ->
                if (throwable is ApiException) {
                    showError("${throwable.code}:${throwable.message}")
                    PackageTrackerApplication.instance!!.eventLogger.logApiError(throwable.code, throwable.endpoint, throwable.details)
                }
                throwable.printStackTrace()
            })
        disposables.add(paidStatusDisposable!!)
    }

    fun setFcmToken(token: String, tokenFCM: String, deviceId: String) {
        fcmDisposable?.let { disposables.remove(it) }
        setFcmTokenUseCase.execute(SetFcmTokenUseCase.SetFcmTokenParams(token, deviceId, "android", tokenFCM))
        fcmDisposable = setFcmTokenUseCase.observable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response != null) {
                    Log.v(TAG, response.toString())
                    prefStore.fcmToken = tokenFCM
                    prefStore.fcmSyncPending = false
                }
            }, { throwable ->
                prefStore.fcmSyncPending = true
                if (throwable is ApiException) {
                    showError("${throwable.code}:${throwable.message}")
                    PackageTrackerApplication.instance!!.eventLogger.logApiError(throwable.code, throwable.endpoint, throwable.details)
                }
                throwable.printStackTrace()
            })
        disposables.add(fcmDisposable!!)
    }

    fun refreshFcmToken(tokenFCM: String, deviceId: String) {
        prefStore.fcmSyncPending = true
        FirebaseAuthHelper.instance.requestToken(object : AuthCallback {
            override fun onSuccess(token: String?) {
                if (token != null) {
                    setFcmToken(token, tokenFCM, deviceId)
                } else {
                    prefStore.fcmSyncPending = true
                }
            }
            override fun onFailure() {
                prefStore.fcmSyncPending = true
            }
        })
    }

    fun countInvites(referrerId: String) {
        FirebaseAuthHelper.instance.requestToken(object : AuthCallback {
            override fun onSuccess(token: String?) {
                if (token != null) loadInviteCount(token, referrerId)
            }
            override fun onFailure() {}
        })
    }

    fun useInvites(count: Int) {
        FirebaseAuthHelper.instance.requestToken(object : AuthCallback {
            override fun onSuccess(token: String?) {
                if (token != null) useInvitesForToken(token, count)
            }
            override fun onFailure() {}
        })
    }

    fun registerInvite(referrerId: String, referrerToken: String) {
        FirebaseAuthHelper.instance.requestToken(object : AuthCallback {
            override fun onSuccess(userToken: String?) {
                if (userToken != null) sendRegisterInvite(userToken, referrerId, referrerToken)
            }
            override fun onFailure() {}
        })
    }

    private fun loadInviteCount(token: String, referrerId: String) {
        countInvitesDisposable?.let { disposables.remove(it) }
        countInvitesUseCase.execute(CountInvitesUseCase.CountInvitesParams(token))
        countInvitesDisposable = countInvitesUseCase.observable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response?.count != null) pendingInviteCount = response.count!!
                if (pendingInviteCount != 0) {
                    prefStore.setInviteCount(prefStore.inviteCount + pendingInviteCount)
                    view!!.showReferrerDialog(referrerId)
                    useInvites(pendingInviteCount)
                }
            }, { throwable ->
                if (throwable is ApiException) {
                    showError("${throwable.code}:${throwable.message}")
                    PackageTrackerApplication.instance!!.eventLogger.logApiError(throwable.code, throwable.endpoint, throwable.details)
                }
                throwable.printStackTrace()
            })
        disposables.add(countInvitesDisposable!!)
    }

    private fun useInvitesForToken(token: String, count: Int) {
        useInvitesDisposable?.let { disposables.remove(it) }
        useInvitesUseCase.execute(UseInvitesUseCase.UseInvitesParams(token, count))
        useInvitesDisposable = useInvitesUseCase.observable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response != null) Log.v(TAG, response.toString())
            }, { throwable ->
                if (throwable is ApiException) {
                    showError("${throwable.code}:${throwable.message}")
                    PackageTrackerApplication.instance!!.eventLogger.logApiError(throwable.code, throwable.endpoint, throwable.details)
                }
                throwable.printStackTrace()
            })
        disposables.add(useInvitesDisposable!!)
    }

    private fun sendRegisterInvite(token: String, referrerId: String, referrerToken: String) {
        registerInviteDisposable?.let { disposables.remove(it) }
        registerInviteUseCase.execute(RegisterInviteUseCase.RegisterInviteParams(token, referrerId, referrerToken))
        registerInviteDisposable = registerInviteUseCase.observable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response != null) Log.v(TAG, response.toString())
                eventLogger.logReferral(referrerId)
                prefStore.setInviteRegistered(true)
            }, { throwable ->
                if (throwable is ApiException) {
                    showError("${throwable.code}:${throwable.message}")
                    PackageTrackerApplication.instance!!.eventLogger.logApiError(throwable.code, throwable.endpoint, throwable.details)
                }
                throwable.printStackTrace()
            })
        disposables.add(registerInviteDisposable!!)
    }

    // -- Local logic --

    private fun updateDeliveries(result: List<Delivery>) {
        val mapper = DeliveryMapper()
        val updated = mutableListOf<Pair<String, String>>()

        // Collect local cards and cards whose details changed since the last sync
        for (oldCard in cache.cards) {
            if (oldCard.isLocal) {
                updated.add(Pair(oldCard.carrier, oldCard.trackingNumber))
                continue
            }
            for (d in result) {
                if (d.carrier == oldCard.carrier && d.trackingNumber == oldCard.trackingNumber) {
                    val newCard = mapper.toCard(d)
                    val dateMatch = oldCard.lastUpdated!!.compareTo(newCard.lastUpdated!!) == 0
                    val contentMatch = oldCard.status == newCard.status &&
                            oldCard.location == newCard.location &&
                            oldCard.description == newCard.description
                    if (!dateMatch || !contentMatch) {
                        updated.add(Pair(d.carrier, d.trackingNumber))
                    }
                }
            }
        }

        cache.clear()
        prefStore.setDeliveryCount(result.size)

        for (delivery in result) {
            val card = mapper.toCard(delivery)
            for (u in updated) {
                if (u.first == delivery.carrier && u.second == delivery.trackingNumber) {
                    card.isHighlighted = true
                }
            }
            cache.add(card)
        }

        refreshList()
    }

    private fun refreshList() {
        view!!.resetViews()
        view!!.hideEmptyStates()

        when (currentFilter) {
            DeliveryFilter.ACTIVE_DELIVERIES -> {
                val active = cache.cards.filter { it.status != DeliveryStatus.Completed.value }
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
                val archived = cache.cards.filter { it.status == DeliveryStatus.Completed.value }
                if (archived.isNotEmpty()) {
                    view!!.showDeliveriesContainer()
                    view!!.showDeliveries(archived)
                    view!!.showListControls()
                } else {
                    view!!.showEmptyState()
                    view!!.showNoArchived()
                }
            }
            DeliveryFilter.ALL_DELIVERIES -> {
                val all = cache.cards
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

    fun setFilter(filter: DeliveryFilter, save: Boolean) {
        currentFilter = filter
        when (filter) {
            DeliveryFilter.ACTIVE_DELIVERIES -> {
                view!!.setTitle(titleActiveDeliveries)
                if (save) prefStore.setFilterIndex(1)
            }
            DeliveryFilter.ARCHIVED -> {
                view!!.setTitle(titleArchived)
                if (save) prefStore.setFilterIndex(2)
            }
            DeliveryFilter.ALL_DELIVERIES -> {
                view!!.setTitle(titleAllDeliveries)
                if (save) prefStore.setFilterIndex(0)
            }
        }
        refreshList()
    }

    fun savedFilter(): DeliveryFilter {
        return when (prefStore.filterIndex) {
            1 -> DeliveryFilter.ACTIVE_DELIVERIES
            2 -> DeliveryFilter.ARCHIVED
            else -> DeliveryFilter.ALL_DELIVERIES
        }
    }

    // -- Cleanup --

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }
}
