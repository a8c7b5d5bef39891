/*
 * Shows history records in a sticky-header list with one section per entry of data. Each entry is
 * a map whose "title" string heads the section and whose "list" holds UsageTracker records, one
 * row per record. A header shows its title and the sum of getSampleCount over its records. A row
 * shows a date label, the count, an icon chosen from the record date and star threshold, and
 * distance and speed in kilometres or miles. In selection mode rows show check boxes, and a tap
 * flips the record's dirty flag; leaving the mode clears every flag and returns the flagged
 * periodKey values sorted.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.view.stickyheaders.StickyHeaderAdapter;

public class HistoryDayAdapter extends StickyHeaderAdapter {

    /**
     * While true, rows show a check box and row clicks toggle dirty; it changes only through
     * setSelectionMode.
     */
    private boolean selectionMode;
    private Context context;
    /**
     * One map per section, with "title" holding the header text and "list" an ArrayList of
     * UsageTracker records. Counting and binding read the list's size directly, so each section
     * must carry a non-null "list".
     */
    private ArrayList<LinkedHashMap<String, Object>> data;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is used for Sunday (DAY_OF_WEEK 1) and
     * the array needs seven entries.
     */
    private String[] weekdayNames;
    private SimpleDateFormat dateFormat;
    /**
     * 0 selects kilometres and km/h in rows; any other value selects miles and mph.
     */
    private int unitMode;
    /**
     * Compared directly with each record's periodKey, so both must use the same day encoding for
     * the record icon to appear.
     */
    private long recordDayMillis;
    /**
     * Counts at or above this value get the star icon, unless the record icon is chosen first.
     */
    private int starThreshold;

    public HistoryDayAdapter(Context context, ArrayList<LinkedHashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
        this.weekdayNames = this.context.getResources().getStringArray(R.array.weekday_names);
        this.dateFormat = TimeUtils.getYearFormat(context);
        this.recordDayMillis = AchievementUtils.getValidMaxRecordDate(context);
        this.starThreshold = AchievementUtils.getGoal(context);
        this.unitMode = AchievementUtils.getUnitType(context);
    }

    @Override
    public int getSectionCount() {
        return data.size();
    }

    @Override
    public int getItemCountForSection(int i) {
        // The row count is the size of the section's "list"; an empty list gives a header with no
        // rows.
        ArrayList records = (ArrayList) data.get(i).get("list");
        return records.size();
    }

    @Override
    public boolean hasHeader(int i) {
        return true;
    }

    @Override
    public StickyHeaderAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createWeekHolder(parent, viewType);
    }

    public WeekViewHolder createWeekHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history_week, parent, false);
        WeekViewHolder holder = new WeekViewHolder(view);
        return holder;
    }

    @Override
    public boolean hasFooter(int i) {
        return false;
    }

    @Override
    public StickyHeaderAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createDayHolder(parent, viewType);
    }

    public DayViewHolder createDayHolder(ViewGroup parent, int viewType) {
        // Screens 480 pixels wide or narrower get the compact row layout, e.g. a 480 px device
        // inflates item_history_day_small and a 720 px one item_history_day.
        int layout = context.getResources().getDisplayMetrics().widthPixels <= 480 ?
                R.layout.item_history_day_small : R.layout.item_history_day;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        DayViewHolder holder = new DayViewHolder(view);
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindHeaderViewHolder(StickyHeaderAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerPosition) {
        WeekViewHolder holder = (WeekViewHolder) viewHolder;
        ArrayList records = (ArrayList) data.get(sectionIndex).get("list");
        holder.dateView.setText((String) data.get(sectionIndex).get("title"));
        // The header value is the sum of getSampleCount over the section, e.g. records of 3000,
        // 4500 and 0 give 7500. The total goes to formatCalories as a double and to getStepsLabel
        // as an int for the unit text.
        int total = 0;
        for (int i = 0; i < records.size(); i++) {
            UsageTracker sleepDetail = (UsageTracker) records.get(i);
            total += sleepDetail.getSampleCount();
        }
        holder.valueView.setText(AchievementUtils.formatCalories(context, (double) total));
        holder.unitView.setText(LanguageUtils.getStepsLabel(context, total));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindItemViewHolder(StickyHeaderAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemPosition, int position) {
        DayViewHolder holder = (DayViewHolder) viewHolder;
        ArrayList records = (ArrayList) data.get(sectionIndex).get("list");
        UsageTracker sleepDetail = (UsageTracker) records.get(itemPosition);
        // The record's periodKey becomes a Calendar, which is cut to midnight and then shifted by
        // getWeekStartOffset days, so weekStart marks the start of that record's week.
        long dayMillis = TimeUtils.dayKeyToCalendar(sleepDetail.periodKey).getTimeInMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Read before the offset is added, so the weekday is that of the record day, not of the
        // week start.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int weekOffset = TimeUtils.getWeekStartOffset(context, calendar.getTimeInMillis());
        calendar.add(Calendar.DAY_OF_YEAR, weekOffset);
        long weekStart = calendar.getTimeInMillis();
        // Today goes through the same midnight and week-start steps, so the two week starts can be
        // compared as plain millisecond values.
        long todayKey = TimeUtils.getTodayKey();
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(TimeUtils.dayKeyToCalendar(todayKey).getTimeInMillis());
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);
        int todayWeekOffset = TimeUtils.getWeekStartOffset(context, todayCalendar.getTimeInMillis());
        todayCalendar.add(Calendar.DAY_OF_YEAR, todayWeekOffset);
        long todayWeekStart = todayCalendar.getTimeInMillis();
        // "Today", a weekday name inside the current week, or the full date otherwise
        if (sleepDetail.periodKey == todayKey) {
            holder.dateView.setText(context.getString(R.string.today));
        } else if (weekStart != todayWeekStart) {
            holder.dateView.setText(dateFormat.format(dayMillis));
        } else {
            holder.dateView.setText(weekdayNames[dayOfWeek - 1]);
        }
        holder.stepView.setText(AchievementUtils.formatCalories(context, (double) sleepDetail.getSampleCount()));
        // The record icon needs both the record date and a count of at least 6000. A record-date
        // row below 6000 falls through to the star test.
        if (recordDayMillis == sleepDetail.periodKey && sleepDetail.getSampleCount() >= 6000) {
            holder.goalIcon.setImageResource(R.drawable.vector_ic_new_record);
            holder.goalIcon.setVisibility(View.VISIBLE);
        } else if (sleepDetail.getSampleCount() < starThreshold) {
            holder.goalIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.goalIcon.setImageResource(R.drawable.vector_ic_star);
            holder.goalIcon.setVisibility(View.VISIBLE);
        }
        // The score is shown as returned, and the duration is turned into minutes before
        // formatting, e.g. 1800 seconds becomes 30.
        holder.kcalView.setText(String.valueOf(sleepDetail.getRoundedScore()));
        holder.timeView.setText(TimeUtils.formatDurationWithUnits(context, sleepDetail.getDurationSeconds() / 60, true));
        if (unitMode == 0) {
            // Distance and speed are rounded half-up to two decimals through BigDecimal, e.g.
            // 3.456 km shows as 3.46.
            holder.disView.setText(String.valueOf(new BigDecimal(sleepDetail.getTotalWeight()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
            holder.disUnitView.setText(context.getString(R.string.unit_km));
            holder.speedView.setText(String.valueOf(new BigDecimal(sleepDetail.getAverageWeight()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
            holder.speedUnitView.setText(context.getString(R.string.unit_km_h));
        } else {
            // Kilometres are cast to float and converted to miles before rounding, so the two
            // decimals apply to the miles value. The rounded distance also picks the miles label.
            float miles = StepMetrics.kmToMiles((float) sleepDetail.getTotalWeight());
            float avgMiles = StepMetrics.kmToMiles((float) sleepDetail.getAverageWeight());
            miles = new BigDecimal(miles).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            avgMiles = new BigDecimal(avgMiles).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            holder.disView.setText(String.valueOf(miles));
            holder.disUnitView.setText(LanguageUtils.getMilesLabel(context, miles));
            holder.speedView.setText(String.valueOf(avgMiles));
            holder.speedUnitView.setText(context.getString(R.string.unit_mph));
        }
        // Every row but the section's last shows a divider line. The last row shows a spacer
        // instead, which separates it from the next section.
        if (itemPosition != (records.size() - 1)) {
            holder.dividerLine.setVisibility(View.VISIBLE);
            holder.dividerSpace.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.GONE);
            holder.dividerSpace.setVisibility(View.VISIBLE);
        }
        // The check box mirrors the record's dirty flag, which DayViewHolder.onClick toggles.
        if (selectionMode) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            if (sleepDetail.dirty) {
                holder.checkIcon.setImageResource(R.drawable.vector_ic_checkbox_rect_checked);
            } else {
                holder.checkIcon.setImageResource(R.drawable.vector_ic_checkbox_rect_uncheck);
            }
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Entering the mode refreshes all sections and returns null, and asking for the current mode
     * changes nothing and also returns null. Leaving the mode walks every section, skipping null
     * lists, and clears each dirty flag while gathering that record's periodKey. The result is
     * empty if nothing was flagged. With notify false the flags are still cleared, but visible
     * rows keep their check boxes until the caller refreshes.
     */
    public ArrayList<Long> setSelectionMode(boolean selected, boolean notify) {
        if (selected == true && selectionMode == false) {
            selectionMode = true;
            notifyAllSectionsChanged();
        } else if (selected == false && selectionMode == true) {
            selectionMode = false;
            ArrayList<Long> result = new ArrayList<>();
            int count = data.size();
            for (int i = 0; i < count; i++) {
                ArrayList<UsageTracker> records = (ArrayList<UsageTracker>) data.get(i).get("list");
                if (records != null) {
                    int itemCount = records.size();
                    for (int j = 0; j < itemCount; j++) {
                        UsageTracker sleepDetail = records.get(j);
                        if (sleepDetail.dirty) {
                            sleepDetail.dirty = false;
                            result.add(sleepDetail.periodKey);
                        }
                    }
                }
            }
            // Keys come back in ascending order whatever the section order was.
            Collections.sort(result);
            if (notify) {
                notifyAllSectionsChanged();
            }
            return result;
        }
        return null;
    }

    /**
     * Replaces the sections and refreshes them all. The record date, threshold and unit mode are
     * not re-read here, so they keep the values read in the constructor.
     */
    public void setData(ArrayList<LinkedHashMap<String, Object>> data) {
        this.data = data;
        notifyAllSectionsChanged();
    }

    /**
     * One day row. Its click acts only in selection mode.
     */
    public class DayViewHolder extends StickyHeaderAdapter.ItemViewHolder implements View.OnClickListener {

        TextView dateView;
        TextView stepView;
        ImageView goalIcon;
        TextView kcalView;
        TextView timeView;
        TextView disView;
        TextView disUnitView;
        TextView speedView;
        TextView speedUnitView;
        View dividerLine;
        View dividerSpace;
        ImageView checkIcon;

        public DayViewHolder(View view) {
            super(view);
            dateView = view.findViewById(R.id.tv_date);
            stepView = view.findViewById(R.id.tv_step);
            goalIcon = view.findViewById(R.id.iv_goal);
            kcalView = view.findViewById(R.id.tv_kcal);
            disView = view.findViewById(R.id.tv_dis);
            disUnitView = view.findViewById(R.id.tv_dis_unit);
            timeView = view.findViewById(R.id.tv_time);
            speedView = view.findViewById(R.id.tv_speed);
            speedUnitView = view.findViewById(R.id.tv_speed_unit);
            dividerLine = view.findViewById(R.id.divider_line);
            dividerSpace = view.findViewById(R.id.divider_space);
            checkIcon = view.findViewById(R.id.iv_check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Outside selection mode a click does nothing. Indexes are checked against the current
            // data, so a holder whose position no longer fits changes nothing. A valid tap flips
            // dirty and refreshes all sections so the check box redraws.
            if (isSelectionMode()) {
                int sectionIndex = this.getSectionIndex();
                int itemIndex = this.getPositionInSection();
                if (sectionIndex >= 0 && sectionIndex < data.size()) {
                    ArrayList<UsageTracker> records = (ArrayList<UsageTracker>) data.get(sectionIndex).get("list");
                    if (itemIndex >= 0 && itemIndex < records.size()) {
                        UsageTracker sleepDetail = records.get(itemIndex);
                        sleepDetail.dirty = !sleepDetail.dirty;
                        notifyAllSectionsChanged();
                    }
                }
            }
        }
    }


    /**
     * Header row with the section title, summed count and its unit label.
     */
    public class WeekViewHolder extends StickyHeaderAdapter.HeaderViewHolder {

        TextView dateView;
        TextView valueView;
        TextView unitView;

        public WeekViewHolder(View view) {
            super(view);
            dateView = view.findViewById(R.id.tv_date);
            valueView = view.findViewById(R.id.tv_value);
            unitView = view.findViewById(R.id.tv_unit);
        }
    }
}
