package app.rating

import com.solsarix.parcel.tracker.PackageTrackerApplication
import app.prefs.PrefStore

object RateAppHelper {
    /**
     * Strictly less than the limit: with a limit of 3, a count of 2 allows the prompt and a count
     * of 3 blocks it. getInstance()!! throws if the application instance is null.
     */
    fun isRatingBelowLimit(prefStore: PrefStore): Boolean {
        val app = PackageTrackerApplication.getInstance()!!
        val requiredCount = app.getCustomRateLimit()
        val ratingShownCount = prefStore.getRatingShownCount()
        android.util.Log.v("xqx", "ratingShownCount $ratingShownCount")
        android.util.Log.v("xqx", "customRateLimit $requiredCount")
        return ratingShownCount < requiredCount
    }

    fun isRateDelayElapsed(prefStore: PrefStore): Boolean {
        val delayClose = prefStore.getTimeClickedCloseRateTheApp()
        // An empty string or zero means close was never clicked, so the delay never counts as
        // elapsed. Any other non-numeric value makes parseLong throw NumberFormatException.
        if (delayClose == "") return false
        val delayClosed = java.lang.Long.parseLong(delayClose)
        if (delayClosed == 0L) return false
        val app = PackageTrackerApplication.getInstance()!!
        val customRateDelay = app.getCustomRateDelay()
        if (customRateDelay == 0f) return false
        // Hours to milliseconds as a Float. For example, 1.5 gives 1.5 * 1000 * 3600 = 5,400,000.
        val customRateDelayMillis = customRateDelay * 1000 * 3600

        val delta = System.currentTimeMillis() - delayClosed
        android.util.Log.v("xqx", "delta $delta")
        android.util.Log.v("xqx", "customRateDelayMillis $customRateDelayMillis")
        return delta >= customRateDelayMillis
    }

    fun canShowRatePrompt(prefStore: PrefStore): Boolean {
        // 4 or 5 stars never prompt again. 1 to 3 stars prompt only when the on-update flag is
        // set. Any other value, such as an unrated 0, allows the prompt.
        if (prefStore.getRatingStars() == 4 || prefStore.getRatingStars() == 5) return false
        if (prefStore.getRatingStars() == 3 || prefStore.getRatingStars() == 2 || prefStore.getRatingStars() == 1) {
            if (prefStore.getCanShowRatingOnUpdate()) return true
            return false
        }
        return true
    }
}
