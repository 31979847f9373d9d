package modules;

import app.repository.ParcelTrackerRepositoryImpl;
import javax.inject.Provider;
import user.SetUserUseCase;

public final class SetUserUseCaseFactory {
  private SetUserUseCaseFactory() {
  }

  public static Provider<SetUserUseCase> create(SettingsModule module, Provider<ParcelTrackerRepositoryImpl> repository) {
    return () -> new SetUserUseCase(repository.get());
  }
}
