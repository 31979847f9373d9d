// Stand-in for the product-analytics client (an outside SDK) behind AnalyticsLogger and
// PurchaseInfoReporter: it sends nothing and records every event and user property it gets.
package tracking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    /** Each event as its name, then its properties' JSON ("{}" for none). */
    public final List<String[]> events = new ArrayList<>();
    public final Map<String, String> userProperties = new LinkedHashMap<>();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void logEvent(String name, JSONObject properties) {
        events.add(new String[] {name, properties == null ? "{}" : properties.toString()});
    }

    public void logSimpleEvent(String name) {
        logEvent(name, null);
    }

    public synchronized void identify(EventBuilder builder) {
        userProperties.putAll(builder.values);
        for (String key : builder.unset) {
            userProperties.remove(key);
        }
    }
}
