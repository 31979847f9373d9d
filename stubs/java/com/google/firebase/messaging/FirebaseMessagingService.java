// Stand-in for Firebase Messaging's service base class: an app subclass, declared for
// com.google.firebase.MESSAGING_EVENT, is handed each push that reaches the app in front.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each push delivered to the app; the base class does nothing with it. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
