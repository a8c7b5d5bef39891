/*
 * Builds and runs one of four settings screens as a single RecyclerView list, picked by the
 * "key_type" extra: profile (1), pedometer (2), water (3) or the general more-settings list (any
 * other value). Each screen's builder method fills the shared items list with DialogOptions rows,
 * and stores each row's SettingItem ordinal in its gravity field. onItemClick uses that ordinal to
 * choose a dropdown, dialog, toggle or activity, writes the choice through AchievementUtils, and
 * then either patches one row or asks for a rebuild by broadcast. SettingChangeReceiver rebuilds
 * the whole list when any of four config actions arrives. An "ACTION_SHOW_NOTIFICATION" intent
 * action makes the list scroll to the notification row and ripple it.
 */
package steptracker.stepcounter.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiu.bjjbstep.R;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.DebugDialogs;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.view.RippleView;
import steptracker.stepcounter.pedometer.widgets.NumberPickerDialog;
import steptracker.stepcounter.pedometer.widgets.SeekBarPicker;
import steptracker.stepcounter.pedometer.widgets.WeightPickerDialog;

import unnamed.AchievementListAdapter;
import unnamed.DialogOptions;
import unnamed.ItemClickListener;
import unnamed.SettingItem;

/**
 * More 页面设置项
 */
public class SettingListActivity extends AdBaseActivity implements ItemClickListener {

    private Toolbar toolbar;
    RecyclerView recyclerView;

    private ActionBar actionBar;
    AchievementListAdapter adapter;
    List<DialogOptions> items;

    /**
     * Row to scroll to and ripple once the list is laid out; MAX means nothing is pending. It is
     * static, so it is shared by every instance of this activity and outlives any one of them, and
     * scrollToPending sets it back to MAX after use.
     */
    private static SettingItem pendingTarget = SettingItem.MAX;
    /**
     * Set while a scrollToPending runnable is queued on the RecyclerView, so repeated requests
     * before it runs post only one runnable.
     */
    private boolean refreshPending = false;

    /**
     * One receiver instance is registered twice in onCreate, with LocalBroadcastManager and with
     * the context, so onDestroy must unregister it from both.
     */
    private SettingChangeReceiver configReceiver = null;

    /**
     * Screen selector read from the "key_type" extra: 1 is profile, 2 is pedometer, 3 is water,
     * and anything else is the more-settings list; loadData, setUpViews, getPageName and the
     * receiver all switch on it the same way.
     */
    int screenType = 0;
    String[] genderNames;
    String[] unitNames;
    String[] waterUnitLabels;
    String[] logOutLabels;
    String[] firstDayNames;
    String[] optionNames;
    /**
     * Step goal labels "500" to "40000" in steps of 500, so index i stands for (i + 1) * 500
     * steps, and the GOAL picker relies on that mapping both ways.
     */
    String[] goalValues;
    String[] waterGoalLabels;
    /**
     * Fluid-ounce goal labels start at 16 rather than 8, so index i stands for (i + 2) * 8 oz,
     * while the millilitre list at the same index stands for (i + 1) * 250 ml.
     */
    String[] fluidOzGoalLabels;
    String[] cupSizeLabels;
    String[] fluidOzCupLabels;

    /**
     * Starts this activity through AchievementUtils.startActivitySafe; pageType becomes
     * screenType, so callers pick the screen with 1, 2, 3 or another value.
     */
    public static void launch(Context context, int pageType) {
        Intent intent = new Intent(context, SettingListActivity.class);
        intent.putExtra("key_type", pageType);
        AchievementUtils.startActivitySafe(context, intent);
    }

    int[] timeParts; // to get hour and minute

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order below matters: loadData needs screenType, setUpViews needs both the views and
        // the built items, and applyAction comes last because scheduleScroll does nothing while
        // recyclerView is null.
        Intent intent = getIntent();
        if (intent != null) {
            screenType = intent.getIntExtra("key_type", 0);
        }

        setContentView(R.layout.activity_setting_list);
        bindViews();
        loadData();
        setUpViews();
        if (intent != null) {
            applyAction(SettingItem.NOTIFICATION, intent.getAction());
        }

