package adddelivery;

import app.adddelivery.AddDeliveryPresenter;
import carriers.DetectCarriersUseCase;
import elvifen.AddTrackUseCase;
import elvifen.GetTracksUseCase;
import elvifen.UpdateTrackUseCase;
import user.SetServiceProviderUseCase;

public final class AddDeliveryPresenterFactory {
  private AddDeliveryPresenterFactory() {
  }

  public static AddDeliveryPresenter create(AddTrackUseCase addTrackUseCase, UpdateTrackUseCase updateTrackUseCase, GetTracksUseCase getTracksUseCase, DetectCarriersUseCase detectCarriersUseCase, SetServiceProviderUseCase setServiceProviderUseCase) {
    return new AddDeliveryPresenter(addTrackUseCase, updateTrackUseCase, getTracksUseCase, detectCarriersUseCase, setServiceProviderUseCase);
  }
}
