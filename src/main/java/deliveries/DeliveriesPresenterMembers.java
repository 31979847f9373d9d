/*
 * Static helpers that set a DeliveriesPresenter's PrefStore, CacheStore and AnalyticsLogger
 * through its setters. The last two go through setCache and setEventLogger.
 */
package deliveries;

import app.analytics.AnalyticsLogger;
import app.deliveries.presenter.DeliveriesPresenter;
import cache.CacheStore;
import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class DeliveriesPresenterMembers {
  private DeliveriesPresenterMembers() {
  }

  public static void injectPrefStore(DeliveriesPresenter instance, PrefStore value) {
    instance.setPrefStore(value);
  }

  public static void injectCacheStore(DeliveriesPresenter instance, CacheStore value) {
    instance.setCache(value);
  }

  public static void injectAnalyticsLogger(DeliveriesPresenter instance, AnalyticsLogger value) {
    instance.setEventLogger(value);
  }
}
