/*
 * BaseGuide supplies the three ordered getters, so a vendor class fills in only isSupported and
 * the three named guides.
 */
package unnamed;

import android.content.Context;

/**
 * A phone maker's settings guides. The first guide is auto-start, the second battery and the third
 * app detail; each is null when the device has no such screen.
 */
public interface GuideVendor {
    boolean isSupported(Context context);

    GuideResult getAutoStartGuide(Context context);

    GuideResult getBatteryGuide(Context context);

    GuideResult getAppDetailGuide(Context context);

    GuideResult getFirstGuide(Context context);

    GuideResult getSecondGuide(Context context);

    GuideResult getThirdGuide(Context context);
}
