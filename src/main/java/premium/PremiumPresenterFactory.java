/*
 * Builds a PremiumPresenter directly rather than through a Provider. It passes the paid-status,
 * user and service-provider use cases to the constructor in that order.
 */
package premium;

import app.premium.PremiumPresenter;
import user.SetPaidStatusUseCase;
import user.SetServiceProviderUseCase;
import user.SetUserUseCase;

public final class PremiumPresenterFactory {
  private PremiumPresenterFactory() {
  }

  public static PremiumPresenter create(SetPaidStatusUseCase setPaidStatusUseCase, SetUserUseCase setUserUseCase, SetServiceProviderUseCase setServiceProviderUseCase) {
    return new PremiumPresenter(setPaidStatusUseCase, setUserUseCase, setServiceProviderUseCase);
  }
}
