/*
 * Describes one guide step: intent, step index, type (vendors use 0 app detail, 1 battery, 2
 * auto-start) and an optional layout.
 */
package unnamed;

import android.content.Intent;

public class GuideResult {

    public String pageKey;
    public String screenName;
    public int guideType;
    public int dialogLayout = -1;
    public boolean dismissed = false;
    public Intent intent;
    public int stepIndex;

    public GuideResult(int guideType, String pageKey) {
        this.guideType = guideType;
        this.pageKey = pageKey;
    }
}
