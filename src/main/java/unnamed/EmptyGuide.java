/*
 * Acts as a do-nothing vendor with an empty name: it reports itself unsupported and returns null
 * for the auto-start, battery and app-detail guides, so callers get no guide.
 */
package unnamed;

import android.content.Context;

public class EmptyGuide extends BaseGuide implements GuideVendor {

    public EmptyGuide(Context context) {
        super(context, "");
    }

    @Override
    public boolean isSupported(Context context) {
        return false;
    }

    @Override
    public GuideResult getAutoStartGuide(Context context) {
        return null;
    }

    @Override
    public GuideResult getBatteryGuide(Context context) {
        return null;
    }

    @Override
    public GuideResult getAppDetailGuide(Context context) {
        return null;
    }

}
