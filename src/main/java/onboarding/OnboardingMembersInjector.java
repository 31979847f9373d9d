/*
 * Gives an Onboarding3Activity its PrefStore by calling the activity's setter; the injector keeps
 * no state of its own.
 */
package onboarding;

import com.solsarix.parcel.tracker.ui.onboarding.Onboarding3Activity;
import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class OnboardingMembersInjector {
  private OnboardingMembersInjector() {
  }

  public static void injectPrefStore(Onboarding3Activity instance, PrefStore value) {
    instance.setPrefStore(value);
  }
}
