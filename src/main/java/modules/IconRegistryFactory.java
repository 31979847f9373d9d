/*
 * Supplies a CarrierIconRegistry built from the Context provider's value, constructing a new
 * registry on every get().
 */
package modules;

import android.content.Context;
import icons.CarrierIconRegistry;
import javax.inject.Provider;

public final class IconRegistryFactory {
  private IconRegistryFactory() {
  }

  public static Provider<CarrierIconRegistry> create(AppModule module, Provider<Context> context) {
    return () -> new CarrierIconRegistry(context.get());
  }
}
