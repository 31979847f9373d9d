package api;

import app.api.ResponseMapper;
import javax.inject.Provider;

public final class ResponseMapperFactory {
  private ResponseMapperFactory() {
  }

  public static Provider<ResponseMapper> create() {
    return () -> new ResponseMapper();
  }
}
