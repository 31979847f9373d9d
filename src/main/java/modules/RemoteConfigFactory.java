/*
 * Supplies a BillingManager built from the Context provider's value, constructing a new one on
 * every get().
 */
package modules;

import android.content.Context;
import app.billing.BillingManager;
import javax.inject.Provider;

public final class RemoteConfigFactory {
  private RemoteConfigFactory() {
  }

  public static Provider<BillingManager> create(AppModule module, Provider<Context> context) {
    return () -> new BillingManager(context.get());
  }
}
