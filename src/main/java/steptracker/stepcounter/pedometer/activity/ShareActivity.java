/*
 * Shows one finished workout as an editable list of stats, with a route map when the workout has a
 * polyline, and writes edits back to the workout store. onCreate binds views, loads the workout
 * and decodes its RouteTracker snapshot in readIntent, then fills the list in setupViews. Edits to
 * distance, duration or note change dataHelper and post a delayed save message; handleMessage2
 * writes the snapshot back and sends a local update broadcast. The items list, showDetails,
 * editing and chartValues are shared between buildItems, getDetailValues, showEditDialog and
 * onItemClick. Each resume also posts a delayed attempt to show a post-workout dialog.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.ShareReportActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.CacheUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.RouteTracker;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.WorkoutDbHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.utils.PermissionGuideManager;
import steptracker.stepcounter.pedometer.view.LocationTrackerView;
import steptracker.stepcounter.pedometer.widgets.EditWorkoutDialogFragment;
import steptracker.stepcounter.pedometer.widgets.FixIssueDialog;
import steptracker.stepcounter.pedometer.widgets.ReminderDialog;

import unnamed.DialogOptions;
import unnamed.ItemClickListener;
import unnamed.ShareAdapter2;
import unnamed.SettingItem;
import unnamed.WorkoutRecord;

/**
 * Serves as click listener for the three header buttons, item listener for list rows, and message
 * callback for its own handler, so every user action and delayed task goes through the methods
 * below.
 */
public class ShareActivity extends AdBaseActivity implements View.OnClickListener, ItemClickListener, WeakHandler.MessageCallback {

    /**
     * Save message: each edit removes any pending copy and posts a new one a second later, and
     * onDestroy flushes it if still queued.
     */
    private static final int MSG_SAVE_WORKOUT = 0x0001;
    /**
     * Posted half a second after every resume and removed on pause, so a dialog attempt only runs
     * while the screen stays in front.
     */
    private static final int MSG_LAZY_LOAD = 0x0002;

    /**
     * Created first in onCreate; refreshUnits and scheduleRefresh post to it, so they must not run
     * before that.
     */
    private WeakHandler<ShareActivity> handler;

    private TextView shareTitle;
    private ImageView closeButton;
    private RecyclerView recyclerView;

    private ViewStub mapStub;
    private LocationTrackerView locationTracker;
    private View shareButton;
    private ImageView centerMapButton;

    /**
     * Toggled by the footer row; the per-bin detail rows appear only while this is true and the
     * route data is enabled.
     */
    private boolean showDetails = false;
    /**
     * Only changes while details are shown; while true the slow and fast rows are hidden and the
     * header action reads done.
     */
    private boolean editing = false;

    /**
     * Zero means kilometres, any other value means miles, as set by refreshUnits from the stored
     * preference.
     */
    private int unitSystem = 0;
    /**
     * Two slots per bin at index (bin + 1) * 2, holding the shown distance and the duration
     * rounded to one decimal; bins -1, 1 and 2 use indices 0, 4 and 6.
     */
    private float chartValues[] = new float[10];

    String distanceUnit;
    String paceUnit;
    private String[] detailTitles = null;

    private RouteTracker dataHelper;
    private ArrayList<DialogOptions> items = new ArrayList<>(5);
    private ShareAdapter2 adapter;

    /**
     * Null when the launch intent carried no result extra; showFixIssueDialog refuses to show
     * anything in that case.
     */
    private Boolean showResult = null;
    /**
     * Bit of the dialog already shown; once nonzero, addPendingFlag returns at once, so at most
     * one dialog appears per activity instance.
     */
    private int pendingDialogFlag = 0;

    private List<WorkoutRecord> dataList;
    private WorkoutRecord workout;

    /**
     * Last seen dataHelper state; refreshUnits schedules a save whenever the current state differs
     * from it.
     */
    private int levelCount = 0;

    /**
     * Armed in readIntent when the result screen is launched and the reminder has not been shown
     * before; showReminderDialog clears it on its first check.
     */
    private boolean reminderPending = false;
    private int dialogFlags = 0;

