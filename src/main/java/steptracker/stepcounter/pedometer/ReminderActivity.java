/*
 * Screen for editing one of three reminders, chosen by the launch type: daily report (default),
 * water (type 1) or workout (type 2). readIntent picks the preference keys, defaults and title for
 * that type, and setupViews loads the stored values into the working fields currentTime,
 * currentInterval and reminderEnabled, keeping copies as an unsaved-change baseline. Click
 * handlers open a time picker, a weekday dialog, a start/end range dialog or an interval
 * drop-down; these change only the working fields. saveReminder writes the working fields back,
 * broadcasts the change, reschedules reminders and closes, while back and up navigation ask to
 * save when the fields differ from the baseline.
 */
package steptracker.stepcounter.pedometer;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jiu.bjjbstep.R;

import java.util.ArrayList;
import java.util.Calendar;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.DebugDialogs;
import steptracker.stepcounter.pedometer.utils.ReminderUtils;
import steptracker.stepcounter.pedometer.utils.ViewHelper;
import steptracker.stepcounter.pedometer.utils.Analytics;

import unnamed.ItemClickListener;
import unnamed.DaysAdapter;
import unnamed.WaterTimeAdapter;
import unnamed.ChoiceOption;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ReminderActivity extends AdBaseActivity implements TimePickerDialog.OnTimeSetListener, View.OnClickListener, ItemClickListener {
    private String[] repeatLabels, dayNames;
    private String[] intervalLabels;
    /**
     * Reusable two-slot buffer for unpacking a water time range; it is allocated only for type 1,
     * so unpacking is only done on that path.
     */
    private int[] timeParts;
    /**
     * currentTime is hour*100+minute (830 means 8:30), or for water a packed start/end pair;
     * currentInterval is a seven-bit weekday mask, or for water the minutes between reminders;
     * pendingTime holds the range being edited inside the range dialog.
     */
    private long currentTime, currentInterval, pendingTime;
    private boolean reminderEnabled, savedEnabled;
    /**
     * Baseline values compared against the working fields in handleUnsavedChanges.
     */
    private long savedTime, savedInterval;
    private int reminderType;
    /**
     * Which half of the water range the open time picker edits: 0 for start, 1 for end.
     */
    private int pickerField;

    private String reminderTitle = "";
    private DaysAdapter dayAdapter;
    private WaterTimeAdapter timeAdapter;
    private TextView saveButton, timeContentView, repeatLabelView, repeatSummaryView, timeTitleView;
    private ImageView dropDownIcon;
    private SwitchCompat enableSwitch;
    private RelativeLayout timeAreaLayout, dayListLayout;
    private android.support.v7.widget.Toolbar toolbar;
    private android.support.v7.app.ActionBar actionBar;
    private ArrayList<ChoiceOption> dayItems;
    /**
     * Shared by the repeat, time-range and save-prompt dialogs, so only one of them is tracked at
     * a time.
     */
    private MaterialDialog dialog = null;
    private String switchKey = "key_reminder_switch";
    private String dayKey = "key_reminder_day";
    private String timeKey = "key_reminder_time";
    private int defaultTime = 830;
    /**
     * 127 sets all seven day bits, so every weekday is selected by default.
     */
    private int defaultDays = 127;
    private boolean defaultSwitch = true;

    private String screenName = "设置提醒页";

    public static void launchWithType(Context context, int type) {
        launch(context, type, 0);
    }

    /**
     * A date of 0 means no date, which leaves the type's default time in place.
     */
    public static void launch(Context context, int type, long date) {
        Intent intent = new Intent(context, ReminderActivity.class);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("key_type", type);
        intent.putExtra("key_date", date);
        AchievementUtils.startActivitySafe(context, intent);
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int position, Object payload) {
        // A negative position is ignored, so payload-free or invalid clicks do nothing.
        if (position < 0) return;
        if (adapter instanceof DaysAdapter) {
            // Toggles the tapped weekday in place; it is only committed to currentInterval when
            // the repeat dialog's OK is pressed.
            dayItems.get(position).enabled ^= true;
            adapter.notifyItemChanged(position);
            // OK is disabled while no weekday is checked, so the saved mask can never become 0
            // through this dialog. Here dialog is the repeat dialog, since DaysAdapter is only
            // shown there.
            if (collectDaysMask() == 0) {
                dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
            } else {
                dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
            }
        } else if (adapter instanceof WaterTimeAdapter) {
            // Row 0 edits the start time and row 1 the end time, both read from the range still
            // being edited rather than the committed one.
            int[] parts = AchievementUtils.unpackTimeOfDay(pendingTime, timeParts);
            if (position == 0) showTimePicker(parts[0], 0);
            else showTimePicker(parts[1], 1);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the workout theme set in readIntent applies to the
        // inflated layout.
        readIntent();
        setContentView(R.layout.activity_reminder);
        bindViews();
        setupViews();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Drops the switch listener and closes any open dialog so neither outlives the activity.
        if (enableSwitch != null) enableSwitch.setOnCheckedChangeListener(null);
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            dialog = null;
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) return;
        reminderType = intent.getIntExtra("key_type", 0);
        long dateValue = intent.getLongExtra("key_date", 0);
        switch (reminderType) {
            case 1: // water
                switchKey = "key_reminder_water_switch";
                dayKey = "key_reminder_water_interval";
                timeKey = "key_reminder_water_time";
                defaultSwitch = false;
                reminderTitle = getString(R.string.notification_start_end);
                // start and end time packed as (start << 16) | end
                defaultTime = 58984500;
                // For water the interval is in minutes, so 60 is displayed as every hour.
                defaultDays = 60;
                screenName = "设置喝水提醒页";
                intervalLabels = new String[10];
                // Ten labels in half-hour steps: index 0 is 30 minutes (0.5 h) and index 9 is 300
                // minutes (5 h), matching showIntervalPicker's index = minutes/30 - 1.
                for (int i = 0; i < intervalLabels.length; i++) intervalLabels[i] = AchievementUtils.formatValue((i + 1) * 30 / 60f);
                break;
            case 2: // workout
                switchKey = "key_reminder_workout_switch";
                dayKey = "key_reminder_workout_day";
                timeKey = "key_reminder_workout_time";
                defaultSwitch = false;
                reminderTitle = getString(R.string.walking_reminder_time);
                defaultTime = 1830;
                defaultDays = 127;
                screenName = "设置Workout提醒页";
                setTheme(R.style.PlanStyle);
                break;
            default: // report
                reminderTitle = getString(R.string.daily_report_reminder);
                break;
        }
        // A positive launch date replaces the default time for every type, including the packed
        // water default.
        if (dateValue > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateValue);
            // Minutes are rounded down to a half hour: a date at 14:47 gives 1430.
            defaultTime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE) / 30 * 30;
        }
    }

    private void bindViews() {
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        timeTitleView = (TextView) findViewById(R.id.iv_reminder_time_title);
        repeatLabelView = (TextView) findViewById(R.id.tv_repeat);
        enableSwitch = (SwitchCompat) findViewById(R.id.sc_button);
        timeAreaLayout = (RelativeLayout) findViewById(R.id.rl_reminder_time_area);
        dayListLayout = (RelativeLayout) findViewById(R.id.rl_day_list);
        dropDownIcon = (ImageView) findViewById(R.id.iv_drop_down_2);
        timeContentView = (TextView) findViewById(R.id.iv_reminder_time_content);
        saveButton = (TextView) findViewById(R.id.tv_save_button);
        repeatSummaryView = (TextView) findViewById(R.id.tv_day_list);

    }

    private void setupViews() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(AchievementUtils.spanWithTypeface(getString(R.string.reminder), getString(R.string.roboto_regular)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }
        timeTitleView.setText(reminderTitle);
        timeAreaLayout.setOnClickListener(this);
        dayListLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        repeatLabels = getResources().getStringArray(R.array.week_day_short);
        dayNames = getResources().getStringArray(R.array.first_day_of_week_name);
        savedEnabled = AchievementUtils.getBooleanPref(this, switchKey, defaultSwitch);
        // -1 marks a value never saved, which falls back to the type's defaults below.
        savedTime = AchievementUtils.getLongPref(this, timeKey, -1);
        savedInterval = AchievementUtils.getLongPref(this, dayKey, -1);
        currentTime = savedTime < 0 ? defaultTime : savedTime;
        currentInterval = savedInterval < 0 ? defaultDays : savedInterval;
        // On a first visit (no stored interval) a reminder whose switch defaults to off is shown
        // as on, so saving once enables it.
        if (savedInterval < 0 && !savedEnabled) savedEnabled = true;
        reminderEnabled = savedEnabled;
        // baseline for detecting unsaved changes
        savedTime = currentTime;
        savedInterval = currentInterval;
        enableSwitch.setChecked(reminderEnabled);
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean switchOn) {
                // Only the working flag changes; nothing is stored until saveReminder.
                reminderEnabled = switchOn;
            }
        });
        if (reminderType != 1) { // 非喝水
            timeContentView.setText(AchievementUtils.formatTimeOfDay(this, (int) currentTime));
            repeatLabelView.setText(R.string.repeat);
            dayItems = new ArrayList<>();
            // Builds one checkbox item per day from the mask; the dialog adapter shares this list.
            fillDayItems(dayItems, currentInterval);
            repeatSummaryView.setText(AchievementUtils.joinWeekdays(currentInterval, repeatLabels));
            dayAdapter = new DaysAdapter(this, dayItems);
            dayAdapter.setListener(this);
        } else { //喝水
            timeParts = new int[2];
            int[] parts = AchievementUtils.unpackTimeOfDay(currentTime, timeParts);
            String timeRange = AchievementUtils.formatTimeRange(this, parts[0], parts[1]);
            timeContentView.setText(timeRange);
            // 按屏幕宽度调整字体大小
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Shrinks the range text so it fits in 60% of the screen width.
            ViewHelper.shrinkTextToFit(timeContentView, timeRange, 2, (int) (0.6 * dm.widthPixels), 0);
            repeatLabelView.setText(R.string.interval);
            // Caps the interval at 300 minutes, the last of the ten drop-down labels.
            if (currentInterval > 300) currentInterval = 300;
            float hours = currentInterval / 60f;
            // One hour uses the singular string; any other value is formatted, for example 90
            // minutes gives 1.5.
            if (hours != 1) {
                repeatSummaryView.setText(getString(R.string.every_x_hours, AchievementUtils.formatValue(hours)));
            } else {
                repeatSummaryView.setText(getString(R.string.every_x_hour));
            }
            // 喝水用的
            timeAdapter = new WaterTimeAdapter(this, currentTime);
            timeAdapter.setListener(this);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_reminder_time_area:
                if (reminderType == 1) {
                    showTimeRangeDialog();
                } else {
                    showTimePicker(currentTime, 0);
                }
                break;
            case R.id.rl_day_list:
                if (reminderType == 1) {
                    showIntervalPicker();
                } else {
                    showRepeatDialog();
                }
                break;
            case R.id.tv_save_button:
                saveReminder();
                break;
        }
    }

    private void showTimePicker(long time, int pickerField) {
        this.pickerField = pickerField;
        // Decodes hour*100+minute: 1830 gives hour 18 and minute 30.
        int hours = (int) (time / 100);
        int minutes = (int) (time % 100);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.timePicker, this, hours, minutes, android.text.format.DateFormat.is24HourFormat(this));
        timePickerDialog.show();
    }

    @Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Re-encodes as hour*100+minute, for example 7:05 becomes 705.
        int minutesOfDay = hourOfDay * 100 + minute;
        if (reminderType == 1) {
            if (pickerField == 0) {
                // Setting the start keeps the low 16 bits (end) and puts the new value above them:
                // start 700 with end 2200 gives (700 << 16) | 2200.
                int low = (int) (pendingTime & ((1 << 16) - 1));
                pendingTime = (minutesOfDay << 16) | ((long) low);
            } else {
                // Setting the end keeps the high bits (start) and replaces the low 16 bits.
                long high = pendingTime & ~0xffffL;
                pendingTime = minutesOfDay | high;
            }
            // Only the pending range and the dialog rows change; currentTime is updated when the
            // range dialog's OK is pressed.
            timeAdapter.setTimeMillis(pendingTime);
            timeAdapter.notifyDataSetChanged();
        } else {
            currentTime = minutesOfDay;
            timeContentView.setText(AchievementUtils.formatTimeOfDay(this, (int) currentTime));
        }
    }

    private void fillDayItems(ArrayList<ChoiceOption> items, long mask) {
        items.clear();
        for (int i = 0; i < 7; i++) {
            // Bit i of the mask maps to dayNames[i]; mask 5 checks days 0 and 2.
            ChoiceOption item = new ChoiceOption(dayNames[i], (1 << i & mask) != 0);
            item.setValues(R.drawable.vector_ic_checkbox_rect_checked, R.drawable.vector_ic_checkbox_rect_uncheck);
            items.add(item);
        }
    }

    private int collectDaysMask() {
        int mask = 0;
        // Inverse of fillDayItems: checked items at indexes 0 and 2 give 5.
        for (int i = 0; i < 7; i++) if (dayItems.get(i).enabled) mask |= 1 << i;
        return mask;
    }

    private void showIntervalPicker() {
        // Converts minutes to the label index: 90 minutes selects index 2 (1.5 h).
        int selected = ((int) (currentInterval / 30)) - 1;
        DebugDialogs.showDropDownList(this, dropDownIcon, intervalLabels, selected, new DebugDialogs.ItemPickListener() {
            @Override public void onItemPick(int which) {
                // Picking the already selected entry leaves the interval untouched.
                if (which != selected) {
                    currentInterval = (which + 1) * 30;
                    float hours = currentInterval / 60f;
                    if (hours != 1)
                        repeatSummaryView.setText(getString(R.string.every_x_hours, AchievementUtils.formatValue(hours)));
                    else
                        repeatSummaryView.setText(getString(R.string.every_x_hour));
                }
            }
        });
    }

    private void showRepeatDialog() {
        // Items are refilled from the committed mask each time, so toggles made before a cancel
        // are discarded.
        fillDayItems(dayItems, currentInterval);
        MaterialDialog.Builder builder = DebugDialogs.createBaseDialog(this)
                .positiveText(R.string.btn_confirm_ok)
                .negativeText(R.string.btn_cancel)
                .title(R.string.repeat)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                        currentInterval = collectDaysMask();
                        repeatSummaryView.setText(AchievementUtils.joinWeekdays(currentInterval, repeatLabels));
                    }
                }).cancelable(false).adapter(dayAdapter, null);
        // Any other tracked dialog is closed before the field is replaced.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = builder.show();
    }

    private void showTimeRangeDialog() {
        // Edits go into pendingTime so cancelling leaves currentTime unchanged.
        pendingTime = currentTime;
        MaterialDialog.Builder builder = DebugDialogs.createBaseDialog(this)
                .positiveText(R.string.btn_confirm_ok)
                .negativeText(R.string.btn_cancel)
                .title(R.string.notification_start_end)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                        currentTime = pendingTime;
                        int[] parts = AchievementUtils.unpackTimeOfDay(currentTime, timeParts);
                        timeContentView.setText(AchievementUtils.formatTimeRange(dialog.getContext(), parts[0], parts[1]));
                    }
                }).cancelable(false).adapter(timeAdapter, null);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = builder.show();
    }

    private void saveReminder() {
        // The working values are written as they stand.
        AchievementUtils.putBooleanPrefSafe(this, switchKey, reminderEnabled);
        AchievementUtils.putLongPrefSafe(this, dayKey, currentInterval);
        AchievementUtils.putLongPrefSafe(this, timeKey, currentTime);
        // Two local broadcasts notify other screens, then all reminders are rescheduled from the
        // new preferences.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_REMINDER_SAVED"));
        ReminderUtils.scheduleAllReminders(this);
        finish();
        // analysis
        String interval = String.format("%7s", Long.toBinaryString(currentInterval)).replace(" ", "0");
        Analytics.logEvent(this, screenName, "设置提醒" + interval + "," + reminderEnabled, String.valueOf(currentTime));
    }

    /**
     * Returns false when nothing differs from the baseline, letting the caller close the screen;
     * otherwise it returns true and the caller stays open.
     */
    private boolean handleUnsavedChanges() {
        if (currentTime == savedTime && currentInterval == savedInterval && savedEnabled == reminderEnabled) {
            Analytics.logEvent(this, screenName, "未修改返回", null);
            return false;
        }
        // If another dialog is already showing, no prompt is added, but true is still returned so
        // back does nothing.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DebugDialogs.createBaseDialog(this).content(R.string.save_changes)
                    .positiveText(R.string.btn_confirm_save).negativeText(R.string.btn_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Saving also finishes the activity.
                                    saveReminder();
                                }
                            }
                    )
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                            Analytics.logEvent(ReminderActivity.this, screenName, "放弃修改", null);
                            // Discarding closes the screen without writing any preferences.
                            finish();
                        }
                    })
                    .build();
            dialog.show();
        }
        return true;
    }

    @Override public String getPageName() {
        return screenName;
    }

    @Override public void onBackPressed() {
        // Back only proceeds when there is nothing unsaved.
        if (!handleUnsavedChanges()) {
            super.onBackPressed();
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar up arrow follows the same unsaved-change check as back and closes with
            // finish.
            if (!handleUnsavedChanges()) finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
