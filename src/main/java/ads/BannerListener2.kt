package ads

/**
 * Interstitial events, forwarded from the ads SDK.
 */
interface BannerListener2 {
    fun onInterstitialFailedToLoad()
    fun onInterstitialShowFailed()
    fun onInterstitialShown()
}
