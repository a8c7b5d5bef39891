// Stand-in for the maker's ad-mediation library: base of the network adapters.
package unnamed;

import android.app.Activity;

public abstract class MediationAdapter {
    public abstract void load(Activity activity, AdParams params, AdListener listener);

    public abstract void destroy(Activity activity);
}
