/*
 * Supplies SetUserUseCase instances: each get() constructs a new use case over the private-net
 * repository provider's current value.
 */
package modules;

import app.repository.PrivateNetRepositoryImpl;
import javax.inject.Provider;
import user.SetUserUseCase;

public final class SetUserUseCaseFactory {
  private SetUserUseCaseFactory() {
  }

  public static Provider<SetUserUseCase> create(SettingsModule module, Provider<PrivateNetRepositoryImpl> repository) {
    return () -> new SetUserUseCase(repository.get());
  }
}