        // Local broadcasts carry list-update requests from this activity's own water handlers; the
        // system-registered filter carries config, unit-type and service-update actions, and all
        // four rebuild the list the same way.
        configReceiver = new SettingChangeReceiver();
        IntentFilter configFilter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
        LocalBroadcastManager.getInstance(this).registerReceiver(configReceiver, configFilter);

        IntentFilter configFilterSys = new IntentFilter("com.jiu.bjjbstep.BROADCAST_EXTRA_CONFIG");
        configFilterSys.addAction("com.jiu.bjjbstep.BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
        configFilterSys.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
        registerReceiver(configReceiver, configFilterSys);

        // Log 做事件分析
        Analytics.logEventSample10(this, "健康统计", "More 页面展示", null, null);

    }

    /**
     * Builds the pedometer rows: a goal dropdown, a sensitivity row whose message is a
     * low/medium/high label, and, only below API 25, a notification toggle.
     */
    private void buildPedometerItems(List<DialogOptions> items) {
        items.clear();

        DialogOptions item = new DialogOptions();
        item.setStyle(10);
        item.setTitle(getString(R.string.goal_ins_title));
        item.setItems(goalValues);
        int goal = AchievementUtils.getGoal(this);
        // Turns the stored goal back into a dropdown index by integer division, e.g. 10000 / 500 -
        // 1 = 19, and goalValues[19] is "10000"; a goal such as 7200 rounds down to index 13,
        // which shows "7000".
        int index = goal / 500 - 1;
        item.setSelectedIndex(index);
        item.setGravity(SettingItem.GOAL.ordinal());
        items.add(item);

        // Sensitivity 4 and above is high, 2 to 3 is medium and below 2 is low, e.g. 3 shows
        // medium; these cut points match the {2, 4} passed to the SeekBarPicker in onItemClick.
        int sensitivity = AchievementUtils.getSensitivity(this);
        int strid = R.string.low;
        if (sensitivity >= 4) {
            strid = R.string.high;
        } else if (sensitivity >= 2) {
            strid = R.string.medium;
        }
        item = new DialogOptions();
        item.setStyle(6);
        item.setTitle(getString(R.string.sensitivity));
        item.setMessage(getString(strid));
        item.setGravity(SettingItem.SENSITIVITY.ordinal());
        item.setFooter(getString(R.string.sensitivity_desc));
        items.add(item);

        // On API 25 and higher no notification row is built, so findPosition cannot find
        // NOTIFICATION there and returns -1.
        if (Build.VERSION.SDK_INT < 25) {
            item = new DialogOptions();
            item.setStyle(2);
            item.setTitle(getString(R.string.step_counter_notification));
            // For toggle rows setDimmed holds the switch state; onItemClick negates the Boolean it
            // receives and stores that back here.
            item.setDimmed(AchievementUtils.isNotificationEnabled(this));
            item.setGravity(SettingItem.NOTIFICATION.ordinal());
            items.add(item);
        }

    }

    /**
     * Builds the profile rows: gender, step length, weight, unit type and first day of week, in
     * that order, each reading its current value from AchievementUtils on every call so that
     * rebuilds pick up new values.
     */
    private void buildProfileItems(List<DialogOptions> items) {
        items.clear();

        // 加上 gender
        int index = AchievementUtils.getGenderCode(this);
        DialogOptions item = new DialogOptions();
        item.setStyle(10);
        item.setTitle(getString(R.string.gender));
        item.setItems(genderNames);
        item.setSelectedIndex(index);
        item.setGravity(SettingItem.GENDER.ordinal());
        item.setFooter(getString(R.string.gender_desc));
        items.add(item);

        // add step length
        item = new DialogOptions();
        item.setStyle(6);
        item.setTitle(getString(R.string.step_length_ins_title));
        item.setMessage(AchievementUtils.formatStrideText(this));
        item.setGravity(SettingItem.STEP_LENGTH.ordinal());
        item.setFooter(getString(R.string.height_desc));
        items.add(item);

        item = new DialogOptions();
        item.setStyle(6);
        item.setTitle(getString(R.string.weight));
        item.setMessage(AchievementUtils.formatWeightWithUnit(this));
        item.setGravity(SettingItem.WEIGHT.ordinal());
        item.setFooter(getString(R.string.weight_desc));
        items.add(item);

        // 给出美/公制 的选择
        index = AchievementUtils.getUnitType(this);
        item = new DialogOptions();
        item.setStyle(10);
        item.setTitle(getString(R.string.unit_type));
        item.setItems(unitNames);
        item.setSelectedIndex(index);
        item.setGravity(SettingItem.UNIT_TYPE.ordinal());
        items.add(item);

        item = new DialogOptions();
        item.setStyle(6);
        item.setTitle(getString(R.string.first_day_of_week));
        item.setGravity(SettingItem.WEEK_FIRST_DAY.ordinal());
        index = AchievementUtils.getFirstOfWeek(this);
        // The stored first-day value is used directly as an index into the first_day_of_week_name
        // string array.
        item.setMessage(firstDayNames[index]);
        items.add(item);
    }

