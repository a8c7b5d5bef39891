/*
 * Builds what a step chart needs for one day, week or month: point values keyed from 1, axis
 * labels, a vertical scale, an optional goal, and bar geometry taken from the screen. All work
 * happens in the constructor. It picks a category from the data type and moves the time to local
 * midnight. It then fills values from UsageTracker records by period and uses their maximum to
 * size the scale. Last, it measures the left padding and bar width from display metrics and a text
 * paint. The getters only expose these results, and nothing here changes them after construction.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.jiu.bjjbstep.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.DensityUtils;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.TypefaceCache;

public class StepChartData implements Serializable {

    /**
     * Period code as passed in; it chose which branch filled values, labels and rangeStart.
     */
    private int period;
    /**
     * Type code as passed in; when it is 2 the values hold seconds, which are turned into minutes
     * only while finding the maximum.
     */
    private int dataType;
    /**
     * 0 for steps and duration, 1 for calories, 2 for distance and speed; any other type code
     * leaves it at 0.
     */
    private int category;
    /**
     * Top of the vertical axis, at least 2 whenever some value is positive; for duration it is
     * sized from minutes although the stored values are seconds.
     */
    private long scale;
    /**
     * Set only for steps: a rounded multiple when weekly or monthly data exists, 5000 or 10000
     * when all values are zero, and 0 otherwise.
     */
    private long goal;
    /**
     * Read from AchievementUtils only for weekly or monthly steps, where it is the lowest allowed
     * scale; otherwise 0.
     */
    private float minimumGoal;
    /**
     * Loaded together with minimumGoal and left at 0 in every other case; the code here never
     * reads it.
     */
    private long savedTime;
    /**
     * Maps a point number from 1 to a map with the single key "value"; points without data have no
     * entry, and iteration follows the order of insertion, not numeric order.
     */
    private LinkedHashMap<Integer, HashMap<String, Float>> values;
    /**
     * 24 hours, 7 days, or the days of the month; the bar width is divided by it.
     */
    private int pointCount;
    private int labelStep;
    private int labelInterval;
    /**
     * One label per point, with index i labelling point key i + 1.
     */
    private ArrayList<String> labels;
    private boolean male;
    /**
     * Pixels reserved to the left of the bars for axis text.
     */
    private int leftPadding;
    private int barWidth;
    private float density;

    /**
     * Midnight at the start of the shown day, week or month.
     */
    private long rangeStart;

    /**
     * mTime may be any moment inside the period to show. The weekly and monthly scans stop at the
     * first record older than the range, so the list must be ordered newest first by periodKey.
     */
    public StepChartData(Context context, ArrayList<UsageTracker> usageTrackerBeenList, boolean isMale, long mTime, int periodType, int type) {
        this.period = periodType;
        this.dataType = type;
        this.male = isMale;
        // type: 0 steps, 1 calories, 2 duration, 3 distance, 4 speed
        switch (type) {
            case 0:
                category = 0;
                // The daily view never loads the user's goal, so minimumGoal and savedTime stay 0
                // for it.
                if (periodType != 0) {
                    this.minimumGoal = AchievementUtils.getGoal(context);
                    this.savedTime = AchievementUtils.getValidMaxRecordDate(context);
                }
                break;
            case 1:
                category = 1;
                break;
            case 2:
                category = 0;
                break;
            case 3:
            case 4:
                category = 2;
                break;
            default:
                break;
        }

        // The current hour is read from now before the calendar is reused for mTime; it picks the
        // hour that gets today's leftover totals.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        // Truncates mTime to local midnight, e.g. 15:42 becomes 00:00 of the same day, so day keys
        // and labels line up.
        calendar.setTimeInMillis(mTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        mTime = calendar.getTimeInMillis(); // start time
        values = new LinkedHashMap<>();
        // 0 keeps kilometres; any other value converts distance and speed to miles through
        // StepMetrics.
        int unitType = AchievementUtils.getUnitType(context);
        // period: 0 daily, 1 weekly, 2 monthly
        switch (periodType) {
            case 0:
                this.rangeStart = mTime;

                // One point per hour of the day.
                pointCount = 24;
                labelStep = 6;
                labelInterval = 6;
                labels = new ArrayList<>();
                SimpleDateFormat sdf = TimeUtils.getTimeOfDayFormat(context);
                // Resetting to hour 0 before adding i makes each label the i-th hour of the day
                // whatever the previous pass left, e.g. i = 13 formats 13:00 with the time-of-day
                // format.
                for (int i = 0; i < pointCount; i++) {
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.add(Calendar.HOUR_OF_DAY, i);
                    labels.add(i, sdf.format(calendar.getTimeInMillis()));
                }

                // init data
                long keyTime = TimeUtils.millisToDayKey(mTime);
                // Only the record whose periodKey equals that day's key is used.
                for (int i = 0; i < usageTrackerBeenList.size(); i++) {
                    UsageTracker usageTrackerBean = usageTrackerBeenList.get(i);
                    if (usageTrackerBean.periodKey != keyTime) {
                        continue;
                    }

                    boolean isToday = usageTrackerBean.periodKey == (TimeUtils.getTodayKey());
                    // These start as the day's totals; each stored hour is subtracted below, so
                    // what remains is credited to the current hour.
                    int sum = usageTrackerBean.getSampleCount();
                    int rollTime = usageTrackerBean.getDurationSeconds();
                    float calories = usageTrackerBean.getRoundedScore();
                    double sumDistance = usageTrackerBean.getTotalWeight();
                    HashMap<Integer, StepRecord> record = usageTrackerBean.buckets;
                    for (Integer hourofDay : record.keySet()) {
                        int orginHourofDay = hourofDay;
                        StepRecord item = record.get(orginHourofDay);

                        // the current hour of today is filled from the remaining totals below
                        if (isToday && currentHour == orginHourofDay) {
                            // Speed is not derived from totals and has no branch in the today
                            // block, so its current hour is taken from its own bucket instead of
                            // being skipped.
                            if (type != 4) {
                                continue;
                            }
                        }
                        // Example: a day total of 3000 steps, buckets 8 = 1200 and 9 = 1500,
                        // current hour 9; hour 9 is skipped, sum ends at 1800, and hour 9 shows
                        // 1800 rather than 1500.
                        sum = sum - item.steps;
                        // costMs is in milliseconds; integer division drops the fraction, so 2500
                        // ms counts as 2 s.
                        rollTime = rollTime - ((int) (item.costMs / 1000L));
                        // Calories are subtracted after rounding to one decimal, the same rounding
                        // used for each hour's value.
                        calories = calories - new BigDecimal(item.calories).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        sumDistance = sumDistance - item.distance;
                        HashMap<String, Float> data = new HashMap<>();
                        switch (type) {
                            case 0:
                                data.put("value", new BigDecimal(item.steps).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                                break;
                            case 1:
                                data.put("value", new BigDecimal(item.calories).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                                break;
                            case 2:
                                // Seconds; the integer division truncates before rounding, so the
                                // scale-0 rounding changes nothing.
                                data.put("value", new BigDecimal(item.costMs / 1000L).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                                break;
                            case 3:
                                if (unitType == 0) {
                                    // Kilometres, rounded half up to two decimals.
                                    data.put("value", new BigDecimal(item.distance).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                } else {
                                    data.put("value", new BigDecimal(StepMetrics.kmToMiles((float) item.distance)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                }
                                break;
                            case 4:
                                if (unitType == 0) {
                                    data.put("value", new BigDecimal(item.speed).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                } else {
                                    data.put("value", new BigDecimal(StepMetrics.kmToMiles((float) item.speed)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                }
                                break;
                            default:
                                break;
                        }
                        // Hour h is stored under key h + 1, so hour 0 is point 1 and hour 23 is
                        // point 24.
                        this.values.put(Integer.valueOf(orginHourofDay + 1), data);
                    }

                    // Today's current hour gets the leftover of the day totals; a leftover of zero
                    // or less stores nothing for it, except for calories.
                    if (isToday) {
                        HashMap<String, Float> data = new HashMap<>();
                        switch (type) {
                            case 0:
                                if (sum <= 0) {
                                    break;
                                }
                                data.put("value", new BigDecimal(sum).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                                this.values.put(Integer.valueOf(currentHour + 1), data);
                                break;
                            case 2:
                                if (rollTime <= 0) {
                                    break;
                                }
                                float times = new BigDecimal(rollTime).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();

                                data.put("value", times);
                                this.values.put(Integer.valueOf(currentHour + 1), data);
                                break;
                            case 3:
                                if (sumDistance <= 0d) {
                                    break;
                                }
                                BigDecimal distanceDec;
                                if (unitType == 0) {
                                    distanceDec = new BigDecimal(sumDistance);
                                } else {
                                    distanceDec = new BigDecimal(StepMetrics.kmToMiles((float) sumDistance));
                                }
                                float distance = distanceDec.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                                data.put("value", distance);
                                this.values.put(Integer.valueOf(currentHour + 1), data);
                                break;

                            case 1:
                                // Calories fall back to the current hour's own bucket when the
                                // leftover is not positive; with no bucket the hour stays empty.
                                StepRecord item = record.get(currentHour);
                                float calorie;
                                if (calories > 0) {
                                    calorie = new BigDecimal(calories).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                    data.put("value", calorie);
                                    this.values.put(Integer.valueOf(currentHour + 1), data);
                                } else if (item != null) {
                                    calorie = new BigDecimal(item.calories).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                    data.put("value", calorie);
                                    this.values.put(Integer.valueOf(currentHour + 1), data);
                                }
                                break;
                            default:
                                break;
                        }

                    }
                    // Ends the scan after the matching day, so any later record with the same key
                    // is ignored.
                    break;
                }

                break;
            case 1:
                // Adds the offset from getWeekStartOffset to reach the week's first day, where
                // both rangeStart and the label loop begin.
                calendar.add(Calendar.DAY_OF_YEAR, TimeUtils.getWeekStartOffset(context, calendar.getTimeInMillis()));
                rangeStart = calendar.getTimeInMillis();
                // data with interval of 7 days
                pointCount = 7;
                // A second calendar gives the inclusive day-key range from the first day to six
                // days later.
                Calendar firstDaycalendar = Calendar.getInstance();
                firstDaycalendar.setTimeInMillis(mTime);
                firstDaycalendar.add(Calendar.DAY_OF_YEAR, TimeUtils.getWeekStartOffset(context, firstDaycalendar.getTimeInMillis()));
                long firstDayKeyTime = TimeUtils.millisToDayKey(firstDaycalendar.getTimeInMillis());
                firstDaycalendar.add(Calendar.DAY_OF_YEAR, 6);
                long lastDayKeyTime = TimeUtils.millisToDayKey(firstDaycalendar.getTimeInMillis());

                labelStep = 1;
                labelInterval = 0;
                labels = new ArrayList<>();
                int firstday = AchievementUtils.getFirstOfWeek(context);
                String weekday_name[];
                weekday_name = context.getResources().getStringArray(R.array.weekday_chart_labels);
                final String language = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
                // Polish uses the full weekday name array instead of the chart labels.
                if ("pl".equals(language)) {
                    weekday_name = context.getResources().getStringArray(R.array.weekday_names);
                }
                for (int i = 0; i < pointCount; i++) {
                    long millis = calendar.getTimeInMillis();
                    // The day equal to today's start is labelled with the uppercased today string
                    // instead of its weekday.
                    if (TimeUtils.getTodayStartMillis() == millis) {
                        labels.add(i, context.getString(com.jiu.bjjbstep.R.string.today).toUpperCase());
                    } else if (firstday != 6) {
                        switch (firstday) {
                            case 0:
                                labels.add(i, weekday_name[i]);
                                break;

                            case 1:
                                if (i != 6) {
                                    // With firstday 1, i = 0 takes name 1, i = 5 takes name 6, and
                                    // i = 6 wraps to name 0.
                                    labels.add(i, weekday_name[i + 1]);
                                } else {
                                    labels.add(i, weekday_name[0]);
                                }
                                break;

                            default:
                                break;
                        }
                    } else {
                        if (i == 0) {
                            // With firstday 6, i = 0 takes the last name, then i = 1 takes name 0,
                            // and so on.
                            labels.add(i, weekday_name[6]);
                        } else {
                            labels.add(i, weekday_name[i - 1]);
                        }
                    }

                    // Moves to the next day so the today check meets each day of the week in turn.
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }

                for (int i = 0; i < usageTrackerBeenList.size(); i++) {
                    UsageTracker usageTrackerBean = usageTrackerBeenList.get(i);

                    // A record older than the week ends the scan; newer ones fail the next test
                    // and are skipped.
                    if (usageTrackerBean.periodKey < firstDayKeyTime) {
                        break;
                    }
                    if (usageTrackerBean.periodKey <= lastDayKeyTime) {
                        // Days from the week's first day, 0 to 6, stored under key index + 1.
                        int index = TimeUtils.daysBetweenKeys(firstDayKeyTime, usageTrackerBean.periodKey);
                        BigDecimal valueDec;
                        HashMap<String, Float> data = new HashMap<>();
                        switch (type) {
                            case 0:

                                valueDec = new BigDecimal(usageTrackerBean.getSampleCount()).setScale(0, BigDecimal.ROUND_HALF_UP);
                                data.put("value", valueDec.floatValue());

                                break;
                            case 2:

                                valueDec = new BigDecimal(usageTrackerBean.getDurationSeconds()).setScale(0, BigDecimal.ROUND_HALF_UP);
                                data.put("value", valueDec.floatValue());
                                break;
                            case 3:

                                if (unitType == 0) {
                                    valueDec = new BigDecimal(usageTrackerBean.getTotalWeight()).setScale(2, BigDecimal.ROUND_HALF_UP);
                                    data.put("value", valueDec.floatValue());
                                } else {
                                    valueDec = new BigDecimal(StepMetrics.kmToMiles((float) usageTrackerBean.getTotalWeight())).setScale(2, BigDecimal.ROUND_HALF_UP);
                                    data.put("value", valueDec.floatValue());
                                }

                                break;
                            case 1:

                                // Calories are used as getRoundedScore returns them, without
                                // further BigDecimal rounding.
                                float value = usageTrackerBean.getRoundedScore();

                                data.put("value", value);
                                break;
                            case 4:

                                if (unitType == 0) {
                                    // Speed comes from getAverageWeight and is converted to miles
                                    // when unitType is not 0.
                                    data.put("value", new BigDecimal(usageTrackerBean.getAverageWeight()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                } else {
                                    data.put("value", new BigDecimal(StepMetrics.kmToMiles((float) usageTrackerBean.getAverageWeight())).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());

                                }
                                break;
                            default:
                                break;
                        }
                        values.put(Integer.valueOf(index + 1), data);
                    }
                }
                break;

            case 2:
                // monthly
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // The calendar now sits on day 1 of the month, and the labels count forward from
                // here.
                rangeStart = calendar.getTimeInMillis();
                // data with interval of 30/31 days
                pointCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                firstDaycalendar = Calendar.getInstance();
                firstDaycalendar.setTimeInMillis(mTime);
                firstDaycalendar.set(Calendar.DAY_OF_MONTH, 1);

                firstDayKeyTime = TimeUtils.millisToDayKey(firstDaycalendar.getTimeInMillis());

                // The first day of the next month minus one day gives the last day, so the key
                // range covers the whole month.
                firstDaycalendar.add(Calendar.MONTH, 1);
                firstDaycalendar.add(Calendar.DAY_OF_YEAR, -1);
                lastDayKeyTime = TimeUtils.millisToDayKey(firstDaycalendar.getTimeInMillis());
                labelStep = 6;
                labelInterval = 2;
                labels = new ArrayList<>();
                // Each day of the month gets a label in the year format, one label per point.
                SimpleDateFormat ymd = TimeUtils.getYearFormat(context);
                for (int i = 0; i < pointCount; i++) {
                    labels.add(i, ymd.format(calendar.getTimeInMillis()));
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }

                // Same newest-first scan as the weekly branch, with index 0 for the 1st of the
                // month.
                for (int i = 0; i < usageTrackerBeenList.size(); i++) {
                    UsageTracker usageTrackerBean = usageTrackerBeenList.get(i);

                    if (usageTrackerBean.periodKey < firstDayKeyTime) {
                        break;
                    }
                    if (usageTrackerBean.periodKey <= lastDayKeyTime) {
                        int index = TimeUtils.daysBetweenKeys(firstDayKeyTime, usageTrackerBean.periodKey);
                        HashMap<String, Float> data = new HashMap<>();
                        BigDecimal valueDec;
                        switch (type) {
                            case 0:

                                valueDec = new BigDecimal(usageTrackerBean.getSampleCount()).setScale(0, BigDecimal.ROUND_HALF_UP);
                                data.put("value", valueDec.floatValue());
                                break;
                            case 2:

                                valueDec = new BigDecimal(usageTrackerBean.getDurationSeconds()).setScale(0, BigDecimal.ROUND_HALF_UP);
                                data.put("value", valueDec.floatValue());
                                break;
                            case 3:

                                if (unitType == 0) {
                                    valueDec = new BigDecimal(usageTrackerBean.getTotalWeight()).setScale(2, BigDecimal.ROUND_HALF_UP);
                                    data.put("value", valueDec.floatValue());
                                } else {
                                    valueDec = new BigDecimal(StepMetrics.kmToMiles((float) usageTrackerBean.getTotalWeight())).setScale(2, BigDecimal.ROUND_HALF_UP);
                                    data.put("value", valueDec.floatValue());
                                }
                                break;
                            case 1:
                                float value = usageTrackerBean.getRoundedScore();
                                data.put("value", value);
                                break;
                            case 4:

                                if (unitType == 0) {
                                    data.put("value", new BigDecimal(usageTrackerBean.getAverageWeight()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                                } else {
                                    data.put("value", new BigDecimal(StepMetrics.kmToMiles((float) usageTrackerBean.getAverageWeight())).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());

                                }
                                break;
                            default:
                                break;
                        }
                        values.put(Integer.valueOf(index + 1), data);
                    }
                }
                break;
            default:
                break;
        }
        // find maximum data
        Iterator<Integer> keys = values.keySet().iterator();
        // Starts at 0, so negative values never raise it and data with no positive value leads to
        // the max == 0 defaults.
        float max = 0f;
        while (keys.hasNext()) {
            int key = keys.next();
            float value = values.get(key).get("value");
            // Duration is compared in minutes, rounded half up: 150 s gives 2.5, which rounds to
            // 3.
            if (dataType == 2) {
                value = new BigDecimal(value / 60f).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
            }
            max = Math.max(max, value);
        }
        // Screen height in pixels; the step scale gives more headroom above 854 and has its own
        // rule at 480 or less.
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // With no positive value the axis gets fixed defaults, so an empty chart still has a
        // range.
        if (max == 0) {
            // init scale
            switch (type) {
                case 0:
                    // Daily step charts use 5000 here; only weekly or monthly charts for males use
                    // 10000.
                    goal = 5000;
                    scale = 5000;
                    if (this.isMale() && periodType != 0) {
                        goal = 10000;
                        scale = 10000;
                    }
                    break;
                case 1:
                    scale = (600);
                    break;
                case 2:
                    scale = (40);
                    break;
                case 3:
                case 4:
                    scale = (4);
                    break;
                default:
                    break;
            }
        } else if (type == 0 && periodType != 0) {
            // goal as a multiple of 5000
            goal = Math.max(Double.valueOf(Math.ceil(max / 5000f)).intValue(), 1) * 5000;
            // Example: max 12300 gives ceil(2.46) = 3 and a goal of 15000; a male with max 3000
            // gets 10000 instead of 5000.
            if (this.isMale()) {
                // male as 10000
                goal = Math.max(goal, 10000L);
            }

            float scaleMax;
            // Tall screens add headroom by goal tier; e.g. a female with goal 15000 and max 12300
            // gets scaleMax 15300.
            if (height > 854) {
                if (this.isMale()) {
                    if (goal >= 20000) {
                        scaleMax = max * 1.5f;
                    } else if (goal > 10000) {
                        scaleMax = max + 7000;
                    } else if (goal > 5000) {
                        scaleMax = max + 5000;
                    } else {
                        scaleMax = max + 2000;
                    }
                } else {
                    if (goal >= 30000) {
                        scaleMax = max * 1.4f;
                    } else if (goal >= 20000) {
                        scaleMax = max + 5000;
                    } else if (goal > 5000) {
                        scaleMax = max + 3000;
                    } else {
                        scaleMax = max + 1500;
                    }
                }
            } else if (this.isMale()) {
                // On screens of 480 px or less a male's goal is reset in steps of 20000: max 23000
                // gives floor(2.3) * 20000 = 40000, while a max up to 10000 gives 10000.
                if (height > 480) {
                    scaleMax = max * 2.0f;
                } else {
                    if (max <= 10000) {
                        goal = 10000;
                    } else {
                        goal = Double.valueOf(Math.floor(max / 10000f)).intValue() * 20000;
                    }

                    scaleMax = max * 2.8f;
                }
            } else {
                // Females on screens of 854 px or less get 30 percent headroom.
                scaleMax = max * 1.3f;
            }
            // The scale is the largest of scaleMax, goal and minimumGoal, truncated to a whole
            // number: with 15300, 15000 and 8000 it is 15300.
            scale = Float.valueOf(Math.max(Math.max(scaleMax, goal), this.getMinimumGoal())).longValue();
        } else {
            // Reached by daily steps and every other type with data: males get 1.5 or 2 times the
            // maximum depending on screen height, females 1.3 times.
            float shangxian = this.isMale() ? (height > 854 ? max * 1.5f : max * 2f) : max * 1.3f;
            // round the upper limit to a readable value
            float rounded = shangxian < 2f ? 2f : shangxian < 10 ? (int) (shangxian + 2) / 2 * 2 : shangxian < 100 ? ((int) shangxian / 10 + 1) * 10 : shangxian < 1000 ? (int) shangxian / 10 * 10 : shangxian < 10000 ? (int) shangxian / 100 * 100 : (int) shangxian / 1000 * 1000;

            // Values below 100 round up and values from 100 round down: 37 * 1.3 = 48.1 becomes
            // 50, 5.2 becomes 6, 1604.2 becomes 1600, and the result never drops below 2.
            this.scale = (long) (rounded < 2f ? 2f : rounded);
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.density = metrics.density;

        // A 12 dp Roboto Medium paint measures five digits to reserve room for the widest axis
        // label.
        Typeface robotoMedium = TypefaceCache.getInstance().getRobotoMedium();
        Paint textPainter;
        textPainter = new Paint();
        textPainter.setTypeface(robotoMedium);
        textPainter.setTextSize(DensityUtils.dpToPx(12f, context));

        // Example: width 1080 px at density 3 gives 48 px of margin plus the text width; screens
        // 480 px wide or less use 5 dp of margin instead of 16.
        leftPadding = (int) (((context.getResources().getDisplayMetrics().widthPixels > 480 ? 16 : 5) * this.density) + textPainter.measureText("88888"));

        float offsetWidth = 16;
        // Example: width 1080, leftPadding 148 and a 48 px right margin leave 884 px, which gives
        // 36 px per bar over 24 hours after truncation.
        barWidth = (int) ((metrics.widthPixels - leftPadding - (this.density * offsetWidth)) / pointCount);
    }

    public int getPeriod() {
        return period;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Axis top; for duration it is in minutes while the values stay in seconds.
     */
    public long getScale() {
        return scale;
    }

    public long getGoal() {
        return goal;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public float getMinimumGoal() {
        return minimumGoal;
    }

    public long getSavedTime() {
        return savedTime;
    }

    /**
     * Returns the map itself, so any change the caller makes alters this object's data.
     */
    public LinkedHashMap<Integer, HashMap<String, Float>> getValues() {
        return values;
    }

    public int getPointCount() {
        return pointCount;
    }

    public int getLabelStep() {
        return labelStep;
    }

    public int getLabelInterval() {
        return labelInterval;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public boolean isMale() {
        return male;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public float getDensity() {
        return density;
    }

    public long getRangeStart() {
        return rangeStart;
    }

    /**
     * Widens the int category code to long.
     */
    public long getCategory() {
        return category;
    }
}
