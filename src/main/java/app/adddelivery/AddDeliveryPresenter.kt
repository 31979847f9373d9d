/*
 * Drives the add-or-edit delivery screen: it detects likely carriers while the user types, builds
 * a short recommendation list, validates the form on submit and sends the save request. A submit
 * signs in through FirebaseAuthHelper and then takes one of three paths: update in edit mode, set
 * the service provider and then add for a user with no packages yet, or add directly. Each
 * successful save reloads the full track list into the cache and then navigates away. Each request
 * type keeps its own Disposable, which replaces the previous one in a shared CompositeDisposable,
 * and onDestroy disposes them all.
 */
package app.adddelivery

import android.util.Log
import net.ApiException
import net.DuplicateException
import net.LimitException
import app.auth.AuthCallback
import app.auth.FirebaseAuthHelper
import app.base.BasePresenter
import cache.CacheStore
import carriers.DetectCarriersUseCase
import app.mapper.DeliveryMapper
import model.Delivery
import model.ProviderType
import com.solsarix.parcel.tracker.util.preferences.PrefStore
import user.SetServiceProviderUseCase
import usecase.AddTrackUseCase
import usecase.GetTracksUseCase
import usecase.UpdateTrackUseCase
import app.tracking.util.NumberNormalizer
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.domain.entity.Carrier
import com.solsarix.parcel.tracker.tracking_number.TrackingNumber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Every use case is given its input through setParams right before execute is called, so each
 * request reads the parameters set just before it.
 */
