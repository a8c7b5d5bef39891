// Stand-in for Facebook Audience Network (com.facebook.ads) rewarded video: an ad service, not
// rebuilt. A load always reports no fill, so no ad is ever shown.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private RewardedVideoAdListener listener;

    /**
     * The context and placement id are ignored; nothing is requested.
     */
    public RewardedVideoAd(Context context, String placementId) {
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No Fill"));
        }
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
