package modules;

import app.repository.ParcelTrackerRepositoryImpl;
import javax.inject.Provider;
import user.SetServiceProviderUseCase;

public final class ServiceProviderFactory {
  private ServiceProviderFactory() {
  }

  public static Provider<SetServiceProviderUseCase> create(MainModule module, Provider<ParcelTrackerRepositoryImpl> repository) {
    return () -> new SetServiceProviderUseCase(repository.get());
  }
}
