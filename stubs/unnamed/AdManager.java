// Stand-in for the maker's ad-mediation library: the global ad settings.
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.ads.consent.ConsentStatus;

public class AdManager {
    public static boolean debugEnabled = false;

    /** The settings the app starts the ad library with. */
    public static class AdConfigBuilder {
        public String url;
        public String configs;
        public String storage;
        public boolean debug;
    }

    public static void init(Context context, AdConfigBuilder builder) {
        debugEnabled = builder.debug;
    }

    /**
     * The ad privacy notice. No consent form can be shown here: a first call records consent for
     * non-personalised ads and returns true; once a status is stored it returns false.
     */
    public static boolean showPrivacyNotice(Activity activity, String title) {
        if (AdSettings.getConsentStatus(activity) != ConsentStatus.UNKNOWN) {
            return false;
        }
        AdSettings.setConsentStatus(activity, ConsentStatus.NON_PERSONALIZED);
        return true;
    }
}
