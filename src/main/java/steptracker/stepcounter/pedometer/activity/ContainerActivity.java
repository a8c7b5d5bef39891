/*
 * Hosts one full-screen fragment inside a toolbar layout, chosen by an integer type carried in the
 * launching Intent, and runs the in-app purchase flow and its event tracking for the offer
 * screens. Callers build the Intent with buildIntent or startContainer, and onCreate reads the
 * type and extra back, creates the fragment and, for type 7, works out which tracking label and
 * action arrays apply. The hosted fragment reports back through onResult: code 8 creates the
 * PurchaseHelper and code 9 picks a SKU index and starts a purchase. The outcome of that purchase
 * arrives through the PurchaseListener callbacks. Fields set in onCreate and onResult (payPlan,
 * the action arrays, iapIndex) are read by those callbacks, by back and close handling and by
 * onDestroy, which may open a countdown offer dialog after the type 5 screen closes.
 */
package steptracker.stepcounter.pedometer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.MenuItem;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.iap.purchase.PurchaseHelper;
import steptracker.stepcounter.pedometer.iap.purchase.SkuCatalog;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.ViewHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

import unnamed.AbConfig;
import unnamed.BaseFragment;
import unnamed.CountdownOfferFragment;
import unnamed.DebugLog;
import unnamed.ExerciseState;
import unnamed.FirstTimeOfferFragment;
import unnamed.IapAction;
import unnamed.IapAfterCdPayEvents;
import unnamed.IapCdPayEvents;
import unnamed.IapCdPayJYearEvents;
import unnamed.IapTrackingLabel;
import unnamed.PaySuccessFragment;
import unnamed.PlanSoundSettingsFragment;
import unnamed.ReportFragment2;
import unnamed.StretchIntroFragment;
import unnamed.StretchDoneFragment;
import unnamed.StretchExitFragment;
import unnamed.StretchListFragment;
import unnamed.TitleFragment;
import unnamed.TrainingInfoFragment;
import unnamed.TrainingSettingsFragment;
import unnamed.TrialConfirmFragment;
import unnamed.TrialPlanFragment;
import unnamed.TtsSettingFragment;
import unnamed.UvNotifier;

/**
 * Receives results from the hosted fragment through BaseFragment.OnFragmentResultListener and
 * purchase outcomes through PurchaseHelper.PurchaseListener. Subclasses can change the layout with
 * getContentLayoutId and the back arrow colour with useWhiteBackArrow.
 */
