package modules;

import android.content.Context;

/**
 * The component's only input: the application context.
 */
public final class AppModule {
  private final Context context;

  public AppModule(Context context) {
    this.context = context;
  }

  public Context provideContext() {
    return context;
  }
}
