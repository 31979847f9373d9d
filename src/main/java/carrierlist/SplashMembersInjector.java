/*
 * Gives an existing SplashActivity its CarrierListPresenter and PrefStore, one static method each,
 * both through the activity's setters.
 */
package carrierlist;

import com.solsarix.parcel.tracker.ui.splash.SplashActivity;
import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class SplashMembersInjector {
  private SplashMembersInjector() {
  }

  public static void injectCarrierListPresenter(SplashActivity instance, CarrierListPresenter value) {
    instance.setPresenter(value);
  }

  public static void injectPrefStore(SplashActivity instance, PrefStore value) {
    instance.setPrefStore(value);
  }
}
