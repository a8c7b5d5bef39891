// Stand-in for the Google Analytics tracker holder: the tracker keeps the hits it is sent and
// sends nothing anywhere.
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Analytics {
    private static final Tracker tracker = new Tracker();

    public static Tracker getTracker() {
        return tracker;
    }

    public static class Tracker {
        public final List<Map<String, String>> sent = new ArrayList<>();

        public synchronized void send(AnalyticsEvent event) {
            sent.add(event.fields);
        }
    }
}
