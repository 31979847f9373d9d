/*
 * Sets a SettingsActivity's dependencies through its setters. The SettingsPresenter goes to
 * setPresenter and the PrefStore to setPrefStore, each in its own static call.
 */
package settings;

import com.solsarix.parcel.tracker.ui.settings.SettingsActivity;
import tracker.presenter.SettingsPresenter;
import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class SettingsMembersInjector {
  private SettingsMembersInjector() {
  }

  public static void injectPresenter(SettingsActivity instance, SettingsPresenter value) {
    instance.setPresenter(value);
  }

  public static void injectPrefStore(SettingsActivity instance, PrefStore value) {
    instance.setPrefStore(value);
  }
}
