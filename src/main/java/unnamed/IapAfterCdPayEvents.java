/*
 * Groups IapAction constants into two-element arrays per entry point, one array for clicks and one
 * for successful purchases. Every array holds the Year action at index 0 and the Life action at
 * index 1, so one index selects the same plan in any of them.
 */
package unnamed;

public class IapAfterCdPayEvents {
    public static final IapAction[] ALL_CLICK = new IapAction[]{
            IapAction.IAP_After_CdPay_All_ClickYear,
            IapAction.IAP_After_CdPay_All_ClickLife
    };

    /**
     * Lists the success actions in the same order as ALL_CLICK, so a click index maps directly to
     * its success action.
     */
    public static final IapAction[] ALL_SUCCESS = new IapAction[]{
            IapAction.IAP_After_CdPay_All_SucYear,
            IapAction.IAP_After_CdPay_All_SucLife
    };

    public static final IapAction[] PLAN_CLICK = new IapAction[]{
            IapAction.IAP_After_CdPay_Plan_ClickYear,
            IapAction.IAP_After_CdPay_Plan_ClickLife,
    };

    public static final IapAction[] PLAN_SUCCESS = new IapAction[]{
            IapAction.IAP_After_CdPay_Plan_SucYear,
            IapAction.IAP_After_CdPay_Plan_SucLife,
    };

    public static final IapAction[] STRETCH_ENTRY_CLICK = new IapAction[]{
            IapAction.IAP_After_CdPay_StrEntry_ClickYear,
            IapAction.IAP_After_CdPay_StrEntry_ClickLife,
    };

    public static final IapAction[] STRETCH_ENTRY_SUCCESS = new IapAction[]{
            IapAction.IAP_After_CdPay_StrEntry_SucYear,
            IapAction.IAP_After_CdPay_StrEntry_SucLife,
    };

    /**
     * The change pair keeps the same Year-then-Life layout as the other pairs.
     */
    public static final IapAction[] PLAN_CHANGE_CLICK = new IapAction[]{
            IapAction.IAP_After_CdPay_Change_ClickYear,
            IapAction.IAP_After_CdPay_Change_ClickLife,
    };

    public static final IapAction[] PLAN_CHANGE_SUCCESS = new IapAction[]{
            IapAction.IAP_After_CdPay_Change_SucYear,
            IapAction.IAP_After_CdPay_Change_SucLife,
    };

    public static final IapAction[] SETTING_CLICK = new IapAction[]{
            IapAction.IAP_After_CdPay_Setting_ClickYear,
            IapAction.IAP_After_CdPay_Setting_ClickLife,
    };

    public static final IapAction[] SETTING_SUCCESS = new IapAction[]{
            IapAction.IAP_After_CdPay_Setting_SucYear,
            IapAction.IAP_After_CdPay_Setting_SucLife,
    };
}
