// Stand-in for the maker's ad-mediation library: loads the ads of an AdGroup into a banner. Ads are a
// service that is not rebuilt: the group reports its slot unfilled and no view is ever added.
package unnamed;

import android.app.Activity;

public class AdContainer {
    private AdGroup group;

    public AdContainer(Activity activity, AdGroup group) {
        this.group = group;
        group.loadNext(activity);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy(Activity activity) {
        if (group != null) {
            group.destroy(activity);
            group = null;
        }
    }
}
