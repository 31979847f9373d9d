package detail;

import app.tracker.detail.DetailsPresenter;
import com.solsarix.parcel.tracker.ui.delivery.details.DetailsActivity;
import v5.PrefStore;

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
