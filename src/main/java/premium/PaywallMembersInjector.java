/*
 * Sets a PaywallActivity's dependencies through its setters. The PremiumPresenter goes to
 * setPresenter and the PrefStore to setPrefStore, in two independent static calls.
 */
package premium;

import app.premium.PremiumPresenter;
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity;
import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class PaywallMembersInjector {
  private PaywallMembersInjector() {
  }

  public static void injectPremiumPresenter(PaywallActivity instance, PremiumPresenter value) {
    instance.setPresenter(value);
  }

  public static void injectPrefStore(PaywallActivity instance, PrefStore value) {
    instance.setPrefStore(value);
  }
}
