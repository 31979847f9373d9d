package carrierlist;

import cache.CarrierCache;
import carrierlist.CarrierListPresenter;

public final class CarrierListPresenterMembers {
  private CarrierListPresenterMembers() {
  }

  public static void injectCarrierCache(CarrierListPresenter instance, CarrierCache value) {
    instance.setCarrierCache(value);
  }
}
