/*
 * Supplies the module's application context on each get().
 */
package modules;

import android.content.Context;
import javax.inject.Provider;

public final class ContextFactory {
  private ContextFactory() {
  }

  public static Provider<Context> create(AppModule module) {
    return () -> module.provideContext();
  }
}
