/*
 * Banner events BannerCallbacks forwards: loaded, shown, and their two failures.
 */
package ads

interface BannerListener {
    fun onBannerLoaded()
    fun onBannerShown()
    fun onBannerFailedToLoad()
    fun onBannerShowFailed()
}
