/*
 * Sets a SelectCarrierActivity's dependencies through setters. The CarrierViewModel goes in
 * through setPresenter and the CarrierIconRegistry through setCarrierIcons, in two separate static
 * calls.
 */
package selectcarrier;

import app.carrier.viewmodel.CarrierViewModel;
import com.solsarix.parcel.tracker.ui.delivery.select_carrier.SelectCarrierActivity;
import icons.CarrierIconRegistry;

public final class SelectCarrierMembersInjector {
  private SelectCarrierMembersInjector() {
  }

  public static void injectCarrierViewModel(SelectCarrierActivity instance, CarrierViewModel value) {
    instance.setPresenter(value);
  }

  public static void injectCarrierIconRegistry(SelectCarrierActivity instance, CarrierIconRegistry value) {
    instance.setCarrierIcons(value);
  }
}
