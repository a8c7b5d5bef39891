/*
 * Shows the workout history: totals for distance, calories and time above a list of workouts
 * grouped into week sections with sticky headers. onCreateView loads the workout list from
 * WorkoutDbHelper, and buildSections groups it and computes the totals. HistoryTimelineAdapter
 * renders the sections and also receives map lifecycle calls forwarded from the fragment's own
 * lifecycle methods. Local broadcasts, registered for the fragment's whole life, trigger a reload,
 * a summary refresh after a unit change, or the prepare step. Because the totals are kept in
 * fields, a unit change can reformat the summary without reading the workouts again.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.jiu.bjjbstep.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.WorkoutDbHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.view.stickyheaders.StickyHeaderLayoutManager;

public class ReportFragment2 extends TitleFragment implements ActBroadCastReceiver.ActionListener {
  private List<WorkoutRecord> workouts;
  private RecyclerView trainListView;
  private TextView distanceView;
  private TextView distanceUnitView;
  private TextView caloriesView;
  private TextView timeView;
  private TextView timeUnitView;
  private HistoryTimelineAdapter adapter;
  ImageView noDataView = null;
  private ActBroadCastReceiver<ReportFragment2> broadcastReceiver;
  /**
   * Totals from the last buildSections run: distance in kilometres, calories, and the summed
   * duration.
   */
  float totalDistance = 0f;
  float totalCalories = 0f;
  float totalTime = 0f;

  @Override
  public String getTitle() {
    return "锻炼历史页";
  }

  @Override
  public int getLayoutId() {
    return R.string.report;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Each lifecycle forwarder checks adapter because the adapter is created only in onCreateView.
    if (adapter != null) {
      adapter.startMaps();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (adapter != null) {
      adapter.saveMapState(outState);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (adapter != null) {
      adapter.stopMaps();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (adapter != null) {
      adapter.destroyMaps();
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    if (adapter != null) {
      adapter.lowMemoryMaps();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (adapter != null) {
      adapter.resumeMaps();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (adapter != null) {
      adapter.pauseMaps();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate(), on the same local manager.
    LocalBroadcastManager
        .getInstance(getContext())
        .unregisterReceiver(broadcastReceiver);
  }

  @Override
  public CharSequence getSubtitle(Context ctx) {
    return ctx.getString(R.string.report);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Context ctx = getContext();
    // The receiver is registered once per fragment instance and passes matching broadcasts to
    // onAction.
    broadcastReceiver = new ActBroadCastReceiver<>(this);
    IntentFilter filter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
    filter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
    filter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_LIST_UPDATED");
    filter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_NEW_RECORD");
    LocalBroadcastManager
        .getInstance(ctx)
        .registerReceiver(broadcastReceiver, filter);
  }

  @Override
  public void onAction(Context ctx, String action, Intent intent) {
    // The two workout actions differ only in the reload flag passed to
    // WorkoutDbHelper.getWorkoutList: false for a list update, true for a workout update.
    if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_LIST_UPDATED".equals(action)) {
      loadWorkouts(ctx, false);
    } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE".equals(action)) {
      loadWorkouts(ctx, true);
    } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE".equals(action)) {
      refreshSummary(ctx);
    } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_NEW_RECORD".equals(action)) {
      prepare(ctx);
    }
  }

  private void refreshSummary(Context ctx) {
    // Nonzero totals and an existing adapter mean the data is already loaded, so a unit change
    // only reformats the summary and rebinds the rows. Otherwise the list is loaded from scratch.
    if ((totalDistance != 0 || totalTime != 0 || totalCalories != 0) && adapter != null) {
      updateSummary(totalDistance, totalCalories, totalTime);
      adapter.refreshDistanceUnit();
      adapter.notifyAllSectionsChanged();
    } else {
      loadWorkouts(ctx, false);
    }
  }

  private void loadWorkouts(Context ctx, boolean reload) {
    ArrayList<WorkoutRecord> result = WorkoutDbHelper.getWorkoutList(ctx,
        WorkoutUtils.getPlanGoalValue(ctx), reload);
    // The result is compared by reference. Getting the same list instance back skips rebuilding
    // the sections and only rebinds the rows, while any new list rebuilds everything.
    if (result != workouts) {
      workouts = result;
      refreshList();
    } else {
      adapter.notifyAllSectionsChanged();
    }
  }

  private void refreshList() {
    ArrayList<LinkedHashMap<String, Object>> sections = buildSections();
    adapter.refreshDistanceUnit();
    adapter.setSections(sections);
    // An empty section list shows the no-data image; otherwise the image is hidden.
    if (sections.size() == 0) {
      noDataView.setVisibility(View.VISIBLE);
    } else {
      noDataView.setVisibility(View.GONE);
    }
    adapter.notifyAllSectionsChanged();
  }

  private ArrayList<LinkedHashMap<String, Object>> buildSections() {
    Context ctx = getContext();
    ArrayList<LinkedHashMap<String, Object>> sections = new ArrayList<>();
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    // Today at midnight, shifted by the offset from TimeUtils, gives the key of the current week,
    // which buildWeekSection compares against when titling a section.
    calendar.add(Calendar.DAY_OF_YEAR, TimeUtils.getWeekStartOffset(ctx, calendar.getTimeInMillis()));
    final long thisWeek = calendar.getTimeInMillis();
    long lastDateInSection = 0L;
    ArrayList<WorkoutRecord> weekList = new ArrayList<>();
    SimpleDateFormat yeadDateFormat = TimeUtils.getYearFormat(ctx);
    SimpleDateFormat dateFormat = TimeUtils.getDateFormat(ctx);
    float distance = 0f;
    float calories = 0f;
    float duration = 0f;
    int size = workouts.size();
    for (int i = 0; i < size; i++) {
      WorkoutRecord workout = workouts.get(i);
      calendar.setTimeInMillis(workout.getTime());
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      // Each workout gets the same midnight-plus-offset key, and workouts with equal keys belong
      // to one week.
      calendar.add(Calendar.DAY_OF_YEAR, TimeUtils.getWeekStartOffset(ctx, calendar.getTimeInMillis()));
      // These totals cover every workout, not just one section.
      distance += workout.getDistance();
      calories += workout.getCalories();
      duration += workout.getDuration();
      // Sections are built from runs of adjacent workouts with equal keys, so the list must be
      // ordered by time. A key that reappears after a different one starts a separate section.
      if (lastDateInSection == 0 || lastDateInSection == calendar.getTimeInMillis()) {
        lastDateInSection = calendar.getTimeInMillis();
        weekList.add(workout);
      } else {
        sections.add(buildWeekSection(yeadDateFormat, dateFormat, thisWeek, lastDateInSection,
            weekList));
        lastDateInSection = calendar.getTimeInMillis();
        weekList = new ArrayList<>();
        weekList.add(workout);
      }
    }
    // The loop closes a section only when the key changes, so the final run is added here; an
    // empty list adds no section.
    if (weekList.size() > 0) {
      sections.add(buildWeekSection(yeadDateFormat, dateFormat, thisWeek, lastDateInSection,
          weekList));
    }
    // The summed distance is divided by 1000 to give the kilometre value updateSummary expects.
    // For example, 2500 and 1500 sum to 4000, which gives 4.0.
    totalDistance = distance / 1000f;
    totalCalories = calories;
    totalTime = duration;
    updateSummary(totalDistance, totalCalories, totalTime);
    return sections;
  }

  private LinkedHashMap<String, Object> buildWeekSection(SimpleDateFormat yeadDateFormat,
      SimpleDateFormat dateFormat, long thisWeek, long lastDateInSection,
      ArrayList<WorkoutRecord> weekList) {
    LinkedHashMap<String, Object> section = new LinkedHashMap<>();
    String title;
    Calendar calendar2 = Calendar.getInstance();
    int thisYear = calendar2.get(Calendar.YEAR);
    calendar2.setTimeInMillis(lastDateInSection);
    // A section whose key equals the current week is titled this week; any other section gets a
    // range from the key day to six days later.
    if (thisWeek == calendar2.getTimeInMillis()) {
      title = getString(R.string.this_week);
    } else {
      int firstMonth = calendar2.get(Calendar.YEAR);
      // move to the last day of the week
      calendar2.add(Calendar.DAY_OF_YEAR, 6);
      int lastMonth = calendar2.get(Calendar.YEAR);
      long lastDate = calendar2.getTimeInMillis();
      // firstMonth and lastMonth hold years. The yeadDateFormat pattern is used only when both
      // ends fall in the current year, and dateFormat otherwise. A week from 29 December to 4
      // January spans two years, so it uses dateFormat.
      if (firstMonth == lastMonth && firstMonth == thisYear) {
        title = yeadDateFormat.format(lastDateInSection) + " - " + yeadDateFormat.format(lastDate);
      } else {
        title = dateFormat.format(lastDateInSection) + " - " + dateFormat.format(lastDate);
      }
    }
    section.put("title", title);
    // Each section map carries its header under "title" and its workouts under "list".
    section.put("list", weekList);
    return section;
  }

  private void findViews(View view) {
    trainListView = view.findViewById(R.id.rv_train_list);
    distanceView = view.findViewById(R.id.tv_distance);
    distanceUnitView = view.findViewById(R.id.tv_distance_unit);
    caloriesView = view.findViewById(R.id.tv_cal);
    timeView = view.findViewById(R.id.tv_time);
    timeUnitView = view.findViewById(R.id.tv_time_unit);
    noDataView = view.findViewById(R.id.no_data_view);
  }

  private void updateSummary(float totalDistance, double totalCalories, float totalDuration) {
    float distance = totalDistance;// km
    int unit = AchievementUtils.getUnitType(getContext());
    int unitStr = R.string.unit_km;
    // Unit type 0 keeps kilometres; any other value converts the distance to miles and switches
    // the unit label.
    if (unit != 0) {
      distance = StepMetrics.kmToMiles(distance);
      unitStr = R.string.unit_miles;
    }
    distanceUnitView.setText(unitStr);
    distanceView.setText(WorkoutUtils.formatDistance(distance));
    caloriesView.setText(String.format(WorkoutUtils.getCurrentLocale(), "%d",
        new BigDecimal(totalCalories).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
    Pair<String, Integer> info = TimeUtils.formatDurationPair(totalDuration);
    timeView.setText(info.first);
    timeUnitView.setText(info.second);
  }

  private void setupRecycler(Bundle savedInstanceState) {
    Context ctx = getContext();
    WorkoutUtils.applyRegularFont(distanceView, false);
    WorkoutUtils.applyRegularFont(caloriesView, false);
    WorkoutUtils.applyRegularFont(timeView, false);
    prepare(ctx);
    adapter = new HistoryTimelineAdapter(ctx,
        new ArrayList<LinkedHashMap<String, Object>>(), savedInstanceState);
    // The new adapter is empty, so the first load must build its sections even when the helper
    // hands back the list that an earlier view showed.
    workouts = null;
    StickyHeaderLayoutManager stickyHeaderLayoutManager = new StickyHeaderLayoutManager(
        ContextCompat.getColor(ctx, R.color.dark_t_1), ContextCompat.getColor(ctx, R.color.white_3));
    trainListView.setLayoutManager(stickyHeaderLayoutManager);
    trainListView.setAdapter(adapter);
  }

  private void prepare(Context ctx) {}

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Context ctx = getContext();
    View view = inflater.inflate(R.layout.fragment_report, container, false);
    // Order matters: setupRecycler styles the views that findViews looked up, and loadWorkouts
    // needs the adapter that setupRecycler creates.
    findViews(view);
    setupRecycler(savedInstanceState);
    loadWorkouts(ctx, false);
    if (adapter != null) {
      // Map state is restored only after the adapter has received its sections from the first
      // load.
      adapter.setMapState(savedInstanceState);
    }
    return view;
  }
}
