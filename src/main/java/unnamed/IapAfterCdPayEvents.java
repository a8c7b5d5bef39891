package unnamed;

/**
 * Each array here holds the yearly event at index 0 and the lifetime event at index 1, for one
 * entry point after the countdown offer.
 */
public class IapAfterCdPayEvents {
    public static final IapAction[] allClickEvents = new IapAction[]{
            IapAction.IAP_After_CdPay_All_ClickYear,
            IapAction.IAP_After_CdPay_All_ClickLife
    };

    /**
     * Success arrays match the click arrays index for index, so one plan index picks both the
     * click event and its success event.
     */
    public static final IapAction[] allSucEvents = new IapAction[]{
            IapAction.IAP_After_CdPay_All_SucYear,
            IapAction.IAP_After_CdPay_All_SucLife
    };

    public static final IapAction[] planClickEvents = new IapAction[]{
            IapAction.IAP_After_CdPay_Plan_ClickYear,
            IapAction.IAP_After_CdPay_Plan_ClickLife,
    };

    public static final IapAction[] planSucEvents = new IapAction[]{
            IapAction.IAP_After_CdPay_Plan_SucYear,
            IapAction.IAP_After_CdPay_Plan_SucLife,
    };

    public static final IapAction[] strEntryClickEvents = new IapAction[]{
            IapAction.IAP_After_CdPay_StrEntry_ClickYear,
            IapAction.IAP_After_CdPay_StrEntry_ClickLife,
    };

    public static final IapAction[] strEntrySucEvents = new IapAction[]{
            IapAction.IAP_After_CdPay_StrEntry_SucYear,
            IapAction.IAP_After_CdPay_StrEntry_SucLife,
    };

    public static final IapAction[] changeClickEvents = new IapAction[]{
            IapAction.IAP_After_CdPay_Change_ClickYear,
            IapAction.IAP_After_CdPay_Change_ClickLife,
    };

    public static final IapAction[] changeSucEvents = new IapAction[]{
            IapAction.IAP_After_CdPay_Change_SucYear,
            IapAction.IAP_After_CdPay_Change_SucLife,
    };

    public static final IapAction[] settingClickEvents = new IapAction[]{
            IapAction.IAP_After_CdPay_Setting_ClickYear,
            IapAction.IAP_After_CdPay_Setting_ClickLife,
    };

    public static final IapAction[] settingSucEvents = new IapAction[]{
            IapAction.IAP_After_CdPay_Setting_SucYear,
            IapAction.IAP_After_CdPay_Setting_SucLife,
    };
}
