/*
 * Gives a RateAppActivity its PrefStore through the activity's setter; the injector holds no
 * state.
 */
package rateapp;

import com.solsarix.parcel.tracker.ui.rateapp.RateAppActivity;
import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class RateAppMembersInjector {
  private RateAppMembersInjector() {
  }

  public static void injectPrefStore(RateAppActivity instance, PrefStore value) {
    instance.setPrefStore(value);
  }
}
