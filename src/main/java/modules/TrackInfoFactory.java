/*
 * Supplies TrackInfoUseCase instances, with each get() building a new one over the private-net
 * repository provider's current value.
 */
package modules;

import app.repository.PrivateNetRepositoryImpl;
import usecase.TrackInfoUseCase;
import javax.inject.Provider;

public final class TrackInfoFactory {
  private TrackInfoFactory() {
  }

  public static Provider<TrackInfoUseCase> create(MainModule module, Provider<PrivateNetRepositoryImpl> repository) {
    return () -> new TrackInfoUseCase(repository.get());
  }
}
