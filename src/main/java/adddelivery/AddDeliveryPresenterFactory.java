/*
 * Builds an AddDeliveryPresenter from five use cases, passed straight to its constructor in the
 * same order.
 */
package adddelivery;

import app.adddelivery.AddDeliveryPresenter;
import carriers.DetectCarriersUseCase;
import usecase.AddTrackUseCase;
import usecase.GetTracksUseCase;
import usecase.UpdateTrackUseCase;
import user.SetServiceProviderUseCase;

public final class AddDeliveryPresenterFactory {
  private AddDeliveryPresenterFactory() {
  }

  /**
   * Each call returns a new presenter and nothing is cached, so callers that need one shared
   * presenter must keep it themselves.
   */
  public static AddDeliveryPresenter create(AddTrackUseCase addTrackUseCase, UpdateTrackUseCase updateTrackUseCase, GetTracksUseCase getTracksUseCase, DetectCarriersUseCase detectCarriersUseCase, SetServiceProviderUseCase setServiceProviderUseCase) {
    return new AddDeliveryPresenter(addTrackUseCase, updateTrackUseCase, getTracksUseCase, detectCarriersUseCase, setServiceProviderUseCase);
  }
}
