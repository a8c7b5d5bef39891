/*
 * Runs the main four-tab screen (today, report, health, settings) and coordinates everything shown
 * on top of it: ad slots, interstitials, a remove-ads purchase, rating and guide prompts, goal
 * confetti, snack messages and notification deep links. onCreate binds views, starts helpers and
 * builds the tab fragments. Every tab change goes through onTabSelected, which matches the
 * fragments list against the FragmentManager and restyles the surrounding chrome. Deferred prompts
 * share a few flags (resumed, adsDeferred, promoPending, webGuidePending, rateDialogPending) and
 * Runnables posted on tabLayout. runPendingTasks re-posts them on resume, on return to the today
 * tab and when a dialog closes, while two receivers and a WeakHandler feed outside events into the
 * same methods.
 */
package steptracker.stepcounter.pedometer;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.Purchase;
import com.google.ads.consent.ConsentStatus;
import com.zaldadex.stepcounter.achievement.activity.GetAchievementActivity;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.jiu.bjjbstep.DebugAddStepActivity;
import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import nl.dionsegijn.konfetti.KonfettiView;

import steptracker.stepcounter.pedometer.activity.ContinueWorkoutActivity;
import steptracker.stepcounter.pedometer.activity.TTSConfigActivity;
import steptracker.stepcounter.pedometer.activity.WorkoutActivity;
import steptracker.stepcounter.pedometer.external.achievement.AchievementListActivity;
import steptracker.stepcounter.pedometer.iap.purchase.PurchaseHelper;
import steptracker.stepcounter.pedometer.service.GoogleFitService;
import steptracker.stepcounter.pedometer.service.WorkOutService;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.CacheUtils;
import steptracker.stepcounter.pedometer.utils.DebugDialogs;
import steptracker.stepcounter.pedometer.utils.FileUtils;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import steptracker.stepcounter.pedometer.utils.PermissionGuideManager;
import steptracker.stepcounter.pedometer.utils.RatingHelper;
import steptracker.stepcounter.pedometer.utils.ReminderUtils;
import steptracker.stepcounter.pedometer.utils.ViewHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutDbHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.widgets.DailyReportDialog;
import steptracker.stepcounter.pedometer.widgets.FirstGuideDialog;
import steptracker.stepcounter.pedometer.widgets.FixIssueDialog;
import steptracker.stepcounter.pedometer.widgets.GoogleFitConnectedDialog;
import steptracker.stepcounter.pedometer.widgets.QuitAdDialog;
import steptracker.stepcounter.pedometer.widgets.QuitSafeDialog;
import steptracker.stepcounter.pedometer.widgets.SetNewGoalDialog;

import unnamed.AbConfig;
import unnamed.AdConfigs;
import unnamed.AdManager;
import unnamed.AdSettings;
import unnamed.BaseFragment;
import unnamed.BillingManager;
import unnamed.BottomAdLayoutListener;
import unnamed.ConfettiShape;
import unnamed.ConfettiSize;
import unnamed.ContextTask;
import unnamed.CrossPromoAd;
import unnamed.CustomTabStyler;
import unnamed.DebugFlags;
import unnamed.DriveSignInHandler;
import unnamed.ExerciseState;
import unnamed.FunnyAdView;
import unnamed.GoogleFitHelper;
import unnamed.HealthFragment;
import unnamed.InterstitialManager;
import unnamed.InterstitialState;
import unnamed.IapAction;
import unnamed.IapTrackingLabel;
import unnamed.ModelDownloader;
import unnamed.PermissionGuideConfig;
import unnamed.PromoHelper;
import unnamed.RateDialog;
import unnamed.ReminderHelper;
import unnamed.RefreshTask;
import unnamed.ReportFragment;
import unnamed.SettingItem;
import unnamed.SettingsFragment2;
import unnamed.StepFragment;
import unnamed.StepHistoryManager;
import unnamed.TimeUtils;
import unnamed.TodayNoPlanFragment;
import unnamed.TodayPlanFragment;
import unnamed.TodayPrepareFragment;
import unnamed.TtsManager2;
import unnamed.UvNotifier;

/**
 * Child fragments report back through onResult as the OnFragmentResultListener. Messages sent
 * through messageHandler arrive in handleMessage2 as the MessageCallback.
 */
public class MainActivity extends AdBaseActivity implements BaseFragment.OnFragmentResultListener, WeakHandler.MessageCallback {

    /**
     * Static weak handle to the live activity. onCreate sets it and onDestroy sets it to null, so
     * readers must expect either null or a cleared reference.
     */
    public static WeakReference<MainActivity> instance;

    ConstraintLayout rootLayout;
    Group groupBg;
    public TabLayout tabLayout;
    View bottomTabHolder = null;
    FrameLayout contentLayout;
    FloatingActionMenu fabMenu = null;
    FloatingActionButton badgesFab = null;
    FloatingActionButton historyFab = null;
    FloatingActionButton resetFab = null;
    FloatingActionButton quitFab = null;
    FloatingActionButton debugFab = null;

    LinearLayout snackContainer = null;
    LinearLayout bottomContainer = null;

    Toolbar toolbar = null;
    ActionBar actionBar = null;

    public CustomTabStyler tabListener;

    public BottomAdLayoutListener layoutChangeListener = null;

    /**
     * Tab fragments indexed by tab position. Slot 0 holds one of the three today classes chosen by
     * selectFragment, followed by report, health and settings. setupTabs creates the list, and
     * onTabSelected may swap entries for instances the FragmentManager restored.
     */
    public ArrayList<StepFragment> fragments = null;

    StatusReceiver statusReceiver = null;

    LocalActionReceiver actionReceiver = null;

    /**
     * Last known step count and calories. loadStepState fills them, either from a status
     * broadcast's extras or from AchievementUtils' cached today values.
     */
    int steps;
    double calories;

    /**
     * Tracking actions indexed by tab position. onTabSelected checks the position against this
     * array's four entries before reading it.
     */
    private static final IapAction tabEvents[] = {
            IapAction.IAP_BTab_1,
            IapAction.IAP_BTab_2,
            IapAction.IAP_BTab_3,
            IapAction.IAP_BTab_4
    };

    /**
     * First cross-promo ad picked by loadInnerAds. While it is null, triggerInnerAds and
     * refreshInnerAd do nothing.
     */
    public CrossPromoAd innerAdSlot = null;

    KonfettiView confettiView = null;

    /**
     * The one tracked app dialog, either the new-goal or the quit-ad dialog. showStepDialog and
     * onBackPressed test isShowing on it so a second dialog is not stacked, and onDestroy
     * dismisses it.
     */
    android.support.v7.app.AlertDialog dialog = null;

    BillingManager billingManager = null;

    /**
     * Created in onCreate before initServices, which at once sends messages 8 and 9 through it.
     */
    WeakHandler<MainActivity> messageHandler = null;

    /**
     * resumed follows onResume and onPause. adsDeferred and promoPending start true, so the first
     * runPendingTasks after a resume posts both the guide and the promo task. overlayColor is the
     * banner color used on pause and for every ad state except the animated today-to-plan switch.
     */
    boolean resumed = false;
    boolean webGuidePending = false;
    boolean adsDeferred = true;
    boolean promoPending = true;
    int overlayColor = -11505770;

    /**
     * Funny ad overlay placed in funnyContainer by onResult. While it is non-null, a back press
     * only dismisses it.
     */
    FunnyAdView funnyDialog = null;
    FrameLayout funnyContainer = null;

    /**
     * Set by the REFRESH_PLAN broadcast. refreshFragmentPlan clears it once the today fragment can
     * be swapped, and if state is already saved onResume retries.
     */
    private boolean refreshPlanPending = false;

    /**
     * The rate prompt is checked only at startup. startingUp is true from onCreate until the end
     * of the first onResume, so later resumes skip it.
     */
    private void scheduleGuideIfStarting() {
        if (!startingUp) {
            return;
        }
        scheduleRatePromptTask();
    }

    /**
     * When InterstitialState is disabled, updateState(false) is recorded and nothing shows. In
     * full-ads mode no state is counted, and cancelInterstitial is asked to show only while
     * resumed. Otherwise updateState(true) returns a level: exactly 2 starts a load, and 3 or more
     * shows the ad, but only while resumed and on the today tab. A call returning 2 therefore
     * loads and never shows in the same pass.
     */
    private void showInterstitialIfReady() {
        InterstitialState interstitialState = InterstitialState.getInstance(this);
        if (interstitialState.isEnabled()) {
            if (AbConfig.isFullAdsMore(this)) {
                if (resumed) {
                    cancelInterstitial();
                }
                return;
            }
            int readyState = interstitialState.updateState(true);
            if (readyState == 2) {
                InterstitialState.getInstance(this).load(this);
            }
            if (readyState >= 3 && resumed && tabLayout != null && tabLayout.getSelectedTabPosition() == 0) {
                cancelInterstitial();
            }
        } else {
            interstitialState.updateState(false);
        }
    }

    /**
     * Drops any delayed Runnable left pending by scheduleInterstitial, then calls show.
     * updateState(false) is recorded only when show reports true.
     */
    private void cancelInterstitial() {
        if (interstitialTask != null && tabLayout != null) {
            tabLayout.removeCallbacks(interstitialTask);
            interstitialTask = null;
        }
        InterstitialState interstitialState = InterstitialState.getInstance(this);
        if (interstitialState.show(this)) {
            interstitialState.updateState(false);
        }
    }

