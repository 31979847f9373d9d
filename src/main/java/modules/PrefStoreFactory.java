/*
 * Supplies a PrefStore built from the Context provider's value, creating a new store on every
 * get() call.
 */
package modules;

import android.content.Context;
import javax.inject.Provider;
import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class PrefStoreFactory {
  private PrefStoreFactory() {
  }

  public static Provider<PrefStore> create(AppModule module, Provider<Context> context) {
    return () -> new PrefStore(context.get());
  }
}
