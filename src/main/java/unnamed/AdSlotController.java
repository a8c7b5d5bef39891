/*
 * Manages a single full-screen ad slot. loadAd builds a new AdSlot2 from the subclass's
 * createAdGroup unless the current slot is still fresh. tryShowAd shows a loaded slot and stores
 * the show time. releaseAd destroys the slot. isIntervalElapsed compares the current time with
 * that stored time plus an interval, which is read once and kept in a static field shared by all
 * instances.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

public abstract class AdSlotController {
    private static long cachedInterval;
    protected AdSlot2 adSlot;
    protected long lastLoadTime;
    protected boolean enabled = true;

    /**
     * Asks AbConfig only while the cached value is zero or negative; after that the same interval
     * is reused.
     */
    protected static long getCachedInterval(Context context) {
        if (cachedInterval <= 0L) {
            cachedInterval = AbConfig.getFullAdsShowInterval(context);
        }

        return cachedInterval;
    }

    protected static boolean isIntervalElapsed(Context context) {
        long now = System.currentTimeMillis();
        long gap = getCachedInterval(context);
        long lastTime = AchievementUtils.getOrSetLastFullAdsShow(context, null);
        // Also true when now is not after the stored time, so a stored time in the future never
        // blocks a show. With gap 60000 and last 1000, now 30000 gives false and now 61000 gives
        // true.
        if (now >= (gap + lastTime) || now <= lastTime) {
            return true;
        } else {
            return false;
        }
    }

    public void loadAd(Activity activity) {
        if (!enabled) return;
        // A slot that is loaded and still within the cache time is kept instead of being reloaded.
        if (isAdFresh(activity)) return;

        if (adSlot != null) {
            try {
                // Exceptions from destroying the old slot are printed and ignored, so a new slot
                // is still created.
                adSlot.destroy(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adSlot = new AdSlot2(activity, createAdGroup(activity));
        lastLoadTime = System.currentTimeMillis();
    }

    public void releaseAd(Activity activity) {
        if (adSlot != null) {
            Log.e("Ads", "Full destroy");
            adSlot.destroy(activity);
            adSlot = null;
        }
    }

    public boolean tryShowAd(Context context) {
        // show is called only on a non-null, loaded slot, and the time is stored only when show
        // reports success.
        boolean showed = adSlot != null && adSlot.isLoaded() && adSlot.show();
        if (showed) {
            AchievementUtils.getOrSetLastFullAdsShow(context, System.currentTimeMillis());
        }
        return showed;
    }

    public abstract AdGroup createAdGroup(Context context);

    public boolean isAdFresh(Context context) {
        long cacheTime = AbConfig.getFullAdsCacheTime(context);
        long now = System.currentTimeMillis();
        // loadAd sets lastLoadTime when it creates a slot. While it is 0 the load counts as stale, so this
        // returns false.
        boolean staleLoad = lastLoadTime == 0 || now > (lastLoadTime + cacheTime);
        return !staleLoad && adSlot != null && adSlot.isLoaded();
    }
}
