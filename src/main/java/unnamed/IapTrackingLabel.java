/*
 * Attaches a fixed label string to each tracking category. FbCategoryMax, whose label is empty,
 * marks the end of the valid range. Several constants share the same label text, so a label cannot
 * be mapped back to one constant.
 */
package unnamed;

public enum IapTrackingLabel {
    IAP_BottomTab("底部tab点击量3.20"),
    IAP_ProbLoss("问题流程流失情况3.20"),
    IAP_PayFirst("首次进入plan销售情况3.20"),
    IAP_PlanEntryPay("plan页大卡片销售情况3.20"),
    IAP_StrEntryPay("付费运动自动弹出销售情况3.20"),
    IAP_StrEntryPay2("付费运动自动弹出销售情况3.20"),
    IAP_StrListPay("付费运动手动点击start销售情况3.20"),
    IAP_StrListPay2("付费运动手动点击start销售情况3.20"),
    IAP_CalEntryPay("日历图标自动弹出销售情况3.20"),
    IAP_CalListPay("日历图标手动点击start销售情况3.20"),
    IAP_PlanChangePay("更改plan销售情况3.20"),
    IAP_SettingPay("设置页销售情况3.20"),
    IAP_RemoveAdPay("去广告3.20"),
    PL_UserInfo("用户画像"),
    IAP_StrEntryPay3("付费运动自动弹出销售情况3.20"),
    IAP_StrEntryPay4("付费运动自动弹出销售情况3.20"),
    IAP_StrEntryPay5("付费运动自动弹出销售情况3.20"),
    IAP_StrEntryPay6("付费运动自动弹出销售情况3.20"),
    IAP_StrListPay3("付费运动手动点击start销售情况3.20"),
    IAP_StrListPay4("付费运动手动点击start销售情况3.20"),
    IAP_StrListPay5("付费运动手动点击start销售情况3.20"),
    IAP_StrListPay6("付费运动手动点击start销售情况3.20"),
    IAP_PayFirstJustYear("首次进入plan销售情况-仅年付iap5.22"),
    IAP_CountDownPayJustYear("挽留弹窗-仅年付iap5.22"),
    IAP_CountDownPay("挽留弹窗-年月终身制iap5.22"),
    IAP_AfterCDPay("限时折扣后销售情况5.22"),
    IAP_PurchaseClass("订阅课程"),
    IAP_CdFromClose("从首次返回弹窗Iap"),
    FbCategoryMax();
    public final String label;
    private static IapTrackingLabel[] cachedValues = null;

    /**
     * Only FbCategoryMax uses this constructor, since it is the only constant declared without an
     * argument.
     */
    IapTrackingLabel() {
        label = "";
    }
    IapTrackingLabel(String label) {
        this.label = label;
    }

    /**
     * Caches values() on first use and returns null for ord below 0 or at or above FbCategoryMax's
     * ordinal, 28; fromOrdinal(0) gives IAP_BottomTab and fromOrdinal(28) gives null.
     */
    public static IapTrackingLabel fromOrdinal(int ord) {
        if (cachedValues == null) {
            cachedValues = IapTrackingLabel.values();
        }
        if(ord >= FbCategoryMax.ordinal() || ord < IAP_BottomTab.ordinal()) {
            return null;
        }
        return cachedValues[ord];
    }
}
