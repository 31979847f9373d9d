package modules;

import app.repository.ParcelTrackerRepositoryImpl;
import usecase.DeleteTrackUseCase;
import javax.inject.Provider;

public final class DeleteTrackFactory {
  private DeleteTrackFactory() {
  }

  public static Provider<DeleteTrackUseCase> create(MainModule module, Provider<ParcelTrackerRepositoryImpl> repository) {
    return () -> new DeleteTrackUseCase(repository.get());
  }
}
