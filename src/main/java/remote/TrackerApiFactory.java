/*
 * Supplies a new TrackerApiClient, built from the Context provider's current value, on each get().
 */
package remote;

import android.content.Context;
import app.api.TrackerApiClient;
import javax.inject.Provider;

public final class TrackerApiFactory {
  private TrackerApiFactory() {
  }

  public static Provider<TrackerApiClient> create(Provider<Context> context) {
    return () -> new TrackerApiClient(context.get());
  }
}
