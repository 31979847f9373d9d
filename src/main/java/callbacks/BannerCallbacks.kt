package callbacks

import android.app.Activity
import ads.BannerListener

/**
 * Forwards the ads SDK's banner events to the screen's listener.
 */
class BannerCallbacks(private val activity: Activity, private val listener: BannerListener) :
        com.appodeal.ads.BannerCallbacks {

    override fun onBannerLoaded() = listener.onBannerLoaded()
    override fun onBannerFailedToLoad() = listener.onBannerFailedToLoad()
    override fun onBannerShown() = listener.onBannerShown()
    override fun onBannerShowFailed() = listener.onBannerShowFailed()
}
