package repository;

import app.api.ResponseMapper;
import app.api.TrackerApiClient;
import app.repository.ParcelTrackerRepositoryImpl;
import javax.inject.Provider;

public final class ParcelTrackerRepositoryFactory {
  private ParcelTrackerRepositoryFactory() {
  }

  public static Provider<ParcelTrackerRepositoryImpl> create(Provider<TrackerApiClient> apiClient,
      Provider<ResponseMapper> mapper) {
    return () -> {
      ParcelTrackerRepositoryImpl repository = new ParcelTrackerRepositoryImpl();
      repository.apiClient = apiClient.get();
      repository.mapper = mapper.get();
      return repository;
    };
  }
}
