package adddelivery;

import app.adddelivery.AddDeliveryPresenter;
import cache.CacheStore;
import v5.PrefStore;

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
