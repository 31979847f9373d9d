/*
 * Supplies a new AddTrackUseCase over the repository provider's current value on each get().
 */
package modules;

import app.repository.PrivateNetRepositoryImpl;
import usecase.AddTrackUseCase;
import javax.inject.Provider;

public final class AddTrackFactory {
  private AddTrackFactory() {
  }

  public static Provider<AddTrackUseCase> create(MainModule module, Provider<PrivateNetRepositoryImpl> repository) {
    return () -> new AddTrackUseCase(repository.get());
  }
}
