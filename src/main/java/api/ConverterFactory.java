/*
 * Supplies a provider that builds a new ResponseMapper on every get call.
 */
package api;

import app.api.ResponseMapper;
import javax.inject.Provider;

public final class ConverterFactory {
  private ConverterFactory() {
  }

  public static Provider<ResponseMapper> create() {
    return () -> new ResponseMapper();
  }
}
