// Stand-in for Appodeal's banner callbacks (the events the app's banner listener takes).
package com.appodeal.ads;

public interface BannerCallbacks {
    void onBannerLoaded();

    void onBannerFailedToLoad();

    void onBannerShown();

    void onBannerShowFailed();
}
