/*
 * Supplies GetUserUseCase instances: each get() builds a new use case over whatever the
 * private-net repository provider returns then.
 */
package modules;

import app.repository.PrivateNetRepositoryImpl;
import javax.inject.Provider;
import user.GetUserUseCase;

public final class GetUserUseCaseFactory {
  private GetUserUseCaseFactory() {
  }

  public static Provider<GetUserUseCase> create(SettingsModule module, Provider<PrivateNetRepositoryImpl> repository) {
    return () -> new GetUserUseCase(repository.get());
  }
}
