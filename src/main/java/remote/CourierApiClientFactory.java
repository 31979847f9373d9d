package remote;

import android.content.Context;
import app.api.CourierApiClient;
import javax.inject.Provider;

public final class CourierApiClientFactory {
  private CourierApiClientFactory() {
  }

  public static Provider<CourierApiClient> create(Provider<Context> context) {
    return () -> new CourierApiClient(context.get());
  }
}
