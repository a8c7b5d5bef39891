/*
 * Builds the health screen list of up to three cards and keeps it in sync with stored settings: a
 * water-intake card (only when the water tracker setting is on), a weight chart card covering
 * roughly the last month, and a BMI card, all rebuilt by buildItems(). onCreateView() binds the
 * RecyclerView, fills the list, then registers one local and one activity-level receiver; their
 * actions either rebuild the list in place or scroll to the static pendingTarget, and
 * onDestroyView() unregisters both. Clicks go through onItemClick() to the height/weight dialog,
 * the weight-entry dialog, a settings screen or adjustWater(), which rewrites the stored water
 * data. Dialog saves request a refresh by broadcast, and a WeakHandler delays the water-reminder
 * scheduling.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.SettingListActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.ReminderUtils;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.view.StepDividerDecoration;
import steptracker.stepcounter.pedometer.widgets.HeightWeightDialog;
import steptracker.stepcounter.pedometer.widgets.WaterCupLayout;
import steptracker.stepcounter.pedometer.widgets.WaterReminderDialog;
import steptracker.stepcounter.pedometer.widgets.WeightSetDialog;

/**
 * The fragment is the list's click listener, both receivers' action listener, the handler's
 * callback target and the listener of both dialogs, so unitType is shared state between the dialog
 * callbacks and the save paths.
 */
