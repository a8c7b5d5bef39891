/*
 * Wraps a myTarget InterstitialAd behind the load, show, isReady and destroy calls of
 * InterstitialAdapterBase. load checks its arguments, applies consent through AdNetworkRegistry,
 * builds the ad from the slot id and forwards SDK callbacks to the caller's AdListener. show and
 * isReady depend on adLoaded, which only onLoad sets and only destroy clears.
 */
package unnamed;

import android.app.Activity;

import com.my.target.ads.InterstitialAd;

public class VkInterstitialAdapter extends InterstitialAdapterBase {
    InterstitialAd interstitialAd = null;
    /**
     * show never clears this, so isReady stays true after the ad has been shown, until destroy
     * runs.
     */
    boolean adLoaded = false;

    /**
     * Holds the slot from the last load call. The load parameter of the same name shadows it,
     * hence this.adParams there.
     */
    AdSlot adParams = null;

    @Override
    public synchronized void destroy(Activity activity) {
        try {
            if (interstitialAd != null) {
                interstitialAd.setListener(null);
                interstitialAd.destroy();
                interstitialAd = null;
                adLoaded = false;
            }

            AdLogger.getInstance().log(activity, "VKInterstitial:destroy");
        } catch (Throwable e) {
            AdLogger.getInstance().log(activity, e);
        }
    }

    @Override
    public void load(final Activity activity, AdParams adParams,
                     final AdListener listener) {
        AdLogger.getInstance().log(activity, "VKInterstitial:load");
        // A missing listener throws IllegalArgumentException, since the failure could not be
        // reported any other way. Any other missing argument is reported through onAdFailed and
        // load stops.
        if (activity == null || adParams == null || adParams.getAdSlot() == null || listener == null) {
            if (listener == null) {
                throw new IllegalArgumentException("VKInterstitial:Please check MediationListener is right.");
            } else {
                listener.onAdFailed(activity, new AdError2("VKInterstitial:Please check params is right."));
            }
            return;
        }

        AdNetworkRegistry.applyUserConsent(activity);

        this.adParams = adParams.getAdSlot();
        try {
            // The slot id must parse as an int. A non-numeric id throws NumberFormatException,
            // which the Throwable catch turns into onAdFailed.
            interstitialAd = new InterstitialAd(
                    Integer.parseInt(this.adParams.getId()), activity.getApplicationContext());

            interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
                @Override
                public void onLoad(InterstitialAd interstitialAd) {
                    // listener was checked non-null at the top, so these null checks always pass.
                    if (listener != null) {
                        adLoaded = true;
                        listener.onAdLoaded(activity, null);
                    }
                    AdLogger.getInstance().log(activity, "VKInterstitial:onLoad");
                }

                @Override
                public void onNoAd(String s, InterstitialAd interstitialAd) {
                    if(listener != null) {
                        listener.onAdFailed(activity, new AdError2("VKInterstitial:onAdFailedToLoad errorCode:" + s));
                    }
                    AdLogger.getInstance().log(activity, "VKInterstitial:onNoAd");
                }


                @Override
                public void onDisplay(InterstitialAd interstitialAd) {
                    AdLogger.getInstance().log(activity, "VKInterstitial:onDisplay");
                }

                @Override
                public void onClick(InterstitialAd interstitialAd) {
                    if(listener != null) {
                        listener.onAdClicked(activity);
                    }
                    AdLogger.getInstance().log(activity, "VKInterstitial:onClick");
                }


                @Override
                public void onDismiss(InterstitialAd interstitialAd) {
                    if(listener != null) {
                        listener.onAdClosed(activity);
                    }
                    AdLogger.getInstance().log(activity, "VKInterstitial:onDismiss");
                }

                @Override
                public void onVideoCompleted(InterstitialAd interstitialAd) {
                    AdLogger.getInstance().log(activity, "VKInterstitial:onVideoCompleted");
                }

            });
            interstitialAd.load();

        } catch (Throwable e) {
            if (listener != null) {
                listener.onAdFailed(activity,
                        new AdError2("VKInterstitial:load exception, please check log"));
            }
            AdLogger.getInstance().log(activity, e);
        }
    }

    @Override
    public synchronized boolean show() {
        boolean isReady = false;
        if (interstitialAd != null && adLoaded) {
            interstitialAd.show();
            isReady = true;
        }
        return isReady;
    }

    @Override
    public synchronized boolean isReady() {
        return interstitialAd != null && adLoaded;
    }
}
