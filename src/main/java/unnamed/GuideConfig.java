/*
 * Plain holder for the app's icon, label, name and category plus tracking settings; appName fills
 * the battery guide's step text.
 */
package unnamed;

import com.cylalor.permissionguide.utils.GuideDownloader.DownloadCallback;

public class GuideConfig {

    public int appIcon;
    public String label;
    public String appName;
    public String category;

    public DownloadCallback trackerInfo;
    public String trackingId = "UA-XXXXXXXXX-X";

    public boolean tracked;
}
