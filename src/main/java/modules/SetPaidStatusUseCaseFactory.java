package modules;

import app.repository.ParcelTrackerRepositoryImpl;
import javax.inject.Provider;
import user.SetPaidStatusUseCase;

public final class SetPaidStatusUseCaseFactory {
  private SetPaidStatusUseCaseFactory() {
  }

  public static Provider<SetPaidStatusUseCase> create(SettingsModule module, Provider<ParcelTrackerRepositoryImpl> repository) {
    return () -> new SetPaidStatusUseCase(repository.get());
  }
}
