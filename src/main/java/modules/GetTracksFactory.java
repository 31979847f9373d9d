package modules;

import app.repository.ParcelTrackerRepositoryImpl;
import usecase.GetTracksUseCase;
import javax.inject.Provider;

public final class GetTracksFactory {
  private GetTracksFactory() {
  }

  public static Provider<GetTracksUseCase> create(MainModule module, Provider<ParcelTrackerRepositoryImpl> repository) {
    return () -> new GetTracksUseCase(repository.get());
  }
}
