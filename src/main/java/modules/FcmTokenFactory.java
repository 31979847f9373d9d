package modules;

import app.repository.ParcelTrackerRepositoryImpl;
import fcm.SetFcmTokenUseCase;
import javax.inject.Provider;

public final class FcmTokenFactory {
  private FcmTokenFactory() {
  }

  public static Provider<SetFcmTokenUseCase> create(MainModule module, Provider<ParcelTrackerRepositoryImpl> repository) {
    return () -> new SetFcmTokenUseCase(repository.get());
  }
}
