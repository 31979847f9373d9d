package modules;

import app.repository.ParcelTrackerRepositoryImpl;
import invites.RegisterInviteUseCase;
import javax.inject.Provider;

public final class RegisterInviteFactory {
  private RegisterInviteFactory() {
  }

  public static Provider<RegisterInviteUseCase> create(MainModule module, Provider<ParcelTrackerRepositoryImpl> repository) {
    return () -> new RegisterInviteUseCase(repository.get());
  }
}
