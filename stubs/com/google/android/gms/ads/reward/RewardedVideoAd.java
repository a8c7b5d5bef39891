// Stand-in for the Google Mobile Ads SDK (AdMob) rewarded video: an ad service, not rebuilt. A load
// always fails with error code 3 (no fill), so no ad is ever shown.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        if (listener != null) {
            listener.onRewardedVideoAdFailedToLoad(3);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing here; the real SDK shows a loaded ad.
     */
    public void show() {
    }

    public void destroy(Context context) {
        listener = null;
    }
}
