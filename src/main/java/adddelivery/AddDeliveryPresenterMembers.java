/*
 * Sets an existing AddDeliveryPresenter's cache store and preference store through its setters,
 * apart from the five use cases its constructor takes.
 */
package adddelivery;

import app.adddelivery.AddDeliveryPresenter;
import cache.CacheStore;
import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class AddDeliveryPresenterMembers {
  private AddDeliveryPresenterMembers() {
  }

  public static void injectCacheStore(AddDeliveryPresenter instance, CacheStore value) {
    instance.setCache(value);
  }

  public static void injectPrefStore(AddDeliveryPresenter instance, PrefStore value) {
    instance.setPrefStore(value);
  }
}
