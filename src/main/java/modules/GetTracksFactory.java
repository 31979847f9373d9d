/*
 * Supplies GetTracksUseCase instances: each get() creates a fresh use case from the private-net
 * repository provider's current value.
 */
package modules;

import app.repository.PrivateNetRepositoryImpl;
import usecase.GetTracksUseCase;
import javax.inject.Provider;

public final class GetTracksFactory {
  private GetTracksFactory() {
  }

  public static Provider<GetTracksUseCase> create(MainModule module, Provider<PrivateNetRepositoryImpl> repository) {
    return () -> new GetTracksUseCase(repository.get());
  }
}
