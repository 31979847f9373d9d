// Stand-in for Appodeal's interstitial callbacks (the events the app's interstitial listener takes).
package com.appodeal.ads;

public interface InterstitialCallbacks {
    void onInterstitialFailedToLoad();

    void onInterstitialShown();

    void onInterstitialShowFailed();
}
