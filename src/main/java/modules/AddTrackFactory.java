package modules;

import app.repository.ParcelTrackerRepositoryImpl;
import usecase.AddTrackUseCase;
import javax.inject.Provider;

public final class AddTrackFactory {
  private AddTrackFactory() {
  }

  public static Provider<AddTrackUseCase> create(MainModule module, Provider<ParcelTrackerRepositoryImpl> repository) {
    return () -> new AddTrackUseCase(repository.get());
  }
}
