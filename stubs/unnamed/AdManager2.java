// Stand-in for the maker's ad wrapper that fills the ad row of the Report tab (an ad service is
// not rebuilt): it never has an ad loaded, so the row is never added.
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

public class AdManager2 {
    private static final AdManager2 INSTANCE = new AdManager2();

    public static AdManager2 getInstance() {
        return INSTANCE;
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isReady() {
        return false;
    }

    public void showInto(Context context, ViewGroup parent) {
    }
}
