/*
 * Bridges the ads SDK's interstitial callback interface to the app's InterstitialListener, each
 * override here calling the listener method of the same name and returning its result.
 */
package callbacks

import android.app.Activity
import ads.InterstitialListener

/**
 * Forwards the ads SDK's interstitial events to the screen's listener.
 */
class InterstitialCallbacks(private val activity: Activity, private val listener: InterstitialListener) :
        com.appodeal.ads.InterstitialCallbacks {

    override fun onInterstitialFailedToLoad() = listener.onInterstitialFailedToLoad()
    override fun onInterstitialShown() = listener.onInterstitialShown()
    override fun onInterstitialShowFailed() = listener.onInterstitialShowFailed()
}
