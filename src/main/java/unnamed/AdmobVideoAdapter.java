/*
 * Loads an AdMob rewarded video for an ad slot and relays its outcome to an AdListener. load reads
 * targeting and alternate unit ids from the slot's extras, then picks one unit id: the adx id when
 * present and allowed, otherwise a regional id chosen from AdSettings.getAdRegion, otherwise the
 * slot's own id. It sends a request through the shared MobileAds rewarded instance and attaches a
 * listener that forwards load, failure, reward and close events. destroy detaches that listener
 * and releases the instance.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobVideoAdapter extends MediationAdapter {


    /**
     * Comes from MobileAds.getRewardedVideoAdInstance in load and is set back to null in destroy.
     */
    RewardedVideoAd rewardedVideoAd;

    /**
     * These five fields are refreshed only when the slot has extras; with null extras they keep
     * the values from this adapter's previous load.
     */
    boolean childDirected;
    String adxId;
    String hkId;
    String sgId;
    String commonConfig;
    /**
     * Slot from the latest load's params; its getId is the fallback unit id when no alternate id
     * applies.
     */
    AdSlot mediationListener;

    /**
     * Detaches the listener before destroying, then drops the instance; a second call finds the
     * field null and only logs. Any throwable is logged, not rethrown.
     */
    @Override
    public void destroy(Activity activity) {
        try {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.setRewardedVideoAdListener(null);
                rewardedVideoAd.destroy(activity);
                rewardedVideoAd = null;
            }
            AdLogger.getInstance().log(activity, "AdmobVideo:destroy");
        } catch (Throwable throwable) {
            AdLogger.getInstance().log(activity, throwable);
        }
    }


    /**
     * Requires a non-null activity, params, slot and listener. A missing listener throws
     * IllegalArgumentException, and any other missing argument is reported through
     * listener.onAdFailed. Success arrives later through the callbacks set below.
     */
    @Override
    public void load(Activity activity, final AdParams params, final AdListener listener) {
        AdLogger.getInstance().log(activity, "AdmobVideo:load");
        if (activity != null && params != null && params.getAdSlot() != null && listener != null) {
            AdsInitializer.initAds(activity);

            mediationListener = params.getAdSlot();
            if (mediationListener.getExtras() != null) {
                childDirected = mediationListener.getExtras().getBoolean("ad_for_child");
                adxId = mediationListener.getExtras().getString("adx_id", "");
                hkId = mediationListener.getExtras().getString("hk_id", "");
                sgId = mediationListener.getExtras().getString("sg_id", "");
                commonConfig = mediationListener.getExtras().getString("common_config", "");
            }

            try {
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);

                String id = mediationListener.getId();
                // For example, with adx_id set and shouldUseAdx true, the adx id wins whatever the
                // region. Otherwise region 1 with hk_id set uses hk_id, region 2 with sg_id set
                // uses sg_id, and any other region or an empty regional id keeps the slot id.
                if (!TextUtils.isEmpty(adxId) && AdSettings.shouldUseAdx(activity, commonConfig)) {
                    id = adxId;
                } else {
                    int area = AdSettings.getAdRegion(activity, commonConfig);

                    switch (area) {
                        case 1: {
                            if (!TextUtils.isEmpty(hkId)) {
                                id = hkId;
                            }

                            break;
                        }
                        case 2: {
                            if (!TextUtils.isEmpty(sgId)) {
                                id = sgId;
                            }
                            break;
                        }
                    }
                }
                if (AdManager.debugEnabled) {
                    Log.e("ad_log", "AdmobVideo:id" + " " + id);
                }
                AdRequest.Builder builder = new AdRequest.Builder();
                // Sets the tag only when the flag is true; false leaves the request untagged
                // rather than tagged false.
                if (childDirected) {
                    builder.tagForChildDirectedTreatment(true);
                }
                rewardedVideoAd.loadAd(id, builder.build());

                // Only load, failure, reward and close reach the caller; the other callbacks are
                // just logged, or do nothing.
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        AdLogger.getInstance().log(activity, "AdmobVideo:onRewarded");
                        if (listener != null) {
                            listener.onRewarded(activity);
                        }
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoStarted");
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {
                        AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdFailedToLoad:" + i);

                        if (listener != null) {
                            // The numeric error code survives only inside the message text.
                            listener.onAdFailed(activity, new AdError2("AdmobVideo:onAdFailedToLoad errorCode:" + i));
                        }
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdLeftApplication");
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {
                        AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdLoaded");
                        if (listener != null) {
                            // Passes null as the loaded object; the loaded ad remains in
                            // rewardedVideoAd.
                            listener.onAdLoaded(activity, null);
                        }
                    }

                    @Override
                    public void onRewardedVideoCompleted() {

                    }


                    @Override
                    public void onRewardedVideoAdOpened() {
                        AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdOpened");
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdClosed");
                        if (listener != null) {
                            listener.onAdClosed(activity);
                        }
                    }
                });

            } catch (Throwable throwable) {
                // Any throwable from getting the instance, choosing the id or sending the request
                // becomes one generic failure, with the details only in the log.
                if (listener != null) {
                    listener.onAdFailed(activity, new AdError2("AdmobVideo:load exception, please check log"));
                }
                AdLogger.getInstance().log(activity, throwable);
            }

        } else {
            if (listener == null) {
                throw new IllegalArgumentException("AdmobVideo:Please check MediationListener is right.");
            } else {
                listener.onAdFailed(activity, new AdError2("AdmobVideo:Please check params is right."));
            }
        }


    }


}
