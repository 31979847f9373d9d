// Stand-in for AppsFlyer's invite helper: makes a local LinkGenerator (no AppsFlyer server) and
// records the channel of every logged invite.
package com.appsflyer.share;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareInviteHelper {
    public static final List<String> loggedInvites = new ArrayList<>();

    public static LinkGenerator generateInviteUrl(Context context) {
        return new LinkGenerator();
    }

    public static void logInvite(Context context, String channel, Map<String, String> params) {
        loggedInvites.add(channel);
    }
}