    /**
     * Builds the same rows as buildProfileItems minus the weight row, so changes to one list's
     * shared rows usually need the same change in the other.
     */
    private void buildMoreItems(List<DialogOptions> items) {
        items.clear();

        // 加上 gender
        int index = AchievementUtils.getGenderCode(this);
        DialogOptions item = new DialogOptions();
        item.setStyle(10);
        item.setTitle(getString(R.string.gender));
        item.setItems(genderNames);
        item.setSelectedIndex(index);
        item.setGravity(SettingItem.GENDER.ordinal());
        item.setFooter(getString(R.string.gender_desc));
        items.add(item);

        // add step length
        item = new DialogOptions();
        item.setStyle(6);
        item.setTitle(getString(R.string.step_length_ins_title));
        item.setMessage(AchievementUtils.formatStrideText(this));
        item.setGravity(SettingItem.STEP_LENGTH.ordinal());
        item.setFooter(getString(R.string.height_desc));
        items.add(item);

        // 给出美/公制 的选择
        index = AchievementUtils.getUnitType(this);
        item = new DialogOptions();
        item.setStyle(10);
        item.setTitle(getString(R.string.unit_type));
        item.setItems(unitNames);
        item.setSelectedIndex(index);
        item.setGravity(SettingItem.UNIT_TYPE.ordinal());
        items.add(item);

        // 周第一天
        item = new DialogOptions();
        item.setStyle(6);
        item.setTitle(getString(R.string.first_day_of_week));
        item.setGravity(SettingItem.WEEK_FIRST_DAY.ordinal());
        index = AchievementUtils.getFirstOfWeek(this);
        item.setMessage(firstDayNames[index]);
        items.add(item);
    }

