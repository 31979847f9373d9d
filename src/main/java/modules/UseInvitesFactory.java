/*
 * Supplies UseInvitesUseCase instances: each get() creates a new use case over the private-net
 * repository provider's current value.
 */
package modules;

import app.repository.PrivateNetRepositoryImpl;
import invites.UseInvitesUseCase;
import javax.inject.Provider;

public final class UseInvitesFactory {
  private UseInvitesFactory() {
  }

  public static Provider<UseInvitesUseCase> create(MainModule module, Provider<PrivateNetRepositoryImpl> repository) {
    return () -> new UseInvitesUseCase(repository.get());
  }
}
