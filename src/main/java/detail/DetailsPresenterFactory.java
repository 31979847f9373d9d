package detail;

import app.tracker.detail.DetailsPresenter;
import usecase.DeleteTrackUseCase;
import usecase.MarkDeliveredUseCase;
import usecase.GetTrackUseCase;

public final class DetailsPresenterFactory {
  private DetailsPresenterFactory() {
  }

  public static DetailsPresenter create(GetTrackUseCase getTrackUseCase, DeleteTrackUseCase deleteTrackUseCase, MarkDeliveredUseCase markDeliveredUseCase) {
    return new DetailsPresenter(getTrackUseCase, deleteTrackUseCase, markDeliveredUseCase);
  }
}