    /**
     * Builds the water rows: goal, cup size, reminder, ml/oz unit and tracker switch; the unit
     * decides which goal and cup label arrays are shown, so a unit change needs a full rebuild,
     * which the receiver performs.
     */
    private void buildWaterItems(List<DialogOptions> items) {
        items.clear();

        // 公制 / 英制
        int unitIndex = (int) AchievementUtils.getWaterCupUnit(this, null);
        float[] base;
        String[] goals;
        String[] cups;
        if (unitIndex == 0) {
            base = AchievementUtils.calorieValuesBase;
            goals = waterGoalLabels;
            cups = cupSizeLabels;
        } else {
            base = AchievementUtils.calorieValuesAlt;
            goals = fluidOzGoalLabels;
            cups = fluidOzCupLabels;
        }

        // The stored goal index is clamped to the active list, because the millilitre list has 20
        // entries and the ounce list 19; e.g. a stored 19 shown in ounces becomes 18, the 160 oz
        // entry.
        int goalIndex = AchievementUtils.getWaterGoal(this, null);
        if (goalIndex >= goals.length) {
            goalIndex = goals.length - 1;
        }

        // 喝水目标
        DialogOptions item = new DialogOptions();
        item.setStyle(10);
        item.setTitle(getString(R.string.goal));
        item.setItems(goals);
        item.setSelectedIndex(goalIndex);
        item.setGravity(SettingItem.WATER_GOAL.ordinal());
        items.add(item);

        // Clamped against the size array rather than the label array; loadData makes cupSizeLabels
        // and fluidOzCupLabels the same length as their size arrays, so both bounds agree.
        int cupIndex = AchievementUtils.getWaterCupIndex(this, null);
        if (cupIndex >= base.length) {
            cupIndex = base.length - 1;
        }

        // 水杯大小
        item = new DialogOptions();
        item.setStyle(10);
        item.setTitle(getString(R.string.cup_size));
        item.setItems(cups);
        item.setSelectedIndex(cupIndex);
        item.setGravity(SettingItem.WATER_CUP.ordinal());
        items.add(item);

        // 喝水提醒
        item = new DialogOptions();
        item.setStyle(6);
        item.setTitle(getString(R.string.reminder));
        item.setGravity(SettingItem.WATER_REMINDER.ordinal());
        // The interval is treated as minutes: the default 60 gives 1.0 hour and the singular text,
        // while 90 gives 1.5 and the plural text with formatValue(1.5).
        long interval = AchievementUtils.getLongPref(this, "key_reminder_water_interval", 60L);
        float hour = (float) interval / 60;
        String string;
        if (hour == 1.0f) {
            string = getString(R.string.every_x_hour);
        } else {
            string = getString(R.string.every_x_hours, AchievementUtils.formatValue(hour));
        }
        item.setFooter(string);
        // When the reminder is off the row shows "off"; otherwise it shows a time range built from
        // the two ints that unpackTimeOfDay fills into the shared timeParts buffer.
        boolean enable = AchievementUtils.getBooleanPref(this, "key_reminder_water_switch", false);
        if (!enable) {
            item.setMessage(getString(R.string.off));
        } else {
            long time = AchievementUtils.getLongPref(this, "key_reminder_water_time", 58984500L);
            int[] parts = AchievementUtils.unpackTimeOfDay(time, timeParts);
            item.setMessage(AchievementUtils.formatTimeRange(this, parts[0], parts[1]));
            item.setAutoWidth(true);
        }
        items.add(item);

        // 单位 ml/oz
        item = new DialogOptions();
        item.setStyle(10);
        item.setTitle(getString(R.string.water_unit));
        item.setItems(waterUnitLabels);
        item.setSelectedIndex(unitIndex);
        item.setGravity(SettingItem.WATER_CUP_UNIT.ordinal());
        items.add(item);

        // 开关
        item = new DialogOptions();
        item.setStyle(2);
        item.setTitle(getString(R.string.water));
        item.setDimmed(AchievementUtils.getOrSetWaterTracker(this, null));
        item.setGravity(SettingItem.WATER_TRACKER.ordinal());
        items.add(item);

    }

