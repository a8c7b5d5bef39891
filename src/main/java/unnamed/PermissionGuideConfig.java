/*
 * Holds the permission guide data for the whole process. initWithConfig stores a GuideConfig,
 * derives the cache directory, may override the downloader URL, and then loads up to three guides
 * from PermissionHelper. That load runs only once, and it picks a cache key from the guides'
 * screen names. init and showPermissionGuide later pass that key and the cache path to
 * GuideDownloader. hasGuide uses the same one-time load, and the load reads config.tracked, so
 * config must be set before any call that loads.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cylalor.permissionguide.utils.GuideDownloader;
import com.cylalor.permissionguide.utils.PermissionHelper;

import java.io.File;

public class PermissionGuideConfig {
    private String cacheKey;
    private boolean loaded = false;

    private static PermissionGuideConfig instance;
    public GuideConfig config;
    public GuideResult firstGuide;
    public GuideResult secondGuide;
    public GuideResult thirdGuide;

    public GuideResult overrideGuide;

    GuideFlag guideFlag;
    public boolean ready;

    public String cachePath = null;

    public static PermissionGuideConfig getInstance() {
        if (instance == null) {
            instance = new PermissionGuideConfig();
        }
        return instance;
    }

    /**
     * loaded is set only when a context is given, so a call with a null context can be retried
     * later. firstGuide is skipped when config.tracked is true. On API 23 and above, secondGuide
     * falls back to the battery guide. thirdGuide is loaded only if overlay permission is granted.
     */
    private void loadGuides(final Context context) {
        if (loaded) {
            return;
        }

        if (context != null) {
            loaded = true;
            GuideVendor vendor = PermissionHelper.getAvailableGuide(context);
            if (!config.tracked) {
                firstGuide = vendor.getFirstGuide(context);
            }
            secondGuide = vendor.getSecondGuide(context);
            if (secondGuide == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                secondGuide = PermissionHelper.getBatteryGuide(context);
            }
            if (PermissionHelper.isOverlayPermissionGranted(context)) {
                thirdGuide = PermissionHelper.getAvailableGuide(context).getThirdGuide(context);
            }

            // The cache key is taken in order from the second, then the first, then the third
            // guide's screen name, and an empty name is passed over. For example, if the second
            // guide's screenName is null and the first's is "x", the key is "x". If no guide has a
            // name, the key stays null.
            if (secondGuide != null && secondGuide.screenName != null) {
                cacheKey = secondGuide.screenName;
            }
            if (TextUtils.isEmpty(cacheKey) && firstGuide != null && firstGuide.screenName != null) {
                cacheKey = firstGuide.screenName;
            }
            if (TextUtils.isEmpty(cacheKey) && thirdGuide != null && thirdGuide.screenName != null) {
                cacheKey = thirdGuide.screenName;
            }
        }
    }

    /**
     * Fetches the instruction zip for the cache key, reporting to config.trackerInfo, so config
     * must already be set, or this throws NullPointerException.
     */
    public void init(final Context context) {
        showPermissionGuide(context, config.trackerInfo);
    }

    public void initWithConfig(Context context, GuideConfig config) {
        // config.category is used as a parent directory. For example, a category of "/data/app"
        // gives "/data/app/pg". An empty category falls back to "pg" inside the app's cache
        // directory.
        cachePath = (TextUtils.isEmpty(config.category) ? new File(context.getCacheDir(), "pg") : new File(config.category, "pg")).getAbsolutePath();

        // config must be assigned before loadGuides runs, because loadGuides reads config.tracked.
        this.config = config;

        // An empty label leaves GuideDownloader's static URL unchanged.
        if (!TextUtils.isEmpty(config.label)) {
            GuideDownloader.guideDataUrl = config.label;
        }
        loadGuides(context);
    }

    /**
     * Uses whatever cacheKey the load produced, which can still be null.
     */
    public void showPermissionGuide(Context context, GuideDownloader.DownloadCallback callback) {
        GuideDownloader.getInstance().downloadGuideZip(context, cachePath,
                GuideDownloader.getInstance().getInstructionZipName(), cacheKey, callback);
    }

    /**
     * Returns true if any of the requested kinds has a loaded guide. For example, with only
     * firstGuide loaded, main=false and battery=true gives false.
     */
    public boolean hasGuide(Context context, boolean main, boolean battery, boolean overlay) {
        loadGuides(context);
        if (main) {
            if (firstGuide != null) {
                return true;
            }
        }
        if (battery) {
            if (secondGuide != null) {
                return true;
            }
        }
        if (overlay) {
            if (thirdGuide != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * When guideFlag is set, its enabled value takes precedence over ready.
     */
    public boolean isReady() {
        if (guideFlag != null) {
            return guideFlag.enabled;
        }
        return ready;
    }
}
