/*
 * Gives an existing CarrierListPresenter its CarrierCache through the presenter's setter.
 */
package carrierlist;

import cache.CarrierCache;

public final class CarrierListPresenterMembers {
  private CarrierListPresenterMembers() {
  }

  public static void injectCarrierCache(CarrierListPresenter instance, CarrierCache value) {
    instance.setCarrierCache(value);
  }
}
