/*
 * Assembles the JSON body of a consent request from app identity, device details, the current
 * consent and extra key-value pairs. create returns a filled builder, so callers must call build
 * and then toJsonString to get the text.
 */
package consent.core;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

import com.appodeal.ads.Appodeal;
import com.explorestack.consent.Consent;

import java.util.Locale;

import org.json.JSONObject;

import util.ReflectionHelper;

public final class RequestData extends JsonEntity {
  private RequestData() {
    ;
  }

  public static RequestDataBuilder create(Context context, String appKey, Consent consent, AdIdTask.AdInfo adInfo) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    Point screenSize = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    // Tracking is reported as allowed when limit-ad-tracking is off; adInfo must be non-null here.
    boolean advertisingTracking = !adInfo.limitAdTracking;
    // Screen diagonal in inches decides between phone and tablet
    DisplayMetrics sizeMetrics = context.getResources().getDisplayMetrics();
    // Pixel counts divided by dots per inch give physical inches; for example, 1080 by 1920 at 420
    // dpi gives about 2.57 by 4.57 inches, a diagonal near 5.2, so the device counts as a phone.
    double widthInches = sizeMetrics.widthPixels / sizeMetrics.xdpi;
    double heightInches = sizeMetrics.heightPixels / sizeMetrics.ydpi;
    // Each nested object is built separately and stored as a JSONObject value; the final
    // setEntities merges in extra pairs, which replace any earlier key with the same name.
    return (RequestDataBuilder) new RequestDataBuilder()
        .setEntity("app", JsonEntity.builder()
            .setEntity("key", appKey)
            .setEntity("packageName", context.getPackageName())
            .build().toJSONObject())
        .setEntity("device", JsonEntity.builder()
            .setEntity("id", adInfo.advertisingId)
            .setEntity("advertisingTracking", advertisingTracking)
            .setEntity("type", Math.sqrt(widthInches * widthInches + heightInches * heightInches) >= 6.6 ? "tablet" : "phone")
            .setEntity("locale", Locale.getDefault().toString())
            .setEntity("width", screenSize.x)
            .setEntity("height", screenSize.y)
            .setEntity("hwv", Build.MODEL)
            .setEntity("make", Build.MANUFACTURER)
            .setEntity("os", "Android")
            .setEntity("osv", Build.VERSION.RELEASE)
            .build().toJSONObject())
        .setEntity("consent", consent.toJSONObject())
        .setEntity("sdk_ver", getSdkVersion())
        .setEntity("ver", "1.0.5")
        .setEntities(com.explorestack.consent.a_2.a());
  }

  /**
   * Reads the ads SDK version by reflection; any failure or a null result gives null.
   */
  private static String getSdkVersion() {
    try {
      Object result = ReflectionHelper.invokeStatic(Appodeal.class, Appodeal.class, "getVersion");
      if (result != null) {
        return (String) result;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public final String toJsonString() {
    return new JSONObject(values).toString();
  }

  // ---------------------------
  // Builder
  // ---------------------------

  public static final class RequestDataBuilder extends JsonEntity.EntityBuilder {
    protected final RequestData createEntity() {
      return new RequestData();
    }

    public final JsonEntity build() {
      return super.build();
    }

    public final void prepareEntity() {
      super.prepareEntity();
    }
  }
}
