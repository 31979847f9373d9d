/*
 * Declares field-injection entry points for the paywall, onboarding and settings activities; each
 * fills its argument in place and returns nothing.
 */
package app.di;

import com.solsarix.parcel.tracker.ui.onboarding.Onboarding3Activity;
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity;
import com.solsarix.parcel.tracker.ui.settings.SettingsActivity;

public interface SettingsInjector {
    void injectPaywall(PaywallActivity activity);

    void injectOnboarding(Onboarding3Activity activity);

    void injectSettings(SettingsActivity activity);
}
