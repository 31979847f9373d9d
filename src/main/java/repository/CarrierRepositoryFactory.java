/*
 * Supplies a CarrierRepositoryImpl made with its no-argument constructor. Its courierClient and
 * mapper fields are then assigned from their providers, so each get() yields a new, fully wired
 * repository.
 */
package repository;

import app.api.ResponseMapper;
import app.api.PackageTrackerRepository;
import app.repository.CarrierRepositoryImpl;
import javax.inject.Provider;

public final class CarrierRepositoryFactory {
  private CarrierRepositoryFactory() {
  }

  public static Provider<CarrierRepositoryImpl> create(Provider<PackageTrackerRepository> courierClient,
      Provider<ResponseMapper> mapper) {
    return () -> {
      CarrierRepositoryImpl repository = new CarrierRepositoryImpl();
      repository.courierClient = courierClient.get();
      repository.mapper = mapper.get();
      return repository;
    };
  }
}
