/*
 * Decides whether the rate-the-app prompt may appear. The checks use counts and timestamps from
 * PrefStore and limits from the application instance. The three checks are independent, so callers
 * must combine them.
 */
package app.rating

import com.solsarix.parcel.tracker.PackageTrackerApplication
import com.solsarix.parcel.tracker.util.preferences.PrefStore

object RateAppHelper {
    /**
     * Strictly less than the limit: with a limit of 3, a count of 2 allows the prompt and a count
     * of 3 blocks it. instance!! throws if the application instance is null.
     */
    fun isRatingBelowLimit(prefStore: PrefStore): Boolean {
        val app = PackageTrackerApplication.instance!!
        val rateLimit = app.getCustomRateLimit()
        val ratingShownCount = prefStore.ratingShownCount
        android.util.Log.v("RateAppHelper", "ratingShownCount $ratingShownCount")
        android.util.Log.v("RateAppHelper", "customRateLimit $rateLimit")
        return ratingShownCount < rateLimit
    }

    fun isRateDelayElapsed(prefStore: PrefStore): Boolean {
        val closedAtText = prefStore.timeClickedCloseRateTheApp
        // An empty string means the prompt was never closed. Any other text that is not a number
        // makes parseLong throw NumberFormatException.
        if (closedAtText == "") return false
        val closedAtMillis = java.lang.Long.parseLong(closedAtText)
        if (closedAtMillis == 0L) return false
        val app = PackageTrackerApplication.instance!!
        val customRateDelay = app.getCustomRateDelay()
        // A delay of zero turns the delay check off completely, so this returns false rather than
        // true.
        if (customRateDelay == 0f) return false
        // The delay is in hours: 1.5 becomes 1.5 × 1000 × 3600 = 5,400,000 ms.
        val customRateDelayMillis = customRateDelay * 1000 * 3600

        // Uses the wall clock, so changing the device time moves the result.
        val delta = System.currentTimeMillis() - closedAtMillis
        android.util.Log.v("RateAppHelper", "delta $delta")
        android.util.Log.v("RateAppHelper", "customRateDelayMillis $customRateDelayMillis")
        return delta >= customRateDelayMillis
    }

    fun canShowRatePrompt(prefStore: PrefStore): Boolean {
        // A 4 or 5 star rating blocks the prompt for good. A 1 to 3 star rating allows it only
        // when isCanShowRatingOnUpdate is set. Any other value, such as no rating yet, allows it.
        if (prefStore.ratingStars == 4 || prefStore.ratingStars == 5) return false
        if (prefStore.ratingStars == 3 || prefStore.ratingStars == 2 || prefStore.ratingStars == 1) {
            if (prefStore.isCanShowRatingOnUpdate) return true
            return false
        }
        return true
    }
}
