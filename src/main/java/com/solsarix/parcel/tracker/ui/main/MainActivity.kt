/*
 * Main screen that lists tracked deliveries and reacts to what a DeliveriesPresenter pushes back
 * through the DeliveriesView callbacks. onCreate injects dependencies, attaches this activity to
 * the presenter, builds the views, then asks the presenter to reload and apply the saved filter.
 * The presenter answers with showDeliveries and the empty-state and title callbacks. Around that
 * flow the screen also runs startup tasks: a one-time paywall, invite registration and counting,
 * FCM token upload, a clipboard check for a tracking number, and a delayed rate-app prompt.
 * Persistent flags and positions live in prefStore, and every screen it opens except the paywall
 * finishes this activity.
 */
package com.solsarix.parcel.tracker.ui.main

import ads.BannerListener
import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.data.api.objectbox.card.UIDeliveryCard
import com.solsarix.parcel.tracker.tracking_number.TrackingNumber
import com.solsarix.parcel.tracker.ui.base.BaseActivity
import com.solsarix.parcel.tracker.ui.delivery.add.AddDeliveryActivity
import com.solsarix.parcel.tracker.ui.delivery.details.DetailsActivity
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity
import com.solsarix.parcel.tracker.ui.rateapp.RateAppActivity
import com.solsarix.parcel.tracker.ui.settings.SettingsActivity
import connectivity.ConnectionEvent
import connectivity.ConnectionListener
import app.deliveries.presenter.DeliveriesPresenter
import app.deliveries.presenter.DeliveriesView
import app.deliveries.presenter.DeliveryFilter
import ui.delivery.DeliveryAdapter
import ui.delivery.DeliveryCardListener
import model.DeliveryStatus
import com.solsarix.parcel.tracker.util.preferences.PrefStore
import app.rating.RateAppHelper
import trackingdialog.TrackingConfirmDialog

/**
 * Acts as the presenter's view, receives connectivity events and implements the banner callbacks,
 * which are all empty at the end of the class.
 */
