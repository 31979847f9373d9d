/*
 * Gives activities shared Appodeal ad handling: a subclass calls initBanner or
 * initBannerAndInterstitial once its layout holds appodealBannerView, and from then on onResume
 * shows or hides the banner based on the application's flags. onDestroy notifies the application
 * and then calls the onReleaseResources hook, and onStart resets the notification count to zero.
 */
package com.solsarix.parcel.tracker.ui.base

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.appodeal.ads.Appodeal
import com.appodeal.ads.BannerView
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import ads.AdsController
import callbacks.BannerCallbacks
import callbacks.InterstitialCallbacks
import ads.BannerListener
import ads.InterstitialListener
import badge.AdHelper

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Only assigned by the two init methods, so reading it before either runs throws.
     */
    lateinit var appodealBannerView: BannerView

    /**
     * Set by either init method; until then onResume leaves the banner untouched.
     */
    private var appodealInitialized: Boolean = false
    private var interstitialEnabled: Boolean = false

    open fun attachPresenterView() {}



    open fun onReleaseResources() {}

    fun hideBanner() {
        Appodeal.hide(this, 64)
    }

    /**
     * Must run after the layout is set, because findViewById needs appodealBannerView there; the
     * view starts GONE until showBanner runs.
     */
    fun initBanner(bannerListener: BannerListener) {
        appodealInitialized = true

        Appodeal.setBannerViewId(R.id.appodealBannerView)
        Appodeal.initialize(this, PackageTrackerApplication.getAppodealKey(), 7)
        Appodeal.setBannerCallbacks(BannerCallbacks(this, bannerListener))

        appodealBannerView = findViewById(R.id.appodealBannerView)
        appodealBannerView.visibility = View.GONE
    }

    /**
     * Same steps as initBanner, except that interstitial callbacks are also registered, before the
     * banner callbacks.
     */
    fun initBannerAndInterstitial(bannerListener: BannerListener, interstitialListener: InterstitialListener) {
        appodealInitialized = true
        interstitialEnabled = true

        Appodeal.setBannerViewId(R.id.appodealBannerView)
        Appodeal.initialize(this, PackageTrackerApplication.getAppodealKey(), 7, true)
        Appodeal.setInterstitialCallbacks(InterstitialCallbacks(this, interstitialListener))
        Appodeal.setBannerCallbacks(BannerCallbacks(this, bannerListener))

        appodealBannerView = findViewById(R.id.appodealBannerView)
        appodealBannerView.visibility = View.GONE
    }


    override fun onDestroy() {
        super.onDestroy()

        PackageTrackerApplication.instance!!.onActivityDestroyed()

        onReleaseResources()
    }

    override fun onResume() {
        super.onResume()

        if(appodealInitialized){
            // The banner shows only when ads are not hidden and the application allows a banner,
            // and this is checked again on every resume.
            if (!PackageTrackerApplication.instance!!.shouldHideAds() && PackageTrackerApplication.instance!!.canShowBanner())
                showBanner()
            else
                hideBanner()
        }
    }

    override fun onStart() {
        super.onStart()

        AdHelper.showNotificationCount(this, 0)
    }

    fun showBanner() {
        Appodeal.show(this, 64)
    }

    fun showInterstitial() {
        // Shows nothing if no interstitial is loaded yet; no load is requested here.
        if (Appodeal.isLoaded(3))
            Appodeal.show(this, 3)

    }

    fun showNoInternetDialog() {
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.no_intenet_connection))
                .setMessage(getString(R.string.try_again_later))
                .setPositiveButton(getString(R.string.tt_label_ok)) { _, _ -> }
                .show()
    }

    fun getAppContainer(): AdsController? {
        return PackageTrackerApplication.instance!!.getAppContainer()
    }

}
