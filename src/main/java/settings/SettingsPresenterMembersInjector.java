/*
 * Gives a SettingsPresenter its PrefStore by calling the presenter's setter; the injector keeps no
 * state.
 */
package settings;

import tracker.presenter.SettingsPresenter;
import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class SettingsPresenterMembersInjector {
  private SettingsPresenterMembersInjector() {
  }

  public static void injectPrefStore(SettingsPresenter instance, PrefStore value) {
    instance.setPrefStore(value);
  }
}