    /**
     * The result flag is written only when non-null, so readIntent can tell an absent extra apart
     * from false through hasExtra.
     */
    public static void launch(Context context, int level, int week, int day, long date, Boolean showResult, boolean showSubscribe) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("key_level", level);
        intent.putExtra("key_week", week);
        intent.putExtra("key_day", day);
        intent.putExtra("key_date", date);
        if (showResult != null) {
            intent.putExtra("key_show_result", showResult.booleanValue());
        }
        intent.putExtra("key_show_subscribe", showSubscribe);
        AchievementUtils.startActivitySafe(context, intent);
    }

    /**
     * For a power-of-two flag the mask sets every bit up to it, e.g. flag 4 gives 4 | 3 = 7, so
     * bits 1, 2 and 4 are tried in order. Only bit 2 (reminder) and bit 4 (fix-issue) have
     * dialogs, so the reminder always gets the first chance. A flag of zero or below gives mask
     * -1, which the first iteration's check ends at once.
     */
    private void addPendingFlag(int flag) {
        int mask = flag > 0 ? flag | (flag - 1) : -1;
        dialogFlags = 0;
        if (pendingDialogFlag > 0) {
            return;
        }
        // try each dialog bit in turn until one of them is shown
        for (int i = 0; i < 31; ++i) {
            int bit = 1 << i;
            // The scan stops once the bit passes the mask; with mask 7 it stops at bit 8.
            if (bit > mask) {
                return;
            }
            if (bit == 2) {
                if (showReminderDialog()) {
                    pendingDialogFlag = bit;
                    return;
                }
            } else if (bit == 4) {
                if (showFixIssueDialog()) {
                    pendingDialogFlag = bit;
                    return;
                }
            }
        }
    }

    private void selectWeekDay(int week, int day) {
    }

    /**
     * Rebuilds the shared list in place, so callers must notify the adapter afterwards. Rows are
     * the header, then either a detail title row plus total, slow and fast rows (details shown and
     * route data enabled) or one summary row, then a footer or a style-8 row, another style-8 row,
     * and the note row. Gravity stores a SettingItem ordinal, which onItemClick turns back into
     * the row's kind.
     */
    private void buildItems(ArrayList<DialogOptions> items) {
        items.clear();
        DialogOptions dialogOptions;
        int daysPerWeek = WorkoutUtils.getWorkoutFieldValue(this, 2, false);
        int dayIndex = this.workout.getDayIndex();
        // Ceiling division turns the one-based day index into week and day; with 3 days per week,
        // index 7 gives week (2 + 7) / 3 = 3 and day (6 % 3) + 1 = 1. The days-per-week value must
        // be nonzero.
        int currentWeek = (daysPerWeek - 1 + dayIndex) / daysPerWeek;
        int currentDay = (dayIndex - 1) % daysPerWeek + 1;
        dialogOptions = new DialogOptions();
        dialogOptions.setStyle(23);
        dialogOptions.setTitle(String.format(WorkoutUtils.getCurrentLocale(), "%s - %s", new Object[]{getString(R.string.week_index, String.valueOf(currentWeek)), getString(R.string.day_index, String.valueOf(currentDay))}));
        // The header action reads done only while editing in the detailed view; in every other
        // state it offers edit.
        dialogOptions.setMessage(this.showDetails && this.editing ? getString(R.string.done) : getString(R.string.edit));
        dialogOptions.setGravity(SettingItem.SHARE_HEADER.ordinal());
        items.add(dialogOptions);
        if (this.showDetails && this.dataHelper.isEnabled()) {
            dialogOptions = new DialogOptions();
            dialogOptions.setStyle(28);
            dialogOptions.setItems(this.detailTitles);
            dialogOptions.setHidden(false);
            dialogOptions.setGravity(SettingItem.SHARE_DETAIL_TITLE.ordinal());
            items.add(dialogOptions);
            dialogOptions = new DialogOptions();
            dialogOptions.setStyle(25);
            dialogOptions.setItems(getDetailValues(-1));
            dialogOptions.setHidden(false);
            // The drawable id for the row's icon travels through setMinWidth here and in the slow,
            // fast and footer rows.
            dialogOptions.setMinWidth(R.drawable.ic_wp_total_time);
            dialogOptions.setGravity(SettingItem.SHARE_DETAIL_ALL.ordinal());
            items.add(dialogOptions);
            dialogOptions = new DialogOptions();
            dialogOptions.setStyle(25);
            dialogOptions.setItems(getDetailValues(1));
            dialogOptions.setHidden(this.editing);
            dialogOptions.setMinWidth(R.drawable.ic_wp_walk_normal);
            dialogOptions.setGravity(SettingItem.SHARE_DETAIL_SLOW.ordinal());
            items.add(dialogOptions);
            dialogOptions = new DialogOptions();
            dialogOptions.setStyle(25);
            dialogOptions.setItems(getDetailValues(2));
            dialogOptions.setHidden(this.editing);
            dialogOptions.setMinWidth(R.drawable.ic_wp_walk_fast);
            dialogOptions.setGravity(SettingItem.SHARE_DETAIL_FAST.ordinal());
            items.add(dialogOptions);
        } else {
            dialogOptions = new DialogOptions();
            dialogOptions.setStyle(24);
            dialogOptions.setItems(getDetailValues(-1));
            dialogOptions.setGravity(SettingItem.SHARE_SUMMARY.ordinal());
            items.add(dialogOptions);
        }
        // Without route data no footer toggle is offered; a style-8 row with no gravity takes its
        // slot instead.
        if (!this.dataHelper.isEnabled()) {
            dialogOptions = new DialogOptions();
            dialogOptions.setStyle(8);
        } else {
            dialogOptions = new DialogOptions();
            dialogOptions.setStyle(27);
            String title = this.showDetails ? getString(R.string.hide_details) : getString(R.string.show_details);
            dialogOptions.setTitle(title);
            int drawable = this.showDetails ? R.drawable.ic_wp_arrow_up : R.drawable.ic_wp_arrow_down;
            dialogOptions.setMinWidth(drawable);
            dialogOptions.setGravity(SettingItem.SHARE_FOOTER.ordinal());
        }
        items.add(dialogOptions);
        dialogOptions = new DialogOptions();
        dialogOptions.setStyle(8);
        items.add(dialogOptions);
        dialogOptions = new DialogOptions();
        dialogOptions.setStyle(26);
        dialogOptions.setTitle(this.dataHelper.getName());
        dialogOptions.setGravity(SettingItem.SHARE_ADD_NOTE.ordinal());
        items.add(dialogOptions);
    }

    /**
     * Returns six strings in row order: distance, distance unit, pace, pace unit, the bearing-bin
     * value formatted as a duration, and the speed-bin value with one decimal. Bin -1 is the whole
     * workout; 1 and 2 are the slow and fast parts. As a side effect it caches the shown distance
     * and duration in chartValues, which showEditDialog reads.
     */
    private String[] getDetailValues(int bin) {
        int i = 0;
        String[] strings = new String[6];
        float distance = this.dataHelper.getDistanceBin(bin);
        float avgSpeed = 0.0f;
        float duration = this.dataHelper.getSpeedBin(bin);
        float calories = this.dataHelper.getBearingBin(bin);
        // A zero or negative divisor is clamped to 0 and the pace stays 0 instead of dividing by
        // it.
        if (calories > 0.0f) {
            avgSpeed = distance / calories;
        } else {
            calories = 0.0f;
        }

        // The raw distance is divided by 1000 before any miles conversion, e.g. 2500 becomes 2.5
        // km.
        if (this.unitSystem != 0) {
            distance = StepMetrics.kmToMiles(distance / 1000.0f);
        } else {
            distance = distance / 1000.0f;
        }
        distance = WorkoutUtils.roundFloat(distance);
        // The pace ratio comes from the raw distance computed above, not from the converted
        // distance.
        avgSpeed = WorkoutUtils.paceValue(avgSpeed, this.unitSystem);
        // HALF_UP to one decimal, e.g. 12.25 becomes 12.3.
        duration = new BigDecimal(duration).setScale(1, RoundingMode.HALF_UP).floatValue();
        // values for the edit dialog, two slots per bin starting at bin -1
        int index = (bin + 1) * 2;
        this.chartValues[index] = distance;
        this.chartValues[index + 1] = duration;

        Locale locale = WorkoutUtils.getCurrentLocale();
        String formatDistance = String.format(locale, "%.2f", new Object[]{distance});
        // Whole numbers keep one decimal, so 3.0 prints as 3.0 rather than 3.00, while 2.5 prints
        // as 2.50.
        if (((float) ((int) distance)) == distance) {
            formatDistance = String.format(locale, "%.1f", new Object[]{distance});
        }
        strings[i++] = formatDistance;
        strings[i++] = this.distanceUnit;

        // The pace is truncated to an int before formatting, so fractions are dropped.
        formatDistance = WorkoutUtils.formatDuration((int) avgSpeed, false);
        strings[i++] = formatDistance;
        strings[i++] = this.paceUnit;

        formatDistance = WorkoutUtils.formatDuration((int) calories, false);
        strings[i++] = formatDistance;

        formatDistance = String.format(locale, "%.1f", new Object[]{duration});
        strings[i++] = formatDistance;
        return strings;
    }

    /**
     * The dialog opens prefilled from the chartValues cached by the last getDetailValues call for
     * this bin, so the list must have been built first. On save the distance goes back from the
     * dialog's unit to kilometres times 1000, the stored unit preference switches to the one used
     * in the dialog, and the list and a delayed save follow.
     */
    private void showEditDialog(final int bin) {
        final int index = (bin + 1) * 2;
        EditWorkoutDialogFragment dialog = EditWorkoutDialogFragment.newInstance(this.chartValues[index], this.chartValues[index + 1]);
        dialog.setListener(new EditWorkoutDialogFragment.EditWorkoutListener() {
            @Override
            public void onSaved(float distance, float duration, int unitSystem) {
                Context context = ShareActivity.this.getApplicationContext();
                // A nonzero unit from the dialog means the figure was entered in miles.
                if (unitSystem != 0) {
                    distance = StepMetrics.milesToKm(distance);
                    distance *= 1000.0f;
                    ShareActivity.this.dataHelper.setDistanceBin(bin, distance);
                    AchievementUtils.switchUnitType(context, 1, true);
                } else {
                    distance *= 1000.0f;
                    ShareActivity.this.dataHelper.setDistanceBin(bin, distance);
                    AchievementUtils.switchUnitType(context, 0, true);
                }
                // Duration is written back as entered, with no unit conversion.
                ShareActivity.this.dataHelper.setSpeedBin(bin, duration);
                ShareActivity.this.refreshUnits();
                ShareActivity.this.scheduleRefresh();
            }

            @Override
            public void onCancelled() {

            }
        });
        dialog.show(getSupportFragmentManager(), "EditWorkoutDialog");
        Analytics.logEventSample1WithValue(this, "点击", getPageName(), "编辑", null);
    }


    private void bindViews() {
        shareTitle = (TextView) findViewById(R.id.tv_share);
        closeButton = (ImageView) findViewById(R.id.iv_share_close);
        recyclerView = (RecyclerView) findViewById(R.id.rv_data);

        mapStub = (ViewStub) findViewById(R.id.mapView);
        shareButton = findViewById(R.id.btn_share);
        centerMapButton = (ImageView) findViewById(R.id.iv_center_map);
    }

    /**
     * Missing extras fall back to level, week and day 1 and date 0. The workout found for them
     * must be non-null, since its data is decoded straight away. levelCount starts at the decoded
     * state so later refreshes only save on a real change.
     */
    private void readIntent() {
        dataList = WorkoutUtils.getTodayWorkouts(this);

        Intent intent = getIntent();
        int level = 1;
        int week = 1;
        int day = 1;
        long date = 0L;
        boolean showSubscribe = false;
        if (intent != null) {
            level = intent.getIntExtra("key_level", 1);
            week = intent.getIntExtra("key_week", 1);
            day = intent.getIntExtra("key_day", 1);
            date = intent.getLongExtra("key_date", 0L);
            if (intent.hasExtra("key_show_result")) {
                showResult = Boolean.valueOf(intent.getBooleanExtra("key_show_result", false));
            }

            showSubscribe = intent.getBooleanExtra("key_show_subscribe", false);
        }

        // Titles for the detail header row, in the same order as the values from getDetailValues.
        detailTitles = new String[4];
        detailTitles[0] = getString(R.string.distance);
        detailTitles[1] = getString(R.string.pace);
        detailTitles[2] = getString(R.string.duration);
        detailTitles[3] = getString(R.string.calories);


        workout = WorkoutUtils.findWorkoutFromStepsDb(this, level, week, day, date);
        dataHelper = RouteTracker.fromSnapshot(workout.getData());
        levelCount = dataHelper.getState();
        selectWeekDay(week, day);

        // Only an explicit true opens the result screen on top of this one and arms the one-time
        // reminder.
        if (showResult != null) {
            if (showResult.booleanValue()) {
                ResultActivity.launch(this, week, day, showSubscribe);
                if (!AchievementUtils.getBooleanPref(this,
                        "workout_reminder_dialog_showed", false)) {
                    reminderPending = true;
                }
            }
        }
    }

    /**
     * Must run after readIntent, because buildItems reads workout, dataHelper and detailTitles.
     */
    private void setupViews() {
        WorkoutUtils.applyRegularFont(shareTitle, true);
        buildItems(items);
        adapter = new ShareAdapter2(this, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        centerMapButton.setOnClickListener(this);
    }

    /**
     * Runs on each resume and after each edit so a unit change made elsewhere shows up. The unit
     * strings must be set before buildItems, which copies them into the rows, and the adapter must
     * already exist.
     */
    private void refreshUnits() {
        unitSystem = AchievementUtils.getUnitType(this);
        int unitString;
        if (unitSystem != 0) {
            distanceUnit = getString(R.string.unit_miles);
            unitString = R.string.unit_min_miles;
        } else {
            distanceUnit = getString(R.string.unit_km);
            unitString = R.string.unit_min_km;
        }
        paceUnit = getString(Integer.valueOf(unitString));
        // A changed snapshot state counts as an edit and is saved through the usual delay.
        if (levelCount != dataHelper.getState()) {
            levelCount = this.dataHelper.getState();
            scheduleRefresh();
        }
        buildItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the fix-issue guide only when the screen is active, a result flag was passed, no guide
     * is already showing, it was never shown before and the stored killed status is 1. Showing it
     * sets the shown flag and status 2, so it cannot repeat.
     */
    private boolean showFixIssueDialog() {
        if (paused) {
            return false;
        }
        if (showResult == null) {
            return false;
        }
        PermissionGuideManager manager = PermissionGuideManager.getInstance(this);
        if (!manager.isGuideShowing() && !AchievementUtils.isBooleanPrefTrue(this,
                "key_fix_issue_showed")) {
            if (AchievementUtils.getIntPref(this, "key_killed_status", 0)
                    != 1) {
                return false;
            }
            if (manager.checkGuideStatus(this, true)) {
                manager.showGuide(this, new FixIssueDialog(this), true, true, false);
                AchievementUtils.putBooleanPrefSafe(this,
                        "key_fix_issue_showed", true);
                AchievementUtils.putIntPrefSafe(this,
                        "key_killed_status", 2);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The pending flag is cleared on the first check, so the reminder gets one attempt per launch.
     * The shown flag is stored before the dialog opens, so a dismissed dialog never returns.
     */
    private boolean showReminderDialog() {
        if (paused) {
            return false;
        }
        if (!reminderPending) {
            return false;
        }
        reminderPending = false;
        if (AchievementUtils.getBooleanPref(this,
                "workout_reminder_dialog_showed", false)) {
            return false;
        }
        AchievementUtils.putBooleanPrefSafe(this,
                "workout_reminder_dialog_showed", true);
        // With the reminder switch off the dialog always opens; with it on it opens only if the
        // stored day value is 0.
        if (!AchievementUtils.getBooleanPref(this,
                "key_reminder_workout_switch", false)) {
            long date = this.workout != null ? this.workout.getTime() : 0L;
            new ReminderDialog(this, date).show();
            return true;
        }
        // The default 127 is nonzero, so with the switch on and no stored day value no dialog
        // opens.
        long state = AchievementUtils.getLongPref(this,
                "key_reminder_workout_day",
                127L);
        if (0 != state) {
            return false;
        }
        long date = this.workout != null ? this.workout.getTime() : 0L;
        new ReminderDialog(this, date).show();
        return true;
    }

    /**
     * Writes the snapshot into the workout before saving, since the save reads the data back from
     * the workout, then tells listeners in this process that a workout changed.
     */
    private void saveWorkoutAndBroadcast(Context context) {
        workout.setData(dataHelper.toSnapshot());
        WorkoutDbHelper.saveWorkout(context, workout.getPlan(), workout.getWeek(), workout.getDay(), workout.getTime(), workout.getData());
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
        manager.sendBroadcast(intent);
    }

    /**
     * Removing the pending save first turns a burst of edits inside one second into a single
     * write.
     */
    private void scheduleRefresh() {
        handler.removeMessages(MSG_SAVE_WORKOUT);
        handler.sendEmptyMessageDelayed(MSG_SAVE_WORKOUT, 1000L);
    }

    /**
     * Sent on both back and close, so whatever listens for it hears about every exit through this
     * screen.
     */
    private void sendMapShareBroadcast() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_FROM_MAP_SHARE");
        manager.sendBroadcast(intent);
    }

    @Override
    public String getPageName() {
        return "地图分享界面";
    }

    @Override
    public void handleMessage2(Message message) {
        switch (message.what) {
            case MSG_SAVE_WORKOUT:
                saveWorkoutAndBroadcast(this);
                break;

            case MSG_LAZY_LOAD:
                // Bit 30 makes the mask cover every bit from 0 to 30, so both dialogs are
                // candidates.
                addPendingFlag(1073741824);
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, final int position, final Object data) {
        // A negative position means no row, so there is nothing to handle.
        if (position < 0) {
            return;
        }
        DialogOptions item = items.get(position);
        SettingItem settingItem = SettingItem.fromIndex(item.getGravity());
        if (settingItem != SettingItem.VERSION) {
            Analytics.logEventSample1WithValue(this, "点击", "Me界面",
                    settingItem.name(), null);
        }
        switch (settingItem) {
            case SHARE_HEADER:
                if (!showDetails) {
                    showEditDialog(-1);
                    editing = false;
                    return;
                } else {
                    editing = !editing;
                }
                break;

            case SHARE_FOOTER:
                showDetails = !showDetails;
                editing = false;
                break;

            case SHARE_DETAIL_SLOW:
                showEditDialog(1);
                return;

            case SHARE_DETAIL_FAST:
                showEditDialog(2);
                return;

            case SHARE_ADD_NOTE:
                String text = (String) data;
                // The note row passes its new text; unchanged text writes nothing, while changed
                // text goes into both the snapshot and the workout and schedules a save.
                if (!text.equals(this.dataHelper.getName())) {
                    this.dataHelper.setName(text);
                    this.workout.setNote(text);
                    scheduleRefresh();
                }
                return;

            default:
                return;
        }

        buildItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        sendMapShareBroadcast();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                ShareReportActivity.open(this, workout.getPlan(), workout.getWeek(), workout.getDay(), workout.getTime());
                Analytics.logEventSample1WithValue(v.getContext(), "点击", getPageName(), "分享", null);
                break;
            case R.id.iv_center_map:
                // The center button only works when a route map was inflated.
                if (locationTracker != null) {
                    locationTracker.restoreCameraPosition();
                }
                Analytics.logEventSample1WithValue(v.getContext(), "点击", getPageName(), "地图居中", null);
                break;
            case R.id.iv_share_close:
                sendMapShareBroadcast();
                finish();
                Analytics.logEventSample1WithValue(v.getContext(), "点击", getPageName(), "关闭", null);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler<>(this);
        setContentView(R.layout.activity_share);

        bindViews();
        readIntent();
        setupViews();
        CacheUtils.checkWorkoutDone(this, false, true);

        if (dataHelper.getPolyline() != null) {
            mapStub.setLayoutResource(R.layout.common_gps);
            locationTracker = (LocationTrackerView) mapStub.inflate();
        } else {
            mapStub.setLayoutResource(R.layout.common_no_gps);
            mapStub.inflate();
        }

        if (locationTracker != null) {
            locationTracker.setCenterBtn(centerMapButton);
            locationTracker.onCreate(savedInstanceState);
        }

        WorkoutUtils.cancelNotification(this, 25);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (locationTracker != null) {
            locationTracker.onDestroy();
            locationTracker.setCenterBtn(null);
        }

        if (adapter != null) {
            adapter.setListener(null);
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("EditWorkoutDialog");
        if (fragment instanceof EditWorkoutDialogFragment) {
            ((EditWorkoutDialogFragment) fragment).setListener((EditWorkoutDialogFragment.EditWorkoutListener) null);
        }

        if (handler.hasMessages(MSG_SAVE_WORKOUT)) {
            saveWorkoutAndBroadcast(this);
        }
        handler.removeCallbacksAndMessages(null);
        CacheUtils.checkWorkoutDone(this, false, true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (locationTracker != null) {
            locationTracker.onLowMemory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.locationTracker != null) {
            this.locationTracker.onPause();
        }
        handler.removeMessages(MSG_LAZY_LOAD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.locationTracker != null) {
            this.locationTracker.onResume();
        }
        handler.sendEmptyMessageDelayed(MSG_LAZY_LOAD, 500L);
        refreshUnits();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.locationTracker != null) {
            this.locationTracker.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.locationTracker != null) {
            this.locationTracker.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.locationTracker != null) {
            this.locationTracker.onStop();
        }
    }
}
