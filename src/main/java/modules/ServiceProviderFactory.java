/*
 * Supplies SetServiceProviderUseCase instances: each get() creates a new use case over whatever
 * the private-net repository provider currently returns.
 */
package modules;

import app.repository.PrivateNetRepositoryImpl;
import javax.inject.Provider;
import user.SetServiceProviderUseCase;

public final class ServiceProviderFactory {
  private ServiceProviderFactory() {
  }

  public static Provider<SetServiceProviderUseCase> create(MainModule module, Provider<PrivateNetRepositoryImpl> repository) {
    return () -> new SetServiceProviderUseCase(repository.get());
  }
}
