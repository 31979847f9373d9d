/*
 * Creates a new CarrierListPresenter on each call from the carrier-list and track use cases, in
 * constructor order.
 */
package carrierlist;

import carriers.GetCarrierListUseCase;
import usecase.GetTracksUseCase;

public final class CarrierListPresenterFactory {
  private CarrierListPresenterFactory() {
  }

  public static CarrierListPresenter create(GetCarrierListUseCase getCarrierListUseCase, GetTracksUseCase getTracksUseCase) {
    return new CarrierListPresenter(getCarrierListUseCase, getTracksUseCase);
  }
}