public class HealthFragment extends AdMenuFragment
    implements ItemClickListener,
    ActBroadCastReceiver.ActionListener,
    WeakHandler.MessageCallback,
    HeightWeightDialog.Listener,
    WeightSetDialog.WeightDialogListener {
  private RecyclerView listView;
  // 适配器
  private HealthAdapter adapter;

  // 数据列表
  private List<HealthItem> items;
  // 数据回传跳转消息接收器
  private ActBroadCastReceiver<HealthFragment> jumpReceiver;
  /**
   * Non-null only from onCreateView() (when an activity is present) until onDestroyView(), which
   * nulls it after unregistering.
   */
  private ActBroadCastReceiver<HealthFragment> configReceiver;
  /**
   * Static, so it outlives any one fragment instance; MAX means nothing is pending,
   * scrollToPendingTarget() resets it to MAX after use, and values at or below DEFAULT are
   * ignored.
   */
  private static SettingItem pendingTarget = SettingItem.MAX;
  /**
   * Created in onCreate(), so onItemClick(), onDestroyView() and onDestroy() all rely on
   * onCreate() having run first.
   */
  private WeakHandler<HealthFragment> messageHandler;
  /**
   * Ensures only one scroll runnable is queued on the list at a time; the runnable clears it when
   * it runs.
   */
  private boolean refreshPosted = false;
  /**
   * Set by showInputDialog(); the unit-change callbacks use it to click the matching unit option
   * in the other field of the dialog.
   */
  private HeightWeightDialog inputDialog;
  // 当前单位类型
  private int unitType = 0;
  // 日期字符串缓存
  private HashMap<Long, String> dateLabelCache = new HashMap<>(256);
  /**
   * Both caches are filled by formatCached() from buildChartData(); an entry is added for each
   * distinct day formatted, and nothing here removes entries.
   */
  private HashMap<Long, String> weekdayLabelCache = new HashMap<>(256);

  /**
   * Returns the cached label for a day and formats and stores it on a miss; an empty cached string
   * also counts as a miss because of TextUtils.isEmpty. The long key is boxed, and
   * DateFormat.format(Object) accepts it as a Number of millis.
   */
  private static String formatCached(long dayKey, Map<Long, String> cache,
      SimpleDateFormat fmt) {
    String result = cache.get(dayKey);
    if (TextUtils.isEmpty(result)) {
      result = fmt.format(dayKey);
      cache.put(dayKey, result);
    }
    return result;
  }

  @Override
  public int getLayoutId() {
    return R.string.health;
  }

  /**
   * Also passed as the screen label in the click analytics event in onItemClick().
   */
  @Override
  public String getTitle() {
    return "Health界面";
  }

  @Override
  public int getLayoutRes() {
    return R.drawable.ic_health;
  }

  /**
   * Order matters: bindViews() must set listView before setupList() attaches the adapter and
   * before scheduleScroll(), which does nothing while listView is null.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Activity activity = getActivity();
    View view = inflater.inflate(R.layout.frag_list, container, false);
    bindViews(view);
    setupList(activity);
    if (AchievementUtils.isAdsRemoved(activity)) {
      setHasOptionsMenu(false);
    } else {
      setHasOptionsMenu(true);
    }
    // Picks up a pendingTarget set by jumpToHealth() before this view existed; the scroll itself
    // runs later through listView.post.
    scheduleScroll();
    if (activity != null) {
      // Caches the stored unit type that the dialog callbacks later compare against and update.
      unitType = AchievementUtils.getUnitType(activity);
      jumpReceiver = new ActBroadCastReceiver<>(this);

      IntentFilter filter = new IntentFilter(
          "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
      filter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_JUMP_TO_HEALTH");

      // Jump and list-update actions arrive as local broadcasts, and config actions as system
      // broadcasts. onDestroyView() unregisters each through the matching manager.
      LocalBroadcastManager.getInstance(activity)
          .registerReceiver(jumpReceiver, filter);

      configReceiver = new ActBroadCastReceiver<>(this);
      IntentFilter filter2 = new IntentFilter(
          "com.jiu.bjjbstep.BROADCAST_EXTRA_CONFIG");
      filter2
          .addAction("com.jiu.bjjbstep.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
      filter2.addAction("com.jiu.bjjbstep.BROADCAST_CONFIG_UNIT_TYPE_CHANGE");

      // Any of this filter's three actions rebuilds the list in onAction().
      activity.registerReceiver(configReceiver, filter2);
    }
    return view;
  }

  /**
   * Receives the height/weight dialog's values, converts them as the two unitType branches show,
   * stores them with the current unitType, logs the edit and requests a list refresh.
   */
  @Override public void onConfirm(double weight, double height) {
    FragmentActivity activity = getActivity();
    if (activity == null) return;

    float weightKg, heightCm;
    if (unitType == 0) {
      weightKg = StepMetrics.lbToKg(((float) weight));
      heightCm = (float) height;
    } else {
      weightKg = ((float) weight);
      heightCm = StepMetrics.cmToInch(((float) height));
    }

    AchievementUtils.saveHeightAndWeight(activity, unitType, weightKg, heightCm);
    Analytics.logEventSample10(activity, "健康统计", "完成修改BMI", null, null);
    AchievementUtils.updateWeekUsage(activity, "BMI", true);

    // Requests the refresh by broadcast instead of rebuilding the items here.
    notifyRefresh();
  }

  /**
   * Shared by both receivers: the four update and config actions rebuild the items and redraw the
   * whole list, while the jump action only schedules a scroll to pendingTarget.
   */
  @Override public void onAction(Context context, String action, Intent intent) {
      Activity activity = getActivity();
      if (activity == null)
      return;
      if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST".equals(action)
          || "com.jiu.bjjbstep.BROADCAST_CONFIG_UNIT_TYPE_CHANGE".equals(action)
          || "com.jiu.bjjbstep.BROADCAST_EXTRA_CONFIG".equals(action)
          || "com.jiu.bjjbstep.ACTION_BROADCAST_REQ_SERVICE_UPDATE".equals(action)) {

        // 更新数据列表
        if (items != null && adapter != null) {
          // Refills the same list object the adapter was built with, so notifying it is enough and
          // no new adapter is needed.
          buildItems(items);
          adapter.notifyDataSetChanged();
        }
      } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_JUMP_TO_HEALTH".equals(
          action)) {
        scheduleScroll();
      }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Created here rather than in onCreateView() so it survives view recreation; onDestroy()
      // clears all of its messages.
      messageHandler = new WeakHandler<>(this);
  }

  @Override
  public void handleMessage2(Message msg) {
      FragmentActivity activity = getActivity();
      if (activity == null)
          return;
      switch (msg.what) {
          case MSG_REMIND_DRINK_WATER:
              ReminderUtils.scheduleWaterReminder(activity);
              break;
          default:
      }
  }

  /**
   * data tells the tap targets apart: the String "action" opens a card's editor, and on the water
   * card an Integer carries a cup position; position indexes items, so it must match the adapter's
   * current list.
   */
  @Override public void onItemClick(RecyclerView.Adapter adapter, int position,
      Object data) {
    if (position < 0) return;
    final FragmentActivity activity = getActivity();
    if (activity == null) return;
    final HealthItem item = items.get(position);
    // buildItems() stores each item's type as a SettingItem ordinal, so fromIndex maps it back to
    // the card kind.
    final SettingItem settingItem = SettingItem.fromIndex(item.getType());
    Analytics.logEventSample1WithValue(activity, "点击", getTitle(),
        settingItem.name(), null);
    switch (settingItem) {
      case HEALTH_BMI: {
        if (data instanceof String && "action".equals(data)){
        // Opens the height/weight dialog with focus field 1.
        showInputDialog(1);
      }
      }
        break;
      case HEALTH_WEIGHT_CHART: {
        if (data instanceof String && "action".equals(data)){
          // Re-read from storage because onWeightSaved() converts the saved weight using this
          // field.
          unitType = AchievementUtils.getUnitType(activity);
          new WeightSetDialog(getActivity(), this).show();
        }
      }
        break;
      case HEALTH_WATER: {
        if (data instanceof String) {
          if ("action".equals(data)) {
              // Opens the settings list screen with argument 3.
              SettingListActivity.launch(activity, 3);
          }
        } else if (data instanceof Integer) {
          int delta = 1;
          int pos = (Integer) data;
          CharSequence[] sequences = item.getSequences();
          int cupCount = 0;
          if (sequences != null) {
            cupCount = sequences.length;
          }
          // a non-negative position removes cups from that position on, a negative one adds a cup
          if (pos >= 0) {
            if (pos >= cupCount) {
              return;
            }
            // Example: with three cups (cupCount 3), tapping cup 1 gives delta 1 - 3 = -2, and
            // adjustWater() removes the entries at indices 2 and 1, leaving one cup; a position of
            // 3 or more has no cup and returns above.
            delta = pos - cupCount;
          }

          // adjustWater() returns false while the goal is not reached; removing the pending
          // message first makes rapid taps collapse into a single reminder scheduling two seconds
          // after the last one.
          if (!adjustWater(activity, delta, item)) {
            messageHandler.removeMessages(MSG_REMIND_DRINK_WATER);
            messageHandler.sendEmptyMessageDelayed(MSG_REMIND_DRINK_WATER, 2000);
          }
          // Rebinds only this row, using the summary, cup labels and value that adjustWater() just
          // wrote onto item.
          adapter.notifyItemChanged(position);
        }
      }
        break;
      default:
        break;
    }
  }

  /**
   * A weight dated today goes to the current-weight setting; a weight for any other day is written
   * into that day's stored record, and a new record built with -1L and the day key is used when
   * none exists.
   */
  @Override public void onWeightSaved(WeightRecord record) {
    FragmentActivity activity = getActivity();
    if (activity == null) return;

    long dayKey = TimeUtils.millisToDayKey(record.timeMillis);

    long todayKey = TimeUtils.getTodayKey();
    long dayKey1 = dayKey;

    if (dayKey1 == todayKey) {
      AchievementUtils.saveWeight(activity, (unitType == 0 ? ((float) record.weight) : StepMetrics.kgToLb(((float) record.weight))), unitType, true);
      Analytics.logEventSample10(activity, "健康统计", "完成体重添加", null, null);
      AchievementUtils.updateWeekUsage(activity, "体重", true);
    } else {
      UsageTracker tracker =
          StepInfoStore.findByDate(activity, dayKey);
      if (tracker == null) {
        tracker = new UsageTracker(
            activity, -1L, dayKey, null);
      }
      tracker.setBonusNow(((float) record.weight), true);
      StepInfoStore.saveInfo(activity, tracker);
    }

    // The unit picked in the dialog, tracked in unitType through onUnitChanged(), becomes the
    // stored unit type when it differs.
    if (unitType != AchievementUtils.getUnitType(activity)) {
        AchievementUtils.switchUnitType(activity, unitType, true);
      }

    notifyRefresh();
  }

  /**
   * Keeps the height unit in step with a weight unit change: weight index 1 maps to unit type 0
   * and any other index to 1, then the dialog's matching height option is clicked. unitType is
   * updated before performClick, so any resulting onHeightUnitChanged call sees an equal type and
   * stops there.
   */
  @Override public void onWeightUnitChanged(int index) {
    int newType = (index == 1 ? 0 : 1);
    if (newType != unitType) {
      unitType = newType;
      if (inputDialog != null && inputDialog.isAdded()) {
        View contentView = inputDialog.getView();
        View targetView = null;
        if (contentView != null) {
          targetView = contentView.findViewById(
              unitType == 0 ? R.id.height_unit_cm_layout
                  : R.id.height_unit_in_layout);
        }
        if (targetView != null) {
          targetView.performClick();
        }
      }
    }
  }

  /**
   * Mirrors onWeightUnitChanged(): height index 0 means unit type 0 and any other index 1,
   * matching the height indices showInputDialog() passes (0 for type 0, 3 otherwise).
   */
  @Override public void onHeightUnitChanged(int index) {
    int newType = (index == 0 ? 0 : 1);
    if (newType != unitType) {
      unitType = newType;
      if (inputDialog != null && inputDialog.isAdded()) {
        View contentView = inputDialog.getView();
        View targetView = null;
        if (contentView != null) {
          targetView = contentView.findViewById(
              unitType == 0 ? R.id.weight_unit_kg_layout
                  : R.id.weight_unit_lb_layout);
        }
        if (targetView != null) {
          targetView.performClick();
        }
      }
    }
  }

  /**
   * Uses the weight mapping (index 1 means type 0) and only updates the field, which
   * onWeightSaved() reads afterwards.
   */
  @Override public void onUnitChanged(int index) {
    int newType = (index == 1 ? 0 : 1);
    if (newType != unitType) {
      unitType = newType;
    }
  }

  @Override public void onDateSelected(Date date) {
    // no-op
  }

  /**
   * Clears and refills the caller's list in display order, water first, then weight, then BMI;
   * when the fragment has no activity, the list is left untouched.
   */
  void buildItems(List<HealthItem> items) {
    Context context = getActivity();
    if (context == null) return;
    items.clear();
    boolean enableTracker = AchievementUtils.getOrSetWaterTracker(context, null);
    if (enableTracker) {
      HealthItem waterItem = new HealthItem();
      waterItem.setType(SettingItem.HEALTH_WATER.ordinal());
      waterItem.setViewType(0);
      // A delta of 0 changes no stored data and only fills in the card's summary, cup labels and
      // value.
      adjustWater(context, 0, waterItem);
      items.add(waterItem);
    }
    HealthItem weightItem = new HealthItem();
    weightItem.setType(SettingItem.HEALTH_WEIGHT_CHART.ordinal());
    weightItem.setViewType(1);
    // One-element out parameter: buildChartData() leaves it null when no weight change over the
    // range can be computed.
    Float[] monthWeightTotal = new Float[1];
    ChartData chartData = buildChartData(context, monthWeightTotal);
    CharSequence[] sequences = new CharSequence[3];
    sequences[0] = AchievementUtils.formatWeightWithUnit(context);
    String unitStr = context.getString(AchievementUtils.getUnitType(context) == 0 ? R.string.unit_kg:R.string.unit_lbs);
    // A gain shows with an explicit plus sign (2.34 becomes +2.34 and the unit), a loss keeps its
    // minus sign, and null shows placeholder dashes.
    if (monthWeightTotal[0] == null) {
      sequences[1] = "-.--";
    } else {
      sequences[1] = (monthWeightTotal[0] > 0 ? "+" : "")
          + AchievementUtils.formatValue(monthWeightTotal[0]) + " " + unitStr;
    }
    weightItem.setSequences(sequences);
    // The extra pairs the chart data with a background drawable: the "less" one for no change, a
    // loss or zero, the "more" one for a gain.
    weightItem.setExtra(new Object[] {chartData,
        monthWeightTotal[0] == null || monthWeightTotal[0] <= 0 ? R.drawable.weight_less_bg : R.drawable.weight_more_bg});
    items.add(weightItem);

    HealthItem bmiItem = new HealthItem();
    bmiItem.setType(SettingItem.HEALTH_BMI.ordinal());
    bmiItem.setViewType(2);
    float bmi = calcBmi(context);
    bmiItem.setTitle(context.getString(R.string.bmi_unit) + ":");
    bmiItem.setSummary(String.valueOf(bmi));
    bmiItem.setValue(bmi);
    items.add(bmiItem);
  }

  /**
   * BMI is kg divided by m squared with height in cm, so h*h/10000 converts cm² to m², and the int
   * cast truncates to two decimals. Example: 70 kg and 175 cm give 70 / 3.0625 = 22.857, stored as
   * 22.85. A zero height makes the float division infinite, which the cast clamps to
   * Integer.MAX_VALUE.
   */
  private float calcBmi(Context context) {
    float weightValue = AchievementUtils.getWeightValue(context);
    float heightValue = AchievementUtils.getHeightValue(context);
    if (AchievementUtils.getUnitType(context) != 0) {
      weightValue = StepMetrics.lbToKg(weightValue);
      heightValue = StepMetrics.inchToCm(heightValue);
    }
    return ((int) (weightValue / (heightValue * heightValue / 10000f) * 100f))
        / 100f;
  }

  /**
   * Builds one date label and one weekday label per day from the start to the end of the range,
   * then one y entry per record with a positive weight, and reports the weight change through
   * monthWeightTotal.
   */
  private ChartData buildChartData(Context context,
      Float[] monthWeightTotal) {
    List<UsageTracker> records = StepHistoryManager.getRecords();
    List<String> xValues = new ArrayList<String>(records.size() + 2);
    List<String> wxValues = new ArrayList<String>(xValues.size());
    LineData data = new LineData();
    List<Entry> yValues = new ArrayList<Entry>(records.size());

    Calendar animalDate = Calendar.getInstance();
    // The default start is today minus 29 days, truncated to the day; beforeKey is the key of the
    // day after that start.
    animalDate.add(Calendar.DAY_OF_YEAR, -29);
    TimeUtils.truncateToDay(animalDate);
    long startTime = animalDate.getTimeInMillis();
    long startKey = TimeUtils.toDayKey(animalDate);
    animalDate.add(Calendar.DAY_OF_YEAR, 1);
    long beforeKey = TimeUtils.toDayKey(animalDate);
    int count = records.size();
    int unitType = AchievementUtils.getUnitType(context);
    Calendar nextEndDate;
    // With more than one record, a last-indexed record keyed no later than beforeKey moves the
    // start to two days before that record's day, and the end follows the first-indexed record's
    // day.
    if (count > 1) {
      long lastKey = records.get(count - 1).periodKey;
      if (lastKey <= beforeKey) {
        Calendar lastDate = TimeUtils.dayKeyToCalendar(lastKey);
        lastDate.add(Calendar.DAY_OF_YEAR, -2);
        startTime = lastDate.getTimeInMillis();
      }
      nextEndDate = TimeUtils.dayKeyToCalendar(records.get(0).periodKey);
    } else {
      nextEndDate = Calendar.getInstance();
      // With one record or none, today's record is written from the current weight setting first;
      // the returned list is not used here, and the end starts from the current time.
      buildRecordList(context, nextEndDate, unitType);
    }
    // The end is one day past the chosen end date, and the label loop below includes it.
    nextEndDate.add(Calendar.DAY_OF_YEAR, 1);
    long endTime = nextEndDate.getTimeInMillis();

    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(startTime);
    TimeUtils.truncateToDay(calendar);

    SimpleDateFormat yearDateFmt = TimeUtils.getYearFormat(context);
    SimpleDateFormat weekDateFmt = TimeUtils.getWeekdayFormat(context);
    long labelTime = calendar.getTimeInMillis();
    // Each pass adds one entry to both label lists, so xValues and wxValues always stay the same
    // length.
    while (labelTime <= endTime) {
      xValues.add(formatCached(labelTime, dateLabelCache, yearDateFmt));
      wxValues.add(formatCached(labelTime, weekdayLabelCache, weekDateFmt));
      calendar.add(Calendar.DAY_OF_YEAR, 1);
      labelTime = calendar.getTimeInMillis();
    }

    fillChartEntries(unitType, records, yValues, startTime, startKey, monthWeightTotal);
    //no records
    if (yValues.size() == 0) {
      // Retries with a single record for today built from the current weight setting, which also
      // recomputes monthWeightTotal from that one record.
      records = buildRecordList(context, Calendar.getInstance(), unitType);
      fillChartEntries(unitType, records, yValues, startTime, startKey,
          monthWeightTotal);
    }
    ChartData lineChartData = new ChartData(xValues);
    lineChartData.setWeekdayLabels(wxValues);
    LineDataSet lineDataSet = new LineDataSet(yValues, "Line DataSet");
    styleDataSet(lineDataSet);
    data.addDataSet(lineDataSet);
    lineChartData.setLineData(data);
    return lineChartData;
  }

  /**
   * Writes the current weight setting (converted with lbToKg when the unit type is not 0) into the
   * record for defaultDate's day, using a copy of the stored one or a new one, saves it and
   * returns it alone in a list. Each call writes to storage.
   */
  private List<UsageTracker> buildRecordList(Context context,
       Calendar defaultDate,
       int unitType) {
    float value = AchievementUtils.getWeightValue(context);
    if (unitType != 0) value = StepMetrics.lbToKg(value);

    long todayKey = TimeUtils.toDayKey(defaultDate);
    UsageTracker page = StepInfoStore.findByDate(context, todayKey);
    if (page != null) {
      page = page.copy();
    } else {
      page = new UsageTracker(
          context, -1L, todayKey, null);
    }
    page.setBonusNow(value, false);
    StepInfoStore.saveInfo(context, page);
    List<UsageTracker> records = new ArrayList<>();
    records.add(page);
    return records;
  }

  /**
   * Walks records from the last index to the first, adding an entry for each record with a
   * positive stored weight: y is that weight (through kgToLb when the unit type is not 0) and x is
   * the day count from startTime.
   */
  private static void fillChartEntries(final int unitType,
      List<UsageTracker> records,
      List<Entry> yValues,
      final long startTime,
      final long startKey,
      final Float[] monthWeightTotal) {
    long obtainedLastDate = 0L;
    long lastKey = 0L;
    long todayKey = TimeUtils.getTodayKey();

    float lastBonus = 0;
    float firstBonus = 0;

    for (int i = records.size() - 1; i >= 0; i--) {
      UsageTracker page = records.get(i);
      long dateTime = page.periodKey;
      if (page.getBonus() > 0) {
        int xValue = TimeUtils.daysBetween(startTime,
            TimeUtils.addDaysToKey(dateTime, 0));
        float yValue = page.getBonus();
        if (unitType != 0) {
          yValue = StepMetrics.kgToLb(yValue);
        }
        if (obtainedLastDate == 0 && dateTime >= startKey) {//first record inside the range
          obtainedLastDate = dateTime;
          firstBonus = yValue;
        }
        // Every later-walked record dated no later than today overwrites lastKey, so the one kept
        // is the lowest-index record that is not after today.
        if (dateTime <= todayKey) {
          lastKey = dateTime;
          lastBonus = yValue;
        }
        yValues.add(new Entry(yValue, xValue));
      }
    }
    if (obtainedLastDate != 0 && lastKey != 0 && obtainedLastDate != lastKey){//both records exist and differ
      // Truncates the difference toward zero at two decimals: last 72.346 and first 70.0 give
      // (int) 234.6 = 234, so 2.34; a difference of -0.005 becomes 0.
      int f = (int) ((lastBonus - firstBonus) * 100);
      monthWeightTotal[0] = f / 100f;
    } else {
      monthWeightTotal[0] = null;
    }
  }

  /**
   * The line is green, with white-holed circles, no fill and no drawn values; the formatter fixes
   * two decimals in English locale, so 70.5 reads 70.50 with a dot separator.
   */
  private void styleDataSet(LineDataSet lineDataSet) {
    lineDataSet.setLocale(Locale.getDefault());
    lineDataSet.setSuffix("");
    lineDataSet.setColor(getResources().getColor(R.color.green_2));
    lineDataSet.setLineWidth(2.0f);
    lineDataSet.setCircleColor(getResources().getColor(R.color.green_2));
    lineDataSet.setCircleRadius(4.0f);
    lineDataSet.setDrawCubic(false);
    lineDataSet.setDrawFilled(false);
    lineDataSet.setValueTextSize(10.f);
    lineDataSet.setDrawCircleHole(true);
    lineDataSet.setCircleHoleColor(Color.WHITE);
    lineDataSet.setDrawCircles(true);
    lineDataSet.setDrawValues(false);
    lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
    lineDataSet.setHighlightCircleEnabled(false);
    lineDataSet.setHighlightColor(Color.BLACK);
    lineDataSet.setValueFormatter(new ValueFormatter() {
      @Override public String getFormattedValue(float v) {
        return String.format(Locale.ENGLISH, "%.2f", v);
      }
    });
  }

  /**
   * Parses the stored water string into per-cup levels, adds delta cups of the selected level or
   * removes -delta cups from the end, and stores the rebuilt string only when something changed.
   * It then fills item, when given, with the progress summary, cup labels and a step value, and
   * returns true only when the amount reaches the goal.
   */
  private boolean adjustWater(Context context, int delta, HealthItem item) {
    boolean result = true;
    int level =
        AchievementUtils.getWaterCupIndex(context, null);
    long unit = AchievementUtils.getWaterCupUnit(context,
        null);

    float actionCal =
       AchievementUtils.getCalorieForLevel(context, level,
           unit);
    String waterStr =
        AchievementUtils.getWaterNowData(context, null);
    List<Integer> waterLevels = new ArrayList<>();
    float currCal =
        AchievementUtils.sumCaloriesOfSegments(context, waterStr, unit, waterLevels);

    boolean changed = false;
    if (delta > 0) {
      changed = true;
      for (int i = 0; i < delta; i++) {
        waterLevels.add(level);
      }
    } else if (delta < 0) {
      changed = true;
      int listSize = waterLevels.size();
      // Removes from the end using the size before removal: delta -2 on five cups removes indices
      // 4 then 3; pos < 0 stops early when asked to remove more cups than exist.
      for (int i = -1; i >= delta; i--) {
        int pos = listSize + i;
        if (pos < 0) break;
        waterLevels.remove(pos);
      }
    }
    float totalCal =
        AchievementUtils.getCalorieForAmount(context,
            AchievementUtils.getWaterGoal(context,
                null), unit);

    if (changed) {
      float cal[] = new float[1];
      String newCal =
          AchievementUtils.buildStepsTimestampString(context, waterLevels, unit, cal);
      // Crossing the goal with this change, below before and at or above after, calls
      // refreshMainScreen(); otherwise adding the first cup singly may show the reminder dialog
      // when initWaterReminderSwitch returns true.
      if (currCal < totalCal && cal[0] >= totalCal) {
        refreshMainScreen();
      } else if (delta == 1 && waterLevels.size() == 1) {
        if (AchievementUtils.initWaterReminderSwitch(context)) {
          Analytics.logEventDefaultWithValue(context, "健康统计", "喝水提醒弹窗", null, null);
          new WaterReminderDialog(context).show();
        }
      }
      // Takes the post-change amount, so the summary and the return value reflect the new total.
      currCal = cal[0];
      AchievementUtils.reportWaterIntakeRange(context);
      AchievementUtils.getWaterNowData(context, newCal);
      AchievementUtils.updateWeekUsage(context, "喝水", true);
    }
    if (item != null) {
      String unitStr =
          context.getString((unit == 0L) ? R.string.unit_ml : R.string.unit_floz);
      item.setSummary(
          WaterCupLayout.formatProgress(context, currCal, totalCal, unitStr));

      // One label per stored cup, each from its own level, so cups of different sizes keep their
      // own amounts; the extra is the label for the currently selected cup size.
      CharSequence[] sequences = new CharSequence[waterLevels.size()];
      String totalStr = AchievementUtils.formatValue(actionCal) + " " + unitStr;
      for (int i = 0; i < sequences.length; i++) {
        sequences[i] = AchievementUtils.formatValue(
            AchievementUtils.getCalorieForLevel(context, waterLevels.get(i), unit)) + " " + unitStr;
      }
      item.setSequences(sequences);
      item.setExtra(totalStr);
      // The item's value is whatever count countStepsToReachCalorie returns for these cups, the
      // cup size and the goal.
      int steps = AchievementUtils.countStepsToReachCalorie(context, waterLevels, unit, actionCal, totalCal);
      item.setValue(steps);
    }
    if (totalCal > currCal) {
      result = false;
    }
    return result;
  }

  private void notifyRefresh() {
    Activity activity = getActivity();
    // A fragment with no activity sends nothing.
    if (activity == null) return;
    activity.sendBroadcast(new Intent(
        "com.jiu.bjjbstep.ACTION_BROADCAST_REFRESH_LIST"));
  }

  private void refreshMainScreen() {
    FragmentActivity activity = this.getActivity();
    // Has an effect only when the hosting activity is a MainActivity.
    if (activity instanceof MainActivity) {
      ((MainActivity) activity).showRibbon();
    }
  }

  /**
   * Items are built before the adapter is created, so the first layout already has data; listView
   * must already be bound.
   */
  private void setupList(Activity context) {
    items = new ArrayList<HealthItem>(3);
    buildItems(items);
    adapter = new HealthAdapter(context, items);
    adapter.setListener(this);
    listView.setAdapter(adapter);
    listView.addItemDecoration(new StepDividerDecoration(getActivity(), 1,
        R.drawable.shape_report_item_divider));
    listView.setLayoutManager(new LinearLayoutManager(context));
  }

  private void bindViews(View view) {
    listView = ((RecyclerView) view.findViewById(R.id.rv_list));
    // With no item animator, notifyItemChanged() rebinds the water row without a change animation.
    listView.setItemAnimator(null);
  }

  /**
   * Scrolls back to the top; does nothing before the view is bound.
   */
  @Override public void onAdRefresh() {
    if (listView != null)
      listView.smoothScrollToPosition(0);
  }

  public static void jumpToHealth(Context context, SettingItem item) {
    // pendingTarget is static and is set before the broadcast. A fragment created later still
    // picks it up through scheduleScroll in onCreateView().
    pendingTarget = item;
    Intent intent = new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_JUMP_TO_HEALTH");
    LocalBroadcastManager.getInstance(context)
        .sendBroadcast(intent);
  }

  /**
   * Skips when a scroll is already queued, when there is no activity, or before listView is bound;
   * in those cases pendingTarget stays set for a later call.
   */
  void scheduleScroll() {
    if (!refreshPosted
        && getActivity() != null
        && listView != null) {
      refreshPosted = true;
      listView.post(new Runnable() {
        @Override public void run() {
          scrollToPendingTarget();
          refreshPosted = false;
        }
      });
    }
  }

  /**
   * Acts only for targets strictly between DEFAULT and MAX, and once listView exists it resets the
   * target to MAX even when no card of that type is listed, so a water target is dropped while the
   * water tracker is off. One second after scrolling, a water target adds one cup, then the whole
   * list is rebuilt.
   */
  void scrollToPendingTarget() {
    if (pendingTarget.ordinal() > SettingItem.DEFAULT.ordinal() && pendingTarget.ordinal() < SettingItem.MAX.ordinal()) {
      if (listView == null) return;
      int position = indexOfType(pendingTarget.ordinal());
      final SettingItem target = pendingTarget;
      if (position >= 0) {
        listView.scrollToPosition(position);
        // Refresh the list once the scroll has settled
        listView.postDelayed(new Runnable() {
          @Override public void run() {
            Context context = getContext();
            if (context == null) return;
            if (target == SettingItem.HEALTH_WATER
                ) {
              adjustWater(context, 1, null);
            }
            if (items != null && adapter != null){
              buildItems(items);
              adapter.notifyDataSetChanged();
            }
          }
        }, 1000);
      }
      pendingTarget = SettingItem.MAX;
    }
  }

  /**
   * Linear search for the first item with the given SettingItem ordinal; returns -1 when items is
   * null or nothing matches.
   */
  int indexOfType(int type) {
    if (items == null) return -1;
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).getType() == type) return i;
    }
    return -1;
  }

  /**
   * Unregisters each receiver through the same route used in onCreateView(); a water reminder
   * still waiting in the handler is removed and scheduled right away instead of being lost with
   * the view.
   */
  @Override public void onDestroyView() {
      super.onDestroyView();
      Activity activity = getActivity();

      if (inputDialog != null) {
        inputDialog = null;
      }

      if (activity != null) {
        if (jumpReceiver != null) {
          LocalBroadcastManager.getInstance(activity).unregisterReceiver(jumpReceiver);
          jumpReceiver = null;
        }
        if (configReceiver != null) {
          activity.unregisterReceiver(configReceiver);
          configReceiver = null;
        }
      }

      if (messageHandler.hasMessages(MSG_REMIND_DRINK_WATER)) {
          messageHandler.removeMessages(MSG_REMIND_DRINK_WATER);
          ReminderUtils.scheduleWaterReminder(activity);
      }
  }

  @Override public void onDestroy() {
      super.onDestroy();
      // Clears every pending message and callback, since the handler outlives the views.
      messageHandler.removeCallbacksAndMessages(null);
  }

  @Override public void onCancelled() {
  }

  @Override public void onCancelled2() {
  }

  /**
   * What code for the delayed water-reminder message sent from onItemClick() and handled in
   * handleMessage2().
   */
  private static final int MSG_REMIND_DRINK_WATER = 100;

  /**
   * Hides the soft keyboard, re-reads the unit type and shows the height/weight dialog filled with
   * the stored values. For unit type 0 the weight goes through kgToLb with unit indices 1 and 0;
   * otherwise the height goes through inchToCm with indices 0 and 3. An IllegalStateException from
   * showing the dialog is caught and printed.
   */
  private void showInputDialog(int focusField) {
    FragmentActivity activity = getActivity();
    if (!isAdded() || activity == null) return;

    try {
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      View view = activity.getWindow().getDecorView();
      imm.hideSoftInputFromWindow(view.getRootView().getWindowToken(), 0);

      inputDialog = new HeightWeightDialog();
      unitType = AchievementUtils.getUnitType(activity);
      final int weightUnitIndex = (unitType == 0 ? 1 : 0);
      final int heightUnitIndex = (unitType == 0 ? 0 : 3);
      float weightValue = AchievementUtils.getWeightValue(activity);
      float heightValue = AchievementUtils.getHeightValue(activity);
      if (unitType == 0) {
        weightValue = StepMetrics.kgToLb(weightValue);
      } else {
        heightValue = StepMetrics.inchToCm(heightValue);
      }

      inputDialog.show2(weightUnitIndex, weightValue, heightUnitIndex,
          heightValue, this, activity.getString(R.string.btn_confirm_save));

      inputDialog.setFocusField(focusField);
      inputDialog.show(activity.getSupportFragmentManager(), "InputWeightHeightDialog");
    } catch (IllegalStateException exception) {
      exception.printStackTrace();
    }
  }

}
