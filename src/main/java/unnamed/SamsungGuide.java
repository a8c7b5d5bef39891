/*
 * Supplies Samsung battery-guide intents and reports support only when the home app is the stock
 * Samsung launcher; the auto-start and app-detail guides are always null. The battery getter walks
 * entries 1 to 4 of the battery intents, tags steps 1–2 with screen "samsung_s8" and steps 3–4
 * with "samsung_j5", and gives all four the shared Samsung guide layout. Entry 5 is considered
 * only when none of those resolves. It also requires the device to appear in the vendor config's
 * protected S4 list and the system CSC file to declare the China security policy.
 */
package unnamed;

import com.jiu.bjjbstep.R;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.cylalor.permissionguide.utils.PermissionHelper;

public class SamsungGuide extends BaseGuide implements GuideVendor {

    public SamsungGuide(Context context) {
        super(context, "Samsung");
    }

    // Looks for the China security policy flag in the CSC config
    public static boolean hasChinaNalSecurity() {
        // Scans every CscFeature_Common_ConfigLocalSecurityPolicy element in
        // /system/csc/others.xml and matches its first child's text exactly; a missing file, a
        // parse error, an empty element or no match gives false.
        try {
            boolean exist = false;
            File file = new File("/system/csc/others.xml");
            exist = file.exists();
            if (exist) {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // Entity references are left unexpanded in the parsed tree.
                dbFactory.setExpandEntityReferences(false);
                org.w3c.dom.Document doc = dbFactory.newDocumentBuilder().parse(file);
                Element root = doc.getDocumentElement();
                NodeList nodes = root
                        .getElementsByTagName("CscFeature_Common_ConfigLocalSecurityPolicy");
                if (nodes != null) {
                    for (int i = 0; i < nodes.getLength(); i++) {

                        Node node = nodes.item(i);
                        Node nodeValue = node.getFirstChild();
                        String nodeString = "";
                        if (nodeValue != null) {
                            nodeString = nodeValue.getNodeValue();
                            if ("ChinaNalSecurity".equals(nodeString)) {
                                return true;
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks whether Build.DEVICE, the device code name, exactly matches a string in the Samsung
     * vendor config at protect.S4.model. For example, {"protect":{"S4":{"model":["abc"]}}} matches
     * only a device named "abc". Any missing key or JSON error returns false.
     */
    private boolean isProtectedS4Model(Context context) {
        String myModel = Build.DEVICE;
        try {
            JSONObject vendorObj = getVendorConfig(context, "Samsung");
            if (null != vendorObj && vendorObj.has("protect")) {
                JSONObject protectObj = vendorObj.getJSONObject("protect");
                if (null != protectObj && protectObj.has("S4")) {
                    JSONObject S4Obj = protectObj.getJSONObject("S4");
                    if (null != S4Obj && S4Obj.has("model")) {
                        JSONArray modelArray = S4Obj.getJSONArray("model");
                        if (null != modelArray) {
                            for (int i = 0; i < modelArray.length(); i++) {
                                String model = modelArray.getString(i);
                                if (model.equals(myModel)) {
                                    return true;
                                }
                            }
                        } else {
                            return false;
                        }
                    }
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Supported only when the stock Samsung launcher is the home app
    @Override
    public boolean isSupported(Context context) {
        if (PermissionHelper.getHomePackageName(context).equals("com.sec.android.app.launcher")) {
            return true;
        }
        return false;
    }

    @Override
    public GuideResult getAutoStartGuide(Context context) {
        return null;
    }

    @Override
    public GuideResult getBatteryGuide(Context context) {
        // Steps 1 to 4 only set metadata here; the shared tail below attaches the intent and the
        // NEW_TASK flag to whichever entry resolved. Example: if entries 1 and 2 don't resolve but
        // entry 3 does, the result has stepIndex 3 and screen "samsung_j5".
        GuideResult result = new GuideResult(1, vendorName);
        Intent intent = batteryIntents.get(1);
        if (canResolveIntent(context, intent)) {
            result.stepIndex = 1;
            result.screenName = "samsung_s8";
            result.dialogLayout = R.layout.pg_samsung_guide_common;
        } else {
            intent = batteryIntents.get(2);
            if (canResolveIntent(context, intent)) {
                result.stepIndex = 2;
                result.screenName = "samsung_s8";
                result.dialogLayout = R.layout.pg_samsung_guide_common;
            } else {
                intent = batteryIntents.get(3);
                if (canResolveIntent(context, intent)) {
                    result.stepIndex = 3;
                    result.screenName = "samsung_j5";
                    result.dialogLayout = R.layout.pg_samsung_guide_common;
                } else {
                    intent = batteryIntents.get(4);
                    if (canResolveIntent(context, intent)) {
                        result.stepIndex = 4;
                        result.screenName = "samsung_j5";
                        result.dialogLayout = R.layout.pg_samsung_guide_common;
                    } else {
                        // The model check runs first, so the CSC file is parsed only on listed
                        // devices. If either check fails, or entry 5 does not resolve, no guide is
                        // returned.
                        if (isProtectedS4Model(context) && hasChinaNalSecurity()) {
                            intent = batteryIntents.get(5);
                            if (canResolveIntent(context, intent)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // These extras ask the settings app to open SecuritySettings with
                                // this package as the argument; step 5 returns here with no dialog
                                // layout or screen name set.
                                intent.putExtra(":settings:show_fragment", "SecuritySettings");
                                Bundle bundle = new Bundle(1);
                                bundle.putString("package", context.getPackageName());
                                intent.putExtra(":settings:show_fragment_args", bundle);

                                result.stepIndex = 5;
                                result.intent = intent;
                                return result;
                            }
                        }
                        return null;
                    }
                }
            }
        }
        // Reached only from steps 1 to 4, where intent holds the entry that resolved.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        result.intent = intent;
        return result;
    }

    @Override
    public GuideResult getAppDetailGuide(Context context) {
        return null;
    }

}
