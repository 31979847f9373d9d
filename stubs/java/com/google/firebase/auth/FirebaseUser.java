// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth): an anonymous user whose id token
// is JWT-shaped (base64url header.payload.signature) with the uid in its user_id and sub claims.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** A new token, issued now, whether or not forceRefresh is set. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String payload = "{\"user_id\":\"" + uid + "\",\"sub\":\"" + uid + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}";
        return Tasks.forResult(new GetTokenResult(part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(payload) + "." + part("unsigned")));
    }

    private static String part(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
