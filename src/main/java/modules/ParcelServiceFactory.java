package modules;

import app.repository.ParcelTrackerRepositoryImpl;
import javax.inject.Provider;
import tracker.api.ParcelTrackerService;

public final class ParcelServiceFactory {
  private ParcelServiceFactory() {
  }

  public static Provider<ParcelTrackerService> create(NetworkModule module, Provider<ParcelTrackerRepositoryImpl> repository) {
    return () -> repository.get();
  }
}
