// Stand-in for Facebook Audience Network (com.facebook.ads) initialisation: an ad service, not
// rebuilt.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
