// Stand-in for the product-analytics client's user-property builder (an outside SDK).
package tracking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventBuilder {
    final Map<String, String> values = new LinkedHashMap<>();
    final List<String> unset = new ArrayList<>();

    public EventBuilder set(String key, String value) {
        values.put(key, value);
        return this;
    }

    public EventBuilder unset(String key) {
        unset.add(key);
        return this;
    }
}
