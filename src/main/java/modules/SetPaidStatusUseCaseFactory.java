/*
 * Supplies SetPaidStatusUseCase instances as PaidStatusFactory does, but takes a SettingsModule;
 * each get() builds a new use case over the repository.
 */
package modules;

import app.repository.PrivateNetRepositoryImpl;
import javax.inject.Provider;
import user.SetPaidStatusUseCase;

public final class SetPaidStatusUseCaseFactory {
  private SetPaidStatusUseCaseFactory() {
  }

  public static Provider<SetPaidStatusUseCase> create(SettingsModule module, Provider<PrivateNetRepositoryImpl> repository) {
    return () -> new SetPaidStatusUseCase(repository.get());
  }
}
