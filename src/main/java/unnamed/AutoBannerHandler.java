/*
 * Rotates native banner ads inside a container by passing Handler messages, using two slots. The
 * current banner belongs to this instance, while the preloaded banner is static and shared by
 * every live instance. Message 0 checks both slots. It asks for a load (2), shows whichever banner
 * already has a view (1), drops a finished request that has no view, or, when both banners have
 * views, swaps them with slide animations (3). Ad callbacks post message 1 when a view arrives. A
 * static count of live instances decides when destroy may release the shared banner, and changes
 * to the shared slot take bannerLock.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.AdPlacementConfig;

public class AutoBannerHandler extends Handler {

    /**
     * Guards the static preloaded slot and the instance count for all instances.
     */
    private static final Object bannerLock = new byte[0];

    /**
     * Read by preloadBanner. pauseLoading clears it and resumeLoading sets it again.
     */
    boolean autoLoadEnabled = true;
    private WeakReference<Activity> activityRef;
    private ViewGroup container;
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Set by the first destroy call; after that handleMessage ignores every message.
     */
    private boolean isDestroyed;

    /**
     * One banner request. adView is filled by the success callback. loaded becomes true once the
     * request finishes, with or without a view.
     */
    private static class BannerHolder {
        View adView;
        AdContainer ad;
        boolean loaded;
    }

    private BannerHolder currentBanner;

    /**
     * Static, so a banner preloaded by one instance can be shown by another.
     */
    private static BannerHolder preloadedBanner;
    /**
     * Raised by each constructor and lowered by the first destroy of each instance.
     */
    private static int activeCount = 0;

    public AutoBannerHandler(Activity activity, ViewGroup container) {
        synchronized (bannerLock) {
            activeCount++;
        }
        this.activityRef = new WeakReference<>(activity);

        // Existing children are cleared. A parent that is not a FrameLayout gets a new FrameLayout
        // child to hold the banners, so the incoming and outgoing views can overlap during a swap.
        container.removeAllViews();
        if (container instanceof FrameLayout) {
            this.container = container;
        } else {
            this.container = new FrameLayout(activity);
            container.addView(this.container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Posts the first check, 100 ms later.
        scheduleCheck();
    }

    private void setBannerBackground(BannerHolder banner, int color) {
        if (banner == null || banner.adView == null) return;

        View adRoot = banner.adView.findViewById(R.id.ad_root);
        if (adRoot != null) {
            // Views that already carry a tag keep their own background.
            if (adRoot.getTag() == null) {
                adRoot.setBackgroundColor(color);
            }
        }
    }

    /**
     * Returns true when the view can be added: either it had no parent, or it was removed from a
     * ViewGroup parent. Returns false when the parent is not a ViewGroup, and callers then destroy
     * that banner.
     */
    private boolean detachBanner(BannerHolder banner) {
        final ViewParent parent = banner.adView.getParent();
        if (parent != null) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(banner.adView);
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null once the activity is gone. The holder starts empty. Success stores the view,
     * marks it loaded and posts message 1 with it. Failure only marks it loaded, which lets
     * message 0 discard it later.
     */
    private BannerHolder loadBanner() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        final BannerHolder banner = new BannerHolder();

        AdGroup group = new AdGroup(new AdListener() {
            @Override
            public void onAdLoaded(Context ctx, View view) {
                banner.adView = view;
                banner.loaded = true;
                Message.obtain(AutoBannerHandler.this, 1, banner).sendToTarget();
            }

            @Override
            public void onAdFailed(Context ctx, AdError2 error) {
                banner.loaded = true;
            }

            @Override
            public void onAdClicked(Context ctx) {

            }
        });

        boolean childLocked = AchievementUtils.isAdsChildEnabled(activity);

        String debugTag = null;
        // A placement tag is passed only when DebugFlags is enabled; otherwise it stays null.
        if (DebugFlags.enabled) {
            debugTag = AdPlacementConfig.getEnabledSlots("\u5e95\u90e8\u5c0f\u5361");
        }

        int bannerType = AbConfig.getNewBannerType(activity);

        // Layouts, tag, child flag, banner type and icon size all go to AdConfigs, which fills the
        // group the AdContainer loads.
        group.addAll(AdConfigs.getBannerAds(activity, R.layout.ad_native_banner, R.layout.ad_fb_native_banner, debugTag,
                childLocked, bannerType, activity.getResources().getInteger(R.integer.ad_native_banner_icon_size)));

        banner.ad = new AdContainer(activity, group);
        return banner;
    }

    private void preloadBanner() {
        if (!autoLoadEnabled) return;

        // The instance's own slot is filled first. If the shared banner already has a view, it is
        // posted for display; message 1 then swaps it into the current slot, and the new request
        // moves to the shared slot.
        if (currentBanner == null) {
            if (preloadedBanner != null && preloadedBanner.adView != null) {
                Message.obtain(this, 1, preloadedBanner).sendToTarget();
            }
            currentBanner = loadBanner();
        } else if (preloadedBanner == null) {
            // Checked again under the lock, so two instances don't both start a shared preload.
            synchronized (bannerLock) {
                if (preloadedBanner == null) {
                    preloadedBanner = loadBanner();
                }
            }
        } else {
            // Both slots are already occupied, so nothing is loaded.
            Log.e("AutoBanner", "load when no null");
        }
    }

    public void pauseLoading() {
        autoLoadEnabled = false;
        // Only pending checks are removed; queued messages 1 to 3 still run.
        removeMessages(0);
    }

    public void setBannerColor(int color) {
        // Only the shared preloaded banner is recoloured.
        if (preloadedBanner != null) {
            setBannerBackground(preloadedBanner, color);
        }
    }

    public void destroy(Activity activity) {
        // Repeated calls return here, so the instance count is lowered only once per instance.
        if (isDestroyed) return;

        isDestroyed = true;

        if (currentBanner != null) {
            if (currentBanner.ad != null) {
                currentBanner.ad.destroy(activity);
                currentBanner = null;
            }
        }


        synchronized (bannerLock) {
            activeCount--;
            // Only the last live instance releases the shared banner and resets the count to 0.
            if (activeCount <= 0) {
                if (preloadedBanner != null && preloadedBanner.ad != null) {
                    preloadedBanner.ad.destroy(activity);
                    preloadedBanner.ad = null;
                    preloadedBanner = null;
                    activeCount = 0;
                }
            }
        }
    }

    public void resumeLoading() {
        autoLoadEnabled = true;
        scheduleCheck();
    }

    public void scheduleCheck() {
        // Keeps at most one pending check.
        if (!hasMessages(0)) {
            sendEmptyMessageDelayed(0, 100);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        final Activity activity = activityRef.get();
        if (activity == null || isDestroyed) {
            return;
        }
        switch (msg.what) {
            case 0: {
                // At least one slot has no request yet, so message 2 starts a load.
                if (currentBanner == null || preloadedBanner == null) {
                    sendEmptyMessage(2);
                } else if (currentBanner.adView == null || preloadedBanner.adView == null) {
                    // One or both banners lack a view. Any banner that has a view is shown now. A
                    // slot whose request finished without a view is then cleared, so a later check
                    // loads it again.
                    if (currentBanner.adView != null) {
                        Message.obtain(this, 1, currentBanner).sendToTarget();
                    } else if (preloadedBanner.adView != null) {
                        Message.obtain(this, 1, preloadedBanner).sendToTarget();
                    }

                    if (currentBanner.adView == null) {
                        if (currentBanner.loaded) {
                            currentBanner.ad.destroy(activity);
                            currentBanner.ad = null;
                            currentBanner = null;
                        }
                    }
                    if (preloadedBanner.adView == null) {
                        if (preloadedBanner.loaded) {
                            synchronized (bannerLock) {
                                preloadedBanner.ad.destroy(activity);
                                preloadedBanner.ad = null;
                                preloadedBanner = null;
                            }
                        }
                    }
                } else {
                    // Both banners have views, so message 3 rotates them.
                    sendEmptyMessage(3);
                }
            }
            break;
            case 1: {
                if (container != null && msg.obj instanceof BannerHolder) {
                    BannerHolder banner = (BannerHolder) msg.obj;
                    // Shows a banner directly only while at least one slot has no view; once both
                    // are ready, rotation goes through message 3.
                    if (currentBanner == null || currentBanner.adView == null || preloadedBanner == null || preloadedBanner.adView == null) {
                        container.removeAllViews();
                        if (detachBanner(banner)) {
                            container.addView(banner.adView);
                            if (inAnimation == null) {
                                inAnimation = AnimationUtils.loadAnimation(activity, R.anim.banner_right_in);
                            }
                            banner.adView.startAnimation(inAnimation);
                            // A banner taken from the shared slot is swapped into this instance's
                            // current slot, and the other holder moves to the shared slot.
                            if (banner == preloadedBanner) {
                                synchronized (bannerLock) {
                                    BannerHolder tmp = preloadedBanner;
                                    preloadedBanner = currentBanner;
                                    currentBanner = tmp;
                                }
                            }
                        } else {
                            // The view could not be freed from its parent, so the banner is
                            // destroyed and whichever slot held it is cleared.
                            synchronized (bannerLock) {
                                banner.ad.destroy(activity);
                                banner.ad = null;
                                if (banner == currentBanner) {
                                    currentBanner = null;
                                } else if (banner == preloadedBanner) {
                                    preloadedBanner = null;
                                }
                            }
                        }
                    }
                }
            }
            break;
            case 2: {
                preloadBanner();
            }
            break;
            case 3: {
                if (container != null && currentBanner != null && preloadedBanner != null && currentBanner.adView != null && preloadedBanner.adView != null) {
                    if (inAnimation == null) {
                        inAnimation = AnimationUtils.loadAnimation(activity, R.anim.banner_right_in);
                    }
                    if (outAnimation == null) {
                        outAnimation = AnimationUtils.loadAnimation(activity, R.anim.banner_left_out);
                    }
                    // Makes the current view the only child before animating it out; if it can't
                    // be detached, the banner is destroyed.
                    if (!(container.getChildCount() == 1 && container.getChildAt(0) == currentBanner.adView)) {
                        container.removeAllViews();
                        if (detachBanner(currentBanner)) {
                            container.addView(currentBanner.adView);
                        } else {
                            currentBanner.ad.destroy(activity);
                            currentBanner.ad = null;
                            currentBanner = null;
                        }
                    }
                    if (currentBanner != null) {
                        currentBanner.adView.startAnimation(outAnimation);
                    }
                    if (detachBanner(preloadedBanner)) {
                        container.addView(preloadedBanner.adView);
                        preloadedBanner.adView.startAnimation(inAnimation);
                        // The listener removes the outgoing view when the slide-in ends. It is set
                        // on the one shared inAnimation object, so it replaces the listener from
                        // the previous swap.
                        inAnimation.setAnimationListener(currentBanner != null ? new AnimationEndRemover(container, currentBanner.adView) : null);

                        synchronized (bannerLock) {
                            // The old current banner moves to the shared slot with its view, so
                            // the next rotation brings it back.
                            BannerHolder tmp = preloadedBanner;
                            preloadedBanner = currentBanner;
                            currentBanner = tmp;
                        }
                    } else {
                        synchronized (bannerLock) {
                            preloadedBanner.ad.destroy(activity);
                            preloadedBanner.ad = null;
                            preloadedBanner = null;
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Holds weak references, so a pending animation does not keep the container or view alive; the
     * view is removed only if both still exist.
     */
    private static class AnimationEndRemover implements Animation.AnimationListener {
        WeakReference<ViewGroup> containerRef;
        WeakReference<View> viewRef;

        public AnimationEndRemover(ViewGroup container, View view) {
            this.containerRef = new WeakReference<>(container);
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ViewGroup container = containerRef.get();
            View view = viewRef.get();
            if (container != null && view != null) {
                container.removeView(view);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
