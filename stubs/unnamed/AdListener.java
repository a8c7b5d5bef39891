// Stand-in for the maker's ad-mediation library: the callbacks of one ad request. With the stand-in
// ad services no ad ever loads, so only onAdFailed is ever called.
package unnamed;

import android.content.Context;
import android.view.View;

public abstract class AdListener {
    public abstract void onAdLoaded(Context context, View adView);

    public abstract void onAdFailed(Context context, AdError2 error);

    public void onAdClicked(Context context) {
    }

    public void onAdClosed(Context context) {
    }

    public void onRewarded(Context context) {
    }
}
