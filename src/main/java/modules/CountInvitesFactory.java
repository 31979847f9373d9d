package modules;

import app.repository.ParcelTrackerRepositoryImpl;
import invites.CountInvitesUseCase;
import javax.inject.Provider;

public final class CountInvitesFactory {
  private CountInvitesFactory() {
  }

  public static Provider<CountInvitesUseCase> create(MainModule module, Provider<ParcelTrackerRepositoryImpl> repository) {
    return () -> new CountInvitesUseCase(repository.get());
  }
}
