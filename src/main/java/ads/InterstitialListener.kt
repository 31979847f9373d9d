package ads

/**
 * Interstitial events, forwarded from the ads SDK.
 */
interface InterstitialListener {
    fun onInterstitialFailedToLoad()
    fun onInterstitialShowFailed()
    fun onInterstitialShown()
}
