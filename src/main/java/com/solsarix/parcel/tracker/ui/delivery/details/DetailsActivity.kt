/*
 * Shows one tracked delivery, loaded from the launching intent, and lets the user refresh, edit,
 * archive or remove it, while also running an interstitial-ad cadence and a delayed rate-the-app
 * prompt. onCreate injects the presenter and store, attaches the view and binds widgets; the
 * delivery is selected only later, when the options menu is prepared. The presenter answers
 * through the DetailsView callbacks, mainly showCard, which picks the header, menu state, rating
 * and ad steps from the status string. Dialog outcomes and menu taps toggle the application's
 * skip-next-rating flag, which showCard reads before counting toward an interstitial.
 */
package com.solsarix.parcel.tracker.ui.delivery.details

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.data.api.objectbox.card.UIDeliveryCard
import com.solsarix.parcel.tracker.ui.base.BaseActivity
import com.solsarix.parcel.tracker.ui.delivery.add.AddDeliveryActivity
import com.solsarix.parcel.tracker.ui.main.MainActivity
import com.solsarix.parcel.tracker.ui.rateapp.RateAppActivity
import com.solsarix.parcel.tracker.util.push.NotificationReceiver

import model.Delivery
import model.DeliveryStatus

import ads.BannerListener
import ads.InterstitialListener
import com.appodeal.ads.Appodeal

import app.tracker.detail.DetailsPresenter
import app.tracker.detail.DetailsView

import app.delivery.ui.DetailsAdapter

import com.solsarix.parcel.tracker.util.preferences.PrefStore

import app.rating.RateAppHelper

/**
 * Acts as the presenter's view and as the listener for both banner and interstitial ad events,
 * which bindViews registers by passing this twice.
 */
class DetailsActivity : BaseActivity(), DetailsView, BannerListener, InterstitialListener {

    /**
     * Both are filled by injectDetails in initPresenter; onCreate reads prefStore right after, so
     * that call must stay first.
     */
    lateinit var prefStore: PrefStore
    lateinit var presenter: DetailsPresenter

    lateinit var toolbar: Toolbar
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var vProgressOverlay: FrameLayout

    /**
     * Captured in onPrepareOptionsMenu, so it is null until the menu exists;
     * hideMarkAsArchivedItem uses ?. for that reason.
     */
    private var markAsArchivedItem: MenuItem? = null
    private var deliveryComplete = false

    lateinit var tvTrackingNumber: TextView
    lateinit var tvCarrier: TextView
    lateinit var tvStatus: TextView
    lateinit var ivStatus: ImageView
    lateinit var vPending: FrameLayout

    /**
     * Set once by scheduleRateApp and never cleared, so at most one rate-app launch is posted per
     * activity instance; showCard also reads it to skip interstitial counting.
     */
    private var rateAppScheduled = false
    /**
     * Created during construction, so its posts run on the main thread; onDestroy clears them.
     */
    private val handler = Handler()

    /**
     * Navigates back to the main activity.
     * Creates a new MainActivity intent and finishes this activity immediately.
     */
    private fun goToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Shows an interstitial every ratingLimit-th details view once detailsViewCount reaches
     * ratingThreshold, using interstElapsedCount as a countdown. With threshold 5 and limit 3:
     * view 5 shows an ad and sets the countdown to 2, view 6 lowers it to 1, view 7 to 0, view 8
     * shows an ad and resets it to 2.
     */
    private fun updateInterstitialCounter() {
        val sessionCount = prefStore.detailsViewCount
        val app = PackageTrackerApplication.instance!!

        val showRatingAfter = app.ratingThreshold
        val sessionCountInterval = app.ratingLimit

        // Below the threshold nothing runs and the stored countdown is left as it is.
        if (sessionCount < showRatingAfter) return

        // Reaching the threshold exactly shows the first ad whatever the stored countdown holds.
        if (sessionCount == showRatingAfter) {
            deliveryComplete = true
            showInterstitialAd()
            prefStore.interstElapsedCount = sessionCountInterval - 1
            return
        }

        if (prefStore.interstElapsedCount == 0) {
            deliveryComplete = true
            showInterstitialAd()
            prefStore.interstElapsedCount = sessionCountInterval - 1
        } else {
            deliveryComplete = false
            prefStore.interstElapsedCount = prefStore.interstElapsedCount - 1
        }
    }

