package callbacks

import android.app.Activity
import ads.BannerListener2

/**
 * Forwards the ads SDK's interstitial events to the screen's listener.
 */
class InterstitialCallbacks(private val activity: Activity, private val listener: BannerListener2) :
        com.appodeal.ads.InterstitialCallbacks {

    override fun onInterstitialFailedToLoad() = listener.onInterstitialFailedToLoad()
    override fun onInterstitialShown() = listener.onInterstitialShown()
    override fun onInterstitialShowFailed() = listener.onInterstitialShowFailed()
}