public class ContainerActivity extends AdBaseActivity implements BaseFragment.OnFragmentResultListener,
        PurchaseHelper.PurchaseListener {

    /**
     * In this class it is created only by initPurchaseManager, when the fragment sends result code
     * 8. It is released and set back to null in onDestroy, and purchase calls check it for null
     * first.
     */
    protected PurchaseHelper purchaseManager;

    /**
     * Set by setupActionBar; onResult code 1 uses it to set the title and does nothing while it is
     * null.
     */
    private ActionBar actionBar;

    /**
     * Value of the "key_type" extra. It decides which fragment onCreate creates and which tracking
     * onBackPressed, onCloseIap and onDestroy do. Only types 5 and 7 get extra handling there.
     */
    private int contentType = 0;

    /**
     * Assigned in every onCreate branch that does not finish, and replaced by the restored
     * instance when the fragment manager already holds one, so the later calls on it in
     * setupActionBar and the callbacks find it set.
     */
    private TitleFragment contentFragment = null;

    private Toolbar toolbar;
    /**
     * Index into SkuCatalog.SKUS, taken from the last result code 9. The purchase callbacks read
     * it to choose which action to record. It stays at its default 0 until a code 9 result
     * arrives.
     */
    int iapIndex;
    /**
     * Length of the trial window in milliseconds: 3600 * 1000 = 3,600,000 ms, one hour. It is a
     * mutable static, so a change affects every later isTrialActive call.
     */
    public static int trialDuration = (int) (3600 * 1000);
    /**
     * Set to true when the type 5 screen is built in onCreate.
     */
    boolean showedIapFirst = false;
    /**
     * Tracking label for type 7 screens. It starts as the label from the extra and may be
     * rewritten in onCreate to a countdown or after-countdown label. Every click, success, fail,
     * back, close and show action is recorded under it.
     */
    IapTrackingLabel payPlan = null;
    /**
     * Copy of the label as first read from the extra, made before payPlan is rewritten.
     * onPurchaseSuccess uses it to pick the purchase class action by entry point.
     */
    IapTrackingLabel payPlanFrom = null;
    /**
     * Two-element arrays indexed 0 for the yearly and 1 for the lifetime product; the callbacks
     * find the index from iapIndex. onCreate points these at either the per-screen arrays below or
     * the shared event tables. Each use is guarded by a null and length >= 2 check.
     */
    IapAction[] clickButtons = null;
    IapAction[] successButtons = null;
    IapAction[] failButtons = null;
    /**
     * On click onResult records secondSuccessButtons, and on success onPurchaseSuccess records
     * secondFailButtons. Where set, onCreate fills them with the ALL_CLICK and ALL_SUCCESS tables.
     */
    IapAction[] secondSuccessButtons = null;
    IapAction[] secondFailButtons = null;
    /**
     * Single actions recorded on back, close and first show. onCreate sets back and close only for
     * the plain per-screen offers, not for the countdown variants.
     */
    IapAction backButton = null;
    IapAction closeButton = null;
    IapAction showButton = null;

    /**
     * Indexed directly by SKU index 0, 1 or 2, so these three-element arrays line up with the
     * month, first-year and lifetime products in onResult and the purchase callbacks.
     */
    IapAction[] pay1ClickButtons = {IapAction.IAP_Pay1_ClickMonth, IapAction.IAP_Pay1_ClickYear, IapAction.IAP_Pay1_ClickLife};
    /**
     * Per-entry-point offer arrays, two entries each, ordered year then lifetime to match the idx
     * value computed from iapIndex.
     */
    IapAction[] planClickButtons = {IapAction.IAP_PlanPay_ClickYear, IapAction.IAP_PlanPay_ClickLife};
    IapAction[] planSuccessButtons = {IapAction.IAP_PlanPay_SucYear, IapAction.IAP_PlanPay_SucLife};
    IapAction[] planFailButtons = {IapAction.IAP_PlanPay_FailYear, IapAction.IAP_PlanPay_FailLife};
    IapAction[] strEtyClickButtons = {IapAction.IAP_StrEtyPay_ClickYear, IapAction.IAP_StrEtyPay_ClickLife};
    IapAction[] strEtySuccessButtons = {IapAction.IAP_StrEtyPay_SucYear, IapAction.IAP_StrEtyPay_SucLife};
    IapAction[] strEtyFailButtons = {IapAction.IAP_StrEtyPay_FailYear, IapAction.IAP_StrEtyPay_FailLife};
    IapAction[] strListClickButtons = {IapAction.IAP_StrListPay_ClickYear, IapAction.IAP_StrListPay_ClickLife};
    IapAction[] strListSuccessButtons = {IapAction.IAP_StrListPay_SucYear, IapAction.IAP_StrListPay_SucLife};
    IapAction[] strListFailButtons = {IapAction.IAP_StrListPay_FailYear, IapAction.IAP_StrListPay_FailLife};
    IapAction[] calEtyClickButtons = {IapAction.IAP_CalEtyPay_ClickYear, IapAction.IAP_CalEtyPay_ClickLife};
    IapAction[] calEtySuccessButtons = {IapAction.IAP_CalEtyPay_SucYear, IapAction.IAP_CalEtyPay_SucLife};
    IapAction[] calEtyFailButtons = {IapAction.IAP_CalEtyPay_FailYear, IapAction.IAP_CalEtyPay_FailLife};
    IapAction[] calListClickButtons = {IapAction.IAP_CalListPay_ClickYear, IapAction.IAP_CalListPay_ClickLife};
    IapAction[] calListSuccessButtons = {IapAction.IAP_CalListPay_SucYear, IapAction.IAP_CalListPay_SucLife};
    IapAction[] calListFailButtons = {IapAction.IAP_CalListPay_FailYear, IapAction.IAP_CalListPay_FailLife};
    IapAction[] planChgClickButtons = {IapAction.IAP_PlanChgPay_ClickYear, IapAction.IAP_PlanChgPay_ClickLife};
    IapAction[] planChgSuccessButtons = {IapAction.IAP_PlanChgPay_SucYear, IapAction.IAP_PlanChgPay_SucLife};
    IapAction[] planChgFailButtons = {IapAction.IAP_PlanChgPay_FailYear, IapAction.IAP_PlanChgPay_FailLife};
    IapAction[] settingClickButtons = {IapAction.IAP_SettingPay_ClickYear, IapAction.IAP_SettingPay_ClickLife};
    IapAction[] settingSuccessButtons = {IapAction.IAP_SettingPay_SucYear, IapAction.IAP_SettingPay_SucLife};
    IapAction[] settingFailButtons = {IapAction.IAP_SettingPay_FailYear, IapAction.IAP_SettingPay_FailLife};
    IapAction[] pay1SuccessButtons = {IapAction.IAP_Pay1_SucMonth, IapAction.IAP_Pay1_SucYear, IapAction.IAP_Pay1_SucLife};
    IapAction[] pay1FailButtons = {IapAction.IAP_Pay1_FailMonth, IapAction.IAP_Pay1_FailYear, IapAction.IAP_Pay1_FailLife};

    /**
     * Builds the Intent that onCreate later decodes. It stores the type under "key_type" and the
     * extra under "key_extra", typed so the matching getter in onCreate can read it back.
     */
    protected static Intent buildIntent(Context context, Intent intent, int type, Object extra) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as a service or the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("key_type", type);

        switch (type) {
            // Type 1 first clears WorkoutUtils.keepScreenOn and then falls through to store its
            // Integer extra like types 7 and 9. A non-Integer extra for these types throws
            // ClassCastException.
            case 1:
                WorkoutUtils.keepScreenOn = false;
                // fall through
            case 7:
            case 9:
                intent.putExtra("key_extra", (Integer) extra);
                break;
            // Types 2 and 3 need a Boolean extra; onCreate reads it with getBooleanExtra and a
            // default of false.
            case 2:
            case 3:
                intent.putExtra("key_extra", (Boolean) extra);
                break;
            // Array extras are stored only when the type matches. Otherwise nothing is stored, and
            // onCreate then builds the fragment without arguments.
            case 10:
            case 12:
                if (extra instanceof int[]) {
                    intent.putExtra("key_extra", (int[]) extra);
                }
                break;
            case 11:
                if (extra instanceof float[]) {
                    intent.putExtra("key_extra", (float[]) extra);
                }
                break;

            // Every other type stores the extra's toString(), or nothing when the extra is null.
            default:
                if (extra != null)
                    intent.putExtra("key_extra", extra.toString());
                break;
        }

        return intent;
    }

    /**
     * Convenience entry point that targets this class. The launch goes through
     * AchievementUtils.startActivitySafe instead of calling startActivity directly.
     */
    public static void startContainer(Context context, int type, Object extra) {
        Intent intent = new Intent(context, ContainerActivity.class);

        intent = buildIntent(context, intent, type, extra);

        AchievementUtils.startActivitySafe(context, intent);
    }

    /**
     * Starts the purchase flow for one SKU string. It does nothing until result code 8 has created
     * purchaseManager, so the fragment has to send code 8 before code 9.
     */
    private void reportIapEvent(String iapSku) {
        if (purchaseManager != null) {
            purchaseManager.startPurchase(this, iapSku);
        }
    }

    /**
     * True only when AbConfig.isIapSecondNew holds and a start time has been stored under
     * "key_trial2_check_date". The current time must also fall in [start, start + trialDuration).
     * For example, start 1,000 gives true from 1,000 up to but not including 3,601,000.
     */
    public static boolean isTrialActive(Context context) {
        if (AbConfig.isIapSecondNew(context)) {
            long startTime = AchievementUtils.getOrSetLongPref(context, "key_trial2_check_date", null, 0L);
            long current = System.currentTimeMillis();

            // A stored value of 0 or less counts as no trial started. The current >= startTime
            // test also rejects a start stamp that lies in the future.
            return startTime > 0 && current >= startTime && current < startTime + trialDuration;
        } else {
            return false;
        }
    }

    /**
     * Installs the toolbar found by findToolbar as the support action bar, then sets up the up
     * arrow. The drawable comes from useWhiteBackArrow.
     */
    private void setupActionBar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(useWhiteBackArrow() ? R.drawable.ic_backarrow_white : R.drawable.ic_backarrow);
        }

        // Reads contentFragment.shouldShowAd, so this must run after onCreate has assigned
        // contentFragment. It also uses the R.id.ad_layout view, so it must run after
        // setContentView.
        ViewHelper.removeViewIfSmallScreen(this, R.id.ad_layout, contentFragment.shouldShowAd());
    }

    /**
     * Must run after setContentView, since findViewById looks only in the content that is already
     * inflated.
     */
    private void findToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void initNoop() {
    }

    /**
     * Creates the helper once and registers this activity for its callbacks. A repeated result
     * code 8 keeps the existing instance.
     */
    private void initPurchaseManager() {
        if (purchaseManager == null) {
            purchaseManager = new PurchaseHelper(this);
            purchaseManager.setListener(this);
        }
    }

    /**
     * Uses the hosted fragment's title as the page name, with the class name as the fallback while
     * no fragment is set.
     */
    @Override
    public String getPageName() {
        if (contentFragment != null) {
            return contentFragment.getTitle();
        } else {
            return "ContainerActivity";
        }
    }

    @Override
    public void onResult(BaseFragment.FragmentResult fragmentResult) {
        switch (fragmentResult.resultCode) {
            case 1:
                // The title data may be a string resource id (Integer) or any object used through
                // toString(). Null data gives an empty title. The text is styled with the
                // roboto_medium typeface and applied to both the window and the action bar.
                if (actionBar != null) {
                    String title = "";
                    if (fragmentResult.resultData instanceof Integer) {
                        title = getString((Integer) fragmentResult.resultData);
                    } else if (fragmentResult.resultData != null) {
                        title = fragmentResult.resultData.toString();
                    }
                    Spanned cs = AchievementUtils.spanWithTypeface(title, getString(R.string.roboto_medium));
                    setTitle(cs);
                    actionBar.setTitle(cs);
                }
                break;
            case 5:
                // Records the close action before finish(), while contentType and payPlan still
                // describe this screen.
                onCloseIap();
                finish();
                break;
            case 8:
                initPurchaseManager();
                break;
            case 9:
                // Ignores data that is not an Integer or that falls outside SkuCatalog.SKUS.
                // iapIndex is stored before the purchase starts so the later success or fail
                // callback can tell which product was bought.
                if (fragmentResult.resultData instanceof Integer) {
                    int which = (Integer) fragmentResult.resultData;
                    if (which >= 0 && which < SkuCatalog.SKUS.length) {
                        iapIndex = which;
                        int idx = 0;
                        switch (which) {
                            case 0://月付
                            case 1://初年
                            case 2://终身
                                UvNotifier.markOnce(this, IapTrackingLabel.IAP_PayFirst, pay1ClickButtons[which]);
                                break;
                            // Indices 0 to 2 index pay1ClickButtons directly, and index 6 records
                            // one fixed action. Any other valid index starts the purchase with no
                            // click tracking.
                            case 6://迭代初年
                                UvNotifier.markOnce(this, IapTrackingLabel.IAP_PayFirstJustYear, IapAction.IAP_PayFirstJYear_ClickYear);
                                break;

                            case 3://年
                            case 4://终身
                                // Maps SKU 3 to slot 0 (year) and SKU 4 to slot 1 (lifetime) of
                                // the two-element arrays chosen in onCreate.
                                idx = which == 3 ? 0 : 1;
                                if (clickButtons != null && clickButtons.length >= 2) {
                                    UvNotifier.markOnce(this, payPlan, clickButtons[idx]);
                                }
                                if (secondSuccessButtons != null && secondSuccessButtons.length >= 2) {
                                    UvNotifier.markOnce(this, payPlan, secondSuccessButtons[idx]);
                                }
                                break;
                            case 5:
                            case 7:
                                // Here the order flips: SKU 7 goes to slot 0 and SKU 5 to slot 1.
                                // For example, which = 5 gives idx = 1, so clickButtons[1] is
                                // recorded.
                                idx = which == 7 ? 0 : 1;
                                if (clickButtons != null && clickButtons.length >= 2) {
                                    UvNotifier.markOnce(this, payPlan, clickButtons[idx]);
                                }
                                if (secondSuccessButtons != null && secondSuccessButtons.length >= 2) {
                                    UvNotifier.markOnce(this, payPlan, secondSuccessButtons[idx]);
                                }
                                break;
                            default:
                                break;
                        }
                        // Runs for every valid index, whether or not a click was recorded above.
                        reportIapEvent(SkuCatalog.SKUS[which]);
                    }
                }
                break;
        }
    }

    @Override
    public void onInventoryReady() {
        if (contentFragment != null) {
            contentFragment.onAdRefresh();
        }
    }

    /**
     * Override point for subclasses that need a different layout; the layout must still provide
     * R.id.toolbar, R.id.ad_layout and R.id.fl_container.
     */
    protected int getContentLayoutId() {
        return R.layout.activity_container;
    }

    /**
     * Records the close action for the two offer types. Type 5 chooses its label from
     * AbConfig.isIapFirstNew, as onCreate did when showing it. Type 7 records only when onCreate
     * set closeButton, which happens for the plain per-screen offers.
     */
    void onCloseIap(){
        switch (contentType){
            case 5:
                if (AbConfig.isIapFirstNew(this)) {
                    UvNotifier.markOnce(this, IapTrackingLabel.IAP_PayFirstJustYear, IapAction.IAP_PayFirstJYear_Close);
                } else {
                    UvNotifier.markOnce(this, IapTrackingLabel.IAP_PayFirst, IapAction.IAP_Pay1_Close);
                }
                break;
            case 7:
                if(payPlan!=null && closeButton != null){
                    UvNotifier.markOnce(this, payPlan, closeButton);
                }
                break;
        }
    }

    /**
     * Subclasses return true to get the white up-arrow drawable in setupActionBar.
     */
    protected boolean useWhiteBackArrow() {
        return false;
    }

    /**
     * Records the fail action for the product at iapIndex, using the same index mapping as the
     * click tracking in onResult. Indices outside 0 to 7 record nothing.
     */
    public void onPayFailed() {
        int idx = 0;
        switch (iapIndex) {
            case 0://月付
            case 1://初年
            case 2://终身
                UvNotifier.markOnce(this, IapTrackingLabel.IAP_PayFirst, pay1FailButtons[iapIndex]);
                break;

            case 3://年
            case 4://终身
                // SKU 3 goes to slot 0 and SKU 4 to slot 1 of failButtons. For countdown labels
                // failButtons stays null, so nothing is recorded here.
                idx = iapIndex == 3 ? 0 : 1;
                if (payPlan != null && failButtons != null && failButtons.length >= 2) {
                    UvNotifier.markOnce(this, payPlan, failButtons[idx]);
                }
                break;
            case 5:
            case 7:
                // SKU 7 goes to slot 0 and SKU 5 to slot 1, the same flipped order as in onResult.
                idx = iapIndex == 7 ? 0 : 1;
                if (payPlan != null && failButtons != null && failButtons.length >= 2) {
                    UvNotifier.markOnce(this, payPlan, failButtons[idx]);
                }
                break;

            case 6://迭代初年
                UvNotifier.markOnce(this, IapTrackingLabel.IAP_PayFirstJustYear, IapAction.IAP_PayFirstJYear_FailYear);
                break;
        }
    }
    @Override
    public void onPurchaseFailed() {
        onPayFailed();
    }

    @Override
    public void onPurchaseCancelled() {
        onPayFailed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 104) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (purchaseManager != null) {
            purchaseManager.handleActivityResult(
                    requestCode,resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // While the fragment reports a custom toolbar, back is swallowed here and the activity
        // stays open.
        if (contentFragment != null && contentFragment.hasCustomToolbar()) {
            return;
        }

        // Records back actions with the same label choice as onCloseIap, then finishes with
        // RESULT_CANCELED so the caller can tell the screen was left without buying.
        switch (contentType){
            case 5:
                if (AbConfig.isIapFirstNew(this)) {
                    UvNotifier.markOnce(this, IapTrackingLabel.IAP_PayFirstJustYear, IapAction.IAP_PayFirstJYear_Back);
                } else {
                    UvNotifier.markOnce(this, IapTrackingLabel.IAP_PayFirst, IapAction.IAP_Pay1_Back);
                }
                break;
            case 7:
                if(payPlan!=null && backButton != null){
                    UvNotifier.markOnce(this, payPlan, backButton);
                }
                break;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Without an Intent there is no type to act on, so the activity closes right away.
        if (intent == null) {
            finish();
            return;
        } else {
            setIntent(intent);
        }

        // A missing type reads as -1 and reaches the default branch, which finishes before any
        // layout is set.
        contentType = intent.getIntExtra("key_type", -1);
        Bundle arguments = new Bundle();
        // These three flags are set only by the type 7 branch and steer the tracking setup that
        // follows the switch.
        boolean trialActive = false;
        boolean plan1 = false;
        boolean plan2 = false;
        switch (contentType) {
            case 1:
                contentFragment = new TrainingInfoFragment();
                // Reads back the Integer that buildIntent stored for type 1, with -1 when it is
                // absent.
                arguments.putInt("workout_data_pos",
                        intent.getIntExtra("key_extra", -1));
                contentFragment.setArguments(arguments);
                break;
            case 2:
                contentFragment = new TrainingSettingsFragment();
                arguments.putBoolean("workout_setting_from_workout",
                        intent.getBooleanExtra("key_extra", false));
                contentFragment.setArguments(arguments);
                break;
            case 3:
                contentFragment = new TtsSettingFragment();
                arguments.putBoolean("key_extra",
                        intent.getBooleanExtra("key_extra", false));
                contentFragment.setArguments(arguments);
                break;
            case 5:
                // Type 5 records that the offer was shown under two labels. AbConfig.isIapFirstNew
                // then picks both the fragment and the label, and onCloseIap and onBackPressed
                // repeat the same choice.
                UvNotifier.markOnce(this, IapTrackingLabel.IAP_ProbLoss, IapAction.IAP_PLoss_ShowIap);
                showedIapFirst = true;
                if(AbConfig.isIapFirstNew(this)) {
                    UvNotifier.markOnce(this, IapTrackingLabel.IAP_PayFirstJustYear, IapAction.IAP_PayFirstJYear_ShowIap);
                    contentFragment = new TrialConfirmFragment();
                } else {
                    UvNotifier.markOnce(this, IapTrackingLabel.IAP_PayFirst, IapAction.IAP_Pay1_ShowIap);
                    contentFragment = new TrialPlanFragment();
                }
                break;
            case 6:
                contentFragment = new PaySuccessFragment();
                break;
            case 9:
                contentFragment = new StretchListFragment();
                // The plan type defaults to 0 when the extra is absent.
                int planType = intent.getIntExtra("key_extra", 0);
                arguments.putInt("type", planType);
                contentFragment.setArguments(arguments);
                break;
            case 10:
                contentFragment = new StretchIntroFragment();
                int[] demoData = intent.getIntArrayExtra("key_extra");
                // Needs at least three ints, in the order stretch, workout, type. A shorter or
                // missing array leaves the fragment without arguments.
                if (demoData != null && demoData.length >= 3) {
                    arguments.putInt("stretch", demoData[0]);
                    arguments.putInt("workout", demoData[1]);
                    arguments.putInt("type", demoData[2]);
                    contentFragment.setArguments(arguments);
                }
                break;
            case 11:
                contentFragment = new StretchDoneFragment();
                float[] info = intent.getFloatArrayExtra("key_extra");
                // Needs at least two floats, time first and kcal second; otherwise no arguments
                // are set.
                if (info != null && info.length >= 2) {
                    arguments.putFloat("time", info[0]);
                    arguments.putFloat("kcal", info[1]);
                    contentFragment.setArguments(arguments);
                }
                break;
            case 8:
                contentFragment = new ReportFragment2();
                break;
            case 13:
                contentFragment = new PlanSoundSettingsFragment();
                break;
            case 14:
                contentFragment = new ReportFragment2();
                break;
            case 12:
                contentFragment = new StretchExitFragment();
                int[] segmentData = intent.getIntArrayExtra("key_extra");
                // The whole array is passed on as "segment_data", but only when it has at least
                // two entries.
                if (segmentData != null && segmentData.length >= 2) {
                    arguments.putIntArray("segment_data", segmentData);
                    contentFragment.setArguments(arguments);
                }
                break;
            case 7:
                // The extra is a label ordinal, such as IAP_CdFromClose.ordinal() from onDestroy.
                // payPlanFrom keeps this first value because payPlan may be replaced below.
                payPlan = IapTrackingLabel.fromOrdinal(intent.getIntExtra("key_extra", -1));
                payPlanFrom = payPlan;
                // While the one-hour trial is running, the countdown offer is shown and plan1
                // follows isIapFirstNew. Otherwise the first-time offer is shown and plan2 follows
                // isIapSecondNew. isTrialActive is false unless isIapSecondNew holds, so
                // trialActive implies that flag.
                if(isTrialActive(this)){
                    contentFragment = new CountdownOfferFragment();
                    plan1 = AbConfig.isIapFirstNew(this);
                    plan2 = false;
                    trialActive = true;
                } else {
                    plan1 = false;
                    plan2 = AbConfig.isIapSecondNew(this);
                    contentFragment = new FirstTimeOfferFragment();
                }
                break;
            default:
                finish();
                return;
        }
        // payPlan is set only by the type 7 branch, so this block runs only for type 7. For each
        // entry label it chooses one of three paths: countdown (a trial is running),
        // after-countdown (plan2), or the plain per-screen arrays.
        if(payPlan!=null){
            // These five fields are cleared first so that a path which does not set them leaves
            // them null. The click, success and fail code then skips them because of its null
            // checks.
            failButtons = null;
            backButton = null;
            closeButton = null;
            clickButtons = null;
            successButtons = null;
            switch (payPlan){
                case IAP_PlanEntryPay:
                    if (trialActive) {
                        // plan1 chooses the year-only countdown tables over the regular countdown
                        // tables. Both paths also replace payPlan, so all later actions are
                        // recorded under the countdown label.
                        if (plan1) {
                            payPlan = IapTrackingLabel.IAP_CountDownPayJustYear;
                            showButton = IapAction.IAP_CdPay_JYear_All_Show;
                            clickButtons = IapCdPayJYearEvents.PLAN_CLICK;
                            successButtons = IapCdPayJYearEvents.PLAN_SUCCESS;
                            secondSuccessButtons = IapCdPayJYearEvents.ALL_CLICK;
                            secondFailButtons = IapCdPayJYearEvents.ALL_SUCCESS;
                        } else {
                            payPlan = IapTrackingLabel.IAP_CountDownPay;
                            showButton = IapAction.IAP_CdPay_All_Show;
                            clickButtons = IapCdPayEvents.PLAN_CLICK;
                            successButtons = IapCdPayEvents.PLAN_SUCCESS;
                            secondSuccessButtons = IapCdPayEvents.ALL_CLICK;
                            secondFailButtons = IapCdPayEvents.ALL_SUCCESS;
                        }
                    } else if (plan2) {
                        payPlan = IapTrackingLabel.IAP_AfterCDPay;
                        showButton = IapAction.IAP_After_CdPay_All_Show;
                        clickButtons = IapAfterCdPayEvents.PLAN_CLICK;
                        successButtons = IapAfterCdPayEvents.PLAN_SUCCESS;
                        secondSuccessButtons = IapAfterCdPayEvents.ALL_CLICK;
                        secondFailButtons = IapAfterCdPayEvents.ALL_SUCCESS;
                    } else {
                        this.showButton = IapAction.IAP_PlanPay_ShowIap;
                        this.clickButtons = planClickButtons;
                        this.successButtons = planSuccessButtons;
                        this.failButtons = planFailButtons;
                        this.backButton = IapAction.IAP_PlanPay_Back;
                        this.closeButton = IapAction.IAP_PlanPay_Close;
                    }
                    break;
                case IAP_StrEntryPay:
                case IAP_StrEntryPay2:
                case IAP_StrEntryPay3:
                case IAP_StrEntryPay4:
                case IAP_StrEntryPay5:
                case IAP_StrEntryPay6:
                    if (trialActive) {
                        if (plan1) {
                            payPlan = IapTrackingLabel.IAP_CountDownPayJustYear;
                            showButton = IapAction.IAP_CdPay_JYear_All_Show;
                            clickButtons = IapCdPayJYearEvents.STRETCH_ENTRY_CLICK;
                            successButtons = IapCdPayJYearEvents.STRETCH_ENTRY_SUCCESS;
                            secondSuccessButtons = IapCdPayJYearEvents.ALL_CLICK;
                            secondFailButtons = IapCdPayJYearEvents.ALL_SUCCESS;
                        } else {
                            payPlan = IapTrackingLabel.IAP_CountDownPay;
                            showButton = IapAction.IAP_CdPay_All_Show;
                            clickButtons = IapCdPayEvents.STRETCH_ENTRY_CLICK;
                            successButtons = IapCdPayEvents.STRETCH_ENTRY_SUCCESS;
                            secondSuccessButtons = IapCdPayEvents.ALL_CLICK;
                            secondFailButtons = IapCdPayEvents.ALL_SUCCESS;
                        }
                    } else if (plan2) {
                        payPlan = IapTrackingLabel.IAP_AfterCDPay;
                        showButton = IapAction.IAP_After_CdPay_All_Show;
                        clickButtons = IapAfterCdPayEvents.STRETCH_ENTRY_CLICK;
                        successButtons = IapAfterCdPayEvents.STRETCH_ENTRY_SUCCESS;
                        secondSuccessButtons = IapAfterCdPayEvents.ALL_CLICK;
                        secondFailButtons = IapAfterCdPayEvents.ALL_SUCCESS;
                    } else {
                        this.showButton = IapAction.IAP_StrEtyPay_ShowIap;
                        this.clickButtons = strEtyClickButtons;
                        this.successButtons = strEtySuccessButtons;
                        this.failButtons = strEtyFailButtons;
                        this.backButton = IapAction.IAP_StrEtyPay_Back;
                        this.closeButton = IapAction.IAP_StrEtyPay_Close;
                    }
                    break;
                case IAP_StrListPay:
                case IAP_StrListPay2:
                case IAP_StrListPay3:
                case IAP_StrListPay4:
                case IAP_StrListPay5:
                case IAP_StrListPay6:
                    // For stretch-list entries the countdown and after-countdown paths set only
                    // the shared ALL tables. clickButtons and successButtons stay null, so only
                    // the second arrays are recorded on click and success.
                    if (trialActive) {
                        if (plan1) {
                            payPlan = IapTrackingLabel.IAP_CountDownPayJustYear;
                            showButton = IapAction.IAP_CdPay_JYear_All_Show;
                            secondSuccessButtons = IapCdPayJYearEvents.ALL_CLICK;
                            secondFailButtons = IapCdPayJYearEvents.ALL_SUCCESS;
                        } else {
                            payPlan = IapTrackingLabel.IAP_CountDownPay;
                            showButton = IapAction.IAP_CdPay_All_Show;
                            secondSuccessButtons = IapCdPayEvents.ALL_CLICK;
                            secondFailButtons = IapCdPayEvents.ALL_SUCCESS;
                        }
                    } else if (plan2) {
                        payPlan = IapTrackingLabel.IAP_AfterCDPay;
                        showButton = IapAction.IAP_After_CdPay_All_Show;
                        secondSuccessButtons = IapAfterCdPayEvents.ALL_CLICK;
                        secondFailButtons = IapAfterCdPayEvents.ALL_SUCCESS;
                    } else {
                        this.showButton = IapAction.IAP_StrListPay_ShowIap;
                        this.clickButtons = strListClickButtons;
                        this.successButtons = strListSuccessButtons;
                        this.failButtons = strListFailButtons;
                        this.backButton = IapAction.IAP_StrListPay_Back;
                        this.closeButton = IapAction.IAP_StrListPay_Close;
                    }
                    break;
                case IAP_CalEntryPay:
                    // Same as the stretch list: only the shared ALL tables are set on the
                    // countdown paths, and the per-entry arrays stay null.
                    if (trialActive) {
                        if (plan1) {
                            payPlan = IapTrackingLabel.IAP_CountDownPayJustYear;
                            showButton = IapAction.IAP_CdPay_JYear_All_Show;
                            secondSuccessButtons = IapCdPayJYearEvents.ALL_CLICK;
                            secondFailButtons = IapCdPayJYearEvents.ALL_SUCCESS;
                        } else {
                            payPlan = IapTrackingLabel.IAP_CountDownPay;
                            showButton = IapAction.IAP_CdPay_All_Show;
                            secondSuccessButtons = IapCdPayEvents.ALL_CLICK;
                            secondFailButtons = IapCdPayEvents.ALL_SUCCESS;
                        }
                    } else if (plan2) {
                        payPlan = IapTrackingLabel.IAP_AfterCDPay;
                        showButton = IapAction.IAP_After_CdPay_All_Show;
                        secondSuccessButtons = IapAfterCdPayEvents.ALL_CLICK;
                        secondFailButtons = IapAfterCdPayEvents.ALL_SUCCESS;
                    } else {
                        this.showButton = IapAction.IAP_CalEtyPay_ShowIap;
                        this.clickButtons = calEtyClickButtons;
                        this.successButtons = calEtySuccessButtons;
                        this.failButtons = calEtyFailButtons;
                        this.backButton = IapAction.IAP_CalEtyPay_Back;
                        this.closeButton = IapAction.IAP_CalEtyPay_Close;
                    }
                    break;
                case IAP_CalListPay:
                    // The calendar-list entry follows the same pattern, with per-entry arrays only
                    // on the plain path.
                    if (trialActive) {
                        if (plan1) {
                            payPlan = IapTrackingLabel.IAP_CountDownPayJustYear;
                            showButton = IapAction.IAP_CdPay_JYear_All_Show;
                            secondSuccessButtons = IapCdPayJYearEvents.ALL_CLICK;
                            secondFailButtons = IapCdPayJYearEvents.ALL_SUCCESS;
                        } else {
                            payPlan = IapTrackingLabel.IAP_CountDownPay;
                            showButton = IapAction.IAP_CdPay_All_Show;
                            secondSuccessButtons = IapCdPayEvents.ALL_CLICK;
                            secondFailButtons = IapCdPayEvents.ALL_SUCCESS;
                        }
                    } else if (plan2) {
                        payPlan = IapTrackingLabel.IAP_AfterCDPay;
                        showButton = IapAction.IAP_After_CdPay_All_Show;
                        secondSuccessButtons = IapAfterCdPayEvents.ALL_CLICK;
                        secondFailButtons = IapAfterCdPayEvents.ALL_SUCCESS;
                    } else {
                        this.showButton = IapAction.IAP_CalListPay_ShowIap;
                        this.clickButtons = calListClickButtons;
                        this.successButtons = calListSuccessButtons;
                        this.failButtons = calListFailButtons;
                        this.backButton = IapAction.IAP_CalListPay_Back;
                        this.closeButton = IapAction.IAP_CalListPay_Close;
                    }
                    break;
                case IAP_PlanChangePay:
                    if (trialActive) {
                        if (plan1) {
                            payPlan = IapTrackingLabel.IAP_CountDownPayJustYear;
                            showButton = IapAction.IAP_CdPay_JYear_All_Show;
                            clickButtons = IapCdPayJYearEvents.PLAN_CHANGE_CLICK;
                            successButtons = IapCdPayJYearEvents.PLAN_CHANGE_SUCCESS;
                            secondSuccessButtons = IapCdPayJYearEvents.ALL_CLICK;
                            secondFailButtons = IapCdPayJYearEvents.ALL_SUCCESS;
                        } else {
                            payPlan = IapTrackingLabel.IAP_CountDownPay;
                            showButton = IapAction.IAP_CdPay_All_Show;
                            clickButtons = IapCdPayEvents.PLAN_CHANGE_CLICK;
                            successButtons = IapCdPayEvents.PLAN_CHANGE_SUCCESS;
                            secondSuccessButtons = IapCdPayEvents.ALL_CLICK;
                            secondFailButtons = IapCdPayEvents.ALL_SUCCESS;
                        }
                    } else if (plan2) {
                        payPlan = IapTrackingLabel.IAP_AfterCDPay;
                        showButton = IapAction.IAP_After_CdPay_All_Show;
                        clickButtons = IapAfterCdPayEvents.PLAN_CHANGE_CLICK;
                        successButtons = IapAfterCdPayEvents.PLAN_CHANGE_SUCCESS;
                        secondSuccessButtons = IapAfterCdPayEvents.ALL_CLICK;
                        secondFailButtons = IapAfterCdPayEvents.ALL_SUCCESS;
                    } else {
                        this.showButton = IapAction.IAP_PlanChgPay_ShowIap;
                        this.clickButtons = planChgClickButtons;
                        this.successButtons = planChgSuccessButtons;
                        this.failButtons = planChgFailButtons;
                        this.backButton = IapAction.IAP_PlanChgPay_Back;
                        this.closeButton = IapAction.IAP_PlanChgPay_Close;
                    }
                    break;
                case IAP_SettingPay:
                    if (trialActive) {
                        if (plan1) {
                            payPlan = IapTrackingLabel.IAP_CountDownPayJustYear;
                            showButton = IapAction.IAP_CdPay_JYear_All_Show;
                            clickButtons = IapCdPayJYearEvents.SETTING_CLICK;
                            successButtons = IapCdPayJYearEvents.SETTING_SUCCESS;
                            secondSuccessButtons = IapCdPayJYearEvents.ALL_CLICK;
                            secondFailButtons = IapCdPayJYearEvents.ALL_SUCCESS;
                        } else {
                            payPlan = IapTrackingLabel.IAP_CountDownPay;
                            showButton = IapAction.IAP_CdPay_All_Show;
                            clickButtons = IapCdPayEvents.SETTING_CLICK;
                            successButtons = IapCdPayEvents.SETTING_SUCCESS;
                            secondSuccessButtons = IapCdPayEvents.ALL_CLICK;
                            secondFailButtons = IapCdPayEvents.ALL_SUCCESS;
                        }
                    } else if (plan2) {
                        payPlan = IapTrackingLabel.IAP_AfterCDPay;
                        showButton = IapAction.IAP_After_CdPay_All_Show;
                        clickButtons = IapAfterCdPayEvents.SETTING_CLICK;
                        successButtons = IapAfterCdPayEvents.SETTING_SUCCESS;
                        secondSuccessButtons = IapAfterCdPayEvents.ALL_CLICK;
                        secondFailButtons = IapAfterCdPayEvents.ALL_SUCCESS;
                    } else {
                        this.showButton = IapAction.IAP_SettingPay_ShowIap;
                        this.clickButtons = settingClickButtons;
                        this.successButtons = settingSuccessButtons;
                        this.failButtons = settingFailButtons;
                        this.backButton = IapAction.IAP_SettingPay_Back;
                        this.closeButton = IapAction.IAP_SettingPay_Close;
                    }
                    break;
                case IAP_CdFromClose:
                    // This case does not check trialActive. plan1 can only be true when the trial
                    // was active, so in every other case it takes the regular countdown tables.
                    if (plan1) {
                        payPlan = IapTrackingLabel.IAP_CountDownPayJustYear;
                        showButton = IapAction.IAP_CdPay_JYear_All_Show;
                        clickButtons = IapCdPayJYearEvents.CLOSE_CLICK;
                        successButtons = IapCdPayJYearEvents.CLOSE_SUCCESS;
                        secondSuccessButtons = IapCdPayJYearEvents.ALL_CLICK;
                        secondFailButtons = IapCdPayJYearEvents.ALL_SUCCESS;
                    } else {
                        payPlan = IapTrackingLabel.IAP_CountDownPay;
                        showButton = IapAction.IAP_CdPay_All_Show;
                        clickButtons = IapCdPayEvents.CLOSE_CLICK;
                        successButtons = IapCdPayEvents.CLOSE_SUCCESS;
                        secondSuccessButtons = IapCdPayEvents.ALL_CLICK;
                        secondFailButtons = IapCdPayEvents.ALL_SUCCESS;
                    }
                    break;
                // Labels not listed here keep payPlan unchanged and leave the action fields null,
                // so nothing is recorded for them later.
                default:
                    break;
            }
            // Records the show action under the final payPlan, after any rewrite, so it is filed
            // under the same label as the clicks and results that follow.
            if (showButton != null)
                UvNotifier.markOnce(this, payPlan, showButton);
        }

        // The layout has to be inflated before findToolbar and setupActionBar look up views in it.
        setContentView(getContentLayoutId());

        // findToolbar must run before setupActionBar, which installs the toolbar as the action bar
        findToolbar();

        initNoop();

        // Relies on contentFragment being set; each branch of the switch that does not finish
        // assigns it.
        setupActionBar();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On re-creation after a configuration change the restored fragment is reused instead of
        // adding another one.
        Fragment restored = fragmentManager.findFragmentById(R.id.fl_container);
        if (restored instanceof TitleFragment) {
            // The restored fragment replaces the new instance, so the callbacks talk to the
            // fragment that is actually on screen. The new instance is then never attached.
            contentFragment = (TitleFragment) restored;
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Attaches the new fragment into R.id.fl_container; commit() schedules the transaction
            // rather than running it immediately.
            fragmentTransaction.add(R.id.fl_container, contentFragment);

            fragmentTransaction.commit();
        }


    }

    @Override
    protected void onDestroy() {
        if (contentType == 5) {
            if (!ExerciseState.getInstance(this).isSubscribed()) {
                long startTime = AchievementUtils.getOrSetLongPref(this, "key_trial2_check_date", null, 0L);
                // The stamp is written only when nothing is stored yet. A later close keeps the
                // first time, so the offer window stays one hour from the first close.
                if (0L == startTime) {
                    AchievementUtils.getOrSetLongPref(this, "key_trial2_check_date", System.currentTimeMillis(), 0L);
                }
                // This succeeds only when isIapSecondNew also holds. The dialog is opened as type
                // 7 with the IAP_CdFromClose ordinal, which onCreate decodes back into that label,
                // and a local broadcast asks plan list screens to refresh.
                if (isTrialActive(this)) {
                    Intent intent = new Intent(this, DialogContainerActivity.class);
                    intent = buildIntent(this, intent, 7, IapTrackingLabel.IAP_CdFromClose.ordinal());
                    AchievementUtils.startActivitySafe(this, intent);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"));
                }
            }
        }
        // The listener is cleared before dispose so that no purchase callback reaches this
        // finishing activity. Exceptions thrown during teardown are logged and do not stop
        // super.onDestroy.
        try {
            if (purchaseManager != null) {
                purchaseManager.setListener(null);
                purchaseManager.dispose();
                purchaseManager = null;
            }
        } catch (Exception e) {
            DebugLog.logDebug("Exception " + e.toString());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false without handling the item while the hosted fragment reports it is
        // user-visible. Otherwise the up arrow finishes the activity without the back tracking
        // that onBackPressed does.
        if (contentFragment != null && contentFragment.isUserVisible()) {
            return false;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPurchaseSuccess() {
        int idx = 0;
        switch (iapIndex) {
            case 0://月付
            case 1://初年
            case 2://终身
                UvNotifier.markOnce(this, IapTrackingLabel.IAP_PayFirst, pay1SuccessButtons[iapIndex]);
                break;

            case 6://迭代初年
                UvNotifier.markOnce(this, IapTrackingLabel.IAP_PayFirstJustYear, IapAction.IAP_PayFirstJYear_SucYear);
                break;

            // For SKUs 3 and 4, and for 5 and 7 below, it records successButtons[idx] and then
            // secondFailButtons[idx], which holds the shared ALL_SUCCESS table when it is set.
            case 3://年
            case 4://终身
                idx = iapIndex == 3 ? 0 : 1;
                if (payPlan != null) {
                    if(successButtons != null && successButtons.length >= 2) {
                        UvNotifier.markOnce(this, payPlan, successButtons[idx]);
                    }
                    if(secondFailButtons != null && secondFailButtons.length >= 2) {
                        UvNotifier.markOnce(this, payPlan, secondFailButtons[idx]);
                    }
                }
                // The purchase class is chosen from payPlanFrom, the label from the Intent,
                // because payPlan may already be a countdown label. For example, IAP_StrListPay3
                // records IAP_Purchase_Class_3_Suc.
                if (payPlanFrom != null) {
                    switch (payPlanFrom) {
                        case IAP_StrEntryPay:
                        case IAP_StrListPay:
                            UvNotifier.markOnce(this, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_1_Suc);
                            break;
                        case IAP_StrEntryPay2:
                        case IAP_StrListPay2:
                            UvNotifier.markOnce(this, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_2_Suc);
                            break;
                        case IAP_StrEntryPay3:
                        case IAP_StrListPay3:
                            UvNotifier.markOnce(this, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_3_Suc);
                            break;
                        case IAP_StrEntryPay4:
                        case IAP_StrListPay4:
                            UvNotifier.markOnce(this, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_4_Suc);
                            break;
                        case IAP_StrEntryPay5:
                        case IAP_StrListPay5:
                            UvNotifier.markOnce(this, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_5_Suc);
                            break;
                        case IAP_StrEntryPay6:
                        case IAP_StrListPay6:
                            UvNotifier.markOnce(this, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_6_Suc);
                            break;
                        default:
                            break;
                    }
                }
                break;

            case 5:
            case 7:
                // SKU 7 goes to slot 0 and SKU 5 to slot 1, matching onResult and onPayFailed.
                idx = iapIndex == 7 ? 0 : 1;
                if (payPlan != null) {
                    if(successButtons != null && successButtons.length >= 2) {
                        UvNotifier.markOnce(this, payPlan, successButtons[idx]);
                    }
                    if(secondFailButtons != null && secondFailButtons.length >= 2) {
                        UvNotifier.markOnce(this, payPlan, secondFailButtons[idx]);
                    }
                }
                if (payPlanFrom != null) {
                    switch (payPlanFrom) {
                        case IAP_StrEntryPay:
                        case IAP_StrListPay:
                            UvNotifier.markOnce(this, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_1_Suc);
                            break;
                        case IAP_StrEntryPay2:
                        case IAP_StrListPay2:
                            UvNotifier.markOnce(this, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_2_Suc);
                            break;
                        case IAP_StrEntryPay3:
                        case IAP_StrListPay3:
                            UvNotifier.markOnce(this, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_3_Suc);
                            break;
                        case IAP_StrEntryPay4:
                        case IAP_StrListPay4:
                            UvNotifier.markOnce(this, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_4_Suc);
                            break;
                        case IAP_StrEntryPay5:
                        case IAP_StrListPay5:
                            UvNotifier.markOnce(this, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_5_Suc);
                            break;
                        case IAP_StrEntryPay6:
                        case IAP_StrListPay6:
                            UvNotifier.markOnce(this, IapTrackingLabel.IAP_PurchaseClass, IapAction.IAP_Purchase_Class_6_Suc);
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
        // Runs for every iapIndex, even ones with no tracking. It opens the type 6 screen, returns
        // RESULT_OK to the caller, finishes and broadcasts the premium notification.
        TitleLessContainerActivity.start(this, 6);
        setResult(RESULT_OK);
        finish();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM"));

    }
}
