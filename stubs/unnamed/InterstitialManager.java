// Stand-in for the maker's quit-dialog ad loader (ad service: not rebuilt). No ad ever loads.
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

public class InterstitialManager {
    private static final InterstitialManager instance = new InterstitialManager();

    public static InterstitialManager getInstance() {
        return instance;
    }

    public boolean isLoaded() {
        return false;
    }

    public void load(Context context) {
    }

    public void showAd(Context context, ViewGroup container) {
    }

    public void reset() {
    }

    public void destroy(Context context) {
    }
}
