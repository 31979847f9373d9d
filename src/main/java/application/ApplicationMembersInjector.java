/*
 * Gives an existing PackageTrackerApplication its PrefStore through the property's setter; this
 * static method is the class's only member besides the private constructor.
 */
package application;

import com.solsarix.parcel.tracker.PackageTrackerApplication;
import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class ApplicationMembersInjector {
  private ApplicationMembersInjector() {
  }

  public static void injectPrefStore(PackageTrackerApplication instance, PrefStore value) {
    instance.setPrefStore(value);
  }
}
