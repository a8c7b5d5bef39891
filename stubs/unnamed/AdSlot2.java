// Stand-in for the maker's ad-mediation library: a full-screen ad loaded from an AdGroup. Ads are a
// service that is not rebuilt: the group reports its slot unfilled, so nothing is ever loaded or
// shown.
package unnamed;

import android.app.Activity;

public class AdSlot2 {
    private AdGroup group;

    public AdSlot2(Activity activity, AdGroup group) {
        this.group = group;
        group.loadNext(activity);
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy(Activity activity) {
        if (group != null) {
            group.destroy(activity);
            group = null;
        }
    }
}
