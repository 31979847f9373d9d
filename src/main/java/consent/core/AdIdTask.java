/*
 * Reads the device's advertising identifier and limit-ad-tracking flag off the main thread and
 * hands them to a listener. The constructor keeps the context only weakly. doInBackground picks a
 * reader by manufacturer and fills its fields. onPostExecute then passes the result, which may be
 * null, to the callback on the main thread.
 */
package consent.core;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;

import util.ReflectionHelper;

public final class AdIdTask extends AsyncTask {
  private final ResultListener<AdInfo> callback;
  /**
   * Weak so that a pending task does not keep the context alive; if it has been cleared before the
   * background step runs, no lookup happens and the callback gets null.
   */
  private final WeakReference<Context> contextRef;

  public AdIdTask(Context context, ResultListener<AdInfo> callback) {
    this.contextRef = new WeakReference<Context>(context);
    this.callback = callback;
  }

  private AdIdTask.AdInfo loadAdInfo() {
    AdIdTask.AdInfo adInfo = null;

    if (contextRef.get() != null) {
      Context context = contextRef.get();

      adInfo = "Amazon".equals(Build.MANUFACTURER) ? new AdIdTask.AmazonAdInfo() : new AdIdTask.GoogleAdInfo();
      try {
        // Any failure is only printed, so the returned object may keep its default values: a null
        // identifier and tracking not limited.
        adInfo.loadInfo(context);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }

    return adInfo;
  }

  // ---------------------------
  // AsyncTask Implementation
  // ---------------------------

  @Override
  protected final Object doInBackground(Object[] objects) {
    return loadAdInfo();
  }

  @Override
  protected final void onPostExecute(Object o) {
    AdInfo adInfo = (AdInfo) o;
    callback.onResult(adInfo);
  }

  static final class AmazonAdInfo extends AdInfo {
    private AmazonAdInfo() {

    }

    final void loadInfo(Context context) throws Settings.SettingNotFoundException {
      ContentResolver resolver = context.getContentResolver();
      this.advertisingId = Settings.Secure.getString(resolver, "advertising_id");
      // Both values come from secure settings; the int lookup throws when its key is absent, after
      // the identifier has already been set.
      this.limitAdTracking = Settings.Secure.getInt(resolver, "limit_ad_tracking") != 0;
    }
  }

  static final class GoogleAdInfo extends AdInfo {
    private GoogleAdInfo() {

    }

    final void loadInfo(Context context) {
      // Calls the identifier client through reflection; a null result leaves both fields at their
      // defaults.
      Object advertisingInfo = ReflectionHelper.invokeStatic(AdvertisingIdClient.class, AdvertisingIdClient.class, "getAdvertisingIdInfo", new Pair(Context.class, context));
      if (advertisingInfo != null) {
        this.advertisingId = (String) ReflectionHelper.invokeMethod(advertisingInfo, "getId");
        this.limitAdTracking = ((Boolean) ReflectionHelper.invokeMethod(advertisingInfo, "isLimitAdTrackingEnabled")).booleanValue();
      }
    }
  }

  public static abstract class AdInfo {
    public String advertisingId;
    public boolean limitAdTracking;

    abstract void loadInfo(Context context) throws Settings.SettingNotFoundException;
  }
}
