/*
 * Exposes the private-net repository as a ParcelTrackerService: get() returns the repository
 * provider's value itself, without wrapping it.
 */
package modules;

import app.repository.PrivateNetRepositoryImpl;
import javax.inject.Provider;
import tracker.api.ParcelTrackerService;

public final class ParcelServiceFactory {
  private ParcelServiceFactory() {
  }

  public static Provider<ParcelTrackerService> create(NetworkModule module, Provider<PrivateNetRepositoryImpl> repository) {
    return () -> repository.get();
  }
}
