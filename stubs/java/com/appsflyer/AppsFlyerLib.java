// Stand-in for AppsFlyer's SDK entry point: there is no attribution server. Once started it watches
// the app's screens, and a screen opened through a link (a VIEW intent's data, such as the invite
// links LinkGenerator builds) hands that link's query parameters to the conversion listener's
// onConversionDataSuccess, as the SDK hands over the parameters of the link the app came through.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new LinkReader());
    }

    private void onOpened(Intent intent) {
        Uri link = intent.getData();
        if (listener == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || link == null || !link.isHierarchical()) return;
        Map<String, Object> conversionData = new HashMap<>();
        for (String name : link.getQueryParameterNames()) conversionData.put(name, link.getQueryParameter(name));
        if (!conversionData.isEmpty()) listener.onConversionDataSuccess(conversionData);
    }

    private class LinkReader implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (savedInstanceState == null) onOpened(activity.getIntent());
        }

        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }
}
