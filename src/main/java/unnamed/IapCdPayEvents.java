/*
 * Groups IapAction constants into two-element arrays per entry point, pairing a click array with a
 * success array. Each array holds the Year action at index 0 and the Month action at index 1, so
 * one index picks the same plan in all of them.
 */
package unnamed;

public class IapCdPayEvents {
    public static final IapAction[] ALL_CLICK = new IapAction[]{
            IapAction.IAP_CdPay_All_ClickYear,
            IapAction.IAP_CdPay_All_ClickMonth
    };

    /**
     * Success actions line up with ALL_CLICK by position.
     */
    public static final IapAction[] ALL_SUCCESS = new IapAction[]{
            IapAction.IAP_CdPay_All_SucYear,
            IapAction.IAP_CdPay_All_SucMonth
    };

    public static final IapAction[] PLAN_CLICK = new IapAction[]{
            IapAction.IAP_CdPay_Plan_ClickYear,
            IapAction.IAP_CdPay_Plan_ClickMonth,
    };

    public static final IapAction[] PLAN_SUCCESS = new IapAction[]{
            IapAction.IAP_CdPay_Plan_SucYear,
            IapAction.IAP_CdPay_Plan_SucMonth,
    };

    public static final IapAction[] STRETCH_ENTRY_CLICK = new IapAction[]{
            IapAction.IAP_CdPay_StrEntry_ClickYear,
            IapAction.IAP_CdPay_StrEntry_ClickMonth,
    };

    public static final IapAction[] STRETCH_ENTRY_SUCCESS = new IapAction[]{
            IapAction.IAP_CdPay_StrEntry_SucYear,
            IapAction.IAP_CdPay_StrEntry_SucMonth,
    };

    public static final IapAction[] PLAN_CHANGE_CLICK = new IapAction[]{
            IapAction.IAP_CdPay_Change_ClickYear,
            IapAction.IAP_CdPay_Change_ClickMonth,
    };

    public static final IapAction[] PLAN_CHANGE_SUCCESS = new IapAction[]{
            IapAction.IAP_CdPay_Change_SucYear,
            IapAction.IAP_CdPay_Change_SucMonth,
    };

    /**
     * The setting pair keeps the same two-slot layout as the other pairs.
     */
    public static final IapAction[] SETTING_CLICK = new IapAction[]{
            IapAction.IAP_CdPay_Setting_ClickYear,
            IapAction.IAP_CdPay_Setting_ClickMonth,
    };

    public static final IapAction[] SETTING_SUCCESS = new IapAction[]{
            IapAction.IAP_CdPay_Setting_SucYear,
            IapAction.IAP_CdPay_Setting_SucMonth,
    };

    /**
     * The close pair holds the First actions, in the same Year-then-Month order.
     */
    public static final IapAction[] CLOSE_CLICK = new IapAction[]{
            IapAction.IAP_CdPay_First_ClickYear,
            IapAction.IAP_CdPay_First_ClickMonth,
    };

    /**
     * Success counterpart of CLOSE_CLICK, index for index.
     */
    public static final IapAction[] CLOSE_SUCCESS = new IapAction[]{
            IapAction.IAP_CdPay_First_SucYear,
            IapAction.IAP_CdPay_First_SucMonth,
    };
}
