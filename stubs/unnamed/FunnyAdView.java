// Stand-in for the maker's "funny ad" overlay (ad service: not rebuilt). It shows no ad; dismissing
// it runs nothing.
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

public class FunnyAdView {
    public FunnyAdView(Activity activity, RefreshTask closeTask) {
    }

    public void show(Activity activity, ViewGroup container) {
    }

    public void dismiss(Activity activity) {
    }
}
