/*
 * Supplies a new PackageTrackerRepository, built from the Context provider's current value, on
 * each get() call.
 */
package remote;

import android.content.Context;
import app.api.PackageTrackerRepository;
import javax.inject.Provider;

public final class RepositoryFactory {
  private RepositoryFactory() {
  }

  public static Provider<PackageTrackerRepository> create(Provider<Context> context) {
    return () -> new PackageTrackerRepository(context.get());
  }
}
