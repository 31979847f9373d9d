/*
 * Supplies DetectCarriersUseCase instances: each get() builds a new one over the carrier
 * repository provider's current value.
 */
package modules;

import app.repository.CarrierRepositoryImpl;
import carriers.DetectCarriersUseCase;
import javax.inject.Provider;

public final class DetectCarriersFactory {
  private DetectCarriersFactory() {
  }

  public static Provider<DetectCarriersUseCase> create(MainModule module, Provider<CarrierRepositoryImpl> repository) {
    return () -> new DetectCarriersUseCase(repository.get());
  }
}
