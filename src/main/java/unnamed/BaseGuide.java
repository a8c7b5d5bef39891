/*
 * Reads the vendor's entry from the config asset during construction and turns its three arrays
 * into numbered Intents that subclasses look up by index. canResolveIntent decides which candidate
 * a subclass offers. The first, second and third guides default to auto-start, battery and app
 * detail, in that order.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.cylalor.permissionguide.utils.PermissionHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Common part of the vendor guides. The candidate settings screens of each vendor come from the
 * asset pg_vendor_config.json, keyed by vendor name, as lists numbered from 1.
 */
public abstract class BaseGuide {
    private static final String CONFIG_ASSET = "pg_vendor_config.json";

    protected String vendorName;
    /**
     * Keys start at 1. A missing or malformed entry leaves its key absent, so get returns null for
     * it.
     */
    protected SparseArray<Intent> autoStartIntents = new SparseArray<>();
    protected SparseArray<Intent> batteryIntents = new SparseArray<>();
    protected SparseArray<Intent> appDetailIntents = new SparseArray<>();

    public BaseGuide(Context context, String vendorName) {
        this.vendorName = vendorName;
        JSONObject vendor = getVendorConfig(context, vendorName);
        if (vendor != null) {
            readIntents(vendor.optJSONArray("auto_start"), autoStartIntents);
            readIntents(vendor.optJSONArray("battery"), batteryIntents);
            readIntents(vendor.optJSONArray("app_detail"), appDetailIntents);
        }
    }

    /**
     * An entry may give action, package and class. class takes the package value as the
     * component's package, while package alone only limits the Intent. Keys follow the array
     * index, so a skipped non-object entry leaves a gap instead of shifting the later ones.
     */
    private static void readIntents(JSONArray array, SparseArray<Intent> out) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Intent intent = new Intent();
            if (item.has("action")) {
                intent.setAction(item.optString("action"));
            }
            if (item.has("class")) {
                intent.setClassName(item.optString("package"), item.optString("class"));
            } else if (item.has("package")) {
                intent.setPackage(item.optString("package"));
            }
            out.put(i + 1, intent);
        }
    }

    /**
     * The vendor's entry of the config asset, or null when it is missing or unreadable.
     */
    public JSONObject getVendorConfig(Context context, String vendor) {
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            // The \A delimiter makes next() return the whole stream as one token. An empty asset
            // reads as an empty object.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            JSONObject all = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
            return all.optJSONObject(vendor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean canResolveIntent(Context context, Intent intent) {
        return PermissionHelper.canResolveIntent(context, intent);
    }

    public abstract GuideResult getAutoStartGuide(Context context);

    public abstract GuideResult getBatteryGuide(Context context);

    public abstract GuideResult getAppDetailGuide(Context context);

    public GuideResult getFirstGuide(Context context) {
        return getAutoStartGuide(context);
    }

    public GuideResult getSecondGuide(Context context) {
        return getBatteryGuide(context);
    }

    public GuideResult getThirdGuide(Context context) {
        return getAppDetailGuide(context);
    }
}