    /**
     * Runs showInterstitialIfReady one second later. The same Runnable object is kept while
     * pending and clears the field after running, which is how cancelInterstitial and
     * pauseInterstitial find it to remove.
     */
    private void scheduleInterstitial() {
        if (tabLayout != null) {
            if (interstitialTask == null) {
                interstitialTask = new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialIfReady();
                        interstitialTask = null;
                    }
                };
            }
            tabLayout.postDelayed(interstitialTask, 1000L);
        }
    }

    /**
     * Counterpart run on resume, skipped in full-ads mode. With the state enabled,
     * updateState(null) is queried and a result of 2 starts a load, but nothing is shown here.
     */
    private void checkInterstitialOnResume() {
        if (!AbConfig.isFullAdsMore(this)) {
            InterstitialState interstitialState = InterstitialState.getInstance(this);
            if (interstitialState.isEnabled()) {
                int readyState = interstitialState.updateState(null);
                if (readyState == 2) {
                    interstitialState.load(this);
                }
            }
        }
    }

    /**
     * Acts only while a delayed interstitial is pending: it removes the callback and records
     * updateState(true). The interstitialTask field stays set, so a later scheduleInterstitial
     * posts the same Runnable again.
     */
    private void pauseInterstitial() {
        if (tabLayout != null && interstitialTask != null) {
            tabLayout.removeCallbacks(interstitialTask);
            InterstitialState interstitialState = InterstitialState.getInstance(this);
            if (interstitialState.isEnabled()) {
                interstitialState.updateState(true);
            }
        }
    }

    /**
     * Closes the menu without animation, then opens the newer achievement list with request 13
     * when that flag is on. Otherwise it opens the records screen with true, where openHistory
     * passes false.
     */
    private void openAchievements() {
        fabMenu.close(false);
        if (AbConfig.isNewAchievement(this)) {
            AchievementListActivity.start(this, 13);
        } else {
            RecordsContainerActivity.start(this, true);
        }
    }

    private void openHistory() {
        fabMenu.close(false);
        RecordsContainerActivity.start(this, false);
    }

    /**
     * Closes the menu with animation and asks for confirmation. Only the positive button clears
     * today's data, through AchievementUtils.resetTodayData.
     */
    private void showResetDialog() {
        fabMenu.close(true);
        MaterialDialog.Builder builder = DebugDialogs.createBaseDialog(this);
        builder.content(R.string.reset_step_confirm_content)
                .negativeText(R.string.btn_cancel)
                .positiveText(R.string.reset)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        resetSteps();
                    }
                });
        builder.show();
    }

    private void resetSteps() {
        AchievementUtils.resetTodayData(this);
    }

    /**
     * Each closing callback is reached from a local broadcast and gives the deferred prompts
     * another chance through runPendingTasks. Closing the rating prompt also lifts the
     * rateDialogPending block on showStepDialog.
     */
    private void onRateClosed() {
        rateDialogPending = false;
        runPendingTasks();
    }

    private void onFixIssueClosed() {
        runPendingTasks();
    }

    private void onPgClosed() {
        runPendingTasks();
    }

    /**
     * Returns early while the privacy task is still alive (promoTask non-null), while a permission
     * guide is ready or showing, or when shouldShowRate says no. The open counter advances only
     * below 8. A changed language clears its flag and skips this round instead of counting. The
     * prompt fires when the counter reaches 3 or 7. Example: a stored 2 becomes 3 and rating is
     * requested; a stored 8 never changes, so no later prompt.
     */
    private void checkRatePrompt() {
        if (promoTask != null) {
            return;
        }
        if (PermissionGuideConfig.getInstance().ready
                || PermissionGuideManager.getInstance(this).isGuideShowing()
                || !AchievementUtils.shouldShowRate(this)) {
            return;
        }
        int hitTimes = AchievementUtils.getOpenTimes(this);
        boolean langChanged = false;
        if (hitTimes < 8) {
            if (AchievementUtils.isLanguageChanged(this)) {
                AchievementUtils.setLanguageChanged(this, false);
                langChanged = true;
            } else {
                AchievementUtils.setOpenTimes(this, ++hitTimes);
            }
        }
        if (!langChanged && (hitTimes == 3 || hitTimes == 7)) {
            rateDialogPending = true;
            RatingHelper.requestRating(this);
        }
    }

    /**
     * Set when a rating request starts and cleared by onRateClosed. While it is true,
     * showStepDialog defers.
     */
    boolean rateDialogPending = false;

    /** True while a Drive backup started from the Settings tab is running. */
    public boolean pendingFlag = false;

    /**
     * Top padding is the base FAB margin plus the tab layout height when IAP is on. On short
     * screens the ad layout is removed from its parent. Example: 1280 px at density 2.0 is 640 dp
     * and keeps it; 960 px is 480 dp, under the 520 dp limit, and removes it.
     */
    private void adjustFabPadding() {
        boolean iapEnabled = AbConfig.isIapEnabled(this);
        final Resources paramResources = getResources();
        DisplayMetrics dm = paramResources.getDisplayMetrics();
        float heightDp = dm.heightPixels / dm.density;
        final int ltwoeigth = 520;
        Log.d("Main", "screen dp height " + heightDp);
        int fabTopMargin = paramResources.getDimensionPixelSize(R.dimen.today_fab_top_margin);
        fabTopMargin += iapEnabled ? paramResources.getDimensionPixelSize(R.dimen.today_tab_layout_height) : 0;
        fabMenu.setPadding(
                    fabMenu.getPaddingLeft(),
                    fabTopMargin,
                    fabMenu.getPaddingRight(),
                    fabMenu.getPaddingBottom());
        if (heightDp < ltwoeigth) {
            final View adLayout = findViewById(R.id.ad_layout);
            ViewParent parent = adLayout.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(adLayout);
            }
        }
    }

    /**
     * Body of guideTask. Any blocker (pending rating, not resumed, privacy task alive, guide
     * ready, dialog showing) leaves adsDeferred true, so runPendingTasks posts the task again
     * later. When it does run, it first checks the goal ribbon, then opens SetNewGoalDialog if
     * goals are pending. An exception from show is swallowed.
     */
    private void showStepDialog() {
        if (rateDialogPending
                || !resumed
                || promoTask != null
                || PermissionGuideConfig.getInstance().ready
                || (dialog != null && dialog.isShowing())) {
            adsDeferred = true;
            return;
        }
        adsDeferred = false;
        checkRibbon();
        int pendingCount = AchievementUtils.getPendingGoalCount(this);
        if (pendingCount > 0) {
            dialog = new SetNewGoalDialog(this, pendingCount);
            try {
                dialog.show();
            } catch (Exception e){
            }
        }
    }

    /**
     * Shown at most once, gated by the key_web_guide_showed pref. That pref is written only if
     * showDialog did not throw. When isProfilePending returns true, the guide waits in webGuidePending
     * for runPendingTasks. The pending flag is cleared even when the guide manager was already
     * busy, so that case is not retried.
     */
    private void showWebGuide() {
        if (AchievementUtils.isBooleanPrefTrue(this, "key_web_guide_showed")) {
            return;
        }
        if (AchievementUtils.isProfilePending(this)) {
            webGuidePending = true;
            return;
        }
        PermissionGuideManager guideManager = PermissionGuideManager.getInstance(this);
        if (!guideManager.isGuideShowing() && !guideManager.isGuideShown()) {
            try {
                guideManager.showGuide(this, new FirstGuideDialog(this, true), true, true, false);
                AchievementUtils.putBooleanPrefSafe(this, "key_web_guide_showed", true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        webGuidePending = false;
    }

    private void showGoogleFitConnected() {
        GoogleFitConnectedDialog dialog = new GoogleFitConnectedDialog(this);
        dialog.show();
    }

    /**
     * Shows the fix-issue dialog through the guide manager only when checkGuideStatus(this, true)
     * says a guide is needed.
     */
    private void showFixIssue() {
        boolean needsGuide = PermissionGuideManager.getInstance(this).checkGuideStatus(this, true);
        if (!needsGuide) {
            return;
        }
        FixIssueDialog fixIssueDialog = new FixIssueDialog(this);
        PermissionGuideManager.getInstance(this).showGuide(this, fixIssueDialog, true, true, false);
    }

    private void showReminderDialog() {
        DailyReportDialog dailyReportDialog = new DailyReportDialog(this);
        dailyReportDialog.show();
    }

    /**
     * Created in initServices and set to null in onDestroy. Both receive forwarded activity
     * results, and innerAdHelper also receives permission results.
     */
    DriveSignInHandler innerAdHelper = null;
    GoogleFitHelper auxAdHelper = null;

    /**
     * Reached from the Drive backup broadcast and from the retry button on a failure snack. It
     * refreshes the account name and restarts sign-in with false.
     */
    private void hideInnerAds() {
        if (innerAdHelper != null) {
            innerAdHelper.refreshAccountName();
            innerAdHelper.startSignIn(false);
        }
    }

    /**
     * loadInnerAds sets viewStartTime to -2, so a freshly loaded slot, being below -1, sends the
     * trigger broadcast. Any later value records an exposure instead.
     */
    private void triggerInnerAds() {
        if (innerAdSlot != null) {
            if (innerAdSlot.viewStartTime < -1L) {
                Intent intent = new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_TRIGGER_INNER_ADS");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                innerAdSlot.recordExposure(this);
            }
        }
    }

    /**
     * Also cancels the pending auto-hide, so an old timer cannot clear a snack shown afterwards.
     */
    private void clearSnack() {
        if (snackContainer != null) {
            snackContainer.removeAllViews();
        }
        if (tabLayout != null) {
            tabLayout.removeCallbacks(hideSnackTask);
        }
    }

    /**
     * Retry sets purchasing and starts purchaseRemoveAds again; cancel clears purchasing. A
     * BadTokenException, raised when the window is no longer valid, is logged instead of crashing.
     */
    private void showPurchaseFailed() {
        try {
            final RateDialog.Builder builder = new RateDialog.Builder(this);
            builder.setTitle(R.string.purchased_failed_title);
            builder.setMessage(R.string.purchased_failed);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    purchasing = true;
                    purchaseRemoveAds();
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    purchasing = false;
                }
            });
            builder.create();
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * billingReady turns true once billing setup finishes. purchasing marks a flow started from
     * this screen, and it decides whether success is tracked and whether failure is shown.
     */
    boolean billingReady = false;
    boolean purchasing = false;

    /**
     * Billing results are turned into handler messages 11 and 12, which handleMessage2 processes.
     */
    private void initBilling() {
        billingManager = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onBillingClientSetupFinished() {
                Log.d("Main", "onBillingClientSetupFinished");
                billingReady = true;
            }

            // Scans every purchase for either remove-ads SKU. If owned but not yet flagged
            // locally, it sends message 12 (toast, flag on, menu refresh), plus a one-time success
            // mark when this screen started the flow. If not owned, the local flag is cleared, and
            // a purchase in progress ends with message 11 and the failure dialog. If owned and
            // already flagged, nothing happens. An empty list takes the not-owned path.
            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Log.d("Main", "onPurchasesUpdated " + purchases);
                boolean purchased = false;
                for (Purchase purchase : purchases) {
                    String sku = purchase.getSku();
                    if (("com.jiu.bjjbstep.removeads".equals(sku) || "com.jiu.bjjbstep.removeads.second".equals(sku))) {
                        purchased = true;
                    }
                }
                if (purchased && !AchievementUtils.isAdsRemoved(MainActivity.this)) {
                    Analytics.logEvent(MainActivity.this, "购买", "Pay to Remove Ads Success", "");
                    messageHandler.sendEmptyMessage(12);
                    if (purchasing) {
                        UvNotifier.markOnce(MainActivity.this, IapTrackingLabel.IAP_RemoveAdPay, IapAction.IAP_RemoveAdPay_PaySuc);
                    }
                } else if (!purchased) {
                    if (AchievementUtils.isAdsRemoved(MainActivity.this)) {
                        AchievementUtils.setAdsRemoved(MainActivity.this, false);
                    }
                    if (purchasing) {
                        purchasing = false;
                        messageHandler.sendEmptyMessage(11);
                    }
                }
            }
        });
    }

    /**
     * Re-reads purchases on each resume, but only while the billing client reports response code
     * 0. Results come back through onPurchasesUpdated.
     */
    private void queryPurchasesOnResume() {
        Log.d("Main", "onResumeCheckBillingManager ");
        if (billingManager != null && billingManager.getResponseCode() == 0) {
            Log.d("Main", "onResumeCheckBillingManager queryPurchases");
            billingManager.queryPurchases();
        }
    }

    /**
     * Slot 0 of fragments is always the today page. With IAP on, a day count of 0 picks the
     * prepare page and anything else the plan page. With IAP off it is the no-plan page. The
     * current instance is kept when its class already matches. An instance the FragmentManager
     * restored under the same title wins over a new one. When the type changes, page_selected
     * carries over and, on the today tab, onTabSelected(0) swaps the shown fragment.
     * Precondition: fragments is non-null.
     */
    private StepFragment selectFragment(FragmentManager fragmentManager, StepFragment currentFragment) {
        StepFragment preferredFragment;
        if (AbConfig.isIapEnabled(this)) {
            int dayCount = WorkoutUtils.getPlanTypeValue(this, true);
            if (dayCount == 0) {
                preferredFragment = currentFragment instanceof TodayPrepareFragment ?
                        currentFragment : new TodayPrepareFragment();
            } else {
                preferredFragment = currentFragment instanceof TodayPlanFragment ?
                        currentFragment : new TodayPlanFragment();
            }
        } else {
            preferredFragment = currentFragment instanceof TodayNoPlanFragment ?
                    currentFragment : new TodayNoPlanFragment();
        }
        StepFragment resolved = findOrCreateFragment(fragmentManager, preferredFragment, preferredFragment.getClass());
        // The first call, from setupTabs, sees an empty list and appends. Later calls from
        // refreshFragmentPlan overwrite slot 0.
        if (fragments.size() > 0) {
            fragments.set(0, resolved);
        } else {
            fragments.add(resolved);
        }
        if (currentFragment != null && currentFragment != resolved) {
            int prevIndex = currentFragment.getIntArg("page_selected", 0);
            resolved.putIntArg("page_selected", prevIndex);
            if (tabLayout.getSelectedTabPosition() == 0) {
                onTabSelected(0);
            }
        }
        return resolved;
    }

    /**
     * Returns the fragment the FragmentManager already holds under preferredFragment's title if it
     * is an instance of fragmentClass. Otherwise it returns preferredFragment, which onTabSelected
     * adds on first show. A null lookup fails isInstance and falls through.
     */
    private static StepFragment findOrCreateFragment(FragmentManager fragmentManager, StepFragment preferredFragment, Class<? extends BaseFragment> fragmentClass) {
        Fragment existingFragment = fragmentManager.findFragmentByTag(preferredFragment.getTitle());
        if (fragmentClass.isInstance(existingFragment)) {
            return (StepFragment) existingFragment;
        }
        return preferredFragment;
    }

    /**
     * Analytics page names by tab position. Any position outside 0 to 3 logs the generic main page
     * name.
     */
    private String pageName(int position) {
        switch (position) {
            case 0:
                return "主界面-Today页面";
            case 1:
                return "主界面-Report页面";
            case 2:
                return "主界面-健康页";
            case 3:
                return "主界面-设置页面";
            default:
                return "主界面";
        }
    }

    /**
     * Handler for fragment result 101, active only on the today tab with an ad container and ads
     * not removed. A non-zero currentPos hides the container. currentPos 0 with selectPosition 0
     * shows it and schedules its layout animation. currentPos 0 with any other selectPosition
     * changes nothing.
     */
    private void updateTabVisibility(int selectPosition, int currentPos) {
        if (tabLayout.getSelectedTabPosition() != 0 ||
                adContainer == null || AchievementUtils.isAdsRemoved(this)
                ) {
            return;
        }
        if (currentPos != 0) {
            adContainer.setVisibility(View.INVISIBLE);
            return;
        }
        if (selectPosition == 0) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.scheduleLayoutAnimation();
        }
    }

    /**
     * Picks the banner color. Color 0 arises only for selectPosition 0, currentPos 1 with
     * animation, and it hides the container and stops. The same pair without animation keeps the
     * default color, and every other pair uses overlayColor. A shown container replays its layout
     * animation, and ad_root is recolored only while it has no tag. Example: onTabSelected passes
     * (2, -1, false), so overlayColor is applied.
     */
    private void updateAdVisibility(int selectPosition, int currentPos, boolean scheduleAnim) {
        if (adContainer == null || AchievementUtils.isAdsRemoved(this)) {
            return;
        }
        int toColor = -15593191;
        if (selectPosition == 0 && currentPos == 1) {
            if (scheduleAnim) {
                toColor = 0;
            }
        } else {
            toColor = overlayColor;
        }
        if (toColor == 0) {
            adContainer.setVisibility(View.INVISIBLE);
            return;
        }
        adContainer.setVisibility(View.VISIBLE);
        adContainer.startLayoutAnimation();
        View root = adContainer.findViewById(R.id.ad_root);
        if (root != null && root.getTag() == null) {
            root.setBackgroundColor(toColor);
        }
        if (nativeAd != null) {
            nativeAd.setBannerColor(toColor);
        }
    }

    /**
     * Handles fragment results 100 (animated) and 200, only while the today tab is selected.
     * currentPos 0 restores the normal today chrome. Animated currentPos 1 hides the tabs and
     * snacks, shows the background group and logs one-time paywall marks for non-subscribers;
     * without animation it shows the plan background instead. Other currentPos values skip the
     * switch. Only the animated currentPos 1 case skips the ribbon check, and updateAdVisibility
     * always runs.
     */
    private void applyTabState(int currentPos, boolean scheduleAnim) {
        int selectPosition = tabLayout.getSelectedTabPosition();
        boolean ribbonEnabled = true;
        if (selectPosition != 0) {
            return;
        }
        switch (currentPos) {
            case 0:
                ViewHelper.setStatusBarColor(this, R.color.colorPrimaryDark);
                tabLayout.setVisibility(scheduleAnim ? View.INVISIBLE : View.VISIBLE);
                snackContainer.setVisibility(View.VISIBLE);
                fabMenu.setVisibility(View.VISIBLE);
                rootLayout.setBackgroundResource(R.drawable.bg);
                groupBg.setVisibility(View.INVISIBLE);
                groupBg.updatePreLayout(rootLayout);
                break;
            case 1:
                if (scheduleAnim) {
                    ExerciseState exerciseState = ExerciseState.getInstance(this);
                    if (!exerciseState.isSubscribed()) {
                        UvNotifier.markOnce(this, IapTrackingLabel.IAP_ProbLoss, IapAction.IAP_PLoss_Type);
                        IapTrackingLabel iapLabel;
                        IapAction iapAction;
                        // Selects which paywall variant's show event to mark, based on the
                        // first-pay A/B flag.
                        if (AbConfig.isIapFirstNew(this)) {
                            iapLabel = IapTrackingLabel.IAP_PayFirstJustYear;
                            iapAction = IapAction.IAP_PayFirstJYear_Show;
                        } else {
                            iapLabel = IapTrackingLabel.IAP_PayFirst;
                            iapAction = IapAction.IAP_Pay1_Show;
                        }
                        UvNotifier.markOnce(this, iapLabel, iapAction);
                    }
                    tabLayout.setVisibility(View.INVISIBLE);
                    snackContainer.setVisibility(View.INVISIBLE);
                    groupBg.setVisibility(View.VISIBLE);
                    groupBg.updatePreLayout(rootLayout);
                    ribbonEnabled = false;
                } else {
                    tabLayout.setVisibility(View.VISIBLE);
                    snackContainer.setVisibility(View.VISIBLE);
                    rootLayout.setBackgroundResource(R.drawable.plan_bg);
                    groupBg.setVisibility(View.INVISIBLE);
                    groupBg.updatePreLayout(rootLayout);
                }
                fabMenu.setVisibility(View.INVISIBLE);
                ViewHelper.setStatusBarColor(this, R.color.dark_t_1);
                break;
        }
        if (ribbonEnabled && nativeAd != null) {
            nativeAd.scheduleCheck();
        }
        updateAdVisibility(tabLayout.getSelectedTabPosition(), currentPos, scheduleAnim);
    }

    /**
     * The notification action and the reminder flag are tested before the reason bits. Example:
     * reason 513 gives bucket 512 and type 1, so notification 8 is cancelled and, if a plan
     * exists, the health tab opens with no item; type 2 jumps to water. Bucket 768 opens a today
     * subpage, 1024 carries an achievement id in its low byte, and 256 only logs. Work that
     * touches tabs is posted on tabLayout, so it runs after the current callback returns.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        int reason = intent.getIntExtra("bundle_key_reason", 0);
        // bits 8-11 pick the route, the low byte carries its argument
        int routeBucket = reason & 3840;
        if ("ACTION_SHOW_NOTIFICATION".equals(action)) {
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    handleNotification(SettingItem.NOTIFICATION);
                }
            });
        } else if (intent.getBooleanExtra("key_from_reminder", false)) {
            showReminderDialog();
        } else if (routeBucket == 256) {
            Analytics.logEventSample1WithValue(this, "点击", "通知服务", "点击即将达标", null);
        } else if (routeBucket == 512) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(8);
            }
            final int type = reason & 255;
            if (tabLayout != null && AchievementUtils.hasPlan(this, null)) {
                switch (type) {
                    case 1:
                        tabLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                handlePlanRoute(null);
                            }
                        });
                        break;
                    case 2:
                        tabLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                handlePlanRoute(SettingItem.HEALTH_WATER);
                            }
                        });
                        break;
                }
            }
        } else if (routeBucket == 768) {
            if (tabLayout == null) {
                return;
            }
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    selectTodayTab();
                }
            });
        } else if (routeBucket == 1024) {
            final int achievementId = reason & 255;
            Analytics.logEventSample1WithValue(this, "点击", "通知服务", "点击成就" + achievementId, null);
            if (tabLayout != null) {
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        openAchievement(achievementId);
                    }
                });
            }
        }
    }

    /**
     * Only subscribers fetch the image archive. If start returns true there is nothing left to
     * track and the loader is dropped. Otherwise restartDownload runs and the loader stays, so
     * onSaveInstanceState can save it and message 32769 can clear it.
     */
    private void loadImages(Bundle savedInstanceState) {
        final ExerciseState exerciseState = ExerciseState.getInstance(this);
        if (exerciseState.isSubscribed()) {
            imageZipLoader = new ModelDownloader("assets/images_2.zip", "images.zip", 1);
            if (imageZipLoader.start(this, messageHandler, savedInstanceState)) {
                imageZipLoader = null;
            } else {
                imageZipLoader.restartDownload(this);
            }
        }
    }

    ModelDownloader imageZipLoader = null;

    /**
     * Selecting a tab fires onTabSelected through the listener from setupTabs. Selecting the tab
     * already shown reaches notifyTabSelected through onTabReselected instead.
     */
    private static void selectTab(TabLayout tabLayout, int i) {
        if (tabLayout == null) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(i);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Setting lastSelectedTab to null makes this programmatic switch count as a first selection,
     * so onTabSelected does not try an interstitial for it. openAchievement, handlePlanRoute and
     * selectTodayTab do the same.
     */
    private void handleNotification(SettingItem type) {
        SettingsFragment2.jumpToSetting(this, type);
        lastSelectedTab = null;
        selectTab(tabLayout, 3);
    }

    /**
     * On the success layout, source 10 shows the login message and 14 the sync message. On the
     * failure layout, sources 11 to 13 show a network error and 15 a sync failure, and its action
     * button retries Drive sign-in. Any other source inflates a layout and clears it at once. A
     * snack that is shown hides after five seconds or on tap, and a new snack restarts that timer.
     */
    private void showSnack(boolean displayed, int action) {
        if (snackContainer != null) {
            snackContainer.removeAllViewsInLayout();
            boolean canShowSnack = false;
            LinearLayout snackLayout;
            TextView snackMessage;
            if (displayed) {
                snackLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.snack_layout_success, snackContainer, true);
                snackMessage = (TextView) snackLayout.findViewById(R.id.tv_message);
                if (action != 10) {
                    if (action == 14) {
                        snackMessage.setText(R.string.drive_sync_successful);
                        canShowSnack = true;
                    }
                } else {
                    snackMessage.setText(R.string.drive_login_successful);
                    canShowSnack = true;
                }
            } else {
                snackLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.snack_layout_fail, snackContainer, true);
                snackMessage = (TextView) snackLayout.findViewById(R.id.tv_message);
                TextView snackAction = (TextView) snackLayout.findViewById(R.id.tv_action);
                snackAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideInnerAds();
                        clearSnack();
                    }
                });
                switch (action) {
                    case 11:
                    case 12:
                    case 13:
                        snackMessage.setText(R.string.drive_network_error);
                        canShowSnack = true;
                        break;
                    case 15:
                        snackMessage.setText(R.string.drive_sync_failed);
                        canShowSnack = true;
                        break;
                }
            }
            snackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearSnack();
                }
            });
            if (!canShowSnack) {
                clearSnack();
            } else if (tabLayout != null) {
                tabLayout.removeCallbacks(hideSnackTask);
                tabLayout.postDelayed(hideSnackTask, 5000L);
            }
        }
    }

    private void destroyBillingManager() {
        Log.d("Main", "destroyBillingManager " + billingManager);
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
    }

    private void hideConfetti() {
        if (confettiView != null) {
            confettiView.setVisibility(View.INVISIBLE);
        }
    }

    SoundPool soundPool = null;

    /**
     * Releases any earlier pool so only one exists. It uses seven streams with media attributes on
     * API 21 and above, and the legacy constructor below that. The cheer sound plays as soon as it
     * finishes loading, at the music stream's current share of its maximum volume. Example: 10 of
     * 15 gives about 0.67, and 0.7 is used when no AudioManager is available.
     */
    private void initSoundPool() {
        if (soundPool != null) {
            soundPool.release();
        }
        if (Build.VERSION.SDK_INT >= 21) {
            final int maxStreams = 7;
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(maxStreams)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                    .build();
        } else {
            soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                float vol = 0.7f;
                if (am != null) {
                    vol = am.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                }
                Log.d("Main", "sound play return " + soundPool.play(sampleId, vol, vol, 1, 0, 1.0f));
            }
        });
        soundPool.load(this, R.raw.cheer, 1);
    }

    /**
     * Runs only on the today tab. A new step record comes first: it opens NewRecordActivity and
     * returns before any confetti. Otherwise a positive result from checkGoalReached means the
     * goal was reached. Sound and confetti then follow only when checkGoalRibbonToday(this, true)
     * returns false.
     */
    private void checkRibbon() {
        if (tabLayout == null || tabLayout.getSelectedTabPosition() != 0) {
            return;
        }
        int todaySteps = AchievementUtils.todaySteps;
        String sourceRibbon = "_source_ribbon";
        int order = AchievementUtils.checkGoalReached(this, todaySteps, sourceRibbon);
        boolean shouldPlayCheer = order > 0;
        boolean recordNewOnly = AchievementUtils.updateMaxRecord(this, todaySteps, sourceRibbon);
        if (recordNewOnly) {
            Intent intent = new Intent(this, NewRecordActivity.class);
            AchievementUtils.startActivitySafe(this, intent);
            return;
        }
        if (!shouldPlayCheer) {
            return;
        }
        boolean alreadyBuff = AchievementUtils.checkGoalRibbonToday(this, true);
        if (alreadyBuff) {
            return;
        }
        initSoundPool();
        showRibbon();
    }

    /**
     * Switches to the report tab, then opens the achievement screen for the id taken from the
     * notification's low byte.
     */
    private void openAchievement(int achievementId) {
        lastSelectedTab = null;
        selectTab(tabLayout, 1);
        GetAchievementActivity.launch(this, achievementId);
    }

    /**
     * Runs 1.5 seconds after onCreate through a ContextTask. It reports the water range and
     * updates three weekly usage entries with false.
     */
    private static void resetPrefs(Context context) {
        AchievementUtils.reportWaterIntakeRange(context);
        AchievementUtils.updateWeekUsage(context, "喝水", false);
        AchievementUtils.updateWeekUsage(context, "BMI", false);
        AchievementUtils.updateWeekUsage(context, "体重", false);
    }

    /**
     * Null extras, the startup path, first recompute today's status. Otherwise the broadcast's
     * steps and calorie extras are used, and Bundle returns 0 for a missing key.
     */
    private void loadStepState(Bundle extras) {
        if (extras != null) {
            steps = extras.getInt("bundle_key_steps");
            calories = extras.getDouble("bundle_key_calorie");
        } else {
            AchievementUtils.refreshTodayStatus(this);
            steps = AchievementUtils.todaySteps;
            calories = AchievementUtils.todayCalories;
        }
    }

    /**
     * A null type only switches to the health tab; a non-null type also jumps to that health item
     * first.
     */
    private void handlePlanRoute(SettingItem type) {
        if (type != null) {
            HealthFragment.jumpToHealth(this, type);
        }
        lastSelectedTab = null;
        selectTab(tabLayout, 2);
    }

    /**
     * Counting is stopped only when shouldAlive is true. The last start date is saved with false
     * before finish. needCheckFab is false when the call comes from the first-quit broadcast.
     */
    private void exitApp(boolean needCheckFab) {
        if (needCheckFab) {
            fabMenu.close(true);
        }
        if (AchievementUtils.shouldAlive(this)) {
            AchievementUtils.stopCounting(this);
        }
        AchievementUtils.saveLastStartDate(this, false);
        finish();
    }

    /**
     * Reselecting a tab asks that fragment to refresh its ad. Positions past the end of the list
     * are ignored.
     */
    private void notifyTabSelected(int position) {
        if (fragments != null && fragments.size() > position) {
            fragments.get(position).onAdRefresh();
        }
    }

    /**
     * Triggered by the GOOGLE_FIT_TO_AUTH broadcast. While auxAdHelper is not already connecting,
     * true calls connect and false calls disconnect; during a connect the request is dropped.
     */
    private void setAdPaused(boolean paused) {
        if (auxAdHelper != null && !auxAdHelper.connecting) {
            if (paused) {
                auxAdHelper.connect();
            } else {
                auxAdHelper.disconnect();
            }
        }
    }

    /**
     * Last position seen by onTabSelected. Null means the next selection counts as the first one
     * and never triggers an interstitial.
     */
    private Integer lastSelectedTab = null;

    private void onTabSelected(int position) {
        if (AbConfig.isIapEnabled(this) && position >= 0 && position < tabEvents.length) {
            UvNotifier.markOnce(this, IapTrackingLabel.IAP_BottomTab, tabEvents[position]);
        }
        // A back-driven switch to today uses up backPressedPending instead of trying an
        // interstitial here, since onBackPressed schedules its own, and sets skipTabAnimation.
        // Otherwise only a real change between two tabs tries one.
        if (!backPressedPending) {
            if (lastSelectedTab != null && lastSelectedTab != position) {
                showInterstitialIfReady();
            }
        } else {
            backPressedPending = false;
            skipTabAnimation = true;
        }
        lastSelectedTab = position;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        StepFragment currentFragment;
        Fragment tempFragment;
        boolean todayPrepare = false;
        boolean todayNoPlan = false;
        List<Fragment> added = fragmentManager.getFragments();

        // Matches the list against the FragmentManager. An instance found under the same title and
        // of the same class replaces the list entry, for example after recreation, is taken out of
        // added, and is hidden unless it is the selected tab. The selected fragment is added under
        // its title when nothing has that tag, and shown otherwise.
        for (int i = 0, size = fragments.size(); i < size; i++) {
            currentFragment = fragments.get(i);
            tempFragment = fragmentManager.findFragmentByTag(currentFragment.getTitle());
            if (currentFragment.getClass().isInstance(tempFragment)) {
                if (tempFragment != currentFragment) {
                    currentFragment = (StepFragment) tempFragment;
                    fragments.set(i, currentFragment);
                }
                added.remove(tempFragment);
                if (i != position) {
                    fragmentTransaction.hide(tempFragment);
                }
            }
            if (i == position) {
                if (tempFragment == null) {
                    fragmentTransaction.add(R.id.fl_content, currentFragment, currentFragment.getTitle());
                } else {
                    fragmentTransaction.show(currentFragment);
                }
                if (position == 0) {
                    if (currentFragment instanceof TodayPrepareFragment) {
                        todayPrepare = true;
                    } else if (currentFragment instanceof TodayNoPlanFragment) {
                        todayNoPlan = true;
                    }
                }
            }
        }
        // Whatever is still in added matched no tab, such as a today fragment of a class slot 0 no
        // longer uses, and is removed in the same transaction.
        for (Fragment tempFragment2 : added) {
            fragmentTransaction.remove(tempFragment2);
        }
        StepFragment selectedFragment = fragments.get(position);
        setTitleRes(selectedFragment.getLayoutId());

        if (visibilityTask == null) {
            visibilityTask = new ViewVisibilityTask();
        }
        // The today prepare page hides the tab bar and collapses its holder, and the toolbar shows
        // only on the no-plan page. page_selected is read and written back so the argument exists,
        // with 0 as its default.
        if (position == 0) {
            int tabVisibility = todayPrepare ? View.INVISIBLE : View.VISIBLE;
            int holderVisibility = todayPrepare ? View.GONE : View.VISIBLE;
            int toolbarVisibility = todayNoPlan ? View.VISIBLE : View.INVISIBLE;
            tabLayout.setVisibility(tabVisibility);
            visibilityTask.update(bottomTabHolder, holderVisibility);
            toolbar.setVisibility(toolbarVisibility);
            fabMenu.setVisibility(View.VISIBLE);
            int pageSelected = selectedFragment.getIntArg("page_selected", 0);
            selectedFragment.putIntArg("page_selected", pageSelected);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            visibilityTask.update(bottomTabHolder, View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            fabMenu.setVisibility(View.INVISIBLE);
            rootLayout.setBackgroundResource(R.drawable.bg);
            groupBg.setVisibility(View.INVISIBLE);
            groupBg.updatePreLayout(rootLayout);
            ViewHelper.setStatusBarColor(this, R.color.colorPrimaryDark);
            updateAdVisibility(position, -1, false);
        }
        // The holder's visibility is applied only after the transaction commits.
        // commitAllowingStateLoss lets a switch made after onSaveInstanceState go through, at the
        // cost of that state possibly not being kept.
        fragmentTransaction.runOnCommit(visibilityTask);
        fragmentTransaction.commitAllowingStateLoss();
        // Returning to today gives deferred prompts another chance, and leaving it hides the
        // confetti.
        if (position == 0) {
            runPendingTasks();
        } else {
            hideConfetti();
        }
        if (nativeAd != null) {
            nativeAd.scheduleCheck();
        }
        applyRtlTitle(position);
        // The report tab triggers the inner ad; every other tab only records an impression if the
        // ad is visible.
        if (position == 1) {
            triggerInnerAds();
        } else {
            refreshInnerAd();
        }
        String pageName = pageName(position);
        Analytics.logPageStart(this, pageName);

        updateTodayVisibility(position);
    }

    /**
     * On API 17 and above, when the today tab is shown in a right-to-left layout, both the
     * activity and action bar titles are blanked.
     */
    private void applyRtlTitle(int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                position == 0) {
            boolean rtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            if (rtl && actionBar != null) {
                setTitle("");
                actionBar.setTitle("");
            }
        }
    }

    private void updateTodayVisibility(int position) {
        if (DebugFlags.enabled && position == 0) {
            debugFab.setVisibility(View.VISIBLE);
        } else {
            debugFab.setVisibility(View.GONE);
        }
    }

    /**
     * Titles are uppercased and set in the roboto_medium typeface. The today title is blanked
     * right after in right-to-left layouts.
     */
    private void setTitleRes(int titleRes) {
        if (actionBar != null) {
            String title = getString(titleRes).toUpperCase();
            Spanned formatted = AchievementUtils.spanWithTypeface(title, getString(R.string.roboto_medium));
            setTitle(formatted);
            actionBar.setTitle(formatted);
            if (titleRes == R.string.today) {
                applyRtlTitle(0);
            }
        }
    }

    /**
     * Reloads history when forced by the refresh broadcast or when no records are cached.
     * StepHistoryManager reports back through messageHandler.
     */
    public void refreshPlans(boolean force) {
        if (force || StepHistoryManager.getRecords().size() == 0) {
            StepHistoryManager.getInstance(this).initialize(getApplicationContext(), messageHandler);
        }
    }

    /**
     * Hides the ad container once ads are removed, then rebuilds the options menu so purchase
     * entries update.
     */
    private void refreshMenu() {
        if (AchievementUtils.isAdsRemoved(this) && adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        supportInvalidateOptionsMenu();
    }

    private void initToolbar() {
        toolbar = (Toolbar) rootLayout.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
    }

    /**
     * Delayed Runnables posted on tabLayout. guideTask runs showStepDialog. promoTask runs
     * checkAdPrivacy and becomes null once consent is known; while it is non-null it also holds
     * back checkRatePrompt and showStepDialog. privacyTask schedules reminders, and
     * interstitialTask belongs to scheduleInterstitial.
     */
    Runnable guideTask = null;
    Runnable promoTask = null;
    Runnable privacyTask = null;
    Runnable interstitialTask = null;
    private boolean startingUp = false;

    /**
     * Reports auxAdHelper.connecting, and false when no helper exists.
     */
    public boolean isAdReady() {
        return auxAdHelper != null && auxAdHelper.connecting;
    }

    /**
     * Before setup finishes, the failure dialog appears at once through message 11. After setup,
     * the flow starts only when the response code is 0 or higher, and the A/B flag picks the SKU.
     * purchasing is set first so onPurchasesUpdated can credit the result to this screen.
     */
    public void purchaseRemoveAds() {
        Log.d("Main", "purchaseThroughBillingManager ");
        if (billingReady) {
            if (billingManager != null && billingManager.getResponseCode() > -1) {
                Log.d("Main", "purchaseThroughBillingManager initiatePurchaseFlow");
                purchasing = true;
                String sku = AbConfig.isRemoveAds2(this) ? "com.jiu.bjjbstep.removeads.second" : "com.jiu.bjjbstep.removeads";
                billingManager.initiatePurchaseFlow(sku, "inapp");
            }
        } else {
            messageHandler.sendEmptyMessage(11);
        }
    }

    /**
     * Opens the profile screen when isProfilePending returns true.
     */
    private void checkProfile() {
        if (AchievementUtils.isProfilePending(this)) {
            ProfileActivity.start(this, 0);
        }
    }

    public void refreshInnerAd() {
        if (innerAdSlot != null) {
            innerAdSlot.recordImpressionIfVisible(this);
        }
    }

    /**
     * Used once after onCreate, so a restored report tab gets its inner ad without a new tab
     * selection.
     */
    private void refreshInnerAdIfTab() {
        if (AchievementUtils.isAdsRemoved(this)) {
            return;
        }
        if (tabLayout != null && tabLayout.getSelectedTabPosition() == 1) {
            triggerInnerAds();
        }
    }

    /**
     * Skipped when ads are removed, when the newer inner-ads flag is off, or when no ad loads.
     * Only the first ad is kept, and -2 and -1 mark it as not viewed yet, which triggerInnerAds
     * checks.
     */
    private void loadInnerAds() {
        if (AchievementUtils.isAdsRemoved(this)) {
            return;
        }
        if (!AchievementUtils.isInnerAdsNew(this)) {
            return;
        }
        ArrayList<CrossPromoAd> ads = CrossPromoAd.loadAds(this);
        if (ads.size() == 0) {
            return;
        }
        innerAdSlot = ads.get(0);
        innerAdSlot.viewStartTime = -2L;
        innerAdSlot.lastEventTime = -1L;
    }

    /**
     * Shows the web guide at once, then posts the promo task at 250 ms and the guide task at 200
     * ms. Each post first removes an earlier copy, so repeated calls do not pile up. The guide
     * task runs first, but showStepDialog defers itself while promoTask is alive.
     */
    private void runPendingTasks() {
        if (webGuidePending) {
            showWebGuide();
        }
        if (promoPending) {
            postPromoTask();
        }
        if (adsDeferred) {
            postGuideTask();
        }
    }

    /**
     * Swaps the today fragment only when a refresh is pending and fragmentManager.isStateSaved() returns
     * false. Otherwise the flag stays set and onResume tries again.
     */
    private void refreshFragmentPlan() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (refreshPlanPending && !fragmentManager.isStateSaved()) {
            refreshPlanPending = false;
            selectFragment(fragmentManager, fragments.get(0));
        }
    }

    /**
     * session[0] is looked up as a workout id. If the workout exists and its service is not
     * running, key_killed_status is raised from 0 to 1 and ContinueWorkoutActivity offers to
     * resume. If the service is running, WorkoutActivity reopens with 2. A cached id with no
     * stored workout clears the done mark.
     */
    private void checkWorkout() {
        long[] session = CacheUtils.getCachedSession(this);
        if (session != null) {
            if (WorkoutDbHelper.getWorkout(this, session[0]) != null) {
                if (!AchievementUtils.isServiceRunning(this, WorkOutService.class.getName())) {
                    int status = AchievementUtils.getIntPref(this, "key_killed_status", 0);
                    if (status == 0) {
                        AchievementUtils.putIntPrefSafe(this, "key_killed_status", 1);
                    }
                    Intent continueIntent = new Intent(this, ContinueWorkoutActivity.class);
                    continueIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    AchievementUtils.startActivitySafe(this, continueIntent);
                } else {
                    WorkoutActivity.startForContinue(this, 2);
                }
            } else {
                CacheUtils.clearWorkoutDone(this);
            }
        }
    }

    /**
     * Each cast assumes activity_main has these ids with these view types. Every later method uses
     * these fields without null checks, except where noted.
     */
    private void bindViews() {
        rootLayout = (ConstraintLayout) findViewById(R.id.root);
        groupBg = (Group) findViewById(R.id.group_bg);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        bottomTabHolder = findViewById(R.id.v_bottom_tab_holder);
        contentLayout = (FrameLayout) findViewById(R.id.fl_content);
        fabMenu = (FloatingActionMenu) findViewById(R.id.fam_menu);
        badgesFab = (FloatingActionButton) findViewById(R.id.fab_badges);
        historyFab = (FloatingActionButton) findViewById(R.id.fab_historys);
        resetFab = (FloatingActionButton) findViewById(R.id.fab_reset);
        quitFab = (FloatingActionButton) findViewById(R.id.fab_quit);
        debugFab = (FloatingActionButton) findViewById(R.id.fab_debug);
        snackContainer = (LinearLayout) findViewById(R.id.ll_snack_container);
        bottomContainer = (LinearLayout) findViewById(R.id.ll_bottom_container);
        funnyContainer = (FrameLayout) findViewById(R.id.fl_funny);
    }

    /**
     * Its listener is removed and the helper disposed in onDestroy.
     */
    PurchaseHelper premiumHelper = null;

    /**
     * Prefs and step state load before the ad configuration. AdManager.init failures are caught
     * and logged, so startup continues without ads. Message 8 (TTS) goes out now and 9 (reminders)
     * after 100 ms. Premium events are re-sent as a local broadcast, which LocalActionReceiver,
     * registered later in setupTabs, turns into a menu refresh and an image load.
     */
    private void initServices() {
        ExerciseState.getInstance(this).recordInstallTime(this);

        premiumHelper = new PurchaseHelper(this);
        premiumHelper.setListener(new PurchaseHelper.NoOpPurchaseListener() {
            @Override
            public void onPurchased() {
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM"));
                AbConfig.isIapEnabled(MainActivity.this);
            }

            @Override
            public void onRestored() {
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM"));
            }
        });

        AchievementUtils.initPrefs(this);
        loadStepState(null);

        AdManager.AdConfigBuilder configBuilder = new AdManager.AdConfigBuilder();
        configBuilder.url = "https://ads.example/pedometer";
        configBuilder.configs = AdConfigs.create(this);
        configBuilder.storage = FileUtils.getStorage(this);
        configBuilder.debug = false;
        try {
            AdManager.init(this, configBuilder);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AbConfig.resetAbFlags(this);
        AchievementUtils.updateLaunchInfo(this);
        innerAdHelper = new DriveSignInHandler(this);
        auxAdHelper = new GoogleFitHelper(this);
        if (!InterstitialManager.getInstance().isLoaded()) {
            InterstitialManager.getInstance().load(this);
        }
        messageHandler.sendEmptyMessage(8);
        messageHandler.sendEmptyMessageDelayed(9, 100L);
        PromoHelper.init(this);

        refreshPlans(false);
    }

    /**
     * Runs as privacyTask one second after onCreate.
     */
    private void setupContent() {
        ReminderUtils.scheduleAllReminders(this);
    }

    private void setupTabs() {
        ViewHelper.fixTabPadding(this, tabLayout);
        tabListener = new CustomTabStyler();
        fragments = new ArrayList<>();
        FragmentManager fragmentManager = getSupportFragmentManager();
        tabLayout.addOnTabSelectedListener(tabListener);
        // Slot 0 is filled before the other three are appended, which keeps list index equal to
        // tab position. Only the prepare page gets the bottom layout listener.
        StepFragment todayFragment = selectFragment(fragmentManager, null);
        if (todayFragment instanceof TodayPrepareFragment) {
            layoutChangeListener = new BottomAdLayoutListener();
            bottomContainer.addOnLayoutChangeListener(layoutChangeListener);
        }
        ReportFragment page1 = new ReportFragment();
        fragments.add(findOrCreateFragment(fragmentManager, page1, page1.getClass()));
        HealthFragment page3 = new HealthFragment();
        fragments.add(findOrCreateFragment(fragmentManager, page3, page3.getClass()));
        SettingsFragment2 fragmentC = new SettingsFragment2();
        fragments.add(findOrCreateFragment(fragmentManager, fragmentC, fragmentC.getClass()));
        // Registered before the tabs are added. Adding the first tab selects it, so
        // onTabSelected(0) runs inside this method and needs the toolbar from initToolbar and a
        // full fragments list.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MainActivity.this.onTabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                notifyTabSelected(tab.getPosition());
            }
        });
        for (StepFragment fragment : fragments) {
            TabLayout.Tab tab = CustomTabStyler.newTab(this, tabLayout, fragment);
            tabLayout.addTab(tab);
        }
        fabMenu.setClosedOnTouchOutside(true);
        // Until the menu is first toggled, a dotted icon marks it as new. resetFabIcon records the
        // click and removes this listener, so the toggle is logged only once.
        if (!AchievementUtils.isButtonClicked(this, "_button_main_fab")) {
            fabMenu.getMenuIconView().setImageResource(R.drawable.vector_ic_fab_menu_with_dot);
            fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    String oc;
                    if (opened) {
                        oc = "打开";
                    } else {
                        oc = "关闭";
                    }
                    Analytics.logEventSample1WithValue(MainActivity.this,
                            "点击",
                            "主界面",
                            "menu" + oc,
                            null);
                    resetFabIcon();
                }
            });
        }
        debugFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDebug();
            }
        });
        badgesFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEventSample1WithValue(MainActivity.this, "点击", "主界面", "成就按钮", null);
                openAchievements();
                // Each FAB action also tries an interstitial after its own work.
                showInterstitialIfReady();
            }
        });
        historyFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEventSample1WithValue(MainActivity.this, "点击", "主界面", "历史按钮", null);
                openHistory();
                showInterstitialIfReady();
            }
        });
        resetFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEventSample1WithValue(MainActivity.this, "点击", "主界面", "重置按钮", null);
                showResetDialog();
                showInterstitialIfReady();
            }
        });
        quitFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEventSample1WithValue(MainActivity.this, "点击", "主界面", "退出按钮", null);
                // When key_quit_used is true the app exits at once. Otherwise QuitSafeDialog is
                // shown first; the FIRST_CLICK_QUIT local broadcast handled below exits through
                // exitApp(false), since the menu is already closed here.
                boolean firstClicked = AchievementUtils.getBooleanPref(MainActivity.this, "key_quit_used", false);
                if (firstClicked) {
                    exitApp(true);
                } else {
                    fabMenu.close(true);
                    new QuitSafeDialog(MainActivity.this).show();
                }
                showInterstitialIfReady();
            }
        });
        // The system-wide receiver takes status, goal, time zone and list refresh events, and the
        // local one takes in-app events. onDestroy unregisters both.
        statusReceiver = new StatusReceiver();
        IntentFilter filter = new IntentFilter("com.jiu.bjjbstep.BROADCAST_STATUS");
        filter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_GOAL_ACHIEVED");
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_REFRESH_LIST");
        registerReceiver(statusReceiver, filter);
        actionReceiver = new LocalActionReceiver();
        IntentFilter localFilter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_ACTION_CLICKED");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_RATE_CLOSED");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WEB_GUIDE_READY");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_FIX_ISSUE");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_FIX_ISSUE_CLOSED");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_PG_CLOSED");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_ACTIVITY_DESTROYED");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_FIRST_CLICK_QUIT");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_TO_AUTH");
        localFilter.addAction("com.jiu.bjjbstep.action.SYNC_RESULT");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CLOSE_MAIN");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_TRIGGER_INNER_ADS_FAIL");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_REFRESH_PLAN");
        localFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM");
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, localFilter);

        adjustFabPadding();

        // Tab 0 is selected at this point, so the debug FAB follows DebugFlags.
        updateTodayVisibility(0);
    }

    private void openDebug() {
        AchievementUtils.prepareDebugData(this);
        Intent debugIntent = new Intent(this, DebugAddStepActivity.class);
        AchievementUtils.startActivitySafe(this, debugIntent);
    }

    /**
     * One-shot: after the first toggle the plain icon is set and the listener removed, so the
     * check stays false afterwards.
     */
    private void resetFabIcon() {
        if (!AchievementUtils.isButtonClicked(this, "_button_main_fab")) {
            AchievementUtils.markButtonClicked(this, "_button_main_fab");
            fabMenu.getMenuIconView().setImageResource(R.drawable.vector_ic_fab_menu);
            fabMenu.setOnMenuToggleListener(null);
        }
    }

    /**
     * Selects today and sets its page_selected to 1, a non-zero subpage that onBackPressed later
     * resets to 0. Reached from notification bucket 768.
     */
    private void selectTodayTab() {
        lastSelectedTab = null;
        selectTab(tabLayout, 0);
        if (fragments != null) {
            fragments.get(0).
                    putIntArg("page_selected", 1);
        }
    }

    /**
     * Returns without posting after onDestroy has cleared guideTask, or before onCreate creates
     * it.
     */
    private void postGuideTask() {
        if (guideTask == null || tabLayout == null) {
            return;
        }
        tabLayout.removeCallbacks(guideTask);
        tabLayout.postDelayed(guideTask, 200L);
    }

    /**
     * Also returns once checkAdPrivacy has cleared promoTask after consent was resolved.
     */
    private void postPromoTask() {
        if (promoTask == null || tabLayout == null) {
            return;
        }
        tabLayout.removeCallbacks(promoTask);
        tabLayout.postDelayed(promoTask, 250L);
    }

    /**
     * Runs checkRatePrompt 300 ms later, after the guide and promo tasks posted by the same
     * onResume.
     */
    private void scheduleRatePromptTask() {
        if (tabLayout == null) {
            return;
        }
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkRatePrompt();
            }
        }, 300L);
    }

    boolean privacyShown = false;

    /**
     * Defers, with promoPending true, while paused or while a guide is showing or ready. Otherwise
     * it shows the ad privacy notice, titled with the quoted menu and policy names, and records
     * whether it appeared. Once the consent status is no longer UNKNOWN, promoTask is cleared for
     * good, which unblocks the rate prompt and the step dialog. With UNKNOWN the task stays and
     * promoPending keeps its value.
     */
    private void checkAdPrivacy() {
        if (privacyShown) {
            promoPending = false;
        }
        if (!resumed ||
                PermissionGuideManager.getInstance(this).isGuideShowing() ||
                PermissionGuideConfig.getInstance().ready) {
            promoPending = true;
            return;
        }
        String menuText = getString(R.string.more);
        String privacyText = getString(R.string.ad_privacy_policy);
        String title = "\"" + menuText + "\" - \"" + privacyText + "\"";
        privacyShown = AdManager.showPrivacyNotice(this, title);
        if (tabLayout != null && promoTask != null) {
            tabLayout.removeCallbacks(promoTask);
        }
        if (AdSettings.getConsentStatus(this) != ConsentStatus.UNKNOWN) {
            promoTask = null;
            promoPending = false;
        }
    }

    /**
     * Reports the analytics name of the selected tab, or the generic name before tabLayout is
     * bound.
     */
    @Override
    public String getPageName() {
        if (tabLayout != null) {
            return pageName(tabLayout.getSelectedTabPosition());
        }
        return "主界面";
    }

    /**
     * One shared instance serves as the runOnCommit action. Each run applies the latest update,
     * and onDestroy clears its view so a late run does nothing.
     */
    static class ViewVisibilityTask implements Runnable {

        private View view;

        private int visibility;

        public void update(View view, int visibility) {
            this.view = view;
            this.visibility = visibility;
        }

        @Override
        public void run() {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }

    }

    ViewVisibilityTask visibilityTask;

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            // Message 8 restarts TTS for the current locale with the TTS config screen and turns
            // on audio focus requests.
            case 8:
                TtsManager2.getInstance().shutdown(this);
                TtsManager2.getInstance().init(this, LanguageUtils.getCurrentLocale(this), TTSConfigActivity.class, null);
                TtsManager2.setRequestAudioFocus(this, true);
                break;
            case 9: {
                ReminderHelper reminderHelper = ReminderHelper.getInstance(this);
                reminderHelper.init(this);
                reminderHelper.start(this);
                break;
            }
            // Message 10 preloads the interstitial only in full-ads mode. onCreate sends it unless
            // the language just changed.
            case 10:
                if (AbConfig.isFullAdsMore(this) && InterstitialState.getInstance(this).isEnabled()) {
                    InterstitialState.getInstance(this).load(this);
                }
                break;
            // Messages 11 and 12 come from the billing paths: 11 shows the failure dialog, and 12
            // confirms removal and hides ads.
            case 11:
                showPurchaseFailed();
                break;
            case 12:
                Toast.makeText(this, getString(R.string.purchased_success), Toast.LENGTH_LONG).show();
                AchievementUtils.setAdsRemoved(this, true);
                refreshMenu();
                break;
            // With arg1 above 100, message 32769 drops the image loader, so it is no longer saved
            // with instance state.
            case 32769:
                if (msg.arg1 > 100) {
                    imageZipLoader = null;
                }
                break;
        }
    }

    @Override
    public void onResult(BaseFragment.FragmentResult result) {
        // resultData must be an Integer for codes 2, 6, 100, 200 and 4, or the cast throws. Codes
        // 1 and 101 check the type first.
        switch (result.resultCode) {
            case 1:
                if (actionBar != null && (result.resultData instanceof Integer)) {
                    setTitleRes((Integer) result.resultData);
                }
                break;
            case 2:
                int id = (Integer) result.resultData;
                if (id != R.id.iv_funny) {
                    break;
                }
                // The RefreshTask dismisses and clears funnyDialog, as a back press does.
                funnyDialog = new FunnyAdView(this, new RefreshTask() {
                    @Override
                    public void refresh() {
                        if (funnyDialog != null) {
                            funnyDialog.dismiss(MainActivity.this);
                            funnyDialog = null;
                        }
                    }
                });
                funnyDialog.show(this, funnyContainer);
                break;
            case 200:
                applyTabState((Integer) result.resultData, false);
                break;
            case 100:
                applyTabState((Integer) result.resultData, true);
                break;
            case 101:
                if (result.resultData instanceof int[]) {
                    int[] posData = ((int[]) result.resultData);
                    if (posData.length > 1) {
                        updateTabVisibility(posData[0], posData[1]);
                    }
                }
                break;
            case 6:
                int position = (Integer) result.resultData;
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
                break;
            // Maps the chosen goal item to a workout type. Any other item leaves type 0 before
            // PlanPrepareActivity opens.
            case 4:
                SettingItem item = SettingItem.fromIndex((Integer) result.resultData);
                int type = 0;
                switch (item) {
                    case PLAN_GOAL_FIT:
                        type = WorkoutUtils.setWorkoutIndexInStepsDb(0, 0, 1, 2);
                        break;
                    case PLAN_GOAL_WEIGHT:
                        type = WorkoutUtils.setWorkoutIndexInStepsDb(0, 0, 1, 1);
                        break;
                    case PLAN_GOAL_SLEEP:
                        type = WorkoutUtils.setWorkoutIndexInStepsDb(0, 0, 1, 4);
                        break;
                    case PLAN_GOAL_RELAX:
                        type = WorkoutUtils.setWorkoutIndexInStepsDb(0, 0, 1, 3);
                        break;
                }
                PlanPrepareActivity.start(this, 1, type);
                break;
        }
    }

    Runnable hideSnackTask = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests 1002 and 1003 go to ReminderHelper. Request 0 is the profile screen from
        // checkProfile: cancelling it resets the open counter, the rating timestamp and the
        // profile keys, then finishes. Whenever innerAdHelper exists, its answer replaces handled.
        // auxAdHelper is asked only if the result is still unhandled, and super only when neither
        // claims it.
        boolean handled = true;
        switch (requestCode) {
            case 1002:
            case 1003:
                ReminderHelper.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
                break;
            case 0:
                if (resultCode == RESULT_CANCELED) {
                    AchievementUtils.setOpenTimes(this, 0);
                    AchievementUtils.setLastShowMillis(this, 0L);
                    AchievementUtils.clearProfileKeys(this);
                    finish();
                }
                break;
            default:
                handled = false;
                break;
        }
        if (innerAdHelper != null) {
            handled = innerAdHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (!handled && auxAdHelper != null) {
            handled = auxAdHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Set when back switches to today, so the resulting onTabSelected can tell it apart from a
     * tap.
     */
    private boolean backPressedPending = false;

    @Override
    public void onBackPressed() {
        // Back handling runs in this order: the funny overlay first, then a switch from another
        // tab to today with an interstitial in one second, then a today subpage back to its main
        // page. Only after those does the quit path run.
        if (funnyDialog != null) {
            funnyDialog.dismiss(this);
            funnyDialog = null;
            return;
        }
        StepFragment firstFragment = fragments != null ? fragments.size() > 0 ? fragments.get(0) : null : null;
        if (tabLayout != null && tabLayout.getSelectedTabPosition() != 0) {
            backPressedPending = true;
            selectTab(tabLayout, 0);
            scheduleInterstitial();
        } else if (firstFragment != null && firstFragment.getIntArg("page_selected", 0) != 0) {
            firstFragment.putIntArg("page_selected", 0);
        } else {
            // The quit path shows QuitAdDialog and returns when an interstitial is loaded and ads
            // are not removed. If ads are removed, the loaded interstitial is reset and destroyed
            // instead. An interstitial is attempted unless the quit dialog is the current one, and
            // exceptions from super are logged.
            if ((dialog == null || !dialog.isShowing())
                    && InterstitialManager.getInstance().isLoaded()) {
                if (!AchievementUtils.isAdsRemoved(this)) {
                    dialog = new QuitAdDialog(this);
                    dialog.show();
                    return;
                } else {
                    InterstitialManager.getInstance().reset();
                    InterstitialManager.getInstance().destroy(this);
                }
            }
            if (!(dialog instanceof QuitAdDialog) && InterstitialState.getInstance(this).isEnabled()) {
                cancelInterstitial();
            }
            try {
                super.onBackPressed();
            } catch (Exception e) {
                Analytics.logException(this, "MainBackPressed", e, false);
            }
        }
    }

    /**
     * lastSelectedIndex comes from saved state and onResume applies it once. skipTabAnimation is
     * set by the back-driven switch to today.
     */
    int lastSelectedIndex = -1;
    boolean skipTabAnimation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            lastSelectedIndex = savedInstanceState.getInt("last_selected", -1);
        }
        instance = new WeakReference<>(this);
        messageHandler = new WeakHandler<>(this);
        setContentView(R.layout.activity_main);
        Log.d("Main", "Main onCreate pid: " + android.os.Process.myPid() + ", bundle " + savedInstanceState);
        startingUp = true;

        // Order matters: views first, then services, which use messageHandler, then the toolbar,
        // then tabs, because selecting the first tab touches toolbar.
        bindViews();
        initServices();
        initToolbar();
        setupTabs();
        handleIntent(getIntent());
        // Below API 26 the profile check is posted to run after onCreate; on 26 and above it runs
        // immediately.
        if (Build.VERSION.SDK_INT < 26) {
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    checkProfile();
                }
            });
        } else {
            checkProfile();
        }

        initBilling();
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshInnerAdIfTab();
            }
        });

        // These Runnables are created after setupTabs. So the runPendingTasks inside the first
        // onTabSelected finds them null, and adsDeferred and promoPending stay true until onResume
        // posts them.
        promoTask = new Runnable() {
            @Override
            public void run() {
                checkAdPrivacy();
            }
        };

        guideTask = new Runnable() {
            @Override
            public void run() {
                showStepDialog();
            }
        };

        hideSnackTask = new Runnable() {
            @Override
            public void run() {
                clearSnack();
            }
        };

        privacyTask = new Runnable() {
            @Override
            public void run() {
                setupContent();
            }
        };
        // Reminders are scheduled after one second and prefs reset after 1.5 seconds, on
        // tabLayout's queue. onDestroy removes privacyTask but not the ContextTask.
        tabLayout.postDelayed(privacyTask, 1000L);
        tabLayout.postDelayed(new ContextTask(this) {
            @Override
            public void execute(Context context) {
                resetPrefs(context);
            }
        }, 1500L);
        AchievementUtils.checkDailyState(this);

        loadImages(savedInstanceState);
        if (!AchievementUtils.isLanguageChanged(this)) {
            messageHandler.sendEmptyMessage(10);
        }
        // Shows the web guide at once when the guide status check asks for it. Otherwise it may
        // come later through the WEB_GUIDE_READY broadcast.
        if (PermissionGuideManager.getInstance(this).checkGuideStatus(this, false)) {
            showWebGuide();
        }
        // The sync service is started when authorized, unless the language just changed. In that
        // case only the one-time flag is cleared.
        if (!AchievementUtils.isLanguageChangedFit(this)) {
            if (AchievementUtils.isBooleanPrefTrue(this, "key_google_fit_authed")) {
                AchievementUtils.startServiceSafe(this, GoogleFitService.class);
            }
        } else {
            AchievementUtils.setLanguageChangedFit(this, false);
        }
    }

    @Override
    protected boolean shouldNotifyDestroyed() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Billing is torn down and the static instance cleared first. Then every task still posted
        // on tabLayout is removed, listeners and receivers are detached, dialogs dismissed,
        // helpers' queued messages dropped and the sound pool released.
        destroyBillingManager();
        instance = null;
        super.onDestroy();

        if (promoTask != null) {
            tabLayout.removeCallbacks(promoTask);
            promoTask = null;
        }
        if (guideTask != null) {
            tabLayout.removeCallbacks(guideTask);
            guideTask = null;
        }
        if (hideSnackTask != null) {
            tabLayout.removeCallbacks(hideSnackTask);
            hideSnackTask = null;
        }
        if (privacyTask != null) {
            tabLayout.removeCallbacks(privacyTask);
            privacyTask = null;
        }
        if (bottomContainer != null) {
            bottomContainer.removeOnLayoutChangeListener(layoutChangeListener);
        }
        if (premiumHelper != null) {
            premiumHelper.setListener(null);
            try {
                premiumHelper.dispose();
            } catch (Throwable ignored) {
            }
            premiumHelper = null;
        }
        if (visibilityTask != null) {
            // Clears the shared visibility task's view, so a commit still pending cannot touch a
            // destroyed layout.
            visibilityTask.update(null, 0);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        actionReceiver = null;

        unregisterReceiver(statusReceiver);
        statusReceiver = null;

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (funnyDialog != null) {
            funnyDialog.dismiss(this);
            funnyDialog = null;
        }

        if (innerAdHelper != null) {
            innerAdHelper.removeCallbacksAndMessages(null);
            innerAdHelper = null;
        }
        if (auxAdHelper != null) {
            auxAdHelper.removeCallbacksAndMessages(null);
            auxAdHelper = null;
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        CrossPromoAd.clearCache();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused activity routes the new intent the same way onCreate does. A launcher category
        // means it was reopened from the home screen, so the sync service is restarted if
        // authorized.
        super.onNewIntent(intent);
        handleIntent(intent);
        Set<String> categories = intent.getCategories();
        if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
            Log.d("Main", "Back from home");
            if (AchievementUtils.isBooleanPrefTrue(this, "key_google_fit_authed")) {
                AchievementUtils.startServiceSafe(this, GoogleFitService.class);
            }
        }
    }

    @Override
    protected void onPause() {
        // Resetting adsDeferred makes the next runPendingTasks post the guide task again. The
        // banner is recolored, the pending interstitial paused and confetti hidden. Without
        // keep-alive, a check-close-notification broadcast is sent, and any failure is logged.
        resumed = false;
        adsDeferred = true;
        super.onPause();
        if (nativeAd != null) {
            nativeAd.setBannerColor(overlayColor);
        }
        refreshInnerAd();
        pauseInterstitial();

        if (!AchievementUtils.shouldAlive(this)) {
            try {
                sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_CHECK_CLOSE_NOTIFY"));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        hideConfetti();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are also forwarded to innerAdHelper after the base handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (innerAdHelper != null) {
            innerAdHelper.onPermissionResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        // Test-reminder debug alarms aside, the steps run in order. The resume flag is set, then
        // interstitial and purchases are checked and the startup-only rate prompt is scheduled.
        // Deferred prompts are reposted, then a pending today swap is applied and the title reset.
        // A saved tab is restored once, and an interrupted workout is resumed unless
        // checkAndClearDone reports true.
        super.onResume();
        if (DebugFlags.testReminders) {
            ReminderUtils.setReminderAlarm(this, 15, 1000L);
            ReminderUtils.setReminderAlarm(this, 27, 1000L);
        }
        resumed = true;
        checkInterstitialOnResume();
        queryPurchasesOnResume();
        scheduleGuideIfStarting();
        runPendingTasks();
        if (fragments != null && fragments.size() > 0) {
            refreshFragmentPlan();
            int position = tabLayout.getSelectedTabPosition();
            if (position >= 0 && position < fragments.size()) {
                setTitleRes(fragments.get(position).getLayoutId());
            }
        }
        if (lastSelectedIndex >= 0) {
            selectTab(tabLayout, lastSelectedIndex);
            lastSelectedIndex = -1;
        }
        if (!CacheUtils.checkAndClearDone(this)) {
            checkWorkout();
        }
        startingUp = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The selected tab is saved for onCreate to restore in onResume, along with the image
        // loader's progress while one is active.
        super.onSaveInstanceState(outState);
        if (tabLayout != null) {
            outState.putInt("last_selected", tabLayout.getSelectedTabPosition());
        }
        if (imageZipLoader != null) {
            imageZipLoader.saveState(outState);
        }
    }

    public void showRibbon() {
        if (confettiView != null) {
            final ViewGroup parent = (ViewGroup) confettiView.getParent();
            if (parent != null) {
                parent.removeView(confettiView);
            }
        }
        confettiView = new KonfettiView(this);
        confettiView.setId(R.id.main_ribbon_id);
        View v = rootLayout.findViewById(R.id.main_ribbon_id);
        while (v != null) {
            rootLayout.removeView(v);
            v = rootLayout.findViewById(R.id.main_ribbon_id);
        }
        rootLayout.addView(confettiView);
        ViewGroup.LayoutParams lp = confettiView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        confettiView.build()
                .addColors(new int[]{getResources().getColor(R.color.lt_yellow),
                        getResources().getColor(R.color.lt_orange),
                        getResources().getColor(R.color.lt_purple),
                        getResources().getColor(R.color.lt_pink)})
                .setDirection(0.0, 359.0)
                .setSpeed(4.0f, 9.0f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1800L)
                .addShapes(new ConfettiShape[] {
                        ConfettiShape.RECT, ConfettiShape.CIRCLE
                })
                .addSizes(new ConfettiSize[] {
                        new ConfettiSize(12, 6.0f)
                })
                .setPosition(-50f,
                        Float.valueOf(getResources().getDisplayMetrics().widthPixels + 50f),
                        -50f,
                        Float.valueOf(-50f)
                        )
                .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L)
        ;
    }

    /**
     * System-wide broadcasts: a step status refresh, a goal-achieved prompt, a time zone cache
     * reset and a forced history reload.
     */
    class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final Bundle extras = intent.getExtras();

            if ("com.jiu.bjjbstep.BROADCAST_STATUS".equals(action)) {
                loadStepState(extras);
            } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_GOAL_ACHIEVED".equals(action)) {
                showStepDialog();
            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                TimeUtils.resetCache();
            } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_REFRESH_LIST".equals(action)) {
                refreshPlans(true);
            }
        }
    }

    /**
     * In-app local broadcasts routed to the matching methods above. Each action string maps to
     * exactly one branch.
     */
    class LocalActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_ACTION_CLICKED".equals(action)) {
                showInterstitialIfReady();
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_ACTIVITY_DESTROYED".equals(action)) {
                scheduleInterstitial();
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_RATE_CLOSED".equals(action)) {
                onRateClosed();
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_FIX_ISSUE".equals(action)) {
                showFixIssue();
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_FIX_ISSUE_CLOSED".equals(action)) {
                onFixIssueClosed();
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_PG_CLOSED".equals(action)) {
                onPgClosed();
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WEB_GUIDE_READY".equals(action)) {
                showWebGuide();
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP".equals(action)) {
                hideInnerAds();
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_FIRST_CLICK_QUIT".equals(action)) {
                exitApp(false);
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_ERROR".equals(action)) {
                int showSnack = intent.getIntExtra("source", 0);
                showSnack(false, showSnack);
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS".equals(action)) {
                int showSnack = intent.getIntExtra("source", 0);
                showSnack(true, showSnack);
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED".equals(action)) {
                showGoogleFitConnected();
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_TO_AUTH".equals(action)) {
                boolean toConnect = intent.getBooleanExtra("key_google_fit_to_connect", false);
                setAdPaused(toConnect);
            } else if ("com.jiu.bjjbstep.action.SYNC_RESULT".equals(action)) {
                // Defaults to 1 when the extra is missing, so only negative statuses show a toast.
                // The text depends on whether the sync service is authorized.
                int result = intent.getIntExtra("google_fit_sync_status", 1);
                if (result != 0 &&
                        result < 0
                        ) {
                    Toast.makeText(context, AchievementUtils.isBooleanPrefTrue(context, "key_google_fit_authed") ?
                            R.string.sync_failed :
                            R.string.drive_sync_failed,
                            Toast.LENGTH_SHORT
                    ).show();
                }
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CLOSE_MAIN".equals(action)) {
                // Frees any loaded interstitial before finishing, so it is not kept past this
                // screen.
                InterstitialManager.getInstance().reset();
                InterstitialManager.getInstance().destroy(MainActivity.this);
                finish();
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_TRIGGER_INNER_ADS_FAIL".equals(action)) {
                loadInnerAds();
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_REFRESH_PLAN".equals(action)) {
                // Flags the swap and tries it at once. If state is already saved, onResume applies
                // it later.
                refreshPlanPending = true;
                refreshFragmentPlan();
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_NOTIFY_PREMIUM".equals(action)) {
                // After a premium change, the menu is refreshed and images are loaded for the new
                // subscriber state with no saved state.
                refreshMenu();
                loadImages(null);
            }
        }
    }

}
