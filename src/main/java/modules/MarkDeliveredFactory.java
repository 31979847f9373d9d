package modules;

import app.repository.ParcelTrackerRepositoryImpl;
import usecase.MarkDeliveredUseCase;
import javax.inject.Provider;

public final class MarkDeliveredFactory {
  private MarkDeliveredFactory() {
  }

  public static Provider<MarkDeliveredUseCase> create(MainModule module, Provider<ParcelTrackerRepositoryImpl> repository) {
    return () -> new MarkDeliveredUseCase(repository.get());
  }
}
