package modules;

import app.repository.ParcelTrackerRepositoryImpl;
import javax.inject.Provider;
import user.SetPaidStatusUseCase;

public final class PaidStatusFactory {
  private PaidStatusFactory() {
  }

  public static Provider<SetPaidStatusUseCase> create(MainModule module, Provider<ParcelTrackerRepositoryImpl> repository) {
    return () -> new SetPaidStatusUseCase(repository.get());
  }
}
