/*
 * Last onboarding step. It initializes the app container to get PrefStore and records that
 * onboarding has been shown. Next then sends non-premium users to the paywall, tagged as coming
 * from onboarding, and premium users to the main screen. This screen finishes in both cases.
 */
package com.solsarix.parcel.tracker.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.material.button.MaterialButton
import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.R
import com.solsarix.parcel.tracker.ui.base.BaseActivity
import com.solsarix.parcel.tracker.ui.main.MainActivity
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity
import com.solsarix.parcel.tracker.util.preferences.PrefStore

class Onboarding3Activity : BaseActivity() {
    lateinit var prefStore: PrefStore
    lateinit var vProgressOverlay: View

    private fun hideProgressOverlay() {
        vProgressOverlay.visibility = View.GONE
    }

    /**
     * Must run before prefStore is touched; reading the lateinit field earlier throws
     * UninitializedPropertyAccessException.
     */
    private fun initDependencies() {
        getAppContainer()!!.initialize()
        getAppContainer()!!.settingsComponent().injectOnboarding(this)
    }

    private fun onNextClicked(view: View) {
        goToMainOrPaywall()
    }

    /**
     * Hides the overlay first, then checks premium status at the moment of the tap.
     */
    private fun goToMainOrPaywall() {
        hideProgressOverlay()

        val premium = PackageTrackerApplication.instance!!.isPremium()
        if (!premium) {
            val intent = Intent(this, PaywallActivity::class.java)
            // Tells the paywall which screen opened it.
            intent.putExtra("EXTRA_FROM_ACTIVITY", "ACTIVITY_ONBOARDING")
            startActivity(intent)
            finish()
        } else {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding3)

        initDependencies()
        // Set on open rather than on Next, so leaving this screen any way still marks onboarding
        // as done.
        prefStore.isOnboardingShown = true

        // Assigned before the Next handler is wired, so hideProgressOverlay always finds it.
        vProgressOverlay = findViewById(R.id.vProgressOverlay)

        val nextButton = findViewById<MaterialButton>(R.id.btnNext)
        nextButton.setOnClickListener { onNextClicked(it) }

        // Logs this screen as step 3.
        PackageTrackerApplication.instance!!.analytics.logViewOnboarding(3)
    }
}
