/*
 * Supplies UpdateTrackUseCase instances: each get() constructs a new use case over whatever the
 * private-net repository provider returns then.
 */
package modules;

import app.repository.PrivateNetRepositoryImpl;
import usecase.UpdateTrackUseCase;
import javax.inject.Provider;

public final class UpdateTrackFactory {
  private UpdateTrackFactory() {
  }

  public static Provider<UpdateTrackUseCase> create(MainModule module, Provider<PrivateNetRepositoryImpl> repository) {
    return () -> new UpdateTrackUseCase(repository.get());
  }
}
