package modules;

import app.repository.ParcelTrackerRepositoryImpl;
import invites.UseInvitesUseCase;
import javax.inject.Provider;

public final class UseInvitesFactory {
  private UseInvitesFactory() {
  }

  public static Provider<UseInvitesUseCase> create(MainModule module, Provider<ParcelTrackerRepositoryImpl> repository) {
    return () -> new UseInvitesUseCase(repository.get());
  }
}
