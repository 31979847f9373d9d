package settings;

import tracker.presenter.SettingsPresenter;
import v5.PrefStore;

public final class SettingsPresenterMembersInjector {
  private SettingsPresenterMembersInjector() {
  }

  public static void injectPrefStore(SettingsPresenter instance, PrefStore value) {
    instance.setPrefStore(value);
  }
}
