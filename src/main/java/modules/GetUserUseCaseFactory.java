package modules;

import app.repository.ParcelTrackerRepositoryImpl;
import javax.inject.Provider;
import user.GetUserUseCase;

public final class GetUserUseCaseFactory {
  private GetUserUseCaseFactory() {
  }

  public static Provider<GetUserUseCase> create(SettingsModule module, Provider<ParcelTrackerRepositoryImpl> repository) {
    return () -> new GetUserUseCase(repository.get());
  }
}
