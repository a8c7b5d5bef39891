/*
 * Date and duration helpers built on java.util.Calendar in the default time zone. Many methods
 * work with day keys, longs of the form year*10000 + month*100 + day made by toDayKey and parsed
 * back by dayKeyToCalendar, and convert them to epoch milliseconds at local midnight. Week
 * calculations read the first day of the week from AchievementUtils.getFirstOfWeek, and the switch
 * treats that value as Calendar.DAY_OF_WEEK minus one. Formatting helpers turn second counts into
 * text and build SimpleDateFormat instances from the app or configuration locale. addDaysToMillis
 * and truncateToDay change the Calendar they are given, while addDays works on a clone.
 */
package unnamed;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.format.DateFormat;

import com.jiu.bjjbstep.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class TimeUtils
{
    /**
     * A zero-length array used only as the monitor guarding the three cached times below.
     */
    private static final byte[] cacheLock = new byte[0];
    private static long cachedStartTime = 0;
    private static long cachedEndTime = 0;
    private static long cachedLastTime = 0;
    
    /**
     * Rounds instead of truncating, so a 23- or 25-hour day across a daylight-saving change still
     * counts as one. Example: 90000000 ms (25 h) is 1.04 days and rounds to 1.
     */
    public static int daysBetween(long startTime, long endTime) {
        return (int) Math.round((endTime - startTime) * 1.0 / 86400000);
    }

    /**
     * The argument is read as epoch milliseconds, as isSameWeek passes it. The result is zero or
     * negative and moves back to the configured week start; case 0 targets Sunday with 1 -
     * weekday, and case 1 on a Sunday gives -6 back to Monday. Case 6 on a Sunday (1) gives -1
     * back to Saturday. The default targets weekday firstOfWeek + 1 and wraps positive values by
     * 7: a Wednesday (4) with firstOfWeek 2 gives 3 - 4 = -1, Tuesday.
     */
    public static int getWeekStartOffset(Context context, long dayKey) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayKey);
        int weekDayId = calendar.get(Calendar.DAY_OF_WEEK);
        int firstOfWeek = AchievementUtils.getFirstOfWeek(context);
        int diff;
        // number of days to move back to the configured first day of the week
        switch(firstOfWeek) {
            case 6:
                diff = (weekDayId != Calendar.SATURDAY) ? -weekDayId : 0;
                break;
            case 0:
                diff = -weekDayId + 1;
                break;
            case 1:
                diff = (weekDayId != Calendar.SUNDAY) ? -weekDayId + 2 : -6;
                break;
            default:
                diff = firstOfWeek + 1 - weekDayId;
                if (diff > 0) {
                    diff -= 7;
                }
                break;
        }
        return diff;
    }

    public static long getTodayKey() {
        // returns now in yyyymmdd format for today's date
        return toDayKey(Calendar.getInstance());
    }

    /**
     * Starts from the epoch day at local midnight rather than UTC, so count 0 differs from 0 ms by
     * the zone offset. Unit 0 adds days, 1 adds weeks, and 2 adds months split into years and
     * months; for example, count 14 adds 1 year and 2 months. Any other unit returns the start
     * unchanged.
     */
    public static long timeOffsetFromEpoch(int daysOrWeeksOrMonths, int count) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        switch (daysOrWeeksOrMonths) {
            case 0:
                calendar.add(Calendar.DAY_OF_YEAR, count);
                break;
            case 1:
                calendar.add(Calendar.DAY_OF_YEAR, count * 7); // week
                break;
            case 2:
                calendar.add(Calendar.YEAR, count / 12);
                calendar.add(Calendar.MONTH, count % 12);
                break;
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Takes a day key but returns epoch milliseconds at local midnight of the shifted day, not
     * another key; Calendar.add carries over month and year ends.
     */
    public static long addDaysToKey(long key, int count) {
        Calendar calendar = dayKeyToCalendar(key);
        calendar.add(Calendar.DATE, count);
        return calendar.getTimeInMillis();
    }

    /**
     * The +1 turns Calendar's zero-based month into a calendar month. Example: year Y, month index
     * 2, day 5 gives Y*10000 + 300 + 5.
     */
    public static long toDayKey(Calendar cal) {
        return cal.get(Calendar.YEAR) * 10000L
                + (cal.get(Calendar.MONTH)+1) * 100L
                + cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Works on a clone, so the caller's calendar is untouched; the time of day is kept.
     */
    public static long addDays(Calendar cal, int days) {
        Calendar c = (Calendar) cal.clone();
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis();
    }

    /**
     * One hour or more is formatted as hours:minutes with R.string.hour, and less as
     * minutes:seconds with R.string.minute. Examples: 3725 s gives hrs 1, mins 2 and "01:02"; 125
     * s gives "02:05". Fractions of a second are dropped by the int cast.
     */
    public static Pair<String,Integer> formatDurationPair(float sec) {
        int i = (int) sec;
        int hrs = i / 3600;
        int rem = i - hrs * 3600;
        int mins = rem / 60;
        rem = rem - mins * 60;
        int id;
        String str;
        if(hrs > 0) {
            str = String.format(WorkoutUtils.getCurrentLocale(), "%02d:%02d", hrs, mins);
            id = R.string.hour;
        } else {
            str = String.format(WorkoutUtils.getCurrentLocale(), "%02d:%02d", mins, rem);
            id = R.string.minute;
        }
        return new Pair<>(str, id);
    }

    /**
     * Uses no zero padding, so 65 s gives "1:5". With the flag set, a nonzero value under one
     * second gives "< 0:1" instead of "0:0"; exactly 0 still gives "0:0".
     */
    public static String formatMinutes(float seconds, boolean lessThenOneMinute) {
        int m = (int) (seconds / 60f);
        int s = (int) (seconds - (m * 60));

        if (m == 0 && s == 0 && seconds != 0 && lessThenOneMinute) {
            return "< 0:1";
        } else {
            return m + ":" + s;
        }
    }

    /**
     * Joins without separators: 125 s gives "2", the minute label, "5", then the second label.
     */
    public static String formatDurationLocalized(Context context, float seconds) {
        int m = (int) (seconds / 60f);
        int s = (int) (seconds - (m * 60));
        String min = context.getString(R.string.time_minute);
        String sec = context.getString(R.string.time_second);
        return m + min + s + sec;
    }

    /**
     * Splits like formatMinutes; m is printed next to the time_hour string and s next to
     * time_minute, and a nonzero value under one second gives the "< 0" form when the flag is set.
     */
    public static String formatDurationWithUnits(Context context, float seconds,
            boolean lessThenOneMinute) {

        int m = (int) (seconds / 60f);
        int s = (int) (seconds - (m * 60));

        String min = context.getString(R.string.time_minute);
        String hrs = context.getString(R.string.time_hour);

        if (m == 0 && s == 0 && seconds != 0 && lessThenOneMinute) {
            return String.format(Locale.getDefault(),"< 0%s 1%s", hrs, min);
        } else {
            return String.format(Locale.getDefault(), "%d%s %d%s", m, hrs, s, min);
        }
    }

    /**
     * These four pass the locale from the resource configuration to LanguageUtils, so they follow
     * the current configuration.
     */
    public static SimpleDateFormat getDateFormat(Context context) {
        return LanguageUtils.getFullDateFormat(context,
                context.getResources().getConfiguration().locale);
    }

    public static SimpleDateFormat getYearFormat(Context context) {
        return LanguageUtils.getMonthDayFormat(context,
                context.getResources().getConfiguration().locale);
    }

    public static SimpleDateFormat getMonthYearFormat(Context context)
    {
        return LanguageUtils.getMonthYearFormat(context,
                context.getResources().getConfiguration().locale);
    }

    public static SimpleDateFormat getWeekdayFormat(Context context) {
        return LanguageUtils.getYearFormat(context,
                context.getResources().getConfiguration().locale);
    }

    /**
     * Inverse of toDayKey: the last two digits give the day, the next two the month minus one, and
     * the rest the year. clear() drops the current time, so the result is local midnight.
     */
    public static Calendar dayKeyToCalendar(long dayKey) {
        int calendarDay = (int) (dayKey % 100L);
        int calendarMonth = (int) ((dayKey / 100L) % 100L) - 1;
        int calendarYear = (int) ((dayKey / 10000L) % 10000L);

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(calendarYear, calendarMonth, calendarDay);
        return calendar;
    }

    /**
     * Two keys share a week when moving each back to the configured week start gives the same key.
     * Example: with a Monday start, a Wednesday and the Sunday after it both move to the same
     * Monday.
     */
    public static boolean isSameWeek(final Context context, long key1, long key2) {
        // quick exit
        if (key1 == key2) {
            return true;
        }

        // convert to calendars
        Calendar cal1 = dayKeyToCalendar(key1);
        Calendar cal2 = dayKeyToCalendar(key2);

        // move back to the start of the week
        cal1.add(Calendar.DAY_OF_YEAR, TimeUtils.getWeekStartOffset(context, cal1.getTimeInMillis()));
        // get the key again
        long weekKey1 = TimeUtils.toDayKey(cal1);

        // move back to the start of the week
        cal2.add(Calendar.DAY_OF_YEAR, TimeUtils.getWeekStartOffset(context, cal2.getTimeInMillis()));
        // get the key again
        long weekKey2 = TimeUtils.toDayKey(cal2);

        return weekKey1 == weekKey2;
    }

    /**
     * Compares year and day of year in the default zone, so two times on the same local day match
     * regardless of their hours.
     */
    public static boolean isSameDay(final Date date, Date date2)
    {
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(date);

        final int startYear = startCal.get(Calendar.YEAR);
        final int startDay = startCal.get(Calendar.DAY_OF_YEAR);

        startCal.setTime(date2);
        final int endYear = startCal.get(Calendar.YEAR);
        final int endDay = startCal.get(Calendar.DAY_OF_YEAR);

        // Compare days
        return (startYear == endYear && startDay == endDay);
    }

    /**
     * Both keys become local midnights, and rounding absorbs an hour gained or lost across a
     * daylight-saving change.
     */
    public static int daysBetweenKeys(long key1, long key2)
    {
        final Calendar startCal = dayKeyToCalendar(key1);
        final Calendar endCal = dayKeyToCalendar(key2);
        // Get the represented date in milliseconds
        final long startMs = startCal.getTimeInMillis();
        final long endMs = endCal.getTimeInMillis();

        return (int) Math.round((endMs - startMs) * 1.0 / 86400000);
    }

    /**
     * Gives the day's position in the configured week, 0 to 6. Example: firstOfWeek 1 targets
     * Monday (2), so Sunday (1) gives 1 - 2 = -1, which wraps to 6.
     */
    public static int getWeekdayIndex(Context context, long dayKey) {
        Calendar calendar = dayKeyToCalendar(dayKey);
        int id = calendar.get(Calendar.DAY_OF_WEEK);
        int d = id - (AchievementUtils.getFirstOfWeek(context) + 1);
        if (d < 0)
            d += 7;

        return d;
    }

    /**
     * Drops the time of day from both dates first, so times on consecutive local days give 1 even
     * if they are only minutes apart.
     */
    public static int daysBetweenDates(Date startDate, Date endDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(endDate);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.MILLISECOND, 0);

        return (int) Math.round((calendar2.getTimeInMillis() -
            calendar.getTimeInMillis()) * 1.0 / 86400000);
    }

    public static long millisToDayKey(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return toDayKey(calendar);
    }

    /**
     * Changes the given calendar: it is reset to local midnight and moved by days, and its new
     * millis are returned.
     */
    public static long addDaysToMillis(Calendar calendar, int days) {
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, days);
        return calendar.getTimeInMillis();
    }

    /**
     * Each field has at least two digits and hours are not capped at 24; for example, 90061 s
     * gives "25:01:01".
     */
    public static String formatHms(float sec)
    {
        int i = (int) sec;
        int hrs = i / 3600;
        int rem = i - hrs * 3600;
        int mins = rem / 60;
        rem = rem - mins * 60;
        String str = String.format(
                WorkoutUtils.getCurrentLocale(), "%02d:%02d:%02d", hrs, mins, rem);
        return str;
    }

    /**
     * Uses the app locale from WorkoutUtils; the 12-hour pattern puts the AM/PM marker after the
     * time.
     */
    public static SimpleDateFormat getTimeOfDayFormat(Context context)
    {
        boolean is24Format = DateFormat.is24HourFormat(context);

        if (is24Format)
        {
            return new SimpleDateFormat("HH:mm", WorkoutUtils.getAppLocale(context));
        } else
        {
            return new SimpleDateFormat("hh:mm a", WorkoutUtils.getAppLocale(context));
        }
    }

    /**
     * Makes the same 24-hour choice but uses the configuration locale and puts the marker before
     * the time.
     */
    public static SimpleDateFormat getTimeFormatWithAmPm(Context context)
    {
        boolean is24Format = DateFormat.is24HourFormat(context);

        if (is24Format)
        {
            return new SimpleDateFormat("HH:mm", context.getResources().getConfiguration().locale);
        } else
        {
            return new SimpleDateFormat("a hh:mm", context.getResources().getConfiguration().locale);
        }
    }

    /**
     * Chinese-language locales get a numeric month followed by a fixed character; other locales
     * get the abbreviated month name.
     */
    public static SimpleDateFormat getMonthAbbrevFormat(Context context)
    {
        SimpleDateFormat mFormatter;
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale.getLanguage().toLowerCase().equals("zh"))
        {
            mFormatter = new SimpleDateFormat("M\u6708",locale); 
        }
        else
        {
            mFormatter = new SimpleDateFormat("MMM",locale); 
        }
        return mFormatter;
    }

    /**
     * Changes and returns the same calendar instance rather than a copy.
     */
    public static Calendar truncateToDay(Calendar date)
    {
        date.set(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    /**
     * Zeroes all three cached times inside one lock on cacheLock, so no other block locked on it
     * sees a partial reset.
     */
    public static void resetCache()
    {
        synchronized (cacheLock)
        {
            cachedLastTime = 0;
            cachedStartTime = 0;
            cachedEndTime = 0;
        }
    }

    /**
     * Returns the hour from 0 to 23 in the default time zone.
     */
    public static int getHourOfDay(long timeMillis)
    {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static long getTodayStartMillis() {
        return TimeUtils.truncateToDay(Calendar.getInstance()).getTimeInMillis();
    }

    /**
     * addDaysToMillis truncates a fresh calendar to local midnight and then adds one day.
     */
    public static long getTomorrowStartMillis() {
        Calendar now = Calendar.getInstance();
        return addDaysToMillis(now, 1);
    }

    /**
     * Truncates a raw timestamp to local midnight without touching any caller's calendar.
     */
    public static long startOfDayMillis(long timeMillis)
    {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
