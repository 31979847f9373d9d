/*
 * Builds a DetailsPresenter from a TrackNumberLookupUseCase, a SlugLookupUseCase and a
 * TrackInfoUseCase, passed to its constructor in that order.
 */
package detail;

import app.tracker.detail.DetailsPresenter;
import usecase.SlugLookupUseCase;
import usecase.TrackInfoUseCase;
import usecase.TrackNumberLookupUseCase;

public final class DetailsPresenterFactory {
  private DetailsPresenterFactory() {
  }

  public static DetailsPresenter create(TrackNumberLookupUseCase getTrackUseCase, SlugLookupUseCase deleteTrackUseCase, TrackInfoUseCase markDeliveredUseCase) {
    return new DetailsPresenter(getTrackUseCase, deleteTrackUseCase, markDeliveredUseCase);
  }
}