class MainActivity : BaseActivity(), DeliveriesView,
    ConnectionListener, BannerListener {

    /**
     * Nothing in this class assigns it, so it must already be set when attachPresenterView runs;
     * onCreate calls initDependencies first for that reason.
     */
    lateinit var presenter: DeliveriesPresenter

    lateinit var toolbar: Toolbar
    lateinit var vEmptyAllDelivery: View
    lateinit var vEmptyDelivered: View
    lateinit var btnAddNewDelivery: MaterialButton
    lateinit var fab: ExtendedFloatingActionButton
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    /**
     * Also lateinit and never assigned here; every flag, token and saved position below is read
     * from and written to it.
     */
    lateinit var prefStore: PrefStore

    /**
     * Created while the activity is constructed, so it posts to that thread's looper; it carries
     * only the delayed rate-app launch, which onDestroy clears.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        overridePendingTransition(R.anim.no_animation, R.anim.no_animation)

        toolbar = findViewById(R.id.toolbar)
        // The overflow menu holds the filter choices handled in onOptionsItemSelected, so it shows
        // a filter icon instead of the default dots.
        toolbar.overflowIcon = ContextCompat.getDrawable(
            this,
            R.drawable.ic_filter
        )
        setSupportActionBar(toolbar)
        // The up button shows a cog, and pressing it is routed to SettingsActivity by the
        // android.R.id.home branch.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_cog)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Order matters: the lateinit presenter and prefStore must exist before the view attaches;
        // views must exist before setupTabsAndLoad, which sets the refresh spinner; and presenter
        // callbacks touch recyclerView, fab and the empty views.
        initDependencies()

        attachPresenterView()
        initViews()
        setupTabsAndLoad()

        btnAddNewDelivery = findViewById(R.id.btnAddNewDelivery)
        btnAddNewDelivery.setOnClickListener {
            PackageTrackerApplication.instance!!.analytics.logAddNewPackageTap()
            openAddDelivery()
        }

        PackageTrackerApplication.instance!!.analytics.logViewMainScreen()

        // These run on every creation, but each one guards itself with prefStore flags or the
        // sign-in state.
        maybeShowStartPaywall()
        syncOnStart()
        registerFcmToken()
    }

    /**
     * Needs a signed-in user. When a resend is pending and a token is stored, the stored token
     * goes to the presenter without asking Firebase. Otherwise the token is fetched: a failure is
     * only logged, a null result is ignored, and a new token is saved before being sent. Example:
     * stored "A", fetched "A" sends nothing; fetched "B" stores "B", then sends it.
     */
    private fun registerFcmToken() {
        if (Firebase.auth.currentUser != null) {
            if (prefStore.isNeedFcmTokenResend && !TextUtils.isEmpty(prefStore.fcmToken)) {
                presenter.refreshFcmToken(prefStore.fcmToken, getAndroidId())
            } else {
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener { task ->

                        if (!task.isSuccessful) {
                            Log.w("MainActivity", "Fetching FCM registration token failed", task.exception)
                            return@addOnCompleteListener
                        }

                        val token = task.result

                        if (token != null) {
                            if (token != prefStore.fcmToken) {
                                prefStore.fcmToken = token
                                presenter.refreshFcmToken(token, getAndroidId())
                            }
                        }
                    }
            }
        }
    }

    /**
     * The slot count is turned into a string by concatenation, so 0 is sent as "0". Invite
     * registration repeats on every start for as long as isLogInstallInviteSent stays false.
     */
    private fun syncOnStart() {
        PackageTrackerApplication.instance!!.setUserProperty("Extra Packages", "" + prefStore.freePackageSlots)

        Log.v("MainActivity", "slots " + prefStore.freePackageSlots)

        if (!prefStore.isLogInstallInviteSent) {
            presenter.registerInvite(
                prefStore.referrerId,
                prefStore.referrerToken
            )
        }

        if (Firebase.auth.currentUser != null) {
            presenter.countInvites(prefStore.referrerId)
        }
    }

    /**
     * The prefStore flag is set even when showStartPaywall skips the launch because of its own
     * app-level checks. The paywall is therefore tried at most once per stored flag, not
     * guaranteed to appear once.
     */
    private fun maybeShowStartPaywall() {
        if (!PackageTrackerApplication.instance!!.isPremium()
            && !prefStore.isPaywallOnAppStartShown) {
            showStartPaywall()
            prefStore.isPaywallOnAppStartShown = true
        }
    }

    /**
     * Sent together with the FCM token; the lint suppression covers reading this hardware-tied
     * identifier.
     */
    @SuppressLint("HardwareIds")
    private fun getAndroidId(): String {
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Sorting comes first, so distinct, which keeps the first of any equal cards, leaves the list
     * in comparator order. Cards collapse only when UIDeliveryCard equality says they match.
     */
    private fun filterDistinctCards(cards: List<UIDeliveryCard>): List<UIDeliveryCard> {
        return cards
            .sortedWith(DeliveryCardComparator())
            .distinct()
    }

    /**
     * Receives the raw list, not the deduplicated one. Each Delivered or InTransit card triggers
     * its own read and write of the stored collection, so five matching cards mean five rounds.
     */
    private fun addPositiveCards(cards: List<UIDeliveryCard>) {
        cards.forEach {
            if (it.status == DeliveryStatus.Delivered.value
                || it.status == DeliveryStatus.InTransit.value) {
                recordPositiveCard(it)
            }
        }
    }

    /**
     * A package is keyed by its slug and tracking number pair. The reported total is read back
     * after saving, so it reflects what prefStore actually kept.
     */
    private fun recordPositiveCard(cardModel: UIDeliveryCard) {
        val slugTrackingNumberPair = Pair(
            cardModel.slug,
            cardModel.trackingNumber
        )

        val set = prefStore.getPositivePackages()
        set.add(slugTrackingNumberPair)

        prefStore.setPositivePackages(set)

        PackageTrackerApplication.instance!!
            .setUserProperty("Total positive packages", prefStore.getPositivePackages().size.toString())
    }

    /**
     * The type check also skips the case where showDeliveries has not yet set any adapter. It runs
     * in onStart and onPause, so a premium purchase made on another screen changes the flag.
     */
    private fun updateAdapterAdFlag() {
        val adapter = recyclerView.adapter
        if (adapter is DeliveryAdapter) {
            adapter.showBanner = !PackageTrackerApplication.instance!!.isPremium()
        }
    }

    private fun initViews() {
        vEmptyAllDelivery = findViewById(R.id.vEmptyAllDelivery)
        vEmptyDelivered = findViewById(R.id.vEmptyDelivered)

        fab = findViewById(R.id.fab)
        // Same action as btnAddNewDelivery: log the tap, then open AddDeliveryActivity, which
        // finishes this screen.
        fab.setOnClickListener(View.OnClickListener {
            PackageTrackerApplication.instance!!.analytics.logAddNewPackageTap()
            openAddDelivery()
        })

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)

        val layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(
            ScrollPositionListener(
                layoutManager,
                this
            )
        )
        // The spinner stays on until the presenter calls hideLoading.
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = true
            presenter.checkConnectionAndLoad()

            PackageTrackerApplication.instance!!.analytics.logPackagesRefreshed("list")
        }

        initBanner(this)

        maybeShowRateApp()
    }

    /**
     * The list is reloaded first. A pending full update clears its flag before refreshing, so it
     * runs only once. Titles are handed over before setFilter, because a filter change is what
     * leads to showTitle. Restoring the saved filter passes false, while menu choices pass true.
     */
    private fun setupTabsAndLoad() {
        presenter.reload()

        if (prefStore.isNeedUpdateAllDeliveries) {
            prefStore.isNeedUpdateAllDeliveries = false
            swipeRefreshLayout.isRefreshing = true
            presenter.checkConnectionAndLoad()
            syncPaidStatus()
        }

        val allPackages = getString(R.string.menu_all_packages)
        val activePackages = getString(R.string.menu_active_packages)
        val archived = getString(R.string.menu_archived)
        presenter.setTitles(allPackages, activePackages, archived)
        presenter.setFilter(presenter.savedFilter(), false)
    }

    /**
     * Throws if the container is null; it must be initialized before mainComponent is used.
     */
    private fun initDependencies() {
        getAppContainer()!!.initialize()
        getAppContainer()!!.mainComponent().injectMain(this)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Drops a pending rate-app launch so RateAppActivity is not started after this activity is
        // gone.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Settings replaces this screen because finish is called. Each filter item logs its own label
     * after the presenter switches the filter.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                finish()
                return true
            }
            R.id.active_deliveries -> {
                presenter.setFilter(DeliveryFilter.ACTIVE_DELIVERIES, true)
                PackageTrackerApplication.instance!!.analytics.logFilterApplied("Active")
                true
            }
            R.id.all_deliveries -> {
                presenter.setFilter(DeliveryFilter.ALL_DELIVERIES, true)
                PackageTrackerApplication.instance!!.analytics.logFilterApplied("All")
                true
            }
            R.id.archived -> {
                presenter.setFilter(DeliveryFilter.ARCHIVED, true)
                PackageTrackerApplication.instance!!.analytics.logFilterApplied("Archived")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs each time the screen becomes visible, so returning from another app with a copied
     * number can trigger the dialog.
     */
    override fun onStart() {
        super.onStart()
        checkClipboard()
        updateAdapterAdFlag()
    }

    /**
     * Like openAddDeliveryWithTracking and openDetails, this finishes the main screen, so the
     * target must start MainActivity again to return.
     */
    private fun openAddDelivery() {
        startActivity(Intent(this, AddDeliveryActivity::class.java))
        finish()
    }

    private fun openAddDeliveryWithTracking(trackingNumber: String) {
        val intent = Intent(this, AddDeliveryActivity::class.java)
        intent.putExtra(
            AddDeliveryActivity.EXTRA_CLIPBOARD_TRACKING_NUMBER,
            trackingNumber
        )
        startActivity(intent)
        finish()
    }

    private fun openDetails(slug: String, trackingNumber: String) {
        val intent = Intent(this, DetailsActivity::class.java)
        intent.putExtra(AddDeliveryActivity.EXTRA_SLUG, slug)
        intent.putExtra(AddDeliveryActivity.EXTRA_TRACKING_NUMBER, trackingNumber)
        startActivity(intent)
        finish()
    }

    /**
     * Unlike the other navigation helpers, this keeps the activity alive. REORDER_TO_FRONT brings
     * an existing PaywallActivity forward instead of stacking a new one.
     */
    private fun openPaywall() {
        val intent = Intent(this, PaywallActivity::class.java)
        intent.putExtra(
            "EXTRA_FROM_ACTIVITY",
            "ACTIVITY_PUSH_BANNER"
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }

    /**
     * Any exception on the way to the first clip item's text (no clip, no item, null text) ends
     * the check quietly. The text is trimmed and uppercased, so " ab12cd " becomes "AB12CD": its
     * length is 6, inside 4..50, so it goes on to the courier check.
     */
    private fun checkClipboard() {
        var trackingNumber = ""
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        try {
            trackingNumber = clipboard.primaryClip!!.getItemAt(0).text
                .toString()
                .trim()
                .uppercase()
        } catch (ignore: Exception) {
            return
        }

        if (trackingNumber.length in 4..50) {
            if (TrackingNumber.parse(trackingNumber).isCourierRecognized()) {
                // The last value is stored when the dialog is shown, not when it is accepted, so
                // dismissing it still stops the same text from prompting again.
                if (trackingNumber != prefStore.lastClipboardTrackingNumber) {
                    TrackingConfirmDialog().let { dialog ->
                        dialog.show(
                            this,
                            trackingNumber
                        ) {
                            openAddDeliveryWithTracking(trackingNumber)
                        }
                    }
                    prefStore.lastClipboardTrackingNumber = trackingNumber
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // The first fully visible row is saved for showDeliveries to restore; LinearLayoutManager
        // returns -1 when no row is fully visible.
        prefStore.recyclerPosition =
            (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()

        updateAdapterAdFlag()
    }

    /**
     * A new adapter is built on every call, replacing the old one. bannerText() must not be null
     * or the double-bang throws. Card taps open details, which finishes this screen, and
     * dismissing the banner opens the paywall.
     */
    override fun showDeliveries(cards: List<UIDeliveryCard>) {
        val distinctCards = filterDistinctCards(cards)

        val cardListener = object : DeliveryCardListener {
            override fun onTrackingClicked(
                slug: String,
                trackingNumber: String
            ) {
                openDetails(
                    slug,
                    trackingNumber
                )
            }

            override fun onBannerDismissed() {
                openPaywall()
            }
        }
        val shouldShowAds = !PackageTrackerApplication.instance!!.isPremium()

        val bannerText =
            PackageTrackerApplication.instance!!.bannerText()!!.title
        val bannerSecondText =
            PackageTrackerApplication.instance!!.bannerText()!!.subtitle

        val adapter = DeliveryAdapter(this,
            distinctCards,
            cardListener,
            shouldShowAds,
            bannerText,
            bannerSecondText
        )

        // Positive packages are recorded from the full list, so duplicates removed above are still
        // counted.
        addPositiveCards(cards)

        recyclerView.adapter = adapter

        // Restores the position saved in onPause once the new adapter is in place.
        recyclerView.layoutManager!!
            .scrollToPosition(prefStore.recyclerPosition)
    }

    /**
     * The three empty-state callbacks leave at most one of the two empty views visible. The
     * recycler's visibility is handled separately by showEmptyState and showDeliveriesContainer.
     */
    override fun showNoArchived() {
        vEmptyAllDelivery.visibility = View.GONE
        vEmptyDelivered.visibility = View.VISIBLE
    }

    override fun hideEmptyStates() {
        vEmptyAllDelivery.visibility = View.GONE
        vEmptyDelivered.visibility = View.GONE
    }

    override fun showNoDeliveries() {
        vEmptyAllDelivery.visibility = View.VISIBLE
        vEmptyDelivered.visibility = View.GONE
    }

    override fun showEmptyState() {
        recyclerView.visibility = View.GONE
    }

    override fun showDeliveriesContainer() {
        recyclerView.visibility = View.VISIBLE
    }

    override fun showTitle(title: String) {
        supportActionBar!!.setTitle(title)
    }

    override fun showListControls() {
        fab.show()
    }

    override fun hideListControls() {
        fab.hide()
    }

    /**
     * shrinkFab and extendFab check the current state first, so repeated calls do nothing once the
     * button is already in the target state.
     */
    fun shrinkFab() {
        if (fab.isExtended) {
            fab.shrink()
        }
    }

    fun extendFab() {
        if (!fab.isExtended) {
            fab.extend()
        }
    }

    /**
     * Shows a toast rather than a dialog. The slot count is whatever prefStore holds when the
     * presenter calls this, and the same value is also sent as a user property.
     */
    override fun showReferrerDialog(referrerId: String) {
        PackageTrackerApplication.instance!!
            .setUserProperty("Extra Packages", "" + prefStore.freePackageSlots)
        PackageTrackerApplication.instance!!.analytics.logExtraPackageEarned(referrerId)

        Toast.makeText(
            this,
            "Congratulations! You've received extra package. Total extra packaged " + prefStore.freePackageSlots,
            Toast.LENGTH_LONG
        )
            .show()
    }

    override fun hideLoading() {
        swipeRefreshLayout.isRefreshing = false
    }

    override fun finish() {
        super.finish()
    }

    /**
     * Only Connected events are acted on, and isConnected separates a real connection from a lost
     * one. On reconnect, only a pending stored token is resent; no new token is fetched.
     */
    override fun onConnectivityChanged(event: ConnectionEvent) {
        when (event) {
            is ConnectionEvent.Connected -> {
                if (event.isConnected()) {
                    Log.v("MainActivity", "Connected ")
                    refreshTokenIfSignedIn()
                } else {
                    Log.v("MainActivity", "Not Connected ")
                }
            }
            else -> {
            }
        }
    }

    private fun refreshTokenIfSignedIn() {
        if (Firebase.auth.currentUser != null) {
            if (prefStore.isNeedFcmTokenResend && !TextUtils.isEmpty(prefStore.fcmToken)) {
                presenter.refreshFcmToken(prefStore.fcmToken, getAndroidId())
            }
        }
    }

    /**
     * Detaching here pairs with the attach in attachPresenterView, so the presenter holds no
     * reference to the view after resources are released.
     */
    override fun onReleaseResources() {
        super.onReleaseResources()
        presenter.detachView()
    }

    override fun attachPresenterView() {
        super.attachPresenterView()
        presenter.attachView(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * Also checks app-wide flags, so a paywall already open or already shown this run is not
     * opened twice. The app flag is set before starting the activity.
     */
    private fun showStartPaywall() {
        if (!PackageTrackerApplication.instance!!.isPaywallOpened()
            && !PackageTrackerApplication.instance!!.isStartPaywallShown()) {
            PackageTrackerApplication.instance!!.setStartPaywallShown(true)
            val intent = Intent(this, PaywallActivity::class.java)
            intent.putExtra(
                "EXTRA_FROM_ACTIVITY",
                "ACTIVITY_APP_START"
            )
            startActivity(intent)
        }
    }

    /**
     * Runs only after a first package has been added and while the remote trigger equals
     * REMOTE_VAL_FIRST_PACKAGE_ADDED. If the user once closed the prompt, it also needs to be
     * below the rating limit and past the delay. Otherwise a passing canShowRatePrompt is enough.
     */
    private fun maybeShowRateApp() {
        if (prefStore.isFirstPackageAdded) {
            if (PackageTrackerApplication.instance!!.rateAppTrigger().equals(REMOTE_VAL_FIRST_PACKAGE_ADDED)) {
                Log.v("MainActivity", "--------------- REMOTE_VAL_FIRST_PACKAGE_ADDED -----------------")
                if (RateAppHelper.canShowRatePrompt(prefStore)) {
                    Log.v("MainActivity", "needOpenByRating true")

                    Log.v(
                        "MainActivity", "prefStore.isClickedCloseRateTheApp " +
                                prefStore.isClickedCloseRateTheApp
                    )

                    if (prefStore.isClickedCloseRateTheApp) {

                        if (RateAppHelper.isRatingBelowLimit(prefStore)) {
                            Log.v("MainActivity", "canShowByCloseLimit true")

                            if (RateAppHelper.isRateDelayElapsed(prefStore)) {
                                Log.v("MainActivity", "canShowByCloseTime true")
                                scheduleRateApp()
                            } else {
                                Log.v("MainActivity", "canShowByCloseTime false")
                            }
                        } else {
                            Log.v("MainActivity", "canShowByCloseLimit false")
                        }
                    } else {
                        scheduleRateApp()
                    }
                } else {
                    Log.v("MainActivity", "needOpenByRating false")
                }
            }
        }
    }

    /**
     * Starts RateAppActivity after 3000 ms. The view count goes up when the launch runs, not when
     * it is scheduled. Leaving through a finishing navigation before then destroys the activity,
     * which cancels the launch.
     */
    private fun scheduleRateApp() {
        handler.postDelayed({
            prefStore.ratingViewCount = prefStore.ratingViewCount + 1

            val intent = Intent(this, RateAppActivity::class.java)
            intent.putExtra("EXTRA_SOURCE", "Event")
            startActivity(intent)
        }, 3000)
    }

    /**
     * Reached only from the one-time full update in setupTabsAndLoad, and only for a signed-in
     * user.
     */
    private fun syncPaidStatus() {
        if (Firebase.auth.currentUser != null) {
            presenter.updatePaidStatus(PackageTrackerApplication.instance!!.isPremium())
        }
    }

    override fun onBannerLoaded() {}

    override fun onBannerFailedToLoad() {}

    override fun onBannerShowFailed() {}

    override fun onBannerShown() {}

    companion object {
        private const val REMOTE_VAL_FIRST_PACKAGE_ADDED = "first_package_added"
    }
}
