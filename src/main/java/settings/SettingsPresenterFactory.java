/*
 * Builds a SettingsPresenter directly, not through a Provider. It passes the get-user, set-user
 * and set-paid-status use cases to the constructor in that order.
 */
package settings;

import tracker.presenter.SettingsPresenter;
import user.GetUserUseCase;
import user.SetPaidStatusUseCase;
import user.SetUserUseCase;

public final class SettingsPresenterFactory {
  private SettingsPresenterFactory() {
  }

  public static SettingsPresenter create(GetUserUseCase getUserUseCase, SetUserUseCase setUserUseCase, SetPaidStatusUseCase setPaidStatusUseCase) {
    return new SettingsPresenter(getUserUseCase, setUserUseCase, setPaidStatusUseCase);
  }
}
