/*
 * Declares the main scope's entry points, each filling the fields of an already created object in
 * place: six activities, the push job service and the application. The calls return nothing, so
 * callers keep their own reference; in MainInjectorImpl, each activity call that injects a
 * presenter builds a fresh one.
 */
package app.di;

import com.solsarix.parcel.tracker.PackageTrackerApplication;
import com.solsarix.parcel.tracker.ui.delivery.add.AddDeliveryActivity;
import com.solsarix.parcel.tracker.ui.delivery.details.DetailsActivity;
import com.solsarix.parcel.tracker.ui.delivery.select_carrier.SelectCarrierActivity;
import com.solsarix.parcel.tracker.ui.main.MainActivity;
import com.solsarix.parcel.tracker.ui.rateapp.RateAppActivity;
import com.solsarix.parcel.tracker.ui.splash.SplashActivity;
import com.solsarix.parcel.tracker.util.push.inapp.InAppPushJobService;

public interface MainInjector {
    void injectDetails(DetailsActivity activity);

    void injectRateApp(RateAppActivity activity);

    void injectPushService(InAppPushJobService service);

    void injectSelectCarrier(SelectCarrierActivity activity);

    void injectSplash(SplashActivity activity);

    void injectMain(MainActivity activity);

    void injectApplication(PackageTrackerApplication application);

    void injectAddDelivery(AddDeliveryActivity activity);
}
