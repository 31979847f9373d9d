/*
 * Hands an existing AddDeliveryActivity its preference store, carrier icon registry and presenter,
 * one static method each, by calling the matching setter on the instance; the private constructor
 * leaves only these statics.
 */
package adddelivery;

import app.adddelivery.AddDeliveryPresenter;
import com.solsarix.parcel.tracker.ui.delivery.add.AddDeliveryActivity;
import icons.CarrierIconRegistry;
import com.solsarix.parcel.tracker.util.preferences.PrefStore;

public final class AddDeliveryMembersInjector {
  private AddDeliveryMembersInjector() {
  }

  public static void injectPrefStore(AddDeliveryActivity instance, PrefStore value) {
    instance.setPrefStore(value);
  }

  public static void injectCarrierIconRegistry(AddDeliveryActivity instance, CarrierIconRegistry value) {
    instance.setCarrierIcons(value);
  }

  public static void injectPresenter(AddDeliveryActivity instance, AddDeliveryPresenter value) {
    instance.setPresenter(value);
  }
}
