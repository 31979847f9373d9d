package detail;

import app.tracker.detail.DetailsPresenter;
import usecase.SlugLookupUseCase;
import usecase.TrackInfoUseCase;
import usecase.TrackNumberLookupUseCase;

public final class DetailsPresenterFactory {
  private DetailsPresenterFactory() {
  }

  public static DetailsPresenter create(TrackNumberLookupUseCase trackNumberLookupUseCase, SlugLookupUseCase slugLookupUseCase, TrackInfoUseCase trackInfoUseCase) {
    return new DetailsPresenter(trackNumberLookupUseCase, slugLookupUseCase, trackInfoUseCase);
  }
}
