// Stand-in for the maker's ad-mediation library: logs ad events to logcat while
// AdManager.debugEnabled is set.
package unnamed;

import android.content.Context;
import android.util.Log;

public class AdLogger {
    private static final AdLogger instance = new AdLogger();

    public static AdLogger getInstance() {
        return instance;
    }

    public void log(Context context, String message) {
        if (AdManager.debugEnabled) {
            Log.d("ad_log", message);
        }
    }

    public void log(Context context, Throwable e) {
        if (AdManager.debugEnabled) {
            Log.e("ad_log", "ad error", e);
        }
    }
}
