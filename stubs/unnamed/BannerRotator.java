// Stand-in for the maker's rotating banner view (ad service: not rebuilt). It loads no ad: showing
// it reports the banner as failed, so its owner tears it down.
package unnamed;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.List;

public class BannerRotator {
    public interface BannerSource {
        AdGroup getPrimaryAds();

        AdGroup getBackupAds();

        int getRefreshInterval();

        List<BaseEffect> getEffects();
    }

    public interface BannerEvents {
        void onAdClosed();

        void onAdFailed();
    }

    private BannerEvents events;

    public BannerRotator(Activity activity, BannerSource source) {
    }

    public void setListener(BannerEvents events) {
        this.events = events;
    }

    public void show(FrameLayout container) {
        if (events != null) {
            events.onAdFailed();
        }
    }

    public void destroy(Activity activity) {
        events = null;
    }
}
