/*
 * Static helpers that hand a MainActivity its DeliveriesPresenter and PrefStore through the
 * activity's setters; each call sets one field.
 */
package deliveries;

import app.deliveries.presenter.DeliveriesPresenter;
import com.solsarix.parcel.tracker.ui.main.MainActivity;
import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class MainMembersInjector {
  private MainMembersInjector() {
  }

  public static void injectPresenter(MainActivity instance, DeliveriesPresenter value) {
    instance.setPresenter(value);
  }

  public static void injectPrefStore(MainActivity instance, PrefStore value) {
    instance.setPrefStore(value);
  }
}
