/*
 * Supplies a new CountInvitesUseCase over the repository provider's current value on each get().
 */
package modules;

import app.repository.PrivateNetRepositoryImpl;
import invites.CountInvitesUseCase;
import javax.inject.Provider;

public final class CountInvitesFactory {
  private CountInvitesFactory() {
  }

  public static Provider<CountInvitesUseCase> create(MainModule module, Provider<PrivateNetRepositoryImpl> repository) {
    return () -> new CountInvitesUseCase(repository.get());
  }
}
