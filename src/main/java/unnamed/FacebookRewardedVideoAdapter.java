/*
 * Wraps a Facebook Audience Network rewarded video ad as a MediationAdapter and turns the SDK's
 * callbacks into calls on the caller's AdListener. load checks its arguments and SDK
 * initialisation, builds the ad for the slot's id, attaches a listener and starts loading. destroy
 * detaches that listener and releases the ad. The rewardedVideoAd field is the state the two
 * methods share, so destroy only acts on an ad made by an earlier load. Errors thrown inside
 * either method are logged through AdLogger and not passed on.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

/**
 * Facebook 激励视频广告
 */
public class FacebookRewardedVideoAdapter extends MediationAdapter {

    /**
     * Ad created by the latest load; destroy sets it back to null, so a second destroy does
     * nothing.
     */
    RewardedVideoAd rewardedVideoAd;
    AdSlot config;

    /**
     * The listener is cleared before the ad is destroyed, so no further callbacks reach the
     * caller's AdListener afterwards.
     */
    @Override
    public void destroy(Activity context) {
        try {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.setAdListener(null);
                rewardedVideoAd.destroy();
                rewardedVideoAd = null;
            }
            AdLogger.getInstance().log(context, "FanVideo:destroy");
        } catch (Throwable e) {
            AdLogger.getInstance().log(context, e);
        }
    }

    @Override
    public void load(final Activity activity, AdParams params, final AdListener listener) {
        AdLogger.getInstance().log(activity, "FanVideo:load");

        // A missing listener throws, because there would be nowhere to report the failure; any
        // other missing argument is reported through onAdFailed and loading stops.
        if (activity == null
                || params == null
                || params.getAdSlot() == null
                || listener == null) {

            if (listener == null) {
                throw new IllegalArgumentException("FanVideo:Please check MediationListener is right.");
            } else {
                listener.onAdFailed(activity, new AdError2("FanVideo:Please check params is right."));
                return;
            }
        }

        // If Audience Network cannot be initialised, the load fails through the listener and no ad
        // is created.
        if (!AudienceNetworkInit.initAudienceNetwork(activity)) {
            if (listener != null) {
                listener.onAdFailed(activity, new AdError2("FanVideo:Facebook client not install."));
            }
            return;
        }
        config = params.getAdSlot();

        try {
            // The ad is built on the application context, with the slot's id as placement, while
            // every callback still passes the activity to the listener.
            rewardedVideoAd = new RewardedVideoAd(activity.getApplicationContext(), config.getId());
            RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLogger.getInstance().log(activity, "FanVideo:onError" + " errorCode:" + adError.getErrorCode());
                    if (listener != null) {
                        listener.onAdFailed(activity, new AdError2("FanVideo:onError" + " errorCode:" + adError.getErrorCode()));
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (listener != null) {
                        // No view is passed, so the caller only learns that the video is ready.
                        listener.onAdLoaded((Context) activity, (View) null);
                    }
                    AdLogger.getInstance().log(activity, "FanVideo:onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    AdLogger.getInstance().log(activity, "FanVideo:onAdClicked");
                    if (listener != null) {
                        listener.onAdClicked(activity);
                    }
                }

                // Impressions are logged but not forwarded to the listener.
                @Override
                public void onLoggingImpression(Ad ad) {
                    AdLogger.getInstance().log(activity, "FanVideo:onLoggingImpression");
                }

                @Override
                public void onRewardedVideoCompleted() {
                    AdLogger.getInstance().log(activity, "FanVideo:onRewarded");
                    if (listener != null) {
                        listener.onRewarded(activity);
                    }
                }

                @Override
                public void onRewardedVideoClosed() {
                    AdLogger.getInstance().log(activity, "FanVideo:onRewardedVideoAdClosed");
                    if (listener != null) {
                        listener.onAdClosed(activity);
                    }
                }
            };
            rewardedVideoAd.setAdListener(rewardedVideoAdListener);
            rewardedVideoAd.loadAd();
        } catch (Throwable e) {
            // Exceptions from building or loading the ad are only logged, so the listener may then
            // get no callback at all.
            AdLogger.getInstance().log(activity, e);
        }
    }
}
