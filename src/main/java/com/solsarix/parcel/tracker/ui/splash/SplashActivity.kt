/*
 * Runs at launch: it loads the carrier list through the presenter, then routes the user from
 * onCarriersReady. A push with both trackNumber and slug extras opens DetailsActivity for that
 * parcel. Otherwise it goes to MainActivity if onboarding was shown before, or to
 * OnboardingActivity if not. onCreate must inject, attach the view and reset the package count
 * before it asks the presenter to load.
 */
package com.solsarix.parcel.tracker.ui.splash

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.base.BaseActivity
import com.solsarix.parcel.tracker.ui.delivery.details.DetailsActivity
import com.solsarix.parcel.tracker.ui.main.MainActivity
import com.solsarix.parcel.tracker.ui.onboarding.OnboardingActivity
import com.solsarix.parcel.tracker.util.push.NotificationReceiver

import carrierlist.CarrierListPresenter
import carrierlist.CarrierListView

import com.solsarix.parcel.tracker.util.preferences.PrefStore

import connectivity.ConnectionManager

class SplashActivity : BaseActivity(), CarrierListView {

    /**
     * presenter and prefStore are filled by injectSplash in setupPresenter; reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: CarrierListPresenter
    lateinit var prefStore: PrefStore


    /**
     * With a connection it fetches carriers through loadCarriers; without one it shows the cached
     * list instead.
     */
    private fun updatePresenterView() {
        if (ConnectionManager.isConnected()) {
            presenter.loadCarriers()
        } else presenter.showCachedCarriers()
    }

    private fun setupPresenter() {
        // initialize runs before this screen is injected. The !! throws if
        // appContainer is null.
        getAppContainer()!!.initialize()
        getAppContainer()!!.mainComponent().injectSplash(this@SplashActivity)
    }

    override fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onCarriersReady() {
        // Extras are read through toString, so any stored type becomes text, and a key whose value
        // is null yields the string "null".
        val bundle = intent.extras
        var trackingNumber: String? = null
        var slug: String? = null
        if (bundle != null) {
            for (key in bundle.keySet()) {
                if (key == "trackNumber")
                    trackingNumber = bundle.get(key).toString()
                else if (key == "slug") {
                    slug = bundle.get(key).toString()
                } else if (key == "EXTRA_IS_LOCAL") {
                    // toBoolean is true only for "true" in any letter case; any other text, such
                    // as "1" or "yes", counts as false.
                    val isLocal = bundle.get(key).toString().toBoolean()
                    if (isLocal) {
                        PackageTrackerApplication.instance!!.analytics.logAppOpenedByPush("", "local")
                    }
                }
            }
        }

        // Both extras are required; with trackNumber "X" and no slug, the push is ignored and
        // normal routing follows.
        if (slug != null && trackingNumber != null) {
            PackageTrackerApplication.instance!!.analytics.logAppOpenedByPush(trackingNumber, "remote")
            val intent = Intent(this, DetailsActivity::class.java)
            intent.putExtra(NotificationReceiver.FCMRemoteReceiverKey.COMPANY_SLUG, slug)
            intent.putExtra(NotificationReceiver.FCMRemoteReceiverKey.TRACKING_NUMBER, trackingNumber)
            startActivity(intent)
            // Every branch finishes this activity, so Back never returns to the splash screen.
            finish()
        } else {
            if (prefStore.isOnboardingShown) {
                // The flag is set before MainActivity starts, so that screen can see it.
                prefStore.isNeedUpdateAllDeliveries = true
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } else {
                startActivity(Intent(this, OnboardingActivity::class.java))
                finish()
            }
        }
    }

    override fun attachPresenterView() {
        super.attachPresenterView()
        presenter.attachView(this)
    }

    override fun onReleaseResources() {
        super.onReleaseResources()
        // The presenter's onDestroy runs whenever the base activity releases resources.
        presenter.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        setupPresenter()
        // attachPresenterView attaches this view to the presenter. That must happen before
        // updatePresenterView asks it to load.
        attachPresenterView()
        PackageTrackerApplication.instance!!.resetPackageCount()
        updatePresenterView()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.v(TAG, "onDestroy")
    }


    companion object {
        private const val TAG = "SplashActivity"
    }

}
