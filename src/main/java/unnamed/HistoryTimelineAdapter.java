/*
 * Sticky-header adapter for workout history. Each section is a map holding a "title" string and a
 * "list" of WorkoutRecord, and is shown as a header with the record count and one row per record.
 * A row shows today, a weekday or a full date, a week and day label from the record's day index,
 * calories, pace, distance in the chosen unit and duration. When AbConfig.isBillingEnabled is
 * true, rows use the route layout and embed a map view. Created map views are tracked weakly, so
 * the host can forward its lifecycle through the *Maps methods and saveMapState.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import steptracker.stepcounter.pedometer.activity.ShareActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.view.RouteTrackerView;
import steptracker.stepcounter.pedometer.view.stickyheaders.StickyHeaderAdapter;

public class HistoryTimelineAdapter extends StickyHeaderAdapter {
    private Context context;
    private SimpleDateFormat dateFormat;
    private int horizontalPadding;
    private int titleTextSize;
    private int distanceUnit;
    /**
     * Indexed by feel minus 1, so feel values 1 to 3 pick an icon and any other value hides it.
     */
    private int[] feelingIcons = new int[]{R.drawable.ic_easy, R.drawable.ic_perfect, R.drawable.ic_brutal};


    private int userWeight;

    /**
     * Splits a record's day index into a week number and a day within that week.
     */
    int daysPerWeek;
    private long firstDay;
    private String[] weekdayNames;
    /**
     * One-element output that trimDistance sets. It is reset before each call and read afterwards
     * to choose between the map and the icon.
     */
    private boolean[] unitFlags = new boolean[1];
    private boolean routeMode;

    /**
     * Each section map must hold a list under "list" and a string under "title".
     */
    private ArrayList<LinkedHashMap<String, Object>> sections;

    /**
     * Weak references let views that are no longer used be collected. Entries are never removed;
     * cleared ones are skipped.
     */
    private ArrayList<WeakReference<com.google.android.gms.maps.MapView>> mapViews;

    public HistoryTimelineAdapter(Context context, ArrayList<LinkedHashMap<String, Object>> sections, Bundle savedInstanceState) {
        this.context = context;
        this.sections = sections;
        daysPerWeek = WorkoutUtils.getWorkoutFieldValue(context, 2, false);
        routeMode = AbConfig.isBillingEnabled(context);
        weekdayNames = context.getResources().getStringArray(R.array.weekday_names);
        dateFormat = TimeUtils.getYearFormat(context);
        firstDay = AchievementUtils.getValidMaxRecordDate(context);
        userWeight = AchievementUtils.getGoal(context);
        distanceUnit = AchievementUtils.getUnitType(context);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int minEdge = dm.widthPixels <= 480 ? 15 : 50;
        horizontalPadding = (int) (minEdge * dm.density);
        int textSize = dm.widthPixels <= 480 ? 80 : 90;
        titleTextSize = (int) (textSize * dm.scaledDensity);

        mapViews = new ArrayList<>(8);
        this.mapState = savedInstanceState;
    }

    /**
     * Passed to onCreate of each map created later; setMapState replaces it.
     */
    private Bundle mapState;

    @Override
    public int getItemCountForSection(int sectionIndex) {
        return ((ArrayList) sections.get(sectionIndex).get("list")).size();
    }

    @Override
    public boolean hasFooter(int sectionIndex) {
        return false;
    }

    /**
     * A holder gets a routeView only when the inflated layout contains rtv_route. The map is
     * created, resumed and started right away, so a new row's map is live without waiting for the
     * host's lifecycle calls.
     */
    public DayItemHolder createDayItemHolder(ViewGroup parent, int viewType) {
        int layout = routeMode ? R.layout.item_history_timeline_route : R.layout.item_history_timeline;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        DayItemHolder holder = new DayItemHolder(view, routeMode);
        if (holder.routeView != null) {
            holder.routeView.onCreate(mapState);
            holder.routeView.onResume();
            holder.routeView.onStart();
            mapViews.add(new WeakReference<>(holder.routeView));
        }
        return holder;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createDayItemHolder(parent, viewType);
    }

    /**
     * Takes effect for rows bound after the call; rows already shown keep their text until they
     * are bound again.
     */
    public void refreshDistanceUnit() {
        this.distanceUnit = AchievementUtils.getUnitType(context);
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public boolean hasHeader(int sectionIndex) {
        return true;
    }

    public WeekHeaderHolder createWeekHeaderHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_week, parent, false);
        return new WeekHeaderHolder(view);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return createWeekHeaderHolder(parent, headerType);
    }

    public void setSections(ArrayList<LinkedHashMap<String, Object>> sections) {
        this.sections = sections;
        // Redraws every section, because the whole list has been replaced.
        notifyAllSectionsChanged();
    }

    public void setMapState(Bundle savedInstanceState) {
        this.mapState = savedInstanceState;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder headerHolder, int headerPosition, int positionInHeader) {
        WeekHeaderHolder header = (WeekHeaderHolder) headerHolder;
        ArrayList<WorkoutRecord> dayList = (ArrayList<WorkoutRecord>) sections.get(headerPosition).get("list");
        header.dateText.setText((String) sections.get(headerPosition).get("title"));
        int dayCount = dayList.size();
        header.valueText.setText(String.valueOf(dayCount));
        // The label is picked for the section's record count.
        header.unitText.setText(LanguageUtils.getWorkoutsLabel(context, dayCount));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindItemViewHolder(ItemViewHolder itemHolder, int headerPosition, int positionInHeader, int position) {
        DayItemHolder holder = (DayItemHolder) itemHolder;
        ArrayList<WorkoutRecord> dayList = (ArrayList<WorkoutRecord>) sections.get(headerPosition).get("list");
        WorkoutRecord rec = dayList.get(positionInHeader);
        long time = rec.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // The record time is cut to local midnight before the day key and weekday are taken.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long day = TimeUtils.toDayKey(calendar);
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Moves to the start of the record's week. The same is done for today below, so equal week
        // starts mean the record is in the current week.
        calendar.add(Calendar.DAY_OF_YEAR, TimeUtils.getWeekStartOffset(context, calendar.getTimeInMillis()));
        long weekStart = calendar.getTimeInMillis();

        long todayKey = TimeUtils.getTodayKey();
        Calendar cal2 = TimeUtils.dayKeyToCalendar(todayKey);
        calendar.setTimeInMillis(cal2.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, TimeUtils.getWeekStartOffset(context, calendar.getTimeInMillis()));
        long currentWeekStart = calendar.getTimeInMillis();

        // A record from today shows the today string. A record from another week shows the full
        // date. An earlier day of the current week shows its weekday name, with DAY_OF_WEEK 1
        // reading index 0.
        if (day == todayKey) {
            holder.dateText.setText(context.getString(R.string.today));
        } else if (weekStart != currentWeekStart) {
            holder.dateText.setText(dateFormat.format(time));
        } else {
            String name = weekdayNames[weekDay - 1];
            holder.dateText.setText(name);
        }

        int dayIndex = rec.getDayIndex();
        // With daysPerWeek 3, day index 4 gives week (4+2)/3 = 2 and day (3%3)+1 = 1; day index 3
        // gives week 1, day 3.
        int week = (dayIndex + daysPerWeek - 1) / daysPerWeek;
        int dow = (dayIndex - 1) % daysPerWeek + 1;
        String title = String.format(WorkoutUtils.getCurrentLocale(), "%s - %s", context.getString(R.string.week_index, String.valueOf(week)),
                context.getString(R.string.day_index, String.valueOf(dow)));
        holder.titleText.setText(title);

        // Rounded half-up to one decimal through BigDecimal, so 12.25 shows as 12.3.
        BigDecimal bigDecimal = new BigDecimal(rec.getCalories());
        float cal = bigDecimal.setScale(1, RoundingMode.HALF_UP).floatValue();
        holder.calorieText.setText(String.format(WorkoutUtils.getCurrentLocale(), "%.1f", cal));

        // Speed is distance divided by duration, or 0 when the duration is 0. paceValue converts
        // it for the current unit, and the result is formatted as a duration.
        float speed = rec.getDuration() > 0.0F ? rec.getDistance() / rec.getDuration() : 0.0F;
        String paceStr = WorkoutUtils.formatDuration((int) WorkoutUtils.paceValue(speed, distanceUnit), false);
        holder.speedText.setText(paceStr);

        // The distance is divided by 1000 and labelled as kilometres, or converted to miles when
        // the unit is not 0. For example, 5000 becomes 5.0 km.
        float distance = rec.getDistance() / 1000f;
        if (distanceUnit == 0) {
            holder.distanceUnitText.setText(context.getString(R.string.unit_km));
            holder.speedUnitText.setText(context.getString(R.string.unit_min_km));
        } else {
            distance = StepMetrics.kmToMiles(distance);
            holder.distanceUnitText.setText(LanguageUtils.getMilesLabel(context, distance));
            holder.speedUnitText.setText(context.getString(R.string.unit_min_miles));
        }
        unitFlags[0] = false;
        holder.distanceText.setText(WorkoutUtils.trimDistance(distance, unitFlags));

        if (routeMode) {
            Workout2 rec2 = rec.getData();
            // The map is shown only when the record has points and trimDistance left the flag
            // false; otherwise the route icon is shown.
            if (rec2.points != null && !unitFlags[0]) {
                holder.routeIcon.setVisibility(View.INVISIBLE);
                holder.routeView.setVisibility(View.VISIBLE);
                holder.routeView.setMapRouteInfo(rec2);
            } else {
                holder.routeIcon.setVisibility(View.VISIBLE);
                holder.routeView.setVisibility(View.INVISIBLE);
            }
            int feeling = rec2.feel;
            if (feeling >= 1 && feeling <= feelingIcons.length) {
                holder.feelingIcon.setImageResource(feelingIcons[feeling - 1]);
                holder.feelingIcon.setVisibility(View.VISIBLE);
            } else {
                holder.feelingIcon.setVisibility(View.INVISIBLE);
            }

            holder.timeText.setText(TimeUtils.formatHms(rec.getDuration()));
            holder.timeUnitText.setVisibility(View.GONE);
        } else {
            // The plain layout shows the duration text plus a unit taken as a string resource id
            // from the pair.
            Pair pair2 = TimeUtils.formatDurationPair(rec.getDuration());
            holder.timeText.setText((CharSequence) pair2.first);
            holder.timeUnitText.setText(((Integer) pair2.second).intValue());
        }
    }

    public class WeekHeaderHolder extends HeaderViewHolder {
        TextView dateText;
        TextView valueText;
        TextView unitText;

        public WeekHeaderHolder(View view) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.tv_date);
            valueText = (TextView) view.findViewById(R.id.tv_value);
            unitText = (TextView) view.findViewById(R.id.tv_unit);
        }
    }

    public class DayItemHolder extends ItemViewHolder implements View.OnClickListener {
        TextView titleText;
        TextView timeUnitText;
        TextView dateText;
        TextView calorieText;
        TextView calorieUnitText;
        TextView distanceText;
        TextView distanceUnitText;
        TextView timeText;
        TextView speedText;
        TextView speedUnitText;

        View dividerLine;
        RouteTrackerView routeView;
        ImageView routeIcon;
        ImageView feelingIcon;

        public DayItemHolder(View view, boolean route) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            timeUnitText = (TextView) view.findViewById(R.id.tv_time_unit);
            dateText = (TextView) view.findViewById(R.id.tv_date);
            calorieText = (TextView) view.findViewById(R.id.tv_kcal);
            calorieUnitText = (TextView) view.findViewById(R.id.tv_cal_unit);
            distanceText = (TextView) view.findViewById(R.id.tv_dis);
            distanceUnitText = (TextView) view.findViewById(R.id.tv_dis_unit);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            speedText = (TextView) view.findViewById(R.id.tv_speed);
            speedUnitText = (TextView) view.findViewById(R.id.tv_speed_unit);

            dividerLine = view.findViewById(R.id.divider_line);
            routeView = (RouteTrackerView) view.findViewById(R.id.rtv_route);
            routeIcon = (ImageView) view.findViewById(R.id.iv_route);
            feelingIcon = (ImageView) view.findViewById(R.id.iv_feeling);

            if (!route) {
                WorkoutUtils.applyRegularFont(timeText, false);
                WorkoutUtils.applyRegularFont(calorieText, false);
                WorkoutUtils.applyRegularFont(distanceText, false);
                WorkoutUtils.applyRegularFont(speedText, false);
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Analytics.logEventSample1WithValue(v.getContext(), "点击", "MyPlan", "锻炼记录", null);
            int sectionIndex = getSectionIndex();
            int pos = getPositionInSection();
            ArrayList<WorkoutRecord> dayList = (ArrayList<WorkoutRecord>) sections.get(sectionIndex).get("list");
            WorkoutRecord rec = dayList.get(pos);
            ShareActivity.launch(v.getContext(), rec.getPlan(), rec.getWeek(), rec.getDay(), rec.getTime(), null, false);
        }
    }

    /**
     * Writes the state of every map that is still reachable into the given bundle.
     */
    public void saveMapState(Bundle mapState) {
        for (WeakReference<com.google.android.gms.maps.MapView> ref : mapViews) {
            com.google.android.gms.maps.MapView mapView = ref.get();
            if (mapView != null) {
                mapView.onSaveInstanceState(mapState);
            }

        }
    }

    /**
     * This and the following methods forward one lifecycle call to each map view that is still
     * reachable.
     */
    public void resumeMaps() {
        for (WeakReference<com.google.android.gms.maps.MapView> ref : mapViews) {
            com.google.android.gms.maps.MapView mapView = ref.get();
            if (mapView != null) {
                mapView.onResume();
            }

        }
    }

    public void pauseMaps() {
        for (WeakReference<com.google.android.gms.maps.MapView> ref : mapViews) {
            com.google.android.gms.maps.MapView mapView = ref.get();
            if (mapView != null) {
                mapView.onPause();
            }

        }
    }

    /**
     * Maps are only notified; their references stay in the list.
     */
    public void destroyMaps() {
        for (WeakReference<com.google.android.gms.maps.MapView> ref : mapViews) {
            com.google.android.gms.maps.MapView mapView = ref.get();
            if (mapView != null) {
                mapView.onDestroy();
            }

        }
    }

    public void startMaps() {
        for (WeakReference<com.google.android.gms.maps.MapView> ref : mapViews) {
            com.google.android.gms.maps.MapView mapView = ref.get();
            if (mapView != null) {
                mapView.onStart();
            }

        }
    }

    public void stopMaps() {
        for (WeakReference<com.google.android.gms.maps.MapView> ref : mapViews) {
            com.google.android.gms.maps.MapView mapView = ref.get();
            if (mapView != null) {
                mapView.onStop();
            }

        }
    }

    public void lowMemoryMaps() {
        for (WeakReference<com.google.android.gms.maps.MapView> ref : mapViews) {
            com.google.android.gms.maps.MapView mapView = ref.get();
            if (mapView != null) {
                mapView.onLowMemory();
            }

        }
    }
}
