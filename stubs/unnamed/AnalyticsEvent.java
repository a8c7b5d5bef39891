// Stand-in for Google Analytics' HitBuilders.EventBuilder: an event hit as a map of fields.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {
    public final Map<String, String> fields = new HashMap<>();

    public AnalyticsEvent(String category) {
        fields.put("category", category);
    }

    public AnalyticsEvent put(String key, String value) {
        fields.put(key, value);
        return this;
    }
}
