package unnamed;

import com.cylalor.permissionguide.utils.Callbacks.DownloadCallback;

/**
 * Settings supplied by the host app. Unset fields stay zero, null or false.
 */
public class GuideConfig {

    public int requestCode;
    public String label;
    public String packageName;
    public String category;

    public DownloadCallback trackerInfo;
    public String trackingId = "UA-XXXXXXXXX-X";

    public boolean tracked;
}