    /**
     * Keys the delivery by slug and tracking number in a set, so viewing the same package again
     * leaves the count unchanged; the user property is read back after the write.
     */
    private fun recordPositivePackage(delivery: UIDeliveryCard) {
        val packageKey = Pair(delivery.slug, delivery.trackingNumber)
        val positivePackagesSet = prefStore.getPositivePackages()
        positivePackagesSet.add(packageKey)
        prefStore.setPositivePackages(positivePackagesSet)

        val app = PackageTrackerApplication.instance!!
        app.setUserProperty("Total positive packages", prefStore.getPositivePackages().size.toString())
    }

    /**
     * Notification extras are checked first: that path passes false to selectTrack and starts a
     * refresh at once with the swipe indicator on. The add/edit extras pass true and do not
     * refresh. If neither pair is complete, nothing is selected.
     */
    private fun loadDeliveryFromExtras() {
        val slug = intent.getStringExtra(AddDeliveryActivity.EXTRA_SLUG)
        val trackingNumber = intent.getStringExtra(AddDeliveryActivity.EXTRA_TRACKING_NUMBER)
        val fcmSlug = intent.getStringExtra(NotificationReceiver.FCMRemoteReceiverKey.COMPANY_SLUG)
        val fcmTrackingNumber = intent.getStringExtra(NotificationReceiver.FCMRemoteReceiverKey.TRACKING_NUMBER)

        if (fcmSlug != null && fcmTrackingNumber != null) {
            presenter.selectTrack(fcmSlug, fcmTrackingNumber, false)
            swipeRefreshLayout.isRefreshing = true
            presenter.refreshTrack()
        } else if (slug != null && trackingNumber != null) {
            presenter.selectTrack(slug, trackingNumber, true)
        }
    }

    private fun bindViews() {
        vProgressOverlay = findViewById(R.id.vProgressOverlay)
        vPending = findViewById(R.id.vPending)
        tvTrackingNumber = findViewById(R.id.tvTrackingNumber)
        tvCarrier = findViewById(R.id.tvCarrier)
        ivStatus = findViewById(R.id.ivStatus)
        tvStatus = findViewById(R.id.tvStatus)

        // Registers this activity for both banner and interstitial callbacks before the list is
        // set up.
        initBannerAndInterstitial(this, this)

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.layoutManager = layoutManager

        swipeRefreshLayout.setOnRefreshListener {
            refreshDetails()
        }
    }

    /**
     * The spinner started here is stopped only when the presenter calls hideScanProgress.
     */
    private fun refreshDetails() {
        swipeRefreshLayout.isRefreshing = true
        presenter.refreshTrack()
        PackageTrackerApplication.instance!!.analytics.logPackagesRefreshed("details")
    }

    private fun initPresenter() {
        getAppContainer()!!.initialize()
        getAppContainer()!!.mainComponent().injectDetails(this)
    }

    /**
     * Acts only when the application's trigger equals "view_positive_status" and RateAppHelper
     * allows a prompt. A user who closed the prompt before is asked again only if the rating is
     * below the limit and the delay has elapsed; otherwise the prompt is scheduled directly.
     */
    private fun maybeRequestRating() {
        val app = PackageTrackerApplication.instance!!
        if (app.rateAppTrigger() == "view_positive_status") {
            if (!RateAppHelper.canShowRatePrompt(prefStore)) return
            if (prefStore.isClickedCloseRateTheApp) {
                if (RateAppHelper.isRatingBelowLimit(prefStore) && RateAppHelper.isRateDelayElapsed(prefStore)) {
                    scheduleRateApp()
                }
            } else {
                scheduleRateApp()
            }
        }
    }

