/*
 * Static helpers that set a DetailsPresenter's CacheStore, via setCache, and its PrefStore on an
 * existing instance.
 */
package detail;

import app.tracker.detail.DetailsPresenter;
import cache.CacheStore;
import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class DetailsPresenterMembers {
  private DetailsPresenterMembers() {
  }

  public static void injectCacheStore(DetailsPresenter instance, CacheStore value) {
    instance.setCache(value);
  }

  public static void injectPrefStore(DetailsPresenter instance, PrefStore value) {
    instance.setPrefStore(value);
  }
}
