/*
 * Supplies a new GetCarrierListUseCase over the repository provider's current value on each get().
 */
package modules;

import app.repository.CarrierRepositoryImpl;
import carriers.GetCarrierListUseCase;
import javax.inject.Provider;

public final class CarrierDetectorFactory {
  private CarrierDetectorFactory() {
  }

  public static Provider<GetCarrierListUseCase> create(MainModule module, Provider<CarrierRepositoryImpl> repository) {
    return () -> new GetCarrierListUseCase(repository.get());
  }
}