    /**
     * Every outcome sets skip-next-rating to true; a button press also dismisses the dialog, so
     * the dismiss handler runs after the button handler.
     */
    private fun showMarkArchivedDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.mark_as_archived_q, presenter.trackingNumber))
            .setPositiveButton(getString(R.string.mark_as_archived)) { _: DialogInterface?, _: Int -> onArchiveConfirmed() }
            .setNegativeButton(getString(R.string.cancel)) { _: DialogInterface?, _: Int -> onArchiveCancelled() }
            .setOnDismissListener { onArchiveDismissed() }
            .show()
    }

    private fun onArchiveConfirmed() {
        presenter.markSelectedDelivered()
        PackageTrackerApplication.instance!!.setSkipNextRating(true)
    }

    private fun onArchiveCancelled() {
        PackageTrackerApplication.instance!!.setSkipNextRating(true)
    }

    private fun onArchiveDismissed() {
        PackageTrackerApplication.instance!!.setSkipNextRating(true)
    }

    /**
     * Posts the launch three seconds later; onDestroy removes it if the activity goes first.
     */
    private fun scheduleRateApp() {
        if (rateAppScheduled) return
        rateAppScheduled = true
        handler.postDelayed({ openRateApp() }, 3000L)
    }

    /**
     * Counts the prompt in ratingViewCount before starting the screen, tagged with the source
     * "Event".
     */
    private fun openRateApp() {
        prefStore.ratingViewCount = prefStore.ratingViewCount + 1
        val intent = Intent(this, RateAppActivity::class.java).apply {
            putExtra("EXTRA_SOURCE", "Event")
        }
        startActivity(intent)
    }

    private fun showRemoveDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.remove_package_q, presenter.trackingNumber))
            .setPositiveButton(getString(R.string.remove)) { _: DialogInterface?, _: Int -> onRemoveConfirmed() }
            .setNegativeButton(getString(R.string.cancel)) { _: DialogInterface?, _: Int -> onRemoveCancelled() }
            .setOnDismissListener { onRemoveDismissed() }
            .show()
    }

    private fun onRemoveConfirmed() {
        presenter.deleteSelectedTrack()
        PackageTrackerApplication.instance!!.setSkipNextRating(true)
    }

    private fun onRemoveCancelled() {
        PackageTrackerApplication.instance!!.setSkipNextRating(true)
    }

    private fun onRemoveDismissed() {
        PackageTrackerApplication.instance!!.setSkipNextRating(true)
    }

    /**
     * Covers the screen with the opaque overlay first; when Appodeal reports nothing loaded the
     * overlay is hidden at once, and showInterstitial is called in both cases.
     */
    private fun showInterstitialAd() {
        showProgressOverlay()
        if (!Appodeal.isLoaded(3)) onInterstitialNotLoaded()
        showInterstitial()
    }

    fun onInterstitialNotLoaded() {
        hideProgressOverlay()
    }

    override fun showCardDeleted(track: Delivery) {
        PackageTrackerApplication.instance!!.analytics.logPackageRemoved(
            track.trackingNumber,
            track.title ?: "",
            track.slug,
            track.status,
            this
        )
    }

    override fun showDeleteError(error: String) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Restores the translucent purple look as well as hiding it, because showLoading only toggles
     * visibility and reuses whatever style was set last.
     */
    fun hideProgressOverlay() {
        vProgressOverlay.alpha = 0.4f
        vProgressOverlay.setBackgroundResource(R.color.purple_500)
        vProgressOverlay.visibility = View.GONE
    }

    override fun showCardList() {
        goToMainActivity()
    }

    fun hideMarkAsArchivedItem() {
        markAsArchivedItem?.isVisible = false
    }

    override fun openEditScreen(trackingNumber: String, slug: String, slugTitle: String, title: String) {
        val intent = Intent(this, AddDeliveryActivity::class.java).apply {
            putExtra(AddDeliveryActivity.EXTRA_TRACKING_NUMBER, trackingNumber)
            putExtra(AddDeliveryActivity.EXTRA_SLUG, slug)
            putExtra(AddDeliveryActivity.EXTRA_SLUG_TITLE, slugTitle)
            putExtra(AddDeliveryActivity.EXTRA_TITLE, title)
        }
        startActivity(intent)
        finish()
    }

    override fun showLoading() {
        vProgressOverlay.visibility = View.VISIBLE
    }

    /**
     * Rebuilds the whole screen from one card: the pending header, menu state, rating and ad
     * logic, analytics and a fresh adapter.
     */
    override fun showCard(details: UIDeliveryCard, shouldReportTrack: Boolean) {
        // Only Pending and NotFound get the header with tracking number, carrier and status text;
        // every other status hides it.
        if (details.status == DeliveryStatus.Pending.value || details.status == DeliveryStatus.NotFound.value) {
            vPending.visibility = View.VISIBLE
            tvTrackingNumber.text = details.trackingNumber
            tvCarrier.text = details.carrierName

            if (details.status == DeliveryStatus.Pending.value) {
                tvStatus.text = getString(R.string.pending)
            } else if (details.status == DeliveryStatus.NotFound.value) {
                tvStatus.text = "Not found"
            }
        } else {
            vPending.visibility = View.GONE
        }

        if (details.status == DeliveryStatus.Completed.value) {
            hideMarkAsArchivedItem()
        }

        // maybeRequestRating runs first so that, when it schedules the prompt, rateAppScheduled
        // blocks the interstitial countdown in the same call; the package is recorded as positive
        // in either case.
        if (details.status == DeliveryStatus.Delivered.value || details.status == DeliveryStatus.InTransit.value) {
            maybeRequestRating()
            val app = PackageTrackerApplication.instance!!
            if (!app.isSkipNextRating && !rateAppScheduled) {
                updateInterstitialCounter()
            }
            recordPositivePackage(details)
        }

        // The presenter decides through this flag whether the view is logged, so repeated showCard
        // calls need not log again.
        if (shouldReportTrack) {
            PackageTrackerApplication.instance!!.analytics.logViewPackageDetails(
                details.trackingNumber,
                details.title ?: "",
                details.slug,
                details.status,
                this
            )
        }

        val adapter = DetailsAdapter(this, details)
        recyclerView.adapter = adapter
    }

    override fun hideLoading() {
        vProgressOverlay.visibility = View.GONE
    }

    override fun hideScanProgress() {
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Opaque black styling used while an interstitial is pending, unlike the dim overlay of
     * showLoading.
     */
    fun showProgressOverlay() {
        vProgressOverlay.alpha = 1f
        vProgressOverlay.setBackgroundColor(android.graphics.Color.BLACK)
        vProgressOverlay.visibility = View.VISIBLE
    }

    /**
     * Links the presenter after the base class's own setup; onReleaseResources unlinks it in the
     * same order.
     */
    override fun attachPresenterView() {
        super.attachPresenterView()
        presenter.attachView(this)
    }

    override fun onReleaseResources() {
        super.onReleaseResources()
        presenter.detachView()
    }

    override fun showError(error: String) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
    }

    override fun onBackPressed() {
        goToMainActivity()
        super.onBackPressed()
    }

    /**
     * Order matters: injection must precede the prefStore counter update, and the views are bound
     * before the menu is prepared, which is when loadDeliveryFromExtras makes the presenter call
     * back into them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        overridePendingTransition(R.anim.no_animation, R.anim.no_animation)
        toolbar = findViewById(R.id.toolbar)
        toolbar.overflowIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu)
        setSupportActionBar(toolbar)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        setActionBarTitle(getString(R.string.package_info))

        initPresenter()
        // Counted on every creation of this screen, including recreation;
        // updateInterstitialCounter compares this count against the threshold.
        prefStore.detailsViewCount = prefStore.detailsViewCount + 1
        attachPresenterView()
        bindViews()
    }

    /**
     * setOptionalIconsVisible belongs to a restricted AppCompat class, hence the lint suppression;
     * other Menu types get no icons.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.details_menu, menu)
        if (menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending rate-app post so RateAppActivity is not started from a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Both failure callbacks remove the black overlay that showInterstitialAd put up.
     */
    override fun onInterstitialFailedToLoad() {
        hideProgressOverlay()
    }

    override fun onInterstitialShowFailed() {
        hideProgressOverlay()
    }

    override fun onInterstitialShown() {
    }

    /**
     * Archive and remove clear skip-next-rating before showing their dialogs; whatever the user
     * then chooses sets it back to true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                goToMainActivity()
                true
            }

            R.id.edit -> {
                presenter.showSelectedCard()
                true
            }

            R.id.markAsArchived -> {
                val app = PackageTrackerApplication.instance!!
                app.setSkipNextRating(false)
                showMarkArchivedDialog()
                true
            }

            R.id.remove -> {
                val app = PackageTrackerApplication.instance!!
                app.setSkipNextRating(false)
                showRemoveDialog()

                // The tap is logged after the dialog opens and before any choice, and only when
                // the presenter has a selected card.
                val currentDelivery = presenter.selectedCard
                if (currentDelivery != null) {
                    PackageTrackerApplication.instance!!.analytics.logRemovePackageTap(
                        currentDelivery.trackingNumber,
                        currentDelivery.title ?: "",
                        currentDelivery.slug
                    )
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Besides capturing the archive item, this is where the delivery from the intent is selected,
     * so it runs each time the menu is prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        markAsArchivedItem = menu.findItem(R.id.markAsArchived)
        loadDeliveryFromExtras()
        return true
    }

    override fun onBannerLoaded() {
    }

    override fun onBannerShown() {
    }

    override fun onBannerFailedToLoad() {
    }

    override fun onBannerShowFailed() {
    }

    /**
     * Requires setSupportActionBar to have run, as onCreate does before calling it.
     */
    fun setActionBarTitle(title: String) {
        supportActionBar!!.title = title
    }
}
