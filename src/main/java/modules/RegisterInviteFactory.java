/*
 * Supplies RegisterInviteUseCase instances: each get() constructs a new use case over the
 * private-net repository provider's current value.
 */
package modules;

import app.repository.PrivateNetRepositoryImpl;
import invites.RegisterInviteUseCase;
import javax.inject.Provider;

public final class RegisterInviteFactory {
  private RegisterInviteFactory() {
  }

  public static Provider<RegisterInviteUseCase> create(MainModule module, Provider<PrivateNetRepositoryImpl> repository) {
    return () -> new RegisterInviteUseCase(repository.get());
  }
}
