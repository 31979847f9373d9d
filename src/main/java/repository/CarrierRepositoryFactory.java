package repository;

import app.api.ResponseMapper;
import app.api.PackageTrackerRepository;
import app.repository.CarrierRepositoryImpl;
import javax.inject.Provider;

public final class CarrierRepositoryFactory {
  private CarrierRepositoryFactory() {
  }

  public static Provider<CarrierRepositoryImpl> create(Provider<PackageTrackerRepository> dataStore,
      Provider<ResponseMapper> mapper) {
    return () -> {
      CarrierRepositoryImpl repository = new CarrierRepositoryImpl();
      repository.carrierNetDataStore = dataStore.get();
      repository.mMapper = mapper.get();
      return repository;
    };
  }
}
