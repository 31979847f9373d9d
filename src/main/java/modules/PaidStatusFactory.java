/*
 * Supplies SetPaidStatusUseCase instances: each get() makes a new use case over the private-net
 * repository provider's current value.
 */
package modules;

import app.repository.PrivateNetRepositoryImpl;
import javax.inject.Provider;
import user.SetPaidStatusUseCase;

public final class PaidStatusFactory {
  private PaidStatusFactory() {
  }

  public static Provider<SetPaidStatusUseCase> create(MainModule module, Provider<PrivateNetRepositoryImpl> repository) {
    return () -> new SetPaidStatusUseCase(repository.get());
  }
}
