/*
 * Initializes the Google Mobile Ads SDK until one call succeeds, tracking that in a static flag,
 * and exposes guide screen class names as string constants.
 */
package unnamed;

import android.content.Context;

public class AdsInitializer {
    public static final String screenOneName = GuideScreenOne.class.getName();
    public static final String screenTwoName = GuideScreenTwo.class.getName();
    public static final String screenThreeName = GuideScreenThree.class.getName();
    public static final String screenFourName = GuideScreenFour.class.getName();
    public static final String screenFiveName = AdmobVideoAdapter.class.getName();

    /**
     * Set only after initialize returns, so a call that throws leaves it false and the next
     * initAds call tries again.
     */
    private static boolean adsInitialized = false;

    public static void initAds(Context context) {
        if (!adsInitialized) {
            try {
                com.google.android.gms.ads.MobileAds.initialize(context.getApplicationContext());
                adsInitialized = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
