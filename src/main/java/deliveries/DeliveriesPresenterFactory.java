/*
 * Builds a DeliveriesPresenter by passing the seven use cases to its constructor in the order
 * received. Its PrefStore, CacheStore and AnalyticsLogger are set separately through
 * DeliveriesPresenterMembers.
 */
package deliveries;

import app.deliveries.presenter.DeliveriesPresenter;
import usecase.GetTracksUseCase;
import fcm.SetFcmTokenUseCase;
import invites.CountInvitesUseCase;
import invites.RegisterInviteUseCase;
import invites.UseInvitesUseCase;
import user.SetPaidStatusUseCase;
import user.SetServiceProviderUseCase;

public final class DeliveriesPresenterFactory {
  private DeliveriesPresenterFactory() {
  }

  public static DeliveriesPresenter create(GetTracksUseCase getTracksUseCase, SetFcmTokenUseCase setFcmTokenUseCase, SetPaidStatusUseCase setPaidStatusUseCase, CountInvitesUseCase countInvitesUseCase, UseInvitesUseCase useInvitesUseCase, RegisterInviteUseCase registerInviteUseCase, SetServiceProviderUseCase setServiceProviderUseCase) {
    return new DeliveriesPresenter(getTracksUseCase, setFcmTokenUseCase, setPaidStatusUseCase, countInvitesUseCase, useInvitesUseCase, registerInviteUseCase, setServiceProviderUseCase);
  }
}
