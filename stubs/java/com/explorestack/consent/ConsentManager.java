// Stand-in for the explorestack consent SDK's manager: no consent server; every update answers at
// once that no consent is needed (status known, PERSONALIZED; the dialog need not show).
package com.explorestack.consent;

import android.content.Context;

public class ConsentManager {
    private static ConsentManager instance;
    private final Consent consent = new Consent(Consent.Status.PERSONALIZED);

    public static synchronized ConsentManager getInstance(Context context) {
        if (instance == null) instance = new ConsentManager();
        return instance;
    }

    public void requestConsentInfoUpdate(String publisherId, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(consent);
    }

    public Consent.ShouldShow shouldShowConsentDialog() {
        return Consent.ShouldShow.FALSE;
    }
}
