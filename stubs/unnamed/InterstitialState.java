// Stand-in for the maker's interstitial-ad scheduler (ad service: not rebuilt). No ad ever loads,
// so it reports itself disabled and never shows anything.
package unnamed;

import android.app.Activity;
import android.content.Context;

public class InterstitialState {
    private static InterstitialState instance;

    public static synchronized InterstitialState getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialState();
        }
        return instance;
    }

    /** Starts loading an ad; none loads here. */
    public static InterstitialState load(Context context) {
        return getInstance(context);
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isAvailable() {
        return false;
    }

    /** Records a chance to show an ad and returns the ready state; 0 means nothing to do. */
    public int updateState(Boolean shown) {
        return 0;
    }

    public boolean hasShown(Context context) {
        return false;
    }

    public boolean show(Context context) {
        return false;
    }

    public boolean show(Activity activity) {
        return false;
    }
}
