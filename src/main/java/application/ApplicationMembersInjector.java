package application;

import com.solsarix.parcel.tracker.PackageTrackerApplication;
import v5.PrefStore;

public final class ApplicationMembersInjector {
  private ApplicationMembersInjector() {
  }

  public static void injectPrefStore(PackageTrackerApplication instance, PrefStore value) {
    instance.setPrefStore(value);
  }
}
