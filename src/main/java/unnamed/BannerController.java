/*
 * Shows one BannerRotator in a container, built from the subclass's primary and backup ad groups
 * and the refresh interval. A close event and a failure event each destroy the rotator, clear the
 * field and call onBannerFinished, so a later showBanner can build a new rotator. hideBanner
 * destroys the rotator and reports whether one existed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

public abstract class BannerController {
    protected BannerRotator bannerView;
    /**
     * The source callback reads this field on each call, so the rotator sees any change.
     */
    protected int refreshInterval = 30000;
    protected Context context;

    /**
     * Runs after a close or failure has already released the rotator.
     */
    protected abstract void onBannerFinished();

    public void showBanner(final Activity activity, final FrameLayout container) {
        // Does nothing while a rotator exists or when there is no activity, so repeated calls
        // don't stack banners.
        if (bannerView == null && activity != null) {
            bannerView = new BannerRotator(activity,
                    new BannerRotator.BannerSource() {
                        @Override
                        public AdGroup getPrimaryAds() {
                            return createPrimaryAd();
                        }

                        @Override
                        public AdGroup getBackupAds() {
                            return createBackupAd();
                        }

                        @Override
                        public int getRefreshInterval() {
                            return refreshInterval;
                        }

                        @Override
                        public List<BaseEffect> getEffects() {
                            // No transition effects
                            return null;
                        }
                    });
            bannerView.setListener(new BannerRotator.BannerEvents() {
                @Override
                public void onAdClosed() {
                    // The null check covers a callback that arrives after hideBanner;
                    // onBannerFinished still runs.
                    if (bannerView != null) {
                        bannerView.destroy(activity);
                        bannerView = null;
                    }
                    onBannerFinished();
                }

                @Override
                public void onAdFailed() {
                    if (bannerView != null) {
                        bannerView.destroy(activity);
                        bannerView = null;
                    }
                    onBannerFinished();
                }
            });
            bannerView.show(container);
        }
    }

    /**
     * Returns true only when a rotator was present and destroyed.
     */
    public boolean hideBanner(Activity activity) {
        if (bannerView != null) {
            bannerView.destroy(activity);
            bannerView = null;
            return true;
        }
        return false;
    }

    public abstract AdGroup createPrimaryAd();

    public abstract AdGroup createBackupAd();
}
