package com.solsarix.parcel.tracker.ui.paywall

import com.explorestack.consent.Consent
import com.explorestack.consent.ConsentInfoUpdateListener
import com.explorestack.consent.ConsentManager
import com.explorestack.consent.exception.ConsentManagerException

/**
 * Consent info update listener for Consent SDK.
 */
class ConsentUpdateListener(
    private val consentManager: ConsentManager,
    private val activity: PaywallActivity
) : ConsentInfoUpdateListener {

    /**
     * Only an explicit TRUE from shouldShowConsentDialog opens the form. Every other outcome,
     * including UNKNOWN status, goes on to the main screen.
     */
    override fun onConsentInfoUpdated(consent: Consent) {
        when {
            consentManager.shouldShowConsentDialog() == Consent.ShouldShow.TRUE -> {
                activity.showConsentForm()
                activity.hideLoading()
            }
            consent.status == Consent.Status.UNKNOWN -> {
                activity.goToMainScreen()
            }
            else -> {
                activity.goToMainScreen()
            }
        }
    }

    /**
     * A failed update is handled like a dismissal, so the activity still moves on.
     */
    override fun onFailedToUpdateConsentInfo(e: ConsentManagerException?) {
        activity.goToMainScreen()
    }
}
