/*
 * Builds the settings screen as a RecyclerView list and reacts to taps on its rows. populateItems
 * fills one shared list of DialogOptions, tagging each tappable row with a SettingItem ordinal
 * through setGravity, and onItemClick turns that tag back into a SettingItem to open pickers,
 * dialogs or activities, save the choice through AchievementUtils and redraw the row. Two
 * broadcast receivers, one local and one global, call refreshItems, which rebuilds the whole list
 * in place. The static jumpToSetting records a target row and broadcasts, so scheduleRefresh and
 * applyPendingTab can scroll to it and add a ripple. onCreateView must bind views, set up data and
 * the adapter, then register receivers; onDestroyView unregisters them, and CountdownText ticks a
 * trial countdown once a second on a TextView.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiu.bjjbstep.R;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import steptracker.stepcounter.pedometer.InstructionsActivity;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.RecordsContainerActivity;
import steptracker.stepcounter.pedometer.ReminderActivity;
import steptracker.stepcounter.pedometer.SettingListActivity;
import steptracker.stepcounter.pedometer.StepLengthActivity;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.TTSConfigActivity;
import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;
import steptracker.stepcounter.pedometer.external.achievement.AchievementListActivity;
import steptracker.stepcounter.pedometer.iap.purchase.PriceUtils;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.DebugDialogs;
import steptracker.stepcounter.pedometer.utils.EmailUtils;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import steptracker.stepcounter.pedometer.utils.PermissionGuideManager;
import steptracker.stepcounter.pedometer.utils.ReminderUtils;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.view.RippleView;
import steptracker.stepcounter.pedometer.widgets.NumberPickerDialog;
import steptracker.stepcounter.pedometer.widgets.SeekBarPicker;
import steptracker.stepcounter.pedometer.widgets.WeightPickerDialog;

public class SettingsFragment2 extends AdMenuFragment implements ItemClickListener {

    private View toolbarView;
    /**
     * Null-checked by onAdRefresh, scheduleRefresh, applyPendingTab and highlightPosition, which
     * may run before or after the view exists.
     */
    RecyclerView recyclerView;

    /**
     * Built in setupViews over the same list object as items, so any change populateItems makes to
     * items must be followed by a notify call on this adapter.
     */
    AchievementListAdapter adapter;
    /**
     * Row models whose list index equals the adapter position; onItemClick reads
     * items.get(position), so both must describe the same list at tap time.
     */
    List<DialogOptions> items;

    String[] genderNames;
    /**
     * Eighty labels "500" to "40000"; index i stands for a goal of (i + 1) * 500 steps, the same
     * mapping the GOAL listener and populateItems use.
     */
    String[] goalValues;
    String[] unitNames;
    String[] weekDayNames;
    /**
     * Short weekday names passed to AchievementUtils.getReminderDayLabel for the reminder row
     * footer.
     */
    String[] reminderTimeNames;
    /**
     * One-entry menu shown under the Drive row once an account is linked; picking its only entry
     * clears the account.
     */
    String[] accountOptions;

    ConfigReceiver configReceiver;
    SettingChangeReceiver settingChangeReceiver;
    /**
     * Static so jumpToSetting can set it without a fragment instance; SettingItem.MAX means no
     * jump is pending, and applyPendingTab puts MAX back after using it.
     */
    private static SettingItem pendingTab = SettingItem.MAX;
    /**
     * Keeps scheduleRefresh from posting a second applyPendingTab while one is still queued.
     */
    private boolean refreshPending = false;
    /**
     * Set when the debug menu opens and cleared by its dismiss listener; while true, VERSION taps
     * return without opening another copy.
     */
    private boolean debugDialogShown = false;
    /**
     * One spinning animation shared by every rebuild of the Drive row; its start time is pinned to
     * syncStartTime so rebuilding the list keeps the spin going instead of starting it again.
     */
    private Animation rotateAnimation = null;

    // start time of the sync animation, -1 when not syncing
    private long syncStartTime = -1;
    /**
     * Time of the last counted tap on the version row in elapsedRealtime milliseconds, or 0 when
     * no tap sequence is running.
     */
    long tapTime = 0;
    /**
     * Quick taps counted after the first one of a sequence; checkDebugTap reports success once
     * this reaches 10.
     */
    int tapCount = 0;
    /**
     * Static scratch array, one slot per entry of AchievementUtils.durationUnitsMillis, filled by
     * computeCountdownParts and read by every CountdownText, which all run on the main thread
     * through TextView posts.
     */
    private static int[] timeParts = new int[AchievementUtils.durationUnitsMillis.length];

    /**
     * If a fragment is live its SettingChangeReceiver gets the broadcast and calls
     * scheduleRefresh; if not, pendingTab stays set and the next onCreateView applies it through
     * its own scheduleRefresh call.
     */
    public static void jumpToSetting(Context context, SettingItem settingItem) {
        pendingTab = settingItem;
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_JUMP_TO_SETTING"));
    }

    /**
     * The boolean extra tells the listener whether to connect (true, sent when the Fit switch is
     * off) or log out (false, sent from the logout confirmation).
     */
    private void sendGoogleFitAuth(Context context, boolean isAuth) {
        Intent intent = new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_TO_AUTH");
        intent.putExtra("key_google_fit_to_connect", isAuth);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Reads or writes the host MainActivity's pendingFlag: null returns the current value, any
     * other value stores it and returns it, so the Drive row and onItemClick share one sync flag
     * with the activity.
     */
    private boolean driveSyncing(Boolean set) {
        MainActivity activity = (MainActivity) getActivity();
        if (set == null) {
            return activity.pendingFlag;
        }
        return activity.pendingFlag = set;
    }

    /**
     * Returns the host's isAdReady() result and false when the fragment is detached; the
     * GOOGLE_FIT case shows a loading toast and does nothing while this is true.
     */
    private boolean isMainBusy() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            return activity.isAdReady();
        }
        return false;
    }

    /**
     * Sequence example: taps at 0, 300, 600 … 3000 ms are 11 taps each under 700 ms apart; the
     * first only sets tapTime, the next ten raise tapCount to 10, so the eleventh returns true.
     * tapCount is not reset on success, so further quick taps keep returning true.
     */
    private boolean checkDebugTap() {
        long nowTime = SystemClock.elapsedRealtime();
        if (tapTime == 0) {
            tapTime = nowTime;
        } else if (nowTime - tapTime < 700) {
            tapCount += 1;
            tapTime = nowTime;
            if (tapCount >= 10) {
                return true;
            }
            int remain = tapCount;
        } else {
            // A gap of 700 ms or more ends the sequence; because tapTime is also cleared, this
            // slow tap does not start a new sequence, and the next tap does.
            tapCount = 0;
            tapTime = 0;
        }
        return false;
    }

    /**
     * Returns a code that describeSensor turns into text: -2 when detached, 2 for a hardware step
     * counter, 1 for a step detector, 0 for accelerometer-only counting and -1 when not even an
     * accelerometer is present.
     */
    private int getStepSensorType() {
        Context context = getActivity();
        if (context == null) {
            return -2;
        }

        int result = 0;

        PackageManager pm = context.getPackageManager();
        // The step counter and step detector feature constants exist from API 19 on, so older
        // devices skip straight to the accelerometer check.
        if (Build.VERSION.SDK_INT >= 19) {
            if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
                result = 2;
            } else if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR)) {
                result = 1;
            }
        }

        if (result == 0) {
            if (!pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
                // no accelerometer
                result = -1;
            }
        }

        return result;
    }

    /**
     * Refreshes the badge state from today's steps and calories before reading "key_got_badge"; a
     * negative stored index gives 0, which populateItems treats as no badge row, otherwise the
     * value comes from AchievementFragment.badgeIconAt.
     */
    private int getBadgeCount(Context context) {
        // Refresh Latest Badge
        AchievementUtils.updateBadgeState(context, AchievementUtils.todaySteps, AchievementUtils.todayCalories);

        int index = AchievementUtils.getIntPref(context, "key_got_badge", -1);
        if (index < 0) {
            return 0;
        }
        return AchievementFragment.badgeIconAt(index);
    }

    /**
     * Produces the five strings of the summary header: step value, calories, distance, the step
     * label and the distance unit name, in that order.
     */
    private String[] buildSummary(Context context) {
        String[] results = new String[5];
        // The step value shown is AchievementUtils.sensitivity plus todaySteps, and the same sum
        // feeds the step label in results[3].
        int steps = AchievementUtils.sensitivity + AchievementUtils.todaySteps, duration = AchievementUtils.todaySeconds;
        int count = AchievementUtils.todayCount;
        double calories = AchievementUtils.todayCalories + AchievementUtils.cachedStride;
        double distance = AchievementUtils.cachedDistance;
        double stepDistance = StepMetrics.getInstance(context).stepsToDistance(AchievementUtils.todaySteps);
        // Total distance is the cached distance plus todaySteps turned into distance by
        // StepMetrics, taken in kilometres and converted to miles below when the unit type is not
        // 0.
        float floatDistance = (float) (distance + stepDistance);
        String typeDistance = context.getString(R.string.unit_km);

        if (AchievementUtils.getUnitType(getActivity()) != 0) {
            floatDistance = StepMetrics.kmToMiles(floatDistance);
            typeDistance = context.getString(R.string.unit_miles);
        }
        // HALF_UP rounding to whole units, e.g. 2.5 gives 3 and 2.49 gives 2; distance is rounded
        // the same way, so 1.6 km shows as 2.
        int intCalories = new BigDecimal(calories).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        int intDistance = new BigDecimal(floatDistance).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        // All three numbers go through formatCalories, so calories, steps and distance share one
        // number format.
        results[0] = AchievementUtils.formatCalories(context, steps);
        results[1] = AchievementUtils.formatCalories(context, intCalories);
        results[2] = AchievementUtils.formatCalories(context, intDistance);
        results[3] = LanguageUtils.getStepsLabel(context, steps);
        results[4] = typeDistance;
        return results;
    }

    /**
     * Debug-only text for the codes from getStepSensorType; both hardware codes get an extra
     * marker when isForceUseSoft is on, and any unlisted code, such as -2 from a detached
     * fragment, falls to the default label.
     */
    private String describeSensor(int sensorType) {
        String result = null;
        boolean useSoft = AchievementUtils.isForceUseSoft(getActivity());
        switch (sensorType) {
            case 2:
                result = "硬件计步COUNTER" + (useSoft ? "强制软计步" : "");
                break;
            case 1:
                result = "硬件计步DETECTOR" + (useSoft ? "强制软计步" : "");
                break;
            case -1:
                result = "无法计步";
                break;
            case 0:
                result = "软件计步";
                break;
            default:
                result = "未获取到";
                break;
        }
        return result;
    }

    @Override
    public int getLayoutRes() {
        return R.drawable.ic_settings;
    }

    /**
     * The order matters: setupViews needs the RecyclerView that bindViews finds, and
     * registerReceivers comes after the list exists because its receivers call refreshItems.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();

        // Step 1. inflate the view
        View layout = inflater.inflate(R.layout.frag_list, container, false);

        // Step 2. Initiate variables, both Views and non-Views
        bindViews(layout);

        // Step 3. Setup the views. Set adapters, listeners etc
        setupViews(context);

        // The options menu from AdMenuFragment is turned on only while ads have not been removed.
        if (AchievementUtils.isAdsRemoved(context)) {
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
        }

        registerReceivers();
        // Handles a jumpToSetting call made before this view existed, since pendingTab is static
        // and survives until used.
        scheduleRefresh();

        return layout;
    }

    /**
     * Request code 512 is the one the FEEDBACK case uses; the feedback dialog opens once the
     * permission dialog returns, whether or not the permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 512: {
                MaterialDialog.Builder builder = DebugDialogs.createFeedbackDialog(getActivity());
                builder.show();
            }
        }
    }

    /**
     * arg depends on the row: the anchor View for drop-down rows, the switch's current Boolean
     * state for toggle rows, and the tapped child view for the Drive row. Negative positions and a
     * detached fragment are ignored.
     */
    @Override
    public void onItemClick(final RecyclerView.Adapter adapter,
                            final int position, Object arg) {
        if (position < 0) {
            return;
        }
        final Context context = getActivity();
        if (context == null) {
            return;
        }
        final DialogOptions option = items.get(position);
        SettingItem item = SettingItem.fromIndex(option.getGravity());
        // Version-row taps are not sent to analytics, so rapid debug taps do not produce click
        // events.
        if (SettingItem.VERSION != item) {
            Analytics.logEventSample1WithValue(context, "点击", getTitle(), item.name(), null);
        }
        View menu;
        switch (item) {
            case GOAL:
                menu = (View) arg;
                DebugDialogs.ItemPickListener goalListener = new DebugDialogs.ItemPickListener() {
                    @Override
                    public void onItemPick(int index) {
                        if (index != option.getSelectedIndex()) {
                            // Index to goal example: index 19 gives (19 + 1) * 500 = 10000 steps;
                            // picking the already selected index does nothing.
                            int goal = (index + 1) * 500;
                            AchievementUtils.saveGoal(context, goal);
                            Analytics.logEventSample1WithValue(context, "用户统计", "设置目标", String.valueOf(goal), null);
                            option.setSelectedIndex(index);
                            adapter.notifyItemChanged(position);
                        }
                    }
                };
                DebugDialogs.showDropDownList(context, menu, option.getItems(), option.getSelectedIndex(), goalListener);
                break;
            case GENDER:
                menu = (View) arg;
                DebugDialogs.ItemPickListener genderListener = new DebugDialogs.ItemPickListener() {
                    @Override
                    public void onItemPick(int index) {
                        if (index != option.getSelectedIndex()) {
                            AchievementUtils.saveGender(context, index, true);
                            // Index 0 is logged as the first gender label and any other index as
                            // the second, matching the two-entry gender list.
                            String value = index == 0 ? "男" : "女";
                            Analytics.logEventSample1WithValue(context, "用户统计", "设置性别", value, null);
                            option.setSelectedIndex(index);
                            adapter.notifyItemChanged(position);

                            // 通知计划列表刷新
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"));
                        }
                    }
                };
                DebugDialogs.showDropDownList(context, menu, option.getItems(), option.getSelectedIndex(), genderListener);
                break;
            case VERSION:
                boolean clickSuccess = checkDebugTap();
                if (debugDialogShown) {
                    return;
                }
                // The successful tap that turns debug mode on only shows the toast; the menu is
                // not opened on that same tap.
                if (clickSuccess && !DebugFlags.enabled) {
                    DebugFlags.enabled = true;
                    Toast.makeText(context, "DEBUG ON", Toast.LENGTH_SHORT).show();
                }
                // Case by case: debug on with an ordinary tap opens the menu; debug on with
                // another quick successful tap does not; debug off never opens it. So after
                // enabling, the user must pause 700 ms or more and tap again.
                if (DebugFlags.enabled == !clickSuccess) {
                    MaterialDialog.Builder builder = DebugDialogs
                            .createDebugMenuDialog(context, getStepSensorType());
                    builder.dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            debugDialogShown = false;
                        }
                    });
                    // Not cancelable by back press or outside touch, so debugDialogShown is only
                    // cleared when the dialog is dismissed through its own actions.
                    builder.cancelable(false);
                    builder.show();
                    debugDialogShown = true;
                }
                break;
            case LANGUAGE:
                menu = (View) arg;
                DebugDialogs.ItemPickListener languageListener = new DebugDialogs.ItemPickListener() {
                    @Override
                    public void onItemPick(final int index) {
                        // 同一语言且已主动设置过时无需处理
                        if (index == option.getSelectedIndex() && option.isExplicit()) {
                            return;
                        }

                        LanguageUtils.saveLanguage(context, index);
                        String language = LanguageUtils.getLanguageName(context);
                        Analytics.logEventSample1WithValue(context, "用户统计", "设置语言", language, null);
                        AchievementUtils.setLanguageChanged(context, true);
                        AchievementUtils.setLanguageChangedFit(context, true);
                        option.setSelectedIndex(index);
                        option.setExplicit(true);
                        // The new locale is applied before achievements are reloaded, TTS is shut
                        // down and reminders are rescheduled below.
                        LanguageUtils.applyLanguage(context);
                        if (AbConfig.isNewAchievement(context)) {
                            // 动态刷新语言
                            Achievement.getAll(context);
                        }

                        context.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_LANGUAGE_CHANGED"));
                        option.setMessage(null); // reset summary
                        adapter.notifyItemChanged(position);
                        TtsManager2.getInstance().shutdown(context);
                        ReminderUtils.scheduleAllReminders(context);
                        Activity activity = getActivity();
                        if (activity != null) {
                            // finish, the restart of MainActivity, killProcess and System.exit end
                            // this process, so any state that must survive has to be saved above
                            // this point.
                            activity.finish();
                        }
                        AchievementUtils.startActivitySafe(activity, new Intent(activity, MainActivity.class));
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                };
                DebugDialogs.showDropDownList(context, menu, option.getItems(), option.getSelectedIndex(), languageListener);
                break;
            case SPEED:
                menu = (View) arg;
                DebugDialogs.ItemPickListener speedListener = new DebugDialogs.ItemPickListener() {
                    @Override
                    public void onItemPick(int index) {
                        if (index != option.getSelectedIndex()) {
                            // The picked index is stored as the stride factor as-is; no conversion
                            // happens here.
                            AchievementUtils.setStepStrideFactor(context, index);
                            option.setSelectedIndex(index);
                            adapter.notifyItemChanged(position);
                        }
                    }
                };
                DebugDialogs.showDropDownList(context, menu, option.getItems(), option.getSelectedIndex(), speedListener);
                break;
            case UNIT_TYPE:
                menu = (View) arg;
                DebugDialogs.ItemPickListener unitListener = new DebugDialogs.ItemPickListener() {
                    @Override
                    public void onItemPick(int index) {
                        if (index != option.getSelectedIndex()) {
                            AchievementUtils.switchUnitType(context, index, true);
                            String unit = index == 0 ? "公制" : "英制";
                            Analytics.logEventSample1WithValue(context, "用户统计", "设置单位", unit, null);
                            // Rebuilds every row because weight, distance and other rows depend on
                            // the unit type, hence notifyDataSetChanged rather than a single-item
                            // notify.
                            populateItems(items);
                            option.setSelectedIndex(index);
                            adapter.notifyDataSetChanged();
                        }
                    }
                };
                DebugDialogs.showDropDownList(context, menu, option.getItems(), option.getSelectedIndex(), unitListener);
                break;
            case WEIGHT:
                MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        WeightPickerDialog pickerDialog = (WeightPickerDialog) dialog;
                        float weight = pickerDialog.getWeight();
                        int selectedUnitIndex = pickerDialog.getUnitIndex();
                        // The kilogram value, rounded to one decimal, is used only for the
                        // analytics event; saveWeight gets the raw weight and the unit index
                        // chosen in the picker.
                        float kg = selectedUnitIndex == 0 ? weight : StepMetrics.lbToKg(weight);
                        kg = StepMetrics.roundOneDecimal(kg);
                        AchievementUtils.saveWeight(context, weight, selectedUnitIndex, true);
                        // A global broadcast, so any registered receiver for this action,
                        // including other screens, can reload weight-dependent data.
                        context.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_REFRESH_LIST"));
                        Analytics.logEventSample1WithValue(context, "用户统计", "设置体重", String.valueOf(kg), null);
                        option.setMessage(AchievementUtils.formatWeightWithUnit(context));
                        adapter.notifyItemChanged(position);
                    }
                };
                MaterialDialog.Builder builder = DebugDialogs.createNumberPickerDialog(context)
                                .positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
                builder.title(R.string.weight).onPositive(callback);
                WeightPickerDialog weightPickerDialog = new WeightPickerDialog(context, builder, true);
                weightPickerDialog.show();
                break;
            case NOTIFICATION:
                if (!(arg instanceof Boolean)) {
                    return;
                }
                // arg is the switch state before the tap, so the new state is its negation;
                // setDimmed holds the on/off state that the row renders.
                boolean isOn = !(Boolean) arg;
                AchievementUtils.setNotificationEnabled(context, isOn);
                Analytics.logEventSample1WithValue(context, "用户统计", "设置通知栏", isOn ? "开" : "关",null);
                option.setDimmed(isOn);
                adapter.notifyItemChanged(position);
                break;
            case SENSITIVITY:
                callback = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SeekBarPicker picker = (SeekBarPicker) dialog;
                        int selected = picker.currentValue();
                        String label = picker.currentLabel();
                        AchievementUtils.setSensitivity(context, selected);
                        Analytics.logEventSample1WithValue(context, "用户统计", "设置敏感度", String.valueOf(selected),null);
                        option.setMessage(label);
                        adapter.notifyItemChanged(position);
                    }
                };
                builder = DebugDialogs.createBaseDialog(context)
                                .positiveText(R.string.btn_confirm_save).negativeText(R.string.btn_cancel);
                builder.title(R.string.sensitivity).onPositive(callback);
                SeekBarPicker seekBarPicker = SeekBarPicker.create(builder);
                seekBarPicker.setUnit(getString(R.string.sensitivity));
                // Labels low, medium and high with split points 2 and 4, the same thresholds
                // populateItems uses to label the row: 4 and above is high, 2 and 3 medium, below
                // 2 low.
                seekBarPicker.configure(new String[]{getString(R.string.low), getString(R.string.medium),
                        getString(R.string.high)}, new int[] {2, 4},
                        AchievementUtils.getSensitivity(context), 5, 1);
                seekBarPicker.show();
                break;
            case INSTRUCTIONS:
            	AchievementUtils.startActivitySafe(context, new Intent(context, InstructionsActivity.class));
                // The first visit (guide step 1 or less) raises the step to 2 and removes the red
                // dot, which is held in minLines, where 0 means no dot.
                if (AchievementUtils.getIntroGuideSteps(context) <= 1) {
                    AchievementUtils.setIntroGuideSteps(context, 2);
                    option.setMinLines(0);
                    adapter.notifyItemChanged(position);
                }
                break;
            case FIX_ISSUE:
                // The second argument forces the permission guide to show; the first click also
                // stores that it happened and swaps the highlight colour, held in setDuration,
                // back to the normal background.
                PermissionGuideManager.getInstance(context).showGuideIfNeeded(context, true);
                if (!AchievementUtils.isFixIssueClicked(context)) {
                    AchievementUtils.setFixIssueClicked(context, true);
                    option.setDuration(ContextCompat.getColor(context, R.color.white_3));
                    adapter.notifyItemChanged(position);
                }
                break;
            case FEEDBACK:
                // Only in debug mode, feedback first needs write-storage permission; the request
                // uses code 512 and onRequestPermissionsResult reopens the dialog.
                if (DebugFlags.enabled) {
                    if (!EmailUtils.hasStoragePermission(getActivity())) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                512);
                        return;
                    }
                }
                builder = DebugDialogs.createFeedbackDialog(context);
                builder.show();
                break;
            case REMOVE_AD:
                UvNotifier.markOnce(context, IapTrackingLabel.IAP_RemoveAdPay, IapAction.IAP_RemoveAdPay_Click);
                ((MainActivity) getActivity()).purchaseRemoveAds();
                break;
            case PRIVACY_POLICY:
                PrivacyPolicyHelper.openPrivacyPolicy(context, getString(R.string.ad_privacy_policy),
                        ContextCompat.getColor(context, R.color.colorPrimary),
                        "support@app.example");
                // The AbConfig cache is cleared after the policy screen is opened.
                AbConfig.clearCache();
                break;
            case REMINDER:
                ReminderActivity.launchWithType(context, 0);
                break;
            case SUBTITLE_HELP:
                // Debug-only toast joining the build info string with the sensor description; in
                // normal mode a tap does nothing.
                if (DebugFlags.enabled) {
                    CharSequence info = getString(R.string.build_info) + " " + describeSensor(getStepSensorType());
                    Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                }
                break;
            case WEEK_FIRST_DAY:
                callback = new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        int currentUnit = ((NumberPickerDialog) dialog).getSelectedUnit();
                        AchievementUtils.setFirstOfWeek(context, currentUnit);
                        // After storing the new first day, the week record date is reset and
                        // broadcasts ask for fresh data and a list reload so weekly figures
                        // regroup.
                        AchievementUtils.resetWeekRecordDate(context);
                        AchievementUtils.initialized = true;
                        context.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_REQ_DATA"));
                        context.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_REFRESH_LIST"));
                        Analytics.logEventSample1WithValue(context, "用户统计", "设置周第一天", String.valueOf(currentUnit),null);
                        // The message is taken from the same weekDayNames array the picker showed,
                        // so the selected index is within bounds.
                        option.setMessage(weekDayNames[currentUnit]);
                        adapter.notifyItemChanged(position);
                    }
                };
                builder = DebugDialogs.createNumberPickerDialog(context)
                                .positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
                builder.title(R.string.first_day_of_week).onPositive(callback);
                NumberPickerDialog numberPickerDialog = new NumberPickerDialog(context, weekDayNames, builder);
                numberPickerDialog.show();
                break;
            case TTS_SETTINGS:
                TTSConfigActivity.start(context, false);
                break;
            case STEP_INFO:
                RecordsContainerActivity.start(context, false);
                break;
            case ACHIEVEMENT:
                // In new-achievement mode the list activity opens and the method returns;
                // otherwise the records screen opens on its achievement side and the red dot in
                // minLines is cleared.
                if (AbConfig.isNewAchievement(context)) {
                    AchievementListActivity.start2(context, 13);
                    adapter.notifyItemChanged(position);
                    return;
                }
                RecordsContainerActivity.start(context, true);
                if (option.getMinLines() != 0) {
                    option.setMinLines(0);
                    adapter.notifyItemChanged(position);
                } else {
                    adapter.notifyItemChanged(position);
                }
                break;
            case BACKUP_RESTORE:
                Toast.makeText(context, "backup restore", Toast.LENGTH_SHORT).show();
                break;
            case GOOGLE_FIT:
                if (!(arg instanceof Boolean)) {
                    return;
                }
                // While the host reports isAdReady the tap only shows a loading toast.
                if (isMainBusy()) {
                    Toast.makeText(context, R.string.drive_loading, Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean isAuth = (Boolean) arg;
                // When not authorised, a connect request is sent at once; when authorised, a
                // confirmation dialog opens where the red negative button logs out and the
                // positive button only closes it.
                if (!isAuth) {
                    sendGoogleFitAuth(context, true);
                    return;
                }
                builder = DebugDialogs.createBaseDialog(context);
                builder.content(R.string.logout_ask)
                        .negativeText(R.string.drive_log_out)
                        .negativeColorRes(R.color.quit_red)
                        .positiveText(R.string.btn_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                sendGoogleFitAuth(dialog.getContext(), false);
                            }
                        });
                builder.show();
                break;
            case BACKUP_GOOGLE_DRIVE:
                // Taps are ignored while either the global pendingSync flag or the host's
                // pendingFlag marks a sync in progress.
                if (AchievementUtils.pendingSync) {
                    return;
                }

                if (driveSyncing(null)) {
                    return;
                }
                // minLines is nonzero only when an account name is stored; a tap on the row layout
                // then opens the account menu, a tap on the icon starts a backup, and any other
                // target is ignored.
                if (option.getMinLines() != 0 && !(arg instanceof ImageView)) {
                    if (arg instanceof  LinearLayout) {
                        menu =  (View) arg;
                        DebugDialogs.ItemPickListener driveListener = new DebugDialogs.ItemPickListener() {
                            @Override
                            public void onItemPick(int index) {
                                // Any pick clears the stored account name and resets the row to
                                // its signed-out title, footer and marker.
                                AchievementUtils.setStringPrefSafe(context, "key_google_drive_account_name", "");
                                option.setFooter("");
                                option.setMinLines(0);
                                option.setTitle(getString(R.string.backup_restore));
                                adapter.notifyItemChanged(position);
                            }
                        };
                        DebugDialogs.showDropDownList(context, menu, accountOptions, -1, driveListener);
                        break;
                    }
                    return;
                }
                // The host flag is set before the broadcast so a second tap, or a list rebuild,
                // sees the sync as running.
                driveSyncing(true);
                CharSequence loadingText = SpanUtils.withIcon(context, getString(R.string.drive_loading),
                        R.drawable.vector_ic_drive_syncing, 0);
                option.setFooter(loadingText);
                // Storing the start time lets populateItems reuse it, so the spinner keeps its
                // phase when the list is rebuilt during the sync.
                syncStartTime = AnimationUtils.currentAnimationTimeMillis();
                rotateAnimation.setStartTime(syncStartTime);
                option.setEnterAnimation(rotateAnimation);
                adapter.notifyItemChanged(position);
                LocalBroadcastManager.getInstance(SettingsFragment2.this.getContext())
                        .sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP"));
                break;
            case PLAN_TRIAL_2:
                TitleLessContainerActivity.launchDialogOrContainer(context, 7,
                        Integer.valueOf(IapTrackingLabel.IAP_SettingPay.ordinal()));
                break;
            case STEP_LENGTH:
                AchievementUtils.startActivitySafe(context, new Intent(context, StepLengthActivity.class));
                break;
            case PEDOMETER_SETTINGS:
                // SettingListActivity is opened with 2 for pedometer settings, 0 for more settings
                // and 1 for profile, matching the three rows below.
                SettingListActivity.launch(context, 2);
                break;
            case MORE_SETTINGS:
                SettingListActivity.launch(context, 0);
                break;
             case PROFILE_INFORMATION:
                SettingListActivity.launch(context, 1);
                break;
            case WATER_TRACKER:
                if (!(arg instanceof Boolean)) {
                    return;
                }
                // arg holds the state before the tap; the negated value is written, and the water
                // reminder is scheduled only when turning it on.
                boolean isWaterEnable = !(Boolean) arg;
                AchievementUtils.getOrSetWaterTracker(context, isWaterEnable);
                if (isWaterEnable) {
                    ReminderUtils.scheduleWaterReminder(context);
                }
                Analytics.logEventSample1WithValue(context, "用户统计", "设置喝水提醒", isWaterEnable ? "开" : "关",null);
                // Sends the update broadcast that SettingChangeReceiver turns into refreshItems,
                // which redraws the water switch.
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the rows top to bottom; content rows get a SettingItem ordinal through setGravity
     * so onItemClick and findPosition can find them, and separator rows get none.
     */
    void populateItems(List<DialogOptions> items) {
        Context context = getActivity();
        if (context == null) {
            return;
        }

        // items is the adapter's own list and every step below appends, so skipping the clear
        // would duplicate every row on each refresh.
        items.clear(); // mandatory!
        int itemNumbers = 0;
        DialogOptions header = null;
        int bg = ContextCompat.getColor(context, R.color.white_3);
        // The premium row appears only for users who are not subscribed, when IAP is enabled and
        // the plan type value is not 0.
        if (!ExerciseState.getInstance(context).isSubscribed() && AbConfig.isIapEnabled(context)
                && WorkoutUtils.getPlanTypeValue(context, true) != 0) {

            long oldPrice = 0;
            long newPrice;
            // Reference price from the two IAP flags: neither flag gives 12 times product 0, only
            // the second flag gives product 1, and the first flag gives product 6 whatever the
            // second is.
            if (!AbConfig.isIapSecondNew(context)) {
                if (!AbConfig.isIapFirstNew(context)) {
                    oldPrice = 12 * PriceUtils.getPriceMicros(context, 0);
                } else {
                    oldPrice = PriceUtils.getPriceMicros(context, 6);
                }
            } else {
                if (!AbConfig.isIapFirstNew(context)) {
                    oldPrice = PriceUtils.getPriceMicros(context, 1);
                } else {
                    oldPrice = PriceUtils.getPriceMicros(context, 6);
                }
            }
            boolean isTrial = ContainerActivity.isTrialActive(context);
            newPrice = PriceUtils.getPriceMicros(context, isTrial ? 7 : 3);
            DialogOptions premium = new DialogOptions();
            premium.setStyle(31);
            // Discount example: old 24,000,000 micros and new 12,000,000 give (24,000,000 -
            // 12,000,000) / 24,000,000 = 0.5, shown as a percent with no decimals.
            premium.setTitle(context.getString(R.string.premium_special_off,
                    AchievementUtils.formatPercent(context, (oldPrice - newPrice) * 1.0f / oldPrice, 0)));
            // During a trial the row carries a CountdownText anchored at "key_trial2_check_date"
            // (read with default 0); otherwise it shows the plain free-trial text.
            if (isTrial) {
                final long key1 = AchievementUtils.getOrSetLongPref(context, "key_trial2_check_date", null, 0);
                CountdownText trialText = new CountdownText(key1, context.getString(R.string.free_trial));
                premium.setPayload(trialText);
            } else {
                premium.setMessage(context.getString(R.string.free_trial));
            }
            premium.setGravity(SettingItem.PLAN_TRIAL_2.ordinal());
            items.add(premium);
            header = premium;
            ++itemNumbers;
        }

        int storedFirstDate = AchievementUtils.getOrInitFirstDate(context);
        long todayIns = TimeUtils.getTodayKey();

        // The summary header is added only when the stored first-use date key is earlier than
        // today's key, so on the first day of use it is absent.
        if (storedFirstDate < todayIns) {
            header = new DialogOptions();
            header.setStyle(17);
            header.setDuration(bg);
            header.setItems(buildSummary(context));
            header.setGravity(SettingItem.STEP_INFO.ordinal());
            items.add(header);
            ++itemNumbers;
        }

        // In old achievement mode a badge row appears if getBadgeCount is nonzero, with a red dot
        // until the badge is checked; with no badge but a summary header present, an unlinked
        // spacer row is added instead.
        if (!AbConfig.isNewAchievement(context)) {
            int badge = getBadgeCount(context);
            if (badge != 0) {
                DialogOptions ins = new DialogOptions();
                ins.setStyle(16);
                ins.setDuration(bg);
                ins.setMaxLines(badge);
                ins.setMinLines(AchievementUtils.isBadgeChecked(context) ? 0 : R.drawable.shape_red_dot);
                ins.setGravity(SettingItem.ACHIEVEMENT.ordinal());
                items.add(ins);
                ++itemNumbers;
            } else if (header != null && header.getStyle() == 17) {
                DialogOptions empty = new DialogOptions();
                empty.setStyle(8);
                empty.setDuration(bg);
                items.add(empty);
            }

        } else {
            // In new achievement mode the achievement row is always added, with the total badge
            // text as its message.
            DialogOptions insWithoutSummary = new DialogOptions();
            insWithoutSummary.setStyle(32);
            insWithoutSummary.setDuration(bg);
            insWithoutSummary.setMessage(unnamed.AchievementUtils.totalAchievementsBadge(context, false));
            insWithoutSummary.setGravity(SettingItem.ACHIEVEMENT.ordinal());
            items.add(insWithoutSummary);
            ++itemNumbers;
        }
        // A separator after the top block only if a premium, summary or achievement row was added;
        // the spacer from the no-badge case does not count.
        if (itemNumbers > 0) {
            header = new DialogOptions();
            header.setStyle(8);
            // Separators pass a null background, while content rows get the white bg colour
            // through setDuration.
            header.setDuration((Integer) null);
            items.add(header);
        }

        int storedGoal = AchievementUtils.getGoal(context);
        // Inverse of the goal picker mapping: 10000 / 500 - 1 = 19, and integer division drops
        // remainders, so 10250 also gives 19.
        int goalCode = storedGoal / 500 - 1;

        DialogOptions v = new DialogOptions();
        v.setStyle(10);
        v.setMinWidth(R.drawable.ic_goals);
        v.setScale(0.3f);
        v.setTitle(getString(R.string.goal_ins_title));
        v.setItems(goalValues);
        v.setSelectedIndex(goalCode);
        v.setDuration(bg);
        v.setGravity(SettingItem.GOAL.ordinal());
        items.add(v);

        header = new DialogOptions();
        header.setStyle(15);
        items.add(header);


        int res = AchievementUtils.getSensitivity(context);
        // Same thresholds as the sensitivity picker: 4 or more is high, 2 or 3 medium, anything
        // lower low.
        int label = res >= 4 ? R.string.high : (res >= 2 ? R.string.medium : R.string.low);
        v = new DialogOptions();
        v.setStyle(6);
        v.setMinWidth(R.drawable.ic_sensitivity);
        v.setScale(0.3f);
        v.setTitle(getString(R.string.sensitivity));
        v.setMessage(getString(label));
        v.setDuration(bg);
        v.setGravity(SettingItem.SENSITIVITY.ordinal());
        v.setFooter(getString(R.string.sensitivity_desc));
        items.add(v);

        header = new DialogOptions();
        header.setStyle(15);
        items.add(header);

        v = new DialogOptions();
        v.setStyle(6);
        v.setMinWidth(R.drawable.ic_weight);
        v.setScale(0.3f);
        v.setTitle(getString(R.string.weight));
        v.setMessage(AchievementUtils.formatWeightWithUnit(context));
        v.setDuration(bg);
        v.setGravity(SettingItem.WEIGHT.ordinal());
        v.setFooter(getString(R.string.weight_desc));
        items.add(v);

        header = new DialogOptions();
        header.setStyle(15);
        items.add(header);

        v = new DialogOptions();
        v.setStyle(6);
        v.setMinWidth(R.drawable.ic_more_settings);
        v.setScale(0.3f);
        v.setTitle(getString(R.string.more_settings));
        v.setFooter(getSettingsSummary(context));
        v.setDuration(bg);
        v.setGravity(SettingItem.MORE_SETTINGS.ordinal());
        items.add(v);

        header = new DialogOptions();
        header.setStyle(15);
        items.add(header);

        v = new DialogOptions();
        v.setStyle(6);
        v.setMinWidth(R.drawable.ic_profile);
        v.setScale(0.3f);
        v.setTitle(getString(R.string.profile));
        v.setDuration(bg);
        v.setGravity(SettingItem.PROFILE_INFORMATION.ordinal());
        items.add(v);

        header = new DialogOptions();
        header.setStyle(15);
        items.add(header);

        v = new DialogOptions();
        v.setStyle(6);
        v.setMinWidth(R.drawable.ic_pedometer_settings);
        v.setScale(0.3f);
        v.setTitle(getString(R.string.pedometer_preferences));
        v.setDuration(bg);
        v.setGravity(SettingItem.PEDOMETER_SETTINGS.ordinal());
        items.add(v);

        header = new DialogOptions();
        header.setStyle(8);
        header.setDuration((Integer) null);
        items.add(header);

        // The fix-issue row is shown only when the permission guide check passes, and keeps its
        // highlight colour until isFixIssueClicked becomes true.
        if (PermissionGuideManager.getInstance(context).checkGuideStatus(context, true)) {
            v = new DialogOptions();
            v.setStyle(0);
            v.setMinWidth(R.drawable.ic_stop_counting);
            v.setScale(0.3f);
            v.setGravity(SettingItem.FIX_ISSUE.ordinal());
            v.setTitle(AchievementUtils.underlineSpan(getString(R.string.how_to_fix_issue)));
            v.setDuration(!AchievementUtils.isFixIssueClicked(context) ?
                    ContextCompat.getColor(context, R.color.setting_item_highlight) : bg);
            items.add(v);

            header = new DialogOptions();
            header.setStyle(8);
            header.setDuration((Integer) null);
            items.add(header);
        }

        if (GoogleDriveUtils.canUseGoogleDrive(context)) {
            v = new DialogOptions();
            v.setStyle(14);
            v.setMinWidth(R.drawable.ic_backup);
            v.setScale(0.3f);
            v.setDuration(bg);
            String summary = AchievementUtils.getStringPref(context, "key_google_drive_account_name");
            // A stored account name becomes the title and sets the drop-down marker in minLines;
            // without one the row shows the generic backup title with no footer or animation,
            // which is what onItemClick checks through minLines.
            if (summary.length() > 0) {
                v.setMinLines(R.drawable.vector_ic_drop_down_arrow);
            } else {
                v.setMinLines(0);
                v.setFooter("");
                v.setEnterAnimation((Animation) null);
                summary = getString(R.string.backup_restore);
            }
            v.setTitle(summary);
            if (v.getMinLines() != 0) {
                // With no sync running, the footer shows the last sync time and syncStartTime goes
                // back to -1, so the next sync gets a fresh start time.
                if (!AchievementUtils.pendingSync && !driveSyncing(null)) {
                    long syncTime = AchievementUtils.getLongPref(context, "key_last_sync_time", 0);
                    syncStartTime = -1;
                    String time = AchievementUtils.formatSyncTime(context, syncTime);
                    v.setFooter(time);
                    v.setEnterAnimation((Animation) null);
                } else {
                    CharSequence sc = getString(R.string.drive_syncing_data);
                    // The host flag shows the loading text, while the global pendingSync alone
                    // shows the syncing-data text; both get the syncing icon.
                    sc = SpanUtils.withIcon(context, driveSyncing(null)
                            ? getString(R.string.drive_loading) : sc,
                            R.drawable.vector_ic_drive_syncing, 0);
                    v.setFooter(sc);
                    // An existing start time is reused so repeated rebuilds during one sync do not
                    // restart the rotation.
                    if (syncStartTime < 0) {
                        syncStartTime = AnimationUtils.currentAnimationTimeMillis();
                    }
                    rotateAnimation.setStartTime(syncStartTime);
                    v.setEnterAnimation(rotateAnimation);
                }
            }
            v.setGravity(SettingItem.BACKUP_GOOGLE_DRIVE.ordinal());
            items.add(v);

            header = new DialogOptions();
            header.setStyle(15);
            items.add(header);
        }

        if (GoogleDriveUtils.canUseGoogleDrive(context)) {
            v = new DialogOptions();
            v.setStyle(2);
            v.setMinWidth(R.drawable.ic_google_fit);
            v.setScale(0.3f);
            v.setTitle(getString(R.string.google_fit));
            v.setDuration(bg);

            // The Fit switch state comes from "key_google_fit_authed"; onItemClick receives it
            // back as arg.
            v.setDimmed(AchievementUtils.isBooleanPrefTrue(context, "key_google_fit_authed"));
            v.setGravity(SettingItem.GOOGLE_FIT.ordinal());
            items.add(v);
        }

        boolean isNotificationOn = AchievementUtils.isNotificationEnabled(context);
        // Below API 25 the notification toggle is shown; on API 25 and later there is no row and a
        // disabled setting is switched back on here.
        if (Build.VERSION.SDK_INT < 25) {
            header = new DialogOptions();
            header.setStyle(15);
            items.add(header);

            v = new DialogOptions();
            v.setStyle(2);
            v.setMinWidth(R.drawable.ic_notification_vector);
            v.setScale(0.3f);
            v.setTitle(getString(R.string.step_counter_notification));
            v.setDimmed(isNotificationOn);
            v.setDuration(bg);
            v.setGravity(SettingItem.NOTIFICATION.ordinal());
            items.add(v);
        } else if (!isNotificationOn) {
            AchievementUtils.setNotificationEnabled(context, true);
        }

        header = new DialogOptions();
        header.setStyle(15);
        items.add(header);

        // show water reminder settings
        v = new DialogOptions();
        v.setStyle(2);
        v.setMinWidth(R.drawable.vector_ic_glass);
        v.setScale(0.3f);
        v.setTitle(getString(R.string.water));
        // A null argument to getOrSetWaterTracker reads the stored state, whereas onItemClick
        // passes a value to write it.
        v.setDimmed(AchievementUtils.getOrSetWaterTracker(context, null));
        v.setDuration(bg);
        v.setGravity(SettingItem.WATER_TRACKER.ordinal());
        items.add(v);

        header = new DialogOptions();
        header.setStyle(15);
        items.add(header);

        // The TTS options row exists only when IAP is enabled.
        if (AbConfig.isIapEnabled(context)) {
            v = new DialogOptions();
            v.setStyle(0);
            v.setMinWidth(R.drawable.icon_12);
            v.setScale(0.3f);
            v.setTitle(getString(R.string.tts_option));
            v.setDuration(bg);
            v.setGravity(SettingItem.TTS_SETTINGS.ordinal());
            items.add(v);
        }

        header = new DialogOptions();
        header.setStyle(15);
        items.add(header);

        v = new DialogOptions();
        v.setStyle(6);
        v.setMinWidth(R.drawable.ic_reminder);
        v.setScale(0.3f);
        v.setTitle(getString(R.string.reminder));
        v.setDuration(bg);
        v.setGravity(SettingItem.REMINDER.ordinal());

        // The footer lists reminder days using the short weekday names from setupViews.
        v.setFooter(AchievementUtils.getReminderDayLabel(context, reminderTimeNames));

        // The reminder switch defaults to on; when off the message reads "off", otherwise the
        // stored time (default 830) is formatted by formatTimeOfDay.
        boolean isOpen = AchievementUtils.getBooleanPref(context, "key_reminder_switch", true);
        if (!isOpen) {
            v.setMessage(getString(R.string.off));
        } else {
            long time = AchievementUtils.getLongPref(context, "key_reminder_time", 830);
            v.setMessage(AchievementUtils.formatTimeOfDay(context, (int)time));
        }
        items.add(v);

        header = new DialogOptions();
        header.setStyle(15);
        items.add(header);

        v = new DialogOptions();
        v.setStyle(10);
        v.setMinWidth(R.drawable.ic_language);
        v.setScale(0.3f);
        v.setTitle(getString(R.string.set_language));
        v.setDuration(bg);
        v.setItems(LanguageUtils.getLanguageNames());

        // -1 means no language was chosen by hand; the detected index is shown and explicit stays
        // false, which lets the LANGUAGE listener accept a pick of that same index.
        int index = LanguageUtils.getSavedLanguage(getActivity());
        if (index != -1) {
            v.setSelectedIndex(index);
            v.setExplicit(true);
        } else {
            v.setSelectedIndex(LanguageUtils.detectLanguageIndex(getActivity()));
            v.setExplicit(false);
        }
        v.setGravity(SettingItem.LANGUAGE.ordinal());
        items.add(v);

        header = new DialogOptions();
        header.setStyle(8);
        header.setDuration((Integer) null);
        items.add(header);

        v = new DialogOptions();
        v.setStyle(0);
        v.setMinWidth(R.drawable.ic_intro);
        v.setScale(0.3f);
        v.setTitle(getString(R.string.instructions));
        v.setDuration(bg);

        // The red dot stays until the intro guide step passes 1, the same check the INSTRUCTIONS
        // case uses.
        if (AchievementUtils.getIntroGuideSteps(context) <= 1) {
            v.setMinLines(R.drawable.shape_red_dot);
        } else {
            v.setMinLines(0);
        }
        v.setGravity(SettingItem.INSTRUCTIONS.ordinal());
        items.add(v);

        header = new DialogOptions();
        header.setStyle(15);
        items.add(header);

        v = new DialogOptions();
        v.setStyle(0);
        v.setMinWidth(R.drawable.ic_feedback);
        v.setScale(0.3f);
        v.setTitle(getString(R.string.feedback));
        v.setDuration(bg);
        v.setGravity(SettingItem.FEEDBACK.ordinal());
        items.add(v);

        // The remove-ad row and its separator appear only when ads are active and AbConfig does
        // not hide the option.
        if (!AchievementUtils.isAdsRemoved(getActivity()) && !AbConfig.isHideRemoveAds(context)) {
            header = new DialogOptions();
            header.setStyle(15);
            items.add(header);

            v = new DialogOptions();
            v.setStyle(0);
            v.setMinWidth(R.drawable.ic_remove_ad);
            v.setScale(0.3f);
            v.setTitle(getString(R.string.remove_ad));
            v.setDuration(bg);
            v.setGravity(SettingItem.REMOVE_AD.ordinal());
            items.add(v);
        }

        header = new DialogOptions();
        header.setStyle(15);
        items.add(header);

        v = new DialogOptions();
        v.setStyle(0);
        v.setMinWidth(R.drawable.ic_privacy);
        v.setScale(0.3f);
        v.setTitle(getString(R.string.ad_privacy_policy));
        v.setDuration(bg);
        v.setGravity(SettingItem.PRIVACY_POLICY.ordinal());
        items.add(v);

        v = new DialogOptions();
        v.setStyle(12);
        // The title is versionName, then "51", then the "version" property from the
        // config.properties asset; if the asset cannot be read the property part stays empty, and
        // if any later step throws, the title stays empty.
        String summary = "";
        try {
            Properties config = new Properties();
            try {
                InputStream inputStream = context.getAssets().open("config.properties");
            	config.load(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String last = "";
            if (config.containsKey("version")) {
                last = config.getProperty("version");
            }
            summary = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .versionName + "51" + last;
            summary = "Version " + summary;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        v.setGravity(SettingItem.VERSION.ordinal());
        v.setTitle(summary);
        v.setDuration(bg);
        items.add(v);
    }

    @Override
    public int getLayoutId() {
        return R.string.more;
    }

    /**
     * Used as the screen label in the click analytics event sent by onItemClick.
     */
    @Override
    public String getTitle() {
        return "Setting界面";
    }

    String getSettingsSummary(Context context) {
        return context.getString(R.string.gender) + ", " +
                context.getString(R.string.step_length_ins_title) + ", " +
                context.getString(R.string.unit_type);
    }

    /**
     * Mirrors registerReceivers from onCreateView; the activity must still be attached because the
     * global receiver is unregistered through it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceivers();
    }

    /**
     * Scrolls the list back to the top when the ad host refreshes.
     */
    @Override
    public void onAdRefresh() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onResume() {
        // The list is rebuilt on every resume so values changed in activities opened from here
        // show up when the user returns.
        super.onResume();
        refreshItems();
    }

    public void refreshItems() {
        // Skipped before setupViews has created items and the adapter, or after the fragment is
        // detached.
        if (getActivity() == null || items == null || adapter == null) {
            return;
        }
        populateItems(items);
        adapter.notifyDataSetChanged();
    }

    void bindViews(View layout) {
        toolbarView = layout.findViewById(R.id.v_toolbar);
        recyclerView = (RecyclerView) layout.findViewById(R.id.rv_list);
    }

    /**
     * Must run after bindViews; rotateAnimation, goalValues and reminderTimeNames are set before
     * populateItems, which reads them, and the adapter is created only after the list is filled.
     */
    void setupViews(Context context) {
        // One full turn about the view's centre every 2500 ms at constant speed, repeating
        // forever, used as the Drive syncing icon.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(2500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        genderNames = new String[2];
        genderNames[0] = getString(R.string.male);
        genderNames[1] = getString(R.string.female);

        String metric = getString(R.string.unit_kg) + " / " + getString(R.string.unit_cm);
        String imperial = getString(R.string.unit_lbs) + " / " + getString(R.string.unit_feet);
        unitNames = new String[]{metric, imperial};

        accountOptions = new String[]{getString(R.string.drive_log_out)};
        weekDayNames = getResources().getStringArray(R.array.first_day_of_week_name);
        reminderTimeNames = getResources().getStringArray(R.array.week_day_short);

        goalValues = new String[80];
        for (int i = 0; i < goalValues.length; ++i) {
            goalValues[i] = String.valueOf((i + 1) * 500);
        }
        items = new ArrayList<>();
        populateItems(items);
        adapter = new AchievementListAdapter(context, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Jump, list-update, error, Fit-authorised and sync-result actions go through
     * LocalBroadcastManager; the config and service-update actions come in through a receiver
     * registered on the activity.
     */
    void registerReceivers() {
        settingChangeReceiver = new SettingChangeReceiver();
        IntentFilter filter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_JUMP_TO_SETTING");
        filter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
        filter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
        filter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED");
        filter.addAction("com.jiu.bjjbstep.action.SYNC_RESULT");
        LocalBroadcastManager.getInstance(SettingsFragment2.this.getContext())
                .registerReceiver(settingChangeReceiver, filter);

        configReceiver = new ConfigReceiver();
        filter = new IntentFilter("com.jiu.bjjbstep.BROADCAST_EXTRA_CONFIG");
        filter.addAction("com.jiu.bjjbstep.BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
        filter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
        getActivity().registerReceiver(configReceiver, filter);
    }

    void unregisterReceivers() {
        LocalBroadcastManager.getInstance(SettingsFragment2.this.getContext())
                .unregisterReceiver(settingChangeReceiver);
        settingChangeReceiver = null;
        getActivity().unregisterReceiver(configReceiver);
        configReceiver = null;
    }

    void scheduleRefresh() {
        // Posting to the RecyclerView delays the jump until after the next layout; nothing happens
        // when detached or before the view exists, and pendingTab then stays set for later.
        if (!refreshPending && getActivity() != null && recyclerView != null) {
            refreshPending = true;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    applyPendingTab();
                    refreshPending = false;
                }
            });
        }
    }

    void applyPendingTab() {
        // Only values strictly between DEFAULT and MAX count as a jump target; anything else
        // leaves pendingTab untouched.
        if (pendingTab.ordinal() <= SettingItem.DEFAULT.ordinal() ||
                pendingTab.ordinal() >= SettingItem.MAX.ordinal()) {
            return;
        }
        if (recyclerView == null) {
            return;
        }
        final int position = findPosition(pendingTab.ordinal());
        recyclerView.scrollToPosition(position);
        // The highlight is posted so it runs after the scroll has laid out and bound the target
        // row.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                highlightPosition(position);
            }
        });
        // Resetting to MAX makes each jumpToSetting apply once, even if later broadcasts call
        // scheduleRefresh again.
        pendingTab = SettingItem.MAX;
    }

    void highlightPosition(int position) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.ViewHolder vh
                = recyclerView.findViewHolderForAdapterPosition(position);
        // The ripple is added only if the row is bound on screen at that moment.
        if (vh != null) {
            RippleView.addRippleTo(vh.itemView);
        }
    }

    /**
     * Returns the first row whose gravity matches the SettingItem ordinal, or -1 when no row
     * matches or the list does not exist yet.
     */
    int findPosition(int id) {
        if (items == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).getGravity() == id) {
                return i;
            }
        }
        return -1;
    }

    class SettingChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A jump request only scrolls and highlights; the other four actions rebuild the whole
            // list.
            if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_JUMP_TO_SETTING".equals(action)) {
                scheduleRefresh();
            } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED".equals(action)
                    || "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST".equals(action)
                    || "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_ERROR".equals(action)
                    || "com.jiu.bjjbstep.action.SYNC_RESULT".equals(action)) {
                refreshItems();
            }
        }
    }

    class ConfigReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each of the three global actions rebuilds the whole list.
            if ("com.jiu.bjjbstep.BROADCAST_EXTRA_CONFIG".equals(action)
                    || "com.jiu.bjjbstep.BROADCAST_CONFIG_UNIT_TYPE_CHANGE".equals(action)
                    || "com.jiu.bjjbstep.ACTION_BROADCAST_REQ_SERVICE_UPDATE".equals(action)) {
                refreshItems();
            }
        }
    }

    /**
     * Runnable that shows the remaining trial time on a TextView and posts itself every second
     * until the time runs out, then shows doneText.
     */
    public static class CountdownText extends WeakRunnable {

        CharSequence doneText;
        long targetTime;

        public CountdownText(long targetTime, CharSequence doneText) {
            this.targetTime = targetTime;
            this.doneText = doneText;
        }

        @Override
        public void setReferent(Object referent) {
            // Setting the referent routes through bindTo, so the TextView's tag is updated
            // whenever a view is attached.
            bindTo((TextView) referent);
        }

        @Override
        public void onReferentAvailable(Object referent) {
            updateCountdown((TextView) referent);
        }

        public void bindTo(TextView textView) {
            super.setReferent(textView);
            // Recycled rows can reuse the same TextView, so callbacks posted by an earlier
            // CountdownText are removed and the tag points at this one.
            Object tag = textView.getTag();
            if (tag instanceof CountdownText) {
                CountdownText old = (CountdownText) tag;
                textView.removeCallbacks(old);
            }
            textView.setTag(this);
        }

        public void updateCountdown(TextView textView) {
            Object tag = textView.getTag();
            // The tag check stops a CountdownText whose TextView has since been bound to a newer
            // one.
            if (tag != this) {
                // This is an old task, do not process it
                return;
            } else {
                long duration = ContainerActivity.trialDuration;
                // While computeCountdownParts returns true, the next tick is posted 1000 ms ahead
                // and slots 1 to 3 of timeParts are shown as two-digit fields; Locale.ENGLISH
                // keeps ASCII digits in any app language.
                if (AchievementUtils.computeCountdownParts(targetTime, duration, timeParts)) {
                    textView.postDelayed(this, 1000);
                    String formatText = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                            timeParts[1], timeParts[2], timeParts[3]);
                    textView.setText(formatText);
                } else {
                    // When the countdown ends, doneText is shown in bold and a list-update
                    // broadcast makes SettingChangeReceiver rebuild the rows.
                    textView.setText(doneText);
                    WorkoutUtils.applyBoldFont(textView, true);
                    LocalBroadcastManager.getInstance(textView.getContext())
                            .sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                }
            }
        }

    }
}
