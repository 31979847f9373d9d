/*
 * Supplies SetFcmTokenUseCase instances, with each get() constructing a new one over the
 * private-net repository provider's current value.
 */
package modules;

import app.repository.PrivateNetRepositoryImpl;
import fcm.SetFcmTokenUseCase;
import javax.inject.Provider;

public final class FcmTokenFactory {
  private FcmTokenFactory() {
  }

  public static Provider<SetFcmTokenUseCase> create(MainModule module, Provider<PrivateNetRepositoryImpl> repository) {
    return () -> new SetFcmTokenUseCase(repository.get());
  }
}