class AddDeliveryPresenter( private val mAddTrackUseCase: AddTrackUseCase,   private val mUpdateTrackUseCase: UpdateTrackUseCase, private val mGetTracksUseCase: GetTracksUseCase,private val mDetectCarriersUseCase: DetectCarriersUseCase, private val mSetServiceProviderUseCase: SetServiceProviderUseCase) :
    BasePresenter<AddDeliveryView>() {

    /**
     * Must be assigned before any track list arrives, because showTracks clears it and refills it
     * from the server list.
     */
    lateinit var cache: CacheStore
    /**
     * Must be assigned before a submit, because it is read in onAddClick and written after an add
     * and after each track reload.
     */
    lateinit var prefStore: PrefStore
    /**
     * Set only by loadExistingDelivery and sent with the edited values, so the update request
     * carries both the old number and the new one.
     */
    var originalTrackingNumber = ""
        private set
    /**
     * Once true, onAddClick sends an update instead of an add, and showTracks returns to the
     * details screen instead of the main screen.
     */
    var editMode = false
        private set
    /**
     * Carrier slug of the delivery being edited, sent as the previous carrier in the update
     * request.
     */
    var slug = ""
        private set
    /**
     * First entry of the last recommendation list that was applied with auto-selection, or null
     * when that list was empty.
     */
    var defaultCarrier: Carrier? = null
        private set
    /**
     * One handle per request type: starting a new request of a type first removes the old handle
     * from the composite, which also disposes it, so a late result from the earlier call is
     * dropped.
     */
    private var addDisposable: Disposable? = null
    private var editDisposable: Disposable? = null
    private var trackDisposable: Disposable? = null
    private var detectDisposable: Disposable? = null
    private var serviceDisposable: Disposable? = null
    private val logTag = "AddDeliveryPresenter"
    /**
     * Required for submit: onAddClick refuses to send while it is null, and the add and edit
     * requests read its slug.
     */
    var selectedCarrier: Carrier? = null
    /**
     * Null until the first detection result arrives; after that it is rebuilt on each result and
     * holds at most five carriers.
     */
    var recommendedCarriers: ArrayList<Carrier>? = null
        private set
    private val compositeDisposable = CompositeDisposable()
    // Slugs removed from the recommendations when the service provider is TRACKHIVE
    private val trackhiveUnsupportedSlugs = mutableSetOf(
        "bpost",
        "deutsch-post",
        "abcustom",
        "apc-overnight-connum",
        "asm",
        "alliedexpress",
        "arrowxl",
        "bluestar",
        "colis-prive",
        "interlink-express-reference",
        "eu-fleet-solutions",
        "endeavour-delivery",
        "geodis-calberson-fr",
        "gls-netherlands",
        "mikropakket",
        "mondialrelay",
        "panther-order-number",
        "panther-reference",
        "paper-express",
        "planzer",
        "postnl",
        "transmission-nl",
        "tuffnells-reference",
        "xdp-uk",
    )
    /**
     * True while a submit chain is running. onQueryChanged ignores input while it is set, and
     * error paths and showTracks reset it.
     */
    var loading = false
    /**
     * Reset to false on every submit. applyRecommendations reads its own parameter of the same
     * name, not this field.
     */
    var suppressNext = false
    private var trackingNumber = ""
    private var title = ""
    var detectedNumber = ""
        private set
    var inputSource = "typed"
    /**
     * In edit mode the first query change is swallowed, so filling the field with the existing
     * number does not start carrier detection.
     */
    private var detectSkipped = false

    /**
     * Last step of every successful save: it fetches all tracks and passes them to showTracks,
     * which navigates away.
     */
    private fun getTracks(accessToken: String) {
        if (trackDisposable != null) {
            compositeDisposable.remove(trackDisposable!!)
        }

        mGetTracksUseCase.setParams(GetTracksUseCase.Params(accessToken))

        Log.v(logTag, "getTracks ")

        trackDisposable = mGetTracksUseCase.execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
            result?.let { showTracks(it) }
        }, { error ->
            loading = false
            // On failure the spinner is hidden and loading is cleared so the form can be used
            // again. Only ApiException failures are shown to the user and reported to analytics.
            view!!.hideProgress("error getTracks")
            if (error is ApiException) {
                showError("${error.statusCode}:${error.message}")
                PackageTrackerApplication.instance!!.analytics.logServerError(
                    error.statusCode,
                    error.errorCode,
                    error.request)
            }
            error.printStackTrace()
        })

        compositeDisposable.add(trackDisposable!!)

    }

    /**
     * Builds the recommendation list from the server's carriers plus local parsing of the number.
     * For example, if the server returns slugs a,b,c,d,e,f and TrackingNumber.parse recognises
     * courier c, the list becomes c,a,b,d,e. If nothing is recognised it becomes a,b,c,d,e.
     */
    private fun applyRecommendations(
        trackNumber: String,
        carriers: List<Carrier>,
        suppressNext: Boolean
    ) {

        // Titles are written onto the given Carrier objects in place. Slugs missing from the app's
        // carrier catalogue get an empty title and are dropped here.
        val activeCarriers = carriers
            .onEach { carrier ->
                carrier.title = findCarrierName(carrier.slug)
            }
            .filter { it.title.trim().isNotEmpty() }

        recommendedCarriers = ArrayList()

        val parsedNumber = TrackingNumber.parse(trackNumber)

        if (parsedNumber.isCourierRecognized) {
            // The recognised carrier is taken from the app catalogue, not from the server list, so
            // it can lead the list even when the server did not return it.
            val detected = PackageTrackerApplication.instance!!.carriers?.find {
                it.slug == parsedNumber.courier.courierCode
            }

            if (detected != null) {
                recommendedCarriers!!.add(detected)

                // Up to four other carriers follow the recognised one, and its slug is skipped so
                // it does not appear twice.
                activeCarriers
                    .asSequence()
                    .filter { it.slug != detected.slug }
                    .take(4)
                    .forEach { recommendedCarriers!!.add(it) }
            } else {
                addTopCarriers(recommendedCarriers!!, activeCarriers)
            }
        } else {
            addTopCarriers(recommendedCarriers!!, activeCarriers)
        }

        // When suppressNext is true, for example during a submit-time re-detection, the user's
        // current selection is left alone. Otherwise the first recommendation is auto-selected, or
        // the selection is cleared when there are none.
        if (!suppressNext) {
            if (recommendedCarriers!!.size > 0) {
                view!!.clearRecommendations()
                view!!.showDetectedCarrier(recommendedCarriers!![0].title)
                view!!.showSelectedCarrier(recommendedCarriers!![0])
                selectCarrier(recommendedCarriers!![0])

                defaultCarrier = recommendedCarriers!![0]
            } else {
                view!!.clearRecommendations()
                view!!.showNoRecommendations()

                selectedCarrier = null
                defaultCarrier = null
            }
        }

        // Runs after the selection step, so it changes only the stored list, not the carrier
        // already chosen above.
        filterRecommendations()
    }

    private fun addTopCarriers(result: ArrayList<Carrier>, activeCarriers: List<Carrier>) {
        activeCarriers.take(5).forEach { result.add(it) }
    }

    /**
     * Signs in again to get a fresh token, and getTracks is called only when that token is
     * non-null.
     */
    private fun loadTracks() {

        FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
            override fun onSuccess(accessToken: String?) {
                accessToken?.let {
                    getTracks(it)
                }
            }

            override fun onFailure() {
                loading = false
                view!!.hideProgress("loadTracks FirebaseLogin onFail")
            }
        })
    }

    /**
     * Replaces the whole cache with the server's list and sets packagesAdded to the server count,
     * which overrides the local increment made after an add.
     */
    private fun showTracks(list: List<Delivery>) {
        cache.clear()
        prefStore.packagesAdded = list.size

        list.forEach { delivery ->
            val card = DeliveryMapper().map(delivery)
            cache.add(card)
        }

            if (editMode) {
                // Edit mode returns the new tracking number and the selected slug, so the details
                // screen opens the updated delivery.
                view!!.returnToDetails(trackingNumber, selectedCarrier!!.slug)
            } else {
                view!!.returnToMain()
            }

        loading = false
        view!!.hideProgress("onTracksLoaded")
    }

    /**
     * Linear search of the app catalogue that returns the first matching title. An empty string
     * means the slug is unknown, and applyRecommendations treats that as a signal to drop the
     * carrier.
     */
    private fun findCarrierName(slug: String): String {
        PackageTrackerApplication.instance!!.carriers!!.forEach { carrier ->
            if (slug == carrier.slug) {
                return carrier.title
            }
        }
        return ""
    }

    /**
     * Filters only for the TRACKHIVE provider; for other providers the list stays as built. The
     * non-null assertion below relies on applyRecommendations having just assigned the list.
     */
    private fun filterRecommendations() {
        val filteredList = ArrayList<Carrier>()

        if (PackageTrackerApplication.instance!!.serviceProvider == ProviderType.TRACKHIVE) {
            recommendedCarriers?.forEach { recommended ->
                val isUnsupported = trackhiveUnsupportedSlugs.any { it == recommended.slug }
                if (!isUnsupported) {
                    filteredList.add(recommended)
                }
            }
            recommendedCarriers = filteredList
        }

        recommendedCarriers!!.forEach { Log.v(logTag, "recommended :" + it.slug) }
        Log.v(logTag, "-------------------------------")
    }

    private fun sendAddDelivery(
        accessToken: String,
        trackingNumber: String,
        title: String
    ) {

        if (addDisposable != null) {
            compositeDisposable.remove(addDisposable!!)
        }
        // These arguments are used only for the analytics report in the generic error branch.
        val args = LinkedHashMap<String, String>()
        args["title"] = title
        args["slug"] = selectedCarrier!!.slug
        args["trackNumber"] = trackingNumber

        mAddTrackUseCase.setParams(
            AddTrackUseCase.Params(
               accessToken,
                title,
                selectedCarrier!!.slug,
                trackingNumber))

        Log.v(logTag, "sendAddDeliveryRequest")

        // On success it increments the local package counter, notifies the application and widget,
        // and then reloads tracks, which ends in navigation.
        addDisposable = mAddTrackUseCase.execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                result?.let {
                    Log.v(logTag, "sendAddDeliveryRequest Success")

                    val count = prefStore.packagesAdded
                    prefStore.packagesAdded = count + 1
                    view!!.showTrackAdded(it)

                    PackageTrackerApplication.instance!!.onTrackAdded()
                    PackageTrackerApplication.instance!!.refreshTrackList()
                    PackageTrackerApplication.instance!!.updateWidget()
                    loadTracks()
                }
            }, { error ->
                loading = false
                view!!.hideProgress("error sendAddDeliveryRequest")
                // The limit and duplicate cases are reached only when those exceptions are
                // ApiException subtypes. Other errors are only printed to the stack trace, after
                // the spinner is hidden.
                if (error is ApiException) {
                    if (error is LimitException) {
                        view!!.showLimitReached()
                        PackageTrackerApplication.instance!!.analytics.logServerError(
                            error.statusCode,
                            error.errorCode,
                            error.request,
                            error.message)
                    } else if (error is DuplicateException) {
                        // Uses the server's message when there is one, otherwise a fixed fallback
                        // text.
                        view!!.showError(error.message ?: "Already exists")
                        PackageTrackerApplication.instance!!.analytics.logServerError(
                            error.statusCode,
                            error.errorCode,
                            error.request,
                            error.message)
                    } else {
                        showError("${error.statusCode}:${error.message}")
                        PackageTrackerApplication.instance!!.analytics.logServerError(
                            error.statusCode,
                            error.errorCode,
                            error.request,
                            error.message,
                            args)
                    }
                    Log.v(logTag, "sendAddDeliveryRequest Error " + error.message)
                }
                error.printStackTrace()
            })

        compositeDisposable.add(addDisposable!!)
    }

    /**
     * When skipAutoDetect is true, only a generic loading state is shown and the flag is passed on
     * as suppressNext, so the current selection is kept.
     */
    private fun detectCarriers(query: String, skipAutoDetect: Boolean) {
        if (!skipAutoDetect) {
            view!!.showDetectingCarriers()
            view!!.hideCarrierOptions()
        } else {
            view!!.showLoading()
        }

        if (detectDisposable != null) {
            compositeDisposable.remove(detectDisposable!!)
        }

        mDetectCarriersUseCase.setParams(
            DetectCarriersUseCase.Params(
                query,
                PackageTrackerApplication.instance!!.serviceProvider))
        detectDisposable = mDetectCarriersUseCase.execute()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ carrierList ->
                applyRecommendations(query, carrierList, skipAutoDetect)
            }, { error ->
                if (error is ApiException) {
                    showError("${error.statusCode}:${error.message}")
                    PackageTrackerApplication.instance!!.analytics.logServerError(
                        error.statusCode,
                        error.errorCode,
                        error.request)
                }
                error.printStackTrace()

                if (!skipAutoDetect) {
                    view!!.clearRecommendations()
                    view!!.showNoRecommendations()
                }

                // On failure an empty server list is still applied, so the list may still contain
                // the locally recognised carrier. For example, with a recognised number it becomes
                // just that one carrier, and with an unrecognised one it becomes empty.
                applyRecommendations(query, ArrayList<Carrier>(), skipAutoDetect)

                view!!.hideProgress("error sendDetectRequest")

            })

        compositeDisposable.add(detectDisposable!!)
    }

    private fun sendEditDelivery(
        accessToken: String,
        trackingNumber: String,
        title: String
    ) {

        if (editDisposable != null) {
            compositeDisposable.remove(editDisposable!!)
        }

        // Sends the new title, carrier and number along with the previous slug and number.
        mUpdateTrackUseCase.setParams(
            UpdateTrackUseCase.Params(
                accessToken,
                title,
                selectedCarrier!!.slug,
                trackingNumber,
                slug,
                originalTrackingNumber))

        editDisposable = mUpdateTrackUseCase.execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                result?.let {
                    loadTracks()
                }
            }, { error ->
                loading = false
                view!!.hideProgress("error sendEditDeliveryRequest ")
                if (error is ApiException) {
                    showError("${error.statusCode}:${error.message}")
                    PackageTrackerApplication.instance!!.analytics.logServerError(
                        error.statusCode,
                        error.errorCode,
                        error.request,
                        error.message)
                }
                error.printStackTrace()
            })

        compositeDisposable.add(editDisposable!!)
    }

    /**
     * Runs only before the first add, and the add is sent whether this request succeeds or fails,
     * so a provider error never blocks saving.
     */
    private fun sendSetServiceProvider(
        token: String,
        trackingNumber: String,
        title: String
    ) {
        if (serviceDisposable != null) {
            compositeDisposable.remove(serviceDisposable!!)
        }

        mSetServiceProviderUseCase.setParams(SetServiceProviderUseCase.Params(
            token,
            PackageTrackerApplication.instance!!.serviceProvider))

        Log.v(logTag, "sendSetServiceProviderRequest")

        serviceDisposable = mSetServiceProviderUseCase.execute()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                result?.let {
                    sendAddDelivery(token, trackingNumber, title)
                }
            }, { error ->

                if (error is ApiException) {
                    Log.v(logTag,
                        "sendSetServiceProviderRequest error " + error.message)
                    PackageTrackerApplication.instance!!.analytics.logServerError(
                        error.statusCode,
                        error.errorCode,
                        error.request)
                }

                sendAddDelivery(token, trackingNumber, title)
                error.printStackTrace()
            })

        compositeDisposable.add(serviceDisposable!!)
    }

    /**
     * Every check runs even after an earlier one fails, so several field errors can be shown at
     * once. A number is accepted only at 4 to 50 characters after normalization, the same range
     * onQueryChanged uses for detection.
     */
    fun onAddClick(trackingNumber: String, title: String) {

        Log.v(logTag, "onAddClick ")
        var hasError = false

        loading = true

        this.trackingNumber = NumberNormalizer.normalizeTrackingNumber(trackingNumber)

        when {
            this.trackingNumber.isEmpty() -> {
                view!!.showEmptyTrackingNumber(this.trackingNumber)
                hasError = true
            }

            this.trackingNumber.length in 1..3 -> {
                view!!.showShortTrackingNumber(this.trackingNumber)
                hasError = true
            }

            this.trackingNumber.length > 50 -> {
                view!!.showLongTrackingNumber(this.trackingNumber)
                hasError = true
            }

            else -> {
                view!!.setTrackingNumber(this.trackingNumber)
            }
        }

        if (selectedCarrier == null) {
            view!!.showCarrierRequired()
            hasError = true
        } else {
            view!!.clearCarrierError()
        }

        // A title that is too long is not stored, so this.title keeps its previous value.
        if (title.length > 50) { // check if user adds a very long title
            view!!.showTitleTooLong()
            hasError = true
        } else {
            this.title = title
            view!!.setTitle(title)
        }

        suppressNext = false

        if (hasError) loading = false

        if (!hasError) {

            view!!.showLoading()

            // The normalized number is captured here, so the auth callback sends the value from
            // the moment of the click.
            val normalizedNumber = this.trackingNumber
            FirebaseAuthHelper.getInstance().signIn(object : AuthCallback {
                override fun onSuccess(accessToken: String?) {
                    
                    if (accessToken != null) {

                        if (editMode) {
                            loading = true
                            sendEditDelivery(
                                accessToken,
                                normalizedNumber,
                                title)
                        } else {
                            // For a limited, unpaid user outside the trial, the limit screen is
                            // shown locally and no add request is sent.
                            if (PackageTrackerApplication.instance!!.limitEnabled &&
                                !PackageTrackerApplication.instance!!.purchased &&
                                !PackageTrackerApplication.instance!!.trialActive) {
                                loading = false
                                view!!.hideProgress("onLimitException")
                                view!!.showLimitReached()
                                return
                            }

                            // A user with no packages gets the service-provider call first, which
                            // then sends the add itself.
                            if (prefStore.packagesTotal == 0) {
                                loading = true

                                sendSetServiceProvider(
                                    accessToken,
                                    normalizedNumber,
                                    title)

                            } else {
                                loading = true

                                sendAddDelivery(
                                    accessToken,
                                    normalizedNumber,
                                    title)
                            }
                        }
                    } else {
                        view!!.showError("Firebase Auth error: token is null")
                    }
                }

                override fun onFailure() {
                    view!!.showError("Firebase Auth error.")
                }
            })
        }
    }

    /**
     * clear disposes every pending request but leaves the composite usable.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    fun selectCarrier(carrier: Carrier) {
        selectedCarrier = carrier
        view!!.clearCarrierError()
    }

    /**
     * Puts the screen into edit mode with the existing values. The carrier is built locally from
     * the slug and title with an empty third field, and it becomes the selection without a server
     * lookup.
     */
    fun loadExistingDelivery(
        trackingNumber: String,
        slug: String,
        slugTitle: String,
        title: String
    ) {
        editMode = true

        detectedNumber = trackingNumber
        this.trackingNumber = trackingNumber
        this.title = title

        originalTrackingNumber = trackingNumber
        this.slug = slug
        view!!.setTrackingNumber(this.trackingNumber)
        view!!.setTitle(this.title)

        view!!.showDetectedCarrier(slugTitle)
        selectCarrier(Carrier(slugTitle, slug, ""))
        view!!.showSelectedCarrier(selectedCarrier!!)

        if (recommendedCarriers == null && !editMode) {
            detectCarriers(trackingNumber, true)
        }
    }

    /**
     * The length check uses the raw query, and normalization happens only after it passes. For
     * example, "AB12" (four characters) triggers detection, while "AB1" does not.
     */
    fun onQueryChanged(query: String) {

        if (editMode && !detectSkipped) {
            detectSkipped = true
            return
        }

        if (query.length in 4..50 && !loading) {

            Log.v(logTag, "detect sendDetectRequest")

            detectedNumber = NumberNormalizer.normalizeTrackingNumber(query)
            detectCarriers(detectedNumber, false)
        }
    }

    companion object {
        private val TAG = AddDeliveryPresenter::class.java.name
    }
}
