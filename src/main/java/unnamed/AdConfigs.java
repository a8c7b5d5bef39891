/*
 * Builds ordered lists of AdParams for the banner, quit-app, funny and full-main ad placements,
 * and exposes the stored config JSON and a region-based publisher id. Each public getter fixes a
 * slot key and a set of id holders and passes them to a private builder. The builder makes one
 * AdSlot per entry and fills its extras bundle. It wraps each slot in AdParams with an adapter
 * name and a one-letter tag ("h", "n" or "r"). Last, it resolves the group name, either the
 * caller's or a default from AdSettings for the slot key, and returns whatever the matching
 * PlacementFilter method makes of the list.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class AdConfigs {
    /** The ad configuration the ad library starts with: the stored remote config JSON. */
    public static String create(Context context) {
        // Nothing is parsed or checked here; the value from AdSettings reaches the caller as is.
        return AdSettings.getConfigJson(context);
    }

    /**
     * Region 0, 1 and 2 each map to their own publisher id. Any other region value, for example -1
     * or 5, falls back to the region 0 id.
     */
    public static String getPublisherId(Context context) {
        switch (AdSettings.getRegion(context)) {
            case 0:
                return "pub-PUBLISHER_ID_1";
            case 1:
                return "pub-PUBLISHER_ID_2";
            case 2:
                return "pub-PUBLISHER_ID_3";
            default:
                return "pub-PUBLISHER_ID_1";
        }
    }

    /**
     * Always uses the slot key "AD_BANNER", so the nativeAdIndex switch and the adx_id extra in
     * the builder both apply. Passing -1.0f as iconSizeDp leaves icon_size out.
     */
    public static ArrayList<AdParams> getBannerAds(Context context, int staticLayoutId, int nativeAdLayoutId, String groupName, boolean adForChild, int nativeAdIndex, float iconSizeDp) {
        return createBannerAds(
            context, 
            staticLayoutId, 
            nativeAdLayoutId, 
            groupName, 
            adForChild, 
            new KeyHolder("AD_BANNER"), 
            nativeAdIndex, 
            iconSizeDp,
            new ConfigTriple("ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID_01", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID_02", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID_03"),
            new IdentityTriple("ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID_04", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID_05", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID_06"),
            new LabelHolder("YOUR_FB_PLACEMENT_ID_1"),
            new TitleHolder("YOUR_PLACEMENT_ID_1"),
            new ConfigTriple("ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID_07", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID_08", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID_09")
        );
    }

    /**
     * Adds six entries in a fixed order, then filters them by group. The list order is the
     * insertion order below, so moving a block changes which entry comes first.
     */
    private static ArrayList<AdParams> createBannerAds(Context context, int staticLayoutId, int nativeAdLayoutId, String groupName, boolean adForChild, KeyHolder slotKey, int nativeAdIndex, float iconSizeDp,
                                                       ConfigTriple sgBanner, IdentityTriple sgNative, LabelHolder fbNativeId, TitleHolder inmobiNativeId, ConfigTriple sgStandard) {
        ArrayList<AdParams> ads = new ArrayList<>();

        // This initial slot only survives for keys other than "AD_BANNER". For that key the switch
        // below always replaces it, even in the default case, which rebuilds the same value.
        AdSlot sgSlot = new AdSlot(sgBanner.getValue());
        if (slotKey.getKey().equals("AD_BANNER")) {
            // Index 3 or 4 swaps in a fixed unit and ignores sgBanner's value. The hk_id and sg_id
            // extras below still come from sgBanner.
            switch (nativeAdIndex) {
                case 3:
                    sgSlot = new AdSlot("ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID_10");
                    break;
                case 4:
                    sgSlot = new AdSlot("ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID_11");
                    break;
                default:
                    sgSlot = new AdSlot(sgBanner.getValue());
                    break;
            }
        }
        // A layout id of 0 means none, so the layout_id extra is only written when it is nonzero.
        // The same rule holds for every slot in this class.
        if (staticLayoutId != 0) {
            sgSlot.getExtras().putInt("layout_id", staticLayoutId);
        }
        if (slotKey.getKey().equals("AD_BANNER")) {
            sgSlot.getExtras().putString("adx_id", "ca-app-pub-PUBLISHER_ID_4/AD_UNIT_ID_12");
        }
        sgSlot.getExtras().putBoolean("ad_for_child", adForChild);
        sgSlot.getExtras().putString("hk_id", sgBanner.getVariant());
        sgSlot.getExtras().putString("sg_id", sgBanner.getKey());
        ads.add(new AdParams(AdsInitializer.screenTwoName, "h", sgSlot));

        AdSlot fbNativeSlot = new AdSlot(sgNative.getValue());
        fbNativeSlot.getExtras().putBoolean("ad_for_child", adForChild);
        fbNativeSlot.getExtras().putString("hk_id", sgNative.getVariant());
        fbNativeSlot.getExtras().putString("sg_id", sgNative.getKey());
        ads.add(new AdParams(AdsInitializer.screenOneName, "h", fbNativeSlot));

        // Layout preference is nativeAdLayoutId first, then staticLayoutId, then nothing. For
        // example, (0, 7) stores 7, and (5, 7) stores 5.
        AdSlot fbNativeAdsSlot = new AdSlot(fbNativeId.getLabel());
        if (nativeAdLayoutId != 0) {
            fbNativeAdsSlot.getExtras().putInt("layout_id", nativeAdLayoutId);
        } else if (staticLayoutId != 0) {
            fbNativeAdsSlot.getExtras().putInt("layout_id", staticLayoutId);
        }
        // -1.0f is the "no icon size" sentinel. The test is an exact float comparison, so any
        // other value, even 0, is stored.
        if (iconSizeDp != -1.0f) {
            fbNativeAdsSlot.getExtras().putFloat("icon_size", iconSizeDp);
        }
        // The no-click area is looked up per slot key, so each key can carry a different value.
        fbNativeAdsSlot.getExtras().putString("no_click_area", AdSettings.getNoClickArea(context, slotKey.getKey()));
        ads.add(new AdParams(AudienceNetworkInit.secondaryAdapterName, "h", fbNativeAdsSlot));

        AdSlot inmobiNativeSlot = new AdSlot(inmobiNativeId.getTitle());
        if (staticLayoutId != 0) {
            inmobiNativeSlot.getExtras().putInt("layout_id", staticLayoutId);
        }
        ads.add(new AdParams(AdNetworkRegistry.firstAdapterClassName, "n", inmobiNativeSlot));

        AdSlot sgNativeSlot = new AdSlot(sgStandard.getValue());
        if (staticLayoutId != 0) {
            sgNativeSlot.getExtras().putInt("layout_id", staticLayoutId);
        }
        sgNativeSlot.getExtras().putBoolean("ad_for_child", adForChild);
        sgNativeSlot.getExtras().putString("hk_id", sgStandard.getVariant());
        sgNativeSlot.getExtras().putString("sg_id", sgStandard.getKey());
        ads.add(new AdParams(AdsInitializer.screenTwoName, "r", sgNativeSlot));

        // This slot has an empty unit id and carries at most the layout_id extra.
        AdSlot admobSlot = new AdSlot("");
        if (staticLayoutId != 0) {
            admobSlot.getExtras().putInt("layout_id", staticLayoutId);
        }
        ads.add(new AdParams(InterstitialType.standard, "n", admobSlot));

        // TextUtils.isEmpty treats null and "" alike, so both fall back to the default banner
        // group for the slot key.
        String group = TextUtils.isEmpty(groupName) ? AdSettings.getDefaultBannerName(context, slotKey.getKey()) : groupName;
        return PlacementFilter.filterGroupOne(group, ads);
    }

    /**
     * Delegates with -1.0f, so no icon_size extra is set.
     */
    public static ArrayList<AdParams> getQuitAppAds(Context context, int staticLayoutId, String groupName, boolean adForChild) {
        return getQuitAppAds(context, staticLayoutId, groupName, adForChild, -1.0f);
    }

    /**
     * Uses the slot key "R_N_QuitApp" for the default group name and the no-click area lookup.
     */
    public static ArrayList<AdParams> getQuitAppAds(Context context, int staticLayoutId, String groupName, boolean adForChild, float iconSizeDp) {
        return createQuitAppAds(
            context, 
            staticLayoutId, 
            groupName, 
            adForChild, 
            new KeyHolder("R_N_QuitApp"), 
            iconSizeDp,
            new ConfigTriple("ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID_13", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID_14", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID_15"),
            new TagHolder("YOUR_FB_PLACEMENT_ID_2"),
            new TitleHolder("YOUR_PLACEMENT_ID_2"),
            new ConfigTriple("ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID_16", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID_17", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID_18")
        );
    }

    /**
     * Adds five entries. Unlike the banner builder, it never sets adx_id and has no index switch.
     * Its second slot takes only staticLayoutId as its layout.
     */
    private static ArrayList<AdParams> createQuitAppAds(Context context, int staticLayoutId, String groupName, boolean adForChild, KeyHolder slotKey, float iconSizeDp,
                                                        ConfigTriple iconConfig, TagHolder fbNativeTag, TitleHolder inmobiSlotId, ConfigTriple sgAdConfig) {
        ArrayList<AdParams> ads = new ArrayList<>();

        AdSlot iconSlot = new AdSlot(iconConfig.getValue());
        if (staticLayoutId != 0) {
            iconSlot.getExtras().putInt("layout_id", staticLayoutId);
        }
        iconSlot.getExtras().putBoolean("ad_for_child", adForChild);
        iconSlot.getExtras().putString("hk_id", iconConfig.getVariant());
        iconSlot.getExtras().putString("sg_id", iconConfig.getKey());
        ads.add(new AdParams(AdsInitializer.screenThreeName, "h", iconSlot));

        AdSlot fbSlot = new AdSlot(fbNativeTag.getTag());
        if (staticLayoutId != 0) {
            fbSlot.getExtras().putInt("layout_id", staticLayoutId);
        }
        if (iconSizeDp != -1.0f) {
            fbSlot.getExtras().putFloat("icon_size", iconSizeDp);
        }
        fbSlot.getExtras().putString("no_click_area", AdSettings.getNoClickArea(context, slotKey.getKey()));
        ads.add(new AdParams(AudienceNetworkInit.tertiaryAdapterName, "h", fbSlot));

        // This entry gets the layout extra only; it has no ad_for_child, hk_id or sg_id.
        AdSlot inmobiSlot = new AdSlot(inmobiSlotId.getTitle());
        if (staticLayoutId != 0) {
            inmobiSlot.getExtras().putInt("layout_id", staticLayoutId);
        }
        ads.add(new AdParams(AdNetworkRegistry.secondAdapterClassName, "n", inmobiSlot));

        AdSlot sgBannerSlot = new AdSlot(sgAdConfig.getValue());
        if (staticLayoutId != 0) {
            sgBannerSlot.getExtras().putInt("layout_id", staticLayoutId);
        }
        sgBannerSlot.getExtras().putBoolean("ad_for_child", adForChild);
        sgBannerSlot.getExtras().putString("hk_id", sgAdConfig.getVariant());
        sgBannerSlot.getExtras().putString("sg_id", sgAdConfig.getKey());
        ads.add(new AdParams(AdsInitializer.screenThreeName, "r", sgBannerSlot));

        AdSlot admobSlot = new AdSlot("");
        if (staticLayoutId != 0) {
            admobSlot.getExtras().putInt("layout_id", staticLayoutId);
        }
        ads.add(new AdParams(InterstitialType.alternate, "n", admobSlot));

        // A null or empty group falls back to the quit default for the slot key. That key is
        // "R_N_QuitApp" or "R_N_Funny" depending on the caller.
        if (TextUtils.isEmpty(groupName)) {
            groupName = AdSettings.getDefaultQuitName(context, slotKey.getKey());
        }
        return PlacementFilter.filterGroupTwo(groupName, ads);
    }

    /**
     * Delegates with -1.0f, so no icon_size extra is set.
     */
    public static ArrayList<AdParams> getFunnyAds(Context context, String groupName, boolean adForChild) {
        return getFunnyAds(context, groupName, adForChild, -1.0f);
    }

    /**
     * Reuses the quit-app builder with staticLayoutId 0, so none of its slots get layout_id. The
     * key "R_N_Funny" drives the default group and the no-click area. The result still goes
     * through filterGroupTwo.
     */
    public static ArrayList<AdParams> getFunnyAds(Context context, String groupName, boolean adForChild, float iconSizeDp) {
        return createQuitAppAds(
            context, 
            0, 
            groupName, 
            adForChild, 
            new KeyHolder("R_N_Funny"), 
            iconSizeDp,
            new ConfigTriple("ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID_19", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID_20", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID_21"),
            new TagHolder("YOUR_FB_PLACEMENT_ID_3"),
            new TitleHolder("YOUR_PLACEMENT_ID_3"),
            new ConfigTriple("ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID_22", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID_23", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID_24")
        );
    }

    /**
     * Adds five entries and sets no layout or icon extras. Entries two and four share one adapter
     * name, tagged "h" and "r" respectively, and differ only in their placement id.
     */
    private static ArrayList<AdParams> createFullMainAds(Context context, String groupName, boolean adForChild, KeyHolder slotKey,
                                                         SettingsTriple fullConfig, TextHolder primaryFbInterstitialId, UrlHolder primaryAdmobFullId, TextHolder secondaryFbInterstitialId, SettingsTriple standardConfig) {
        ArrayList<AdParams> ads = new ArrayList<>();

        AdSlot fullConfigSlot = new AdSlot(fullConfig.getValue());
        // Always true when called from getFullMainAds, the only caller shown.
        if (slotKey.getKey().equals("AD_FULL_MAIN")) {
            fullConfigSlot.getExtras().putString("adx_id", "ca-app-pub-PUBLISHER_ID_4/AD_UNIT_ID_25");
        }
        fullConfigSlot.getExtras().putBoolean("ad_for_child", adForChild);
        fullConfigSlot.getExtras().putString("hk_id", fullConfig.getVariant());
        fullConfigSlot.getExtras().putString("sg_id", fullConfig.getKey());
        ads.add(new AdParams(AdsInitializer.screenFourName, "h", fullConfigSlot));

        AdSlot primaryFbSlot = new AdSlot(primaryFbInterstitialId.getText());
        ads.add(new AdParams(AudienceNetworkInit.quaternaryAdapterName, "h", primaryFbSlot));

        AdSlot primaryAdmobSlot = new AdSlot(primaryAdmobFullId.getUrl());
        ads.add(new AdParams(AdNetworkRegistry.interstitialAdapterClassName, "n", primaryAdmobSlot));

        AdSlot secondaryFbSlot = new AdSlot(secondaryFbInterstitialId.getText());
        ads.add(new AdParams(AudienceNetworkInit.quaternaryAdapterName, "r", secondaryFbSlot));

        AdSlot standardSlot = new AdSlot(standardConfig.getValue());
        standardSlot.getExtras().putBoolean("ad_for_child", adForChild);
        standardSlot.getExtras().putString("hk_id", standardConfig.getVariant());
        standardSlot.getExtras().putString("sg_id", standardConfig.getKey());
        ads.add(new AdParams(AdsInitializer.screenFourName, "r", standardSlot));

        // A null or empty group falls back to the full-main default for the slot key before
        // filterGroupThree runs.
        if (TextUtils.isEmpty(groupName)) {
            groupName = AdSettings.getDefaultFullMainName(context, slotKey.getKey());
        }
        return PlacementFilter.filterGroupThree(groupName, ads);
    }

    public static ArrayList<AdParams> getFullMainAds(Context context, String groupName, boolean adForChild) {
        return createFullMainAds(
            context, 
            groupName, 
            adForChild, 
            new KeyHolder("AD_FULL_MAIN"),
            new SettingsTriple("ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID_26", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID_27", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID_28"),
            new TextHolder("YOUR_FB_PLACEMENT_ID_4"),
            new UrlHolder("YOUR_PLACEMENT_ID_4"),
            new TextHolder("YOUR_FB_PLACEMENT_ID_5"),
            new SettingsTriple("ca-app-pub-PUBLISHER_ID_1/AD_UNIT_ID_29", "ca-app-pub-PUBLISHER_ID_2/AD_UNIT_ID_30", "ca-app-pub-PUBLISHER_ID_3/AD_UNIT_ID_31")
        );
    }
}
