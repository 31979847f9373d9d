/*
 * Supplies a PrivateNetRepositoryImpl made with its no-argument constructor. Its apiClient and
 * mapper fields are then filled from their providers, so each get() returns a new, fully wired
 * repository.
 */
package repository;

import app.api.ResponseMapper;
import app.api.TrackerApiClient;
import app.repository.PrivateNetRepositoryImpl;
import javax.inject.Provider;

public final class PrivateNetRepositoryFactory {
  private PrivateNetRepositoryFactory() {
  }

  public static Provider<PrivateNetRepositoryImpl> create(Provider<TrackerApiClient> apiClient,
      Provider<ResponseMapper> mapper) {
    return () -> {
      PrivateNetRepositoryImpl repository = new PrivateNetRepositoryImpl();
      repository.apiClient = apiClient.get();
      repository.mapper = mapper.get();
      return repository;
    };
  }
}