    /**
     * Builds every label array the row builders use, then the items list for the current
     * screenType; it must run before setUpViews, which hands items to the adapter.
     */
    private void loadData() {
        genderNames = new String[]{getString(R.string.male), getString(R.string.female)};
        String kgCm = getString(R.string.unit_kg) + " / " + getString(R.string.unit_cm);
        String lbFeet = getString(R.string.unit_lbs) + " / " + getString(R.string.unit_feet);
        unitNames = new String[]{kgCm, lbFeet};
        waterUnitLabels = new String[]{getString(R.string.unit_ml), getString(R.string.unit_floz)};
        logOutLabels = new String[]{getString(R.string.drive_log_out)};
        firstDayNames = getResources().getStringArray(R.array.first_day_of_week_name);
        optionNames = getResources().getStringArray(R.array.more_settings);

        goalValues = new String[80];
        for (int i = 0; i < goalValues.length; i++) {
            goalValues[i] = String.valueOf((i + 1) * 500);
        }

        // Millilitre goal labels run from 250 to 5000 in steps of 250, each followed by the ml
        // unit label.
        waterGoalLabels = new String[20];
        for (int i = 0; i < waterGoalLabels.length; i++) {
            int value = (i + 1) * 250;
            waterGoalLabels[i] = String.valueOf(value) + " " + waterUnitLabels[0];
        }

        // Nineteen ounce labels, from 16 to 160 in steps of 8.
        fluidOzGoalLabels = new String[19];
        for (int i = 0; i < fluidOzGoalLabels.length; i++) {
            int value = (i + 2) * 8;
            fluidOzGoalLabels[i] = String.valueOf(value) + " " + waterUnitLabels[1];
        }

        // Cup labels are the values of AchievementUtils.calorieValuesBase cut to whole numbers,
        // while the ounce labels below go through formatValue and so can keep fractions.
        cupSizeLabels = new String[AchievementUtils.calorieValuesBase.length];
        for (int i = 0; i < cupSizeLabels.length; i++) {
            int value = (int) AchievementUtils.calorieValuesBase[i];
            cupSizeLabels[i] = String.valueOf(value) + " " + waterUnitLabels[0];
        }

        // 英制水杯容量
        fluidOzCupLabels = new String[AchievementUtils.calorieValuesAlt.length];
        for (int i = 0; i < fluidOzCupLabels.length; i++) {
            float value = AchievementUtils.calorieValuesAlt[i];
            fluidOzCupLabels[i] = AchievementUtils.formatValue(value) + " " + waterUnitLabels[1];
        }

        // Allocated here, before any row builder runs, so buildWaterItems always has a non-null
        // buffer to pass to unpackTimeOfDay.
        timeParts = new int[2];

        // The same list object is kept for the life of the activity: the adapter holds it, and
        // every rebuild clears and refills it in place instead of replacing it.
        items = new ArrayList<>();
        switch (screenType) {
            case 1:
                buildProfileItems(items);
                break;
            case 2:
                buildPedometerItems(items);
                break;
            case 3:
                buildWaterItems(items);
                break;
            default:
                buildMoreItems(items);
        }
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);

    }

    /**
     * Sets the toolbar title for the screen with the roboto_regular typeface span and a back
     * arrow, then attaches the adapter with this activity as its click listener.
     */
    private void setUpViews() {
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            String title;
            switch (screenType) {
                case 1:
                    title = getString(R.string.profile);
                    break;
                case 2:
                    title = getString(R.string.pedometer_preferences);
                    break;
                case 3:
                    title = getString(R.string.setting);
                    break;
                default:
                    title = getString(R.string.more_settings);
            }
            actionBar.setTitle(AchievementUtils.spanWithTypeface(title, getString(R.string.roboto_regular)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }

        adapter = new AchievementListAdapter(this, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Page name per screenType, using the same mapping as the title and the row builders.
     */
    @Override
    public String getPageName() {
        switch (screenType) {
            case 1:
                return "Profile设置页";
            case 2:
                return "Pedometer设置页";
            case 3:
                return "喝水设置页";
            default:
                return "更多设置页";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep the two unregister calls from running twice for one
        // receiver.
        if (configReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(configReceiver);
            unregisterReceiver(configReceiver);
            configReceiver = null;
        }
    }

    /**
     * An activity brought back with a new intent can also ask to show the notification row.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyAction(SettingItem.NOTIFICATION, intent.getAction());
    }

    /**
     * Only the "ACTION_SHOW_NOTIFICATION" action does anything; it records the target row and
     * queues a scroll to it.
     */
    private void applyAction(SettingItem target, String action) {
        if ("ACTION_SHOW_NOTIFICATION".equals(action)) {
            pendingTarget = target;
            scheduleScroll();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Defers the scroll with post so that it runs after the RecyclerView has been laid out; it
     * does nothing if a scroll is already queued or the views are not bound yet.
     */
    void scheduleScroll() {
        if (refreshPending || recyclerView == null) {
            return;
        }
        refreshPending = true;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollToPending();
                refreshPending = false;
            }
        });
    }

    /**
     * Scrolls to the pending row, then posts the ripple so it runs after the scroll has placed the
     * row's view.
     */
    void scrollToPending() {
        refreshPending = false;
        // Targets at or below DEFAULT, or at or above MAX, are not real rows, so nothing is
        // pending.
        if (pendingTarget.ordinal() <= SettingItem.DEFAULT.ordinal() || pendingTarget.ordinal() >= SettingItem.MAX.ordinal()) {
            return;
        }

        if (recyclerView == null) {
            return;
        }

        // pos is -1 when the current screen has no such row.
        final int pos = findPosition(pendingTarget.ordinal());
        recyclerView.scrollToPosition(pos);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                highlightItem(pos);
            }
        });
        // Clearing the target here makes each request scroll and ripple only once.
        pendingTarget = SettingItem.MAX;
    }

    // 加上 ripple 的效果
    void highlightItem(int position) {
        if (recyclerView == null) {
            return;
        }

        // findViewHolderForAdapterPosition returns null when the row has no laid-out view, and
        // then no ripple is added.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            RippleView.addRippleTo(holder.itemView);
        }
    }

    /**
     * Linear search for the first row whose gravity equals the given SettingItem ordinal; returns
     * -1 if none matches or items is null.
     */
    int findPosition(int gravity) {
        if (items == null) {
            return -1;
        }

        for (int i = 0; i < items.size(); i++) {
            final DialogOptions item = items.get(i);
            int gr = item.getGravity();
            if (gr == gravity) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the current screen's rows from stored settings and redraws the whole list when any
     * of the four config actions arrives; water handlers in onItemClick rely on this rather than
     * patching their row.
     */
    class SettingChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if ("com.jiu.bjjbstep.BROADCAST_EXTRA_CONFIG".equals(action)
                    || "com.jiu.bjjbstep.BROADCAST_CONFIG_UNIT_TYPE_CHANGE".equals(action)
                    || "com.jiu.bjjbstep.ACTION_BROADCAST_REQ_SERVICE_UPDATE".equals(action)
                    || "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST".equals(action)) {
                // A broadcast can arrive before loadData or setUpViews has run, so the rebuild
                // waits until both items and adapter exist.
                if (items == null || adapter == null) {
                    return;
                }
                switch (screenType) {
                    case 1:
                        buildProfileItems(items);
                        break;
                    case 2:
                        buildPedometerItems(items);
                        break;
                    case 3:
                        buildWaterItems(items);
                        break;
                    default:
                        buildMoreItems(items);
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Maps the clicked row to a SettingItem through its gravity, logs the click, then acts on it;
     * data is the row's anchor View for dropdowns and a Boolean switch state for toggles.
     */
    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int position, Object data) {
        if (position < 0) {
            return;
        }

        final SettingItem opt;
        final DialogOptions item = items.get(position);
        opt = SettingItem.fromIndex(item.getGravity());

        // VERSION clicks skip analytics; only the water screen also logs the "More 页面设置" event.
        if (opt != SettingItem.VERSION) {
            Analytics.logEventSample1WithValue(this, "点击", "设置列表", opt.name(), null);
            if (screenType == 3) {
                Analytics.logEventSample10(this, "健康统计", "More 页面设置", opt.name(), null);
            }
        }

        switch (opt) {

            // The dropdown index maps back to a goal by (x + 1) * 500, e.g. x = 19 saves 10000;
            // picking the index that is already selected changes nothing.
            case GOAL:
                DebugDialogs.showDropDownList(this, (View) data, item.getItems(), item.getSelectedIndex(), new DebugDialogs.ItemPickListener() {
                    @Override
                    public void onItemPick(int x) {
                        if (x == item.getSelectedIndex()) {
                            return;
                        }

                        int goal = (x + 1) * 500;
                        AchievementUtils.saveGoal(SettingListActivity.this, goal);
                        Analytics.logEventSample1WithValue(SettingListActivity.this, "用户统计", "设置目标", String.valueOf(goal), null);
                        item.setSelectedIndex(x);
                        adapter.notifyItemChanged(position);
                    }
                });
                break;
            // On confirm the picker's value is saved and its label becomes the row message, so
            // only this row is redrawn.
            case SENSITIVITY:
                MaterialDialog.Builder builder = DebugDialogs.createBaseDialog(this).positiveText(R.string.btn_confirm_save).negativeText(R.string.btn_cancel);
                builder.title(R.string.sensitivity).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SeekBarPicker sp = (SeekBarPicker) dialog;
                        int sensitivity = sp.currentValue();
                        String text = sp.currentLabel();
                        AchievementUtils.setSensitivity(SettingListActivity.this, sensitivity);

                        Analytics.logEventSample1WithValue(SettingListActivity.this, "用户统计", "设置敏感度", String.valueOf(sensitivity), null);

                        // 刷新当前项
                        item.setMessage(text);
                        adapter.notifyItemChanged(position);
                    }
                });

                SeekBarPicker sp = SeekBarPicker.create(builder);
                sp.setUnit(getString(R.string.sensitivity));
                // Offers low, medium and high with cut points {2, 4}, the same ones
                // buildPedometerItems uses to label the row, starting from the stored sensitivity.
                sp.configure(new String[]{getString(R.string.low), getString(R.string.medium), getString(R.string.high)}, new int[]{2, 4}, AchievementUtils.getSensitivity(this), 5, 1);
                sp.show();
                break;
            // The Boolean in data is negated before it is saved and shown, so a switch reported as
            // true turns the notification off.
            case NOTIFICATION:
                if (data instanceof Boolean) {
                    Boolean bool = (Boolean) data;
                    AchievementUtils.setNotificationEnabled(this, !bool);
                    item.setDimmed(!bool);
                    Analytics.logEventSample1WithValue(this, "用户统计", "设置通知栏", !bool ? "开" : "关", null);
                    adapter.notifyItemChanged(position);
                }
                break;
            case WEEK_FIRST_DAY:
                builder = DebugDialogs.createNumberPickerDialog(this).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
                builder.title(R.string.first_day_of_week).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        NumberPickerDialog npd = (NumberPickerDialog) dialog;
                        int index = npd.getSelectedUnit();
                        AchievementUtils.setFirstOfWeek(SettingListActivity.this, index);
                        // Besides saving the index, resets the week record date, sets
                        // AchievementUtils.initialized and sends two system broadcasts so that
                        // other parts of the app can reload week-based data.
                        AchievementUtils.resetWeekRecordDate(SettingListActivity.this);
                        AchievementUtils.initialized = true;
                        sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_REQ_DATA"));
                        sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_REFRESH_LIST"));
                        Analytics.logEventSample1WithValue(SettingListActivity.this, "用户统计", "设置周第一天", String.valueOf(index), null);

                        // 刷新当前项
                        item.setMessage(firstDayNames[index]);
                        adapter.notifyItemChanged(position);
                    }
                });
                new NumberPickerDialog(this, firstDayNames, builder).show();
                break;
            case WEIGHT:
                builder = DebugDialogs.createNumberPickerDialog(this).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
                builder.title(R.string.weight).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        WeightPickerDialog wpd = (WeightPickerDialog) dialog;
                        float weight = wpd.getWeight();
                        int unit = wpd.getUnitIndex();
                        // kg is computed only for the analytics value; saveWeight gets the raw
                        // weight with its unit index, e.g. 150 in unit 1 is saved as 150 with unit
                        // 1 and logged as the lbToKg result rounded to one decimal.
                        float kg = weight;
                        if (unit != 0) {
                            kg = StepMetrics.lbToKg(kg);
                        }
                        kg = StepMetrics.roundOneDecimal(kg);
                        AchievementUtils.saveWeight(SettingListActivity.this, weight, unit, true);
                        sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_REFRESH_LIST"));
                        Analytics.logEventSample1WithValue(SettingListActivity.this, "用户统计", "设置体重", String.valueOf(kg), null);
                        // 刷新当前项
                        item.setMessage(AchievementUtils.formatWeightWithUnit(SettingListActivity.this));
                        adapter.notifyItemChanged(position);
                    }
                });
                new WeightPickerDialog(this, builder, true).show();

                break;
            case STEP_LENGTH:
                // Step length is edited in its own activity; the row message is refreshed later by
                // rebuilds, not here.
                AchievementUtils.startActivitySafe(this, new Intent(this, StepLengthActivity.class));
                break;
            case GENDER:
                DebugDialogs.showDropDownList(this, (View) data, item.getItems(), item.getSelectedIndex(), new DebugDialogs.ItemPickListener() {
                    @Override
                    public void onItemPick(int x) {
                        if (x == item.getSelectedIndex()) {
                            return;
                        }

                        // After saving, a local broadcast tells other listeners that plan lists
                        // depending on gender should update.
                        AchievementUtils.saveGender(SettingListActivity.this, x, true);
                        Analytics.logEventSample1WithValue(SettingListActivity.this, "用户统计", "设置性别", x == 0 ? "男" : "女", null);
                        item.setSelectedIndex(x);
                        adapter.notifyItemChanged(position);
                        LocalBroadcastManager.getInstance(SettingListActivity.this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"));
                    }
                });
                break;
            case UNIT_TYPE:
                DebugDialogs.showDropDownList(this, (View) data, item.getItems(), item.getSelectedIndex(), new DebugDialogs.ItemPickListener() {
                    @Override
                    public void onItemPick(int x) {
                        if (x == item.getSelectedIndex()) {
                            return;
                        }

                        // A unit change alters the step length and weight texts too, so the whole
                        // list is rebuilt instead of one row; the rebuild uses the profile builder
                        // on screen 1 and the more builder otherwise.
                        AchievementUtils.switchUnitType(SettingListActivity.this, x, true);
                        Analytics.logEventSample1WithValue(SettingListActivity.this, "用户统计", "设置单位", x == 0 ? "公制" : "英制", null);
                        if (screenType == 1) {
                            buildProfileItems(items);
                        } else {
                            buildMoreItems(items);
                        }
                        item.setSelectedIndex(x);
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            case SPEED:
                DebugDialogs.showDropDownList(this, (View) data, item.getItems(), item.getSelectedIndex(), new DebugDialogs.ItemPickListener() {
                    @Override
                    public void onItemPick(int x) {
                        if (x == item.getSelectedIndex()) {
                            return;
                        }

                        // Saves the picked index as the stride factor and redraws only this row.
                        AchievementUtils.setStepStrideFactor(SettingListActivity.this, x);
                        item.setSelectedIndex(x);
                        adapter.notifyItemChanged(position);
                    }
                });
                break;
            case WATER_TRACKER:
                if (data instanceof Boolean) {
                    Boolean bool = (Boolean) data;
                    boolean enable = !bool;
                    // Saves the negated switch state, then asks this activity's receiver to
                    // rebuild the list by local broadcast instead of patching the row.
                    AchievementUtils.getOrSetWaterTracker(this, enable);
                    Analytics.logEventSample1WithValue(this, "用户统计", "设置喝水提醒", enable ? "开" : "关", null);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                }
                break;
            case WATER_CUP_UNIT:
                DebugDialogs.showDropDownList(this, (View) data, item.getItems(), item.getSelectedIndex(), new DebugDialogs.ItemPickListener() {
                    @Override
                    public void onItemPick(int x) {
                        if (x == item.getSelectedIndex()) {
                            return;
                        }
                        // Stores the new unit, then asks for a rebuild, because the goal and cup
                        // rows must switch to the other label arrays.
                        AchievementUtils.getWaterCupUnit(SettingListActivity.this, (long) x);
                        Analytics.logEventSample1WithValue(SettingListActivity.this, "用户统计", "设置容量单位", String.valueOf(x), null);
                        LocalBroadcastManager.getInstance(SettingListActivity.this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                    }
                });
                break;
            case WATER_CUP:
                DebugDialogs.showDropDownList(this, (View) data, item.getItems(), item.getSelectedIndex(), new DebugDialogs.ItemPickListener() {
                    @Override
                    public void onItemPick(int x) {
                        if (x == item.getSelectedIndex()) {
                            return;
                        }

                        long unit = AchievementUtils.getWaterCupUnit(SettingListActivity.this, null);
                        // Stores the picked cup index; the analytics value joins the unit type and
                        // index, e.g. "公制3".
                        AchievementUtils.getWaterCupIndex(SettingListActivity.this, (long) x);

                        String type = unit == 0 ? "公制" : "英制";
                        String value = type + x;
                        Analytics.logEventSample1WithValue(SettingListActivity.this, "用户统计", "选择水杯", value, null);
                        LocalBroadcastManager.getInstance(SettingListActivity.this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                    }
                });
                break;

            case WATER_GOAL:
                DebugDialogs.showDropDownList(this, (View) data, item.getItems(), item.getSelectedIndex(), new DebugDialogs.ItemPickListener() {
                    @Override
                    public void onItemPick(int x) {
                        if (x == item.getSelectedIndex()) {
                            return;
                        }
                        long unit = AchievementUtils.getWaterCupUnit(SettingListActivity.this, null);
                        // Stores the picked goal index and logs it with the unit type in the same
                        // way as the cup picker, then asks for a rebuild.
                        AchievementUtils.getWaterGoal(SettingListActivity.this, (long) x);

                        String type = unit == 0 ? "公制" : "英制";
                        String value = type + x;
                        Analytics.logEventSample1WithValue(SettingListActivity.this, "用户统计", "选择喝水目标", value, null);
                        LocalBroadcastManager.getInstance(SettingListActivity.this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
                    }
                });
                break;
            case WATER_REMINDER:
                // Reminder settings live in ReminderActivity, opened with type 1; on return the
                // row is refreshed only when a rebuild broadcast arrives.
                ReminderActivity.launchWithType(SettingListActivity.this, 1);
                break;
        }
    }

}
