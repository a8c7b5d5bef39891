/*
 * Groups the JYear variants of the IapAction constants into pairs per entry point, one click array
 * and one success array each. Every array puts the Year action at index 0 and the Month action at
 * index 1, the same layout IapCdPayEvents uses, so an index chosen for one array selects the same
 * plan in any other.
 */
package unnamed;

public class IapCdPayJYearEvents {
    public static final IapAction[] ALL_CLICK = new IapAction[]{
            IapAction.IAP_CdPay_JYear_All_ClickYear,
            IapAction.IAP_CdPay_JYear_All_ClickMonth
    };

    /**
     * Matches ALL_CLICK position for position, so the index of a clicked plan finds its success
     * action.
     */
    public static final IapAction[] ALL_SUCCESS = new IapAction[]{
            IapAction.IAP_CdPay_JYear_All_SucYear,
            IapAction.IAP_CdPay_JYear_All_SucMonth
    };

    public static final IapAction[] PLAN_CLICK = new IapAction[]{
            IapAction.IAP_CdPay_JYear_Plan_ClickYear,
            IapAction.IAP_CdPay_JYear_Plan_ClickMonth,
    };

    public static final IapAction[] PLAN_SUCCESS = new IapAction[]{
            IapAction.IAP_CdPay_JYear_Plan_SucYear,
            IapAction.IAP_CdPay_JYear_Plan_SucMonth,
    };

    public static final IapAction[] STRETCH_ENTRY_CLICK = new IapAction[]{
            IapAction.IAP_CdPay_JYear_StrEntry_ClickYear,
            IapAction.IAP_CdPay_JYear_StrEntry_ClickMonth,
    };

    public static final IapAction[] STRETCH_ENTRY_SUCCESS = new IapAction[]{
            IapAction.IAP_CdPay_JYear_StrEntry_SucYear,
            IapAction.IAP_CdPay_JYear_StrEntry_SucMonth,
    };

    public static final IapAction[] PLAN_CHANGE_CLICK = new IapAction[]{
            IapAction.IAP_CdPay_JYear_Change_ClickYear,
            IapAction.IAP_CdPay_JYear_Change_ClickMonth,
    };

    public static final IapAction[] PLAN_CHANGE_SUCCESS = new IapAction[]{
            IapAction.IAP_CdPay_JYear_Change_SucYear,
            IapAction.IAP_CdPay_JYear_Change_SucMonth,
    };

    public static final IapAction[] SETTING_CLICK = new IapAction[]{
            IapAction.IAP_CdPay_JYear_Setting_ClickYear,
            IapAction.IAP_CdPay_JYear_Setting_ClickMonth,
    };

    public static final IapAction[] SETTING_SUCCESS = new IapAction[]{
            IapAction.IAP_CdPay_JYear_Setting_SucYear,
            IapAction.IAP_CdPay_JYear_Setting_SucMonth,
    };

    /**
     * The close pair holds the JYear First actions, ordered Year then Month like the rest.
     */
    public static final IapAction[] CLOSE_CLICK = new IapAction[]{
            IapAction.IAP_CdPay_JYear_First_ClickYear,
            IapAction.IAP_CdPay_JYear_First_ClickMonth,
    };

    /**
     * Success counterpart of CLOSE_CLICK, index for index.
     */
    public static final IapAction[] CLOSE_SUCCESS = new IapAction[]{
            IapAction.IAP_CdPay_JYear_First_SucYear,
            IapAction.IAP_CdPay_JYear_First_SucMonth,
    };
}
