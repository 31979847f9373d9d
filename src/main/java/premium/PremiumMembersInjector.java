/*
 * Hands a PremiumPresenter its PrefStore and a BillingManager through setters; injectRemoteConfig
 * passes its BillingManager argument to setBillingManager.
 */
package premium;

import app.billing.BillingManager;
import app.premium.PremiumPresenter;
import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class PremiumMembersInjector {
  private PremiumMembersInjector() {
  }

  public static void injectPrefStore(PremiumPresenter instance, PrefStore value) {
    instance.setPrefStore(value);
  }

  public static void injectRemoteConfig(PremiumPresenter instance, BillingManager value) {
    instance.setBillingManager(value);
  }
}
