// Stand-in for the Appodeal ads SDK: initialize records what it was given; no ad ever loads,
// so isLoaded answers false and show returns false. The callbacks are kept but never called.
package com.appodeal.ads;

import android.app.Activity;

public final class Appodeal {
    public static String appKey;
    public static int adTypes;
    public static int bannerViewId;
    public static BannerCallbacks bannerCallbacks;
    public static InterstitialCallbacks interstitialCallbacks;

    private Appodeal() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
        initialize(activity, appKey, adTypes, false);
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean hasConsent) {
        Appodeal.appKey = appKey;
        Appodeal.adTypes |= adTypes;
    }

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
    }
}
