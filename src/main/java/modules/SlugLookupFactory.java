/*
 * Supplies SlugLookupUseCase instances: each get() builds a new use case over the private-net
 * repository provider's current value.
 */
package modules;

import app.repository.PrivateNetRepositoryImpl;
import usecase.SlugLookupUseCase;
import javax.inject.Provider;

public final class SlugLookupFactory {
  private SlugLookupFactory() {
  }

  public static Provider<SlugLookupUseCase> create(MainModule module, Provider<PrivateNetRepositoryImpl> repository) {
    return () -> new SlugLookupUseCase(repository.get());
  }
}
