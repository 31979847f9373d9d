// Stand-in for AppsFlyer's invite link generator: builds the link locally from its parameters,
// https://invite.example/<package>?pid=af_app_invites&c=<channel>&af_referrer_customer_id=<id>&<params>,
// and hands it to onResponse at once.
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;
import com.appsflyer.CreateOneLinkHttpTask;
import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {
    private String channel;
    private String referrerCustomerId;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public LinkGenerator setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkGenerator setReferrerCustomerId(String referrerCustomerId) {
        this.referrerCustomerId = referrerCustomerId;
        return this;
    }

    public LinkGenerator addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public void generateLink(Context context, CreateOneLinkHttpTask.ResponseListener listener) {
        Uri.Builder link = new Uri.Builder().scheme("https").authority("invite.example")
                .appendPath(context.getPackageName()).appendQueryParameter("pid", "af_app_invites");
        if (channel != null) link.appendQueryParameter("c", channel);
        if (referrerCustomerId != null) link.appendQueryParameter("af_referrer_customer_id", referrerCustomerId);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            link.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        // The listener is called on the caller's thread before generateLink returns, and
        // onResponseError is never called, whereas the SDK's server request can report through
        // either callback.
        listener.onResponse(link.build().toString());
    }
}
