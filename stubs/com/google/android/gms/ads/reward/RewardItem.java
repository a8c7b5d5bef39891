// Stand-in for the Google Mobile Ads SDK (AdMob) reward item.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
