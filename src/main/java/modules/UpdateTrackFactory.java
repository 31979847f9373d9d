package modules;

import app.repository.ParcelTrackerRepositoryImpl;
import usecase.UpdateTrackUseCase;
import javax.inject.Provider;

public final class UpdateTrackFactory {
  private UpdateTrackFactory() {
  }

  public static Provider<UpdateTrackUseCase> create(MainModule module, Provider<ParcelTrackerRepositoryImpl> repository) {
    return () -> new UpdateTrackUseCase(repository.get());
  }
}
