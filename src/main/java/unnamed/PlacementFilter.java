/*
 * Reorders and prunes a list of AdParams according to a JSON array of short codes. Each
 * filterGroup method maps every code to a provider name and an index, looks up the first matching
 * entry with findMatch, and then replaces the list contents in place with the matches in the
 * array's order. The three groups differ only in which codes they accept and which provider names
 * those codes map to. The same list object that was passed in is always the one returned.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class PlacementFilter {
    
    // An entry whose index is "n" matches any non-empty requested index.
    public static AdParams findMatch(String provider, String index, ArrayList<AdParams> currentSettings) {
        
        // Returns the first entry in list order whose provider equals the requested one and whose
        // index fits, or null when none fits; an empty list yields null.
        for (AdParams param : currentSettings) {
            if (param.getProvider().equals(provider)) {
                // An empty requested index matches only an entry whose own index is also empty;
                // null and "" both count as empty here.
                if (TextUtils.isEmpty(index) && TextUtils.isEmpty(param.getIndex())) {
                    return param;
                }
                // With index "h", the entries (P,"r") and (P,"n") skip the first and return the
                // second; a request for "n" matches only entries whose index is "n".
                if (!TextUtils.isEmpty(index) && !TextUtils.isEmpty(param.getIndex()) && (index.equals(param.getIndex()) || "n".equals(param.getIndex()))) {
                    return param;
                }
            }
        }
        
        return null;
    }
    
    /**
     * For input ["f-b-r","vk"] and a list holding (primary,"h"), (primary,"r") and (first
     * adapter,"n"), the list ends up as (primary,"r") and (first adapter,"n").
     */
    public static ArrayList<AdParams> filterGroupOne(String groupOne, ArrayList<AdParams> currentSettings) {
        
        // A null or empty string leaves the list untouched, but "[]" parses and empties it.
        if (groupOne != null && !groupOne.equals("")) {
            
            try {
                
                // If parsing fails, the exception is caught before the clear below runs, so the
                // list keeps its old contents.
                JSONArray buffer = new JSONArray(groupOne);
                ArrayList<AdParams> newSettings = new ArrayList<>();
                
                for (int i = 0; i < buffer.length(); i++) {
                    
                    AdParams param = null;
                    // Codes that match none of the branches, and codes whose lookup finds nothing,
                    // are dropped; a code given twice adds the same entry twice.
                    String providerName = buffer.getString(i);
    
                    if (providerName.equals("a-b-h")) {
                        param = findMatch(AdsInitializer.screenTwoName, "h", currentSettings);
                    } else if (providerName.equals("a-b-r")) {
                        param = findMatch(AdsInitializer.screenTwoName, "r", currentSettings);
                    } else if (providerName.equals("a-n-h")) {
                        param = findMatch(AdsInitializer.screenOneName, "h", currentSettings);
                    } else if (providerName.equals("a-n-r")) {
                        param = findMatch(AdsInitializer.screenOneName, "r", currentSettings);
                    } else if (providerName.equals("f-b-h")) {
                        param = findMatch(AudienceNetworkInit.primaryAdapterName, "h", currentSettings);
                    } else if (providerName.equals("f-b-r")) {
                        param = findMatch(AudienceNetworkInit.primaryAdapterName, "r", currentSettings);
                    } else if (providerName.equals("f-n-h")) {
                        param = findMatch(AudienceNetworkInit.secondaryAdapterName, "h", currentSettings);
                    } else if (providerName.equals("f-n-r")) {
                        param = findMatch(AudienceNetworkInit.secondaryAdapterName, "r", currentSettings);
                    } else if (providerName.equals("vk")) {
                        // The "vk" and "s" codes ask for index "n", so only entries marked "n" can
                        // match them.
                        param = findMatch(AdNetworkRegistry.firstAdapterClassName, "n", currentSettings);
                    } else if (providerName.equals("s")) {
                        param = findMatch(InterstitialType.standard, "n", currentSettings);
                    }
                    if (param != null) {
                        newSettings.add(param);
                    }
                }
                // Lookups read the original list throughout the loop, so it is cleared and
                // refilled only after every code has been resolved.
                currentSettings.clear();
                currentSettings.addAll(newSettings);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentSettings;
    }
    
    /**
     * Works like filterGroupOne with its own code table; it accepts six codes, including "s", and
     * has no "a-b" or "f-b" codes.
     */
    public static ArrayList<AdParams> filterGroupTwo(String groupTwo, ArrayList<AdParams> currentSettings) {
        
        if (groupTwo != null && !groupTwo.equals("")) {
            
            try {
                
                JSONArray buffer = new JSONArray(groupTwo);
                ArrayList<AdParams> newSettings = new ArrayList<>();
                
                for (int i = 0; i < buffer.length(); i++) {
                    
                    AdParams param = null;
                    String providerName = buffer.getString(i);
    
                    // Both "a-n" codes map to the third screen name here rather than the first, so
                    // the same code selects different providers in different groups.
                    if (providerName.equals("a-n-h")) {
                        param = findMatch(AdsInitializer.screenThreeName, "h", currentSettings);
                    } else if (providerName.equals("a-n-r")) {
                        param = findMatch(AdsInitializer.screenThreeName, "r", currentSettings);
                    } else if (providerName.equals("f-n-h")) {
                        param = findMatch(AudienceNetworkInit.tertiaryAdapterName, "h", currentSettings);
                    } else if (providerName.equals("f-n-r")) {
                        param = findMatch(AudienceNetworkInit.tertiaryAdapterName, "r", currentSettings);
                    } else if (providerName.equals("vk")) {
                        param = findMatch(AdNetworkRegistry.secondAdapterClassName, "n", currentSettings);
                    } else if (providerName.equals("s")) {
                        param = findMatch(InterstitialType.alternate, "n", currentSettings);
                    }
                    if (param != null) {
                        newSettings.add(param);
                    }
                }
                currentSettings.clear();
                currentSettings.addAll(newSettings);
    
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentSettings;
    }
    
    /**
     * Works like the other two filters with a five-code table; it accepts no "s" code, so those
     * entries are always dropped from this group.
     */
    public static ArrayList<AdParams> filterGroupThree(String groupThree, ArrayList<AdParams> currentSettings) {
        
        if (groupThree != null && !groupThree.equals("")) {
            
            try {
                
                JSONArray buffer = new JSONArray(groupThree);
                ArrayList<AdParams> newSettings = new ArrayList<>();
                
                for (int i = 0; i < buffer.length(); i++) {
    
                    AdParams param = null;
                    String providerName = buffer.getString(i);
                    
                    // Only the "-i-" codes are recognised here, so codes written for the other
                    // groups fall through and are discarded.
                    if (providerName.equals("a-i-h")) {
                        param = findMatch(AdsInitializer.screenFourName, "h", currentSettings);
                    } else if (providerName.equals("a-i-r")) {
                        param = findMatch(AdsInitializer.screenFourName, "r", currentSettings);
                    } else if (providerName.equals("f-i-h")) {
                        param = findMatch(AudienceNetworkInit.quaternaryAdapterName, "h", currentSettings);
                    } else if (providerName.equals("f-i-r")) {
                        param = findMatch(AudienceNetworkInit.quaternaryAdapterName, "r", currentSettings);
                    } else if (providerName.equals("vk")) {
                        param = findMatch(AdNetworkRegistry.interstitialAdapterClassName, "n", currentSettings);
                    }
                    if (param != null) {
                        newSettings.add(param);
                    }
                }
                currentSettings.clear();
                currentSettings.addAll(newSettings);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentSettings;
    }
}
