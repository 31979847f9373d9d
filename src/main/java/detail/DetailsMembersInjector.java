/*
 * Static helpers that hand a DetailsActivity its PrefStore and DetailsPresenter through the
 * activity's setters; each call sets one field.
 */
package detail;

import app.tracker.detail.DetailsPresenter;
import com.solsarix.parcel.tracker.ui.delivery.details.DetailsActivity;
import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class DetailsMembersInjector {
  private DetailsMembersInjector() {
  }

  public static void injectPrefStore(DetailsActivity instance, PrefStore value) {
    instance.setPrefStore(value);
  }

  public static void injectPresenter(DetailsActivity instance, DetailsPresenter value) {
    instance.setPresenter(value);
  }
}
