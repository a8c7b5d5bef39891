/*
 * Publishes the binary names of four adapter classes as string constants and passes the stored ad
 * consent to the myTarget SDK once per process. The names come from class literals in a static
 * block, so renaming or moving one of those classes keeps its string in step.
 */
package unnamed;

import android.content.Context;

import com.google.ads.consent.ConsentStatus;
import com.my.target.common.MyTargetPrivacy;

/**
 * 封装层
 */

public class AdNetworkRegistry {
    // 当前有效网络
    public static final String firstAdapterClassName;
    public static final String secondAdapterClassName;
    public static final String interstitialAdapterClassName;
    public static final String fourthAdapterClassName;

    static {
        firstAdapterClassName = AdapterClassOne.class.getName();
        secondAdapterClassName = AdapterClassTwo.class.getName();
        interstitialAdapterClassName = VkInterstitialAdapter.class.getName();
        fourthAdapterClassName = AdapterClassFour.class.getName();
    }

    private static boolean consentApplied = false;

    /**
     * Only the first call reads AdSettings. Later calls return at once, so a consent change stored
     * afterwards is not passed to MyTargetPrivacy while the class stays loaded. Any status other
     * than NON_PERSONALIZED, including null, is sent as consent granted.
     */
    public static void applyUserConsent(Context context) {
        if (!consentApplied) {
            ConsentStatus userConsent = AdSettings.getConsentStatus(context);
            if (userConsent == ConsentStatus.NON_PERSONALIZED) {
                MyTargetPrivacy.setUserConsent(false);
            } else {
                MyTargetPrivacy.setUserConsent(true);
            }
            consentApplied = true;
        }
    }

}
