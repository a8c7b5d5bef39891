// Stand-in for the maker's ad-mediation library: the ordered list of ad requests for one slot and
// their listener. Ads are a service that is not rebuilt: loadNext() tries nothing and reports the
// slot as unfilled, so no ad is ever shown.
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AdGroup {
    private final List<AdParams> ads = new ArrayList<>();
    private AdListener listener;

    public AdGroup(AdListener listener) {
        this.listener = listener;
    }

    public void addAll(List<AdParams> list) {
        if (list != null) {
            ads.addAll(list);
        }
    }

    void loadNext(Activity activity) {
        if (listener != null) {
            listener.onAdFailed(activity, new AdError2("no ad service"));
        }
    }

    public void destroy(Activity activity) {
        listener = null;
        ads.clear();
    }
}
