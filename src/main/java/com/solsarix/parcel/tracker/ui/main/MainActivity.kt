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
import deliverylist.DeliveryAdapter
import deliverylist.DeliveryCardListener
import deliverystatus.DeliveryStatus
import prefs.PrefStore
import rating.RateAppHelper
import trackingdialog.TrackingConfirmDialog

class MainActivity : BaseActivity(), DeliveriesView,
    ConnectionListener, BannerListener {

    lateinit var presenter: DeliveriesPresenter

    lateinit var toolbar: Toolbar
    lateinit var vEmptyAllDelivery: View
    lateinit var vEmptyDelivered: View
    lateinit var btnAddNewDelivery: MaterialButton
    lateinit var fab: ExtendedFloatingActionButton
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var prefStore: PrefStore

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        overridePendingTransition(R.anim.no_animation, R.anim.no_animation)

        toolbar = findViewById(R.id.toolbar)
        toolbar.overflowIcon = ContextCompat.getDrawable(
            this,
            R.drawable.ic_filter
        )
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_cog)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        attachPresenter()

        onLoadAds()
        initViews()
        setupTabsAndLoad()

        btnAddNewDelivery = findViewById(R.id.btnAddNewDelivery)
        btnAddNewDelivery.setOnClickListener {
            PackageTrackerApplication.getInstance()!!.analytics().logAddPackageClick()
            openAddDelivery()
        }

        PackageTrackerApplication.getInstance()!!.analytics().logMainScreenOpened()

        maybeShowStartPaywall()
        syncOnStart()
        registerFcmToken()
    }

    private fun registerFcmToken() {
        if (Firebase.auth.currentUser != null) {
            if (prefStore.isFcmTokenStored() && !TextUtils.isEmpty(prefStore.fcmToken())) {
                presenter.registerPushToken(prefStore.fcmToken(), getAndroidId())
            } else {
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener { task ->

                        if (!task.isSuccessful) {
                            Log.w("c", "Fetching FCM registration token failed", task.exception)
                            return@addOnCompleteListener
                        }

                        val tokenOptional = task.result

                        if (tokenOptional != null) {
                            if (tokenOptional != prefStore.fcmToken()) {
                                prefStore.setFcmToken(tokenOptional)
                                presenter.registerPushToken(tokenOptional, getAndroidId())
                            }
                        }
                    }
            }
        }
    }

    private fun syncOnStart() {
        PackageTrackerApplication.getInstance()!!.setUserProperty("Extra Packages", "" + prefStore.extraPackages())

        Log.v("D/OkHttp", "slots " + prefStore.extraPackages())

        if (!prefStore.isReferralSynced()) {
            presenter.applyReferral(
                prefStore.referralCode(),
                prefStore.referrerCode()
            )
        }

        if (Firebase.auth.currentUser != null) {
            presenter.loadReferralRewards(prefStore.referralCode())
        }
    }

    private fun maybeShowStartPaywall() {
        if (!PackageTrackerApplication.getInstance()!!.isPremium()
            && prefStore.isShowStartPaywall()) {
            showStartPaywall()
            prefStore.setShowStartPaywall(false)
        }
    }

    @SuppressLint("HardwareIds")
    private fun getAndroidId(): String {
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
    }

    private fun filterDistinctCards(cards: List<UIDeliveryCard>): List<UIDeliveryCard> {
        return cards
            .sortedWith(DeliveryCardComparator())
            .distinct()
    }

    private fun addPositiveCards(cards: List<UIDeliveryCard>) {
        cards.forEach {
            if (it.status() == DeliveryStatus.Delivered.code()
                || it.status() == DeliveryStatus.InTransit.code()) {
                recordPositiveCard(it)
            }
        }
    }

    private fun recordPositiveCard(cardModel: UIDeliveryCard) {
        val slugTrackingNumberPair = Pair(
            cardModel.slug(),
            cardModel.trackingNumber()
        )

        val set = prefStore.positiveCards()
        set.add(slugTrackingNumberPair)

        prefStore.setPositiveCards(set)

        PackageTrackerApplication.getInstance()!!
            .setUserProperty("Total positive packages", prefStore.positiveCards().size.toString())
    }

    private fun updateAdapterAdFlag() {
        val adapter = recyclerView.adapter
        if (adapter is DeliveryAdapter) {
            adapter.setShowAds(!PackageTrackerApplication.getInstance()!!.isPremium())
        }
    }

    private fun initViews() {
        vEmptyAllDelivery = findViewById(R.id.vEmptyAllDelivery)
        vEmptyDelivered = findViewById(R.id.vEmptyDelivered)

        fab = findViewById(R.id.fab)
        fab.setOnClickListener(View.OnClickListener {
            PackageTrackerApplication.getInstance()!!.analytics().logAddPackageClick()
            openAddDelivery()
        })

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)

        val mLayoutManager = LinearLayoutManager(applicationContext)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.addOnScrollListener(
            ScrollPositionListener(
                mLayoutManager,
                this
            )
        )
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = true
            presenter.refreshDeliveries()

            PackageTrackerApplication.getInstance()!!.analytics().logRefresh("list")
        }

        initBanner(this)

        maybeShowRateApp()
    }

    private fun setupTabsAndLoad() {
        presenter.loadDeliveries()

        if (prefStore.isSyncRequired()) {
            prefStore.setSyncRequired(false)
            swipeRefreshLayout.isRefreshing = true
            presenter.refreshDeliveries()
            syncPaidStatus()
        }

        val allPackages = getString(R.string.menu_all_packages)
        val activePackages = getString(R.string.menu_active_packages)
        val archived = getString(R.string.menu_archived)
        presenter.setFilterTitles(allPackages, activePackages, archived)
        presenter.selectFilter(presenter.currentFilter(), false)
    }

    private fun attachPresenter() {
        getAppContainer()!!.createMainComponent()
        getAppContainer()!!.mainComponent().inject(this)
    }

    public override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                finish()
                return true
            }
            R.id.active_deliveries -> {
                presenter.selectFilter(DeliveryFilter.ACTIVE_DELIVERIES, true)
                PackageTrackerApplication.getInstance()!!.analytics().logFilterSelected("Active")
                true
            }
            R.id.all_deliveries -> {
                presenter.selectFilter(DeliveryFilter.ALL_DELIVERIES, true)
                PackageTrackerApplication.getInstance()!!.analytics().logFilterSelected("All")
                true
            }
            R.id.archived -> {
                presenter.selectFilter(DeliveryFilter.ARCHIVED, true)
                PackageTrackerApplication.getInstance()!!.analytics().logFilterSelected("Archived")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        checkClipboard()
        updateAdapterAdFlag()
    }

    private fun openAddDelivery() {
        startActivity(Intent(this, AddDeliveryActivity::class.java))
        finish()
    }

    private fun openAddDeliveryWithTracking(trackingNumber: String) {
        val intent = Intent(this, AddDeliveryActivity::class.java)
        intent.putExtra(
            "EXTRA_CLIPBOARD_TRACKING_NUMBER",
            trackingNumber
        )
        startActivity(intent)
        finish()
    }

    private fun openDetails(slug: String, trackingNumber: String) {
        val intent = Intent(this, DetailsActivity::class.java)
        intent.putExtra("EXTRA_SLUG", slug)
        intent.putExtra("EXTRA_TRACKING_NUMBER", trackingNumber)
        startActivity(intent)
        finish()
    }

    private fun openPaywall() {
        val intent = Intent(this, PaywallActivity::class.java)
        intent.putExtra(
            "EXTRA_FROM_ACTIVITY",
            "ACTIVITY_PUSH_BANNER"
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }

    private fun checkClipboard() {
        var trackingNumber = ""
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        try {
            trackingNumber = clipboard.primaryClip!!.getItemAt(0).text
                .toString()
                .trim()
                .toUpperCase()
        } catch (ignore: Exception) {
            return
        }

        if (trackingNumber.length in 4..50) {
            val trackingNumberModel = TrackingNumber.parse(trackingNumber)

            val isValidTrackingNumber =
                trackingNumberModel.isCourierRecognized()

            if (isValidTrackingNumber) {
                if (trackingNumber != prefStore.lastClipboardTrackingNumber()) {
                    TrackingConfirmDialog().let { dialog ->
                        dialog.show(
                            this,
                            trackingNumber
                        ) {
                            openAddDeliveryWithTracking(trackingNumber)
                        }
                    }
                    prefStore.setLastClipboardTrackingNumber(trackingNumber)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()

        val findViewById =
            (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        prefStore.setScrollPosition(findViewById)

        updateAdapterAdFlag()
    }

    override fun showCards(cards: List<UIDeliveryCard>) {
        val distinctCards = filterDistinctCards(cards)

        val cardListener = object : DeliveryCardListener {
            override fun onCardClick(
                slug: String,
                trackingNumber: String
            ) {
                openDetails(
                    slug,
                    trackingNumber
                )
            }

            override fun onBannerClick() {
                openPaywall()
            }
        }
        val shouldShowAds = !PackageTrackerApplication.getInstance()!!.isPremium()

        val bannerText =
            PackageTrackerApplication.getInstance()!!.bannerText()!!.title()
        val bannerSecondText =
            PackageTrackerApplication.getInstance()!!.bannerText()!!.subtitle()

        val adapter = DeliveryAdapter(this,
            distinctCards,
            cardListener,
            shouldShowAds,
            bannerText,
            bannerSecondText
        )

        addPositiveCards(cards)

        recyclerView.adapter = adapter

        (recyclerView.layoutManager as LinearLayoutManager)
            .scrollToPosition(prefStore.scrollPosition())
    }

    override fun showEmptyDelivered() {
        vEmptyAllDelivery.visibility = View.GONE
        vEmptyDelivered.visibility = View.VISIBLE
    }

    override fun hideEmptyState() {
        vEmptyAllDelivery.visibility = View.GONE
        vEmptyDelivered.visibility = View.GONE
    }

    override fun showEmptyAllDelivered() {
        vEmptyAllDelivery.visibility = View.VISIBLE
        vEmptyDelivered.visibility = View.GONE
    }

    override fun hideList() {
        recyclerView.visibility = View.GONE
    }

    override fun showList() {
        recyclerView.visibility = View.VISIBLE
    }

    override fun setActionBarTitle(title: String) {
        supportActionBar!!.setTitle(title)
    }

    override fun showFab() {
        fab.show()
    }

    override fun hideFab() {
        fab.hide()
    }

    override fun shrinkFab() {
        if (fab.isExtended) {
            fab.shrink()
        }
    }

    override fun extendFab() {
        if (!fab.isExtended) {
            fab.extend()
        }
    }

    override fun showReferralReward(referrerId: String) {
        PackageTrackerApplication.getInstance()!!
            .setUserProperty("Extra Packages", "" + prefStore.extraPackages())
        PackageTrackerApplication.getInstance()!!.analytics().logReferralReward(referrerId)

        Toast.makeText(
            this,
            "Congratulations! You've received extra package. Total extra packaged " + prefStore.extraPackages(),
            Toast.LENGTH_LONG
        )
            .show()
    }

    override fun hideRefreshing() {
        swipeRefreshLayout.isRefreshing = false
    }

    override fun finish() {
        super.finish()
    }

    override fun onConnectivityChanged(event: ConnectionEvent) {
        when (event) {
            is ConnectionEvent.Connected -> {
                if (event.isConnected()) {
                    Log.v("x2x", "Connected ")
                    refreshTokenIfSignedIn()
                } else {
                    Log.v("x2x", "Not Connected ")
                }
            }
            else -> {
            }
        }
    }

    private fun refreshTokenIfSignedIn() {
        if (Firebase.auth.currentUser != null) {
            if (prefStore.isFcmTokenStored() && !TextUtils.isEmpty(prefStore.fcmToken())) {
                presenter.registerPushToken(prefStore.fcmToken(), getAndroidId())
            }
        }
    }

    override fun onReleaseResources() {
        super.onReleaseResources()
        presenter.detachView()
    }

    override fun onLoadAds() {
        super.onLoadAds()
        presenter.attachView(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.main_menu, menu)
        return true
    }

    private fun showStartPaywall() {
        if (!PackageTrackerApplication.getInstance()!!.isPaywallOpened()
            && !PackageTrackerApplication.getInstance()!!.isStartPaywallShown()) {
            PackageTrackerApplication.getInstance()!!.setStartPaywallShown(true)
            val intent = Intent(this, PaywallActivity::class.java)
            intent.putExtra(
                "EXTRA_FROM_ACTIVITY",
                "ACTIVITY_APP_START"
            )
            startActivity(intent)
        }
    }

    private fun maybeShowRateApp() {
        if (prefStore.hasAddedPackage()) {
            if (PackageTrackerApplication.getInstance()!!.rateAppTrigger().equals(REMOTE_VAL_FIRST_PACKAGE_ADDED)) {
                Log.v("xqx", "--------------- REMOTE_VAL_FIRST_PACKAGE_ADDED -----------------")
                if (RateAppHelper.needOpenByRating(prefStore)) {
                    Log.v("xqx", "needOpenByRating true")

                    Log.v(
                        "xqx", "prefStore.isClickedCloseRateTheApp " +
                                prefStore.isClickedCloseRateTheApp()
                    )

                    if (prefStore.isClickedCloseRateTheApp()) {

                        if (RateAppHelper.canShowByCloseLimit(prefStore)) {
                            Log.v("xqx", "canShowByCloseLimit true")

                            if (RateAppHelper.canShowByCloseTime(prefStore)) {
                                Log.v("xqx", "canShowByCloseTime true")
                                scheduleRateApp()
                            } else {
                                Log.v("xqx", "canShowByCloseTime false")
                            }
                        } else {
                            Log.v("xqx", "canShowByCloseLimit false")
                        }
                    } else {
                        scheduleRateApp()
                    }
                } else {
                    Log.v("xqx", "needOpenByRating false")
                }
            }
        }
    }

    private fun scheduleRateApp() {
        handler.postDelayed({
            prefStore.setRateAppShownCount(prefStore.rateAppShownCount() + 1)

            val intent = Intent(this, RateAppActivity::class.java)
            intent.putExtra("EXTRA_SOURCE", "Event")
            startActivity(intent)
        }, 3000)
    }

    private fun syncPaidStatus() {
        if (Firebase.auth.currentUser != null) {
            presenter.updatePremiumStatus(PackageTrackerApplication.getInstance()!!.isPremium())
        }
    }

    override fun onContentUpdated() {}

    override fun onBannerFailedToLoad() {}

    override fun onBannerShowFailed() {}

    override fun onBannerShown() {}

    companion object {
        private const val REMOTE_VAL_FIRST_PACKAGE_ADDED = "first_package_added"
    }
}
