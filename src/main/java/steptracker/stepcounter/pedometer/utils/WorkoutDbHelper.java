/*
 * Reads and writes walk rows through a new unnamed.WorkoutDbHelper on each call, closes it
 * afterwards, and turns rows into WorkoutRecord objects whose JSON record column is parsed into
 * Workout2. Every read goes through query, which also refreshes the static
 * WorkoutRecord.daysPerWeek that loadWorkouts uses to lay out the plan. Writes go through write as
 * update-then-insert keyed on level, week, day and date. getWorkoutList keeps a static per-level
 * cache that writes and resets never touch, so callers need reload to see changes.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;

import unnamed.Workout2;
import unnamed.WorkoutRecord;

/**
 * Static access to the walk records in walk_plan.db (the table that WorkOutProvider serves): one
 * row per plan day (level, week, day) and walk start time (date), with the walk's data as JSON.
 */
public class WorkoutDbHelper {
    private static final String TABLE = "workout_records";
    /**
     * Column order matters: query reads fields by index, so 1 to 5 are level, week, day, date and
     * record.
     */
    private static final String[] COLUMNS = {"_id", "workout_level", "workout_week", "workout_day", "date", "record"};
    private static final String MATCH_DAY = "workout_level=? AND workout_week=? AND workout_day=? AND date=?";

    /**
     * Used only by getWorkoutList: the cached list, its level (-1 until first filled) and a
     * signature of its rows that tells whether a reload changed anything.
     */
    private static ArrayList<WorkoutRecord> cachedList;
    private static int cachedLevel = -1;
    private static String cachedSignature;

    private static unnamed.WorkoutDbHelper open(Context context) {
        return new unnamed.WorkoutDbHelper(MyFileProvider.deviceContext(context), "walk_plan.db", null, 2);
    }

    /**
     * Turns each value into a selection argument, e.g. args(2, 1, 3, 5000L) gives "2", "1", "3",
     * "5000" for MATCH_DAY.
     */
    private static String[] args(Object... values) {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = String.valueOf(values[i]);
        }
        return out;
    }

    /**
     * Any failure is printed and the rows read so far are returned, so callers get an empty or
     * partial list and never an exception.
     */
    private static List<WorkoutRecord> query(Context context, String selection, String[] selectionArgs, String order, int[] process) {
        List<WorkoutRecord> list = new ArrayList<>();
        // Refreshed on every read, before loadWorkouts lays out its weeks with it.
        WorkoutRecord.daysPerWeek = WorkoutUtils.getWorkoutFieldValue(context, 2, false);
        unnamed.WorkoutDbHelper helper = open(context);
        Cursor c = null;
        try {
            c = helper.getWritableDatabase().query(TABLE, COLUMNS, selection, selectionArgs, null, null, order);
            int count = c.getCount();
            while (c.moveToNext()) {
                WorkoutRecord r = WorkoutRecord.create(c.getInt(1), c.getInt(2), c.getInt(3));
                r.setTime(c.getLong(4));
                String data = c.getString(5);
                // A null or empty record leaves the WorkoutRecord without data; unparsable JSON is
                // printed and the record is still added without data.
                if (data != null && data.length() > 0) {
                    try {
                        r.setData(Workout2.parse(data, false));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                list.add(r);
                if (process != null && process.length > 0 && count > 0) {
                    // Scaled to 99 so reading never reports completion, e.g. the 3rd of 4 rows
                    // gives 3*99/4 = 74; loadWorkouts sets 100 only after building the plan.
                    process[0] = list.size() * 99 / count;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            helper.close();
        }
        return list;
    }

    /** The walk that started at this time (a cached session's id), or null when there is none. */
    public static WorkoutRecord getWorkout(Context context, long date) {
        // Several rows can share a date; _id DESC makes the newest inserted one win.
        List<WorkoutRecord> list = query(context, "date=?", args(date), "_id DESC", null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static WorkoutRecord queryWorkout(Context context, int level, int week, int day, long date) {
        List<WorkoutRecord> list = query(context, MATCH_DAY, args(level, week, day, date), "_id DESC", null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Writes the row of this plan day and date, and its data when withData; false on failure. */
    private static boolean write(Context context, int level, int week, int day, long date, Workout2 data, boolean withData) {
        unnamed.WorkoutDbHelper helper = open(context);
        try {
            ContentValues values = new ContentValues();
            values.put("workout_level", level);
            values.put("workout_week", week);
            values.put("workout_day", day);
            values.put("date", date);
            if (withData) {
                // With withData, a null data clears the stored record to null.
                values.put("record", data == null ? null : data.toJson());
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            // Inserts only when no row matches the plan day and date; insert returns -1 on
            // failure, hence >= 0. Without withData the record column is left out, so updating a
            // saved walk keeps its data.
            if (db.update(TABLE, values, MATCH_DAY, args(level, week, day, date)) <= 0) {
                return db.insert(TABLE, null, values) >= 0;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            helper.close();
        }
    }

    public static boolean saveWorkout(Context context, int level, int week, int day, long date, Workout2 data) {
        return write(context, level, week, day, date, data, true);
    }

    public static boolean saveWorkout(Context context, WorkoutRecord record) {
        return saveWorkout(context, record.getPlan(), record.getWeek(), record.getDay(), record.getTime(), record.getData());
    }

    /** Records that the plan day's walk started at date, leaving its stored data as it is. */
    public static void updateWorkoutRecord(Context context, int level, int week, int day, long date) {
        write(context, level, week, day, date, null, false);
    }

    public static void resetWorkouts(Context context, int level) {
        unnamed.WorkoutDbHelper helper = open(context);
        try {
            // Removes every row of this level, with data or not; the getWorkoutList cache keeps
            // its old list until the next reload.
            helper.getWritableDatabase().delete(TABLE, "workout_level=?", args(level));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
    }

    public static ArrayList<WorkoutRecord> loadAll(Context context) {
        return new ArrayList<>(query(context, null, null, "date ASC", null));
    }

    /**
     * The plan's days in order: PLAN_WEEKS weeks of the days a week the plan goal holds, leaving
     * out the days of the week in skipDays. A day is done when any of its stored walks is done,
     * and carries its latest walk.
     */
    public static List<WorkoutRecord> loadWorkouts(Context context, int level, Set<Integer> skipDays, int[] process) {
        LinkedHashMap<Integer, WorkoutRecord> stored = new LinkedHashMap<>();
        // Rows come ordered by week, day and date, so for each day id the last put is the latest
        // walk, and done carries forward from any earlier done row of that day.
        for (WorkoutRecord r : query(context, "workout_level=?", args(level), "workout_week ASC, workout_day ASC, date ASC", process)) {
            WorkoutRecord old = stored.get(WorkoutRecord.getDayId(r.getWeek(), r.getDay()));
            if (old != null && old.done) {
                r.done = true;
            }
            stored.put(WorkoutRecord.getDayId(r.getWeek(), r.getDay()), r);
        }
        List<WorkoutRecord> days = new ArrayList<>();
        // Days with no stored row get a fresh record; indices count only kept days, e.g. with 3
        // days a week and skipDays {2}, week 1 day 1 is 1, day 3 is 2 and week 2 day 1 is 3.
        for (int week = 1; week <= WorkoutRecord.PLAN_WEEKS; week++) {
            for (int day = 1; day <= WorkoutRecord.daysPerWeek; day++) {
                if (skipDays != null && skipDays.contains(day)) {
                    continue;
                }
                WorkoutRecord r = stored.get(WorkoutRecord.getDayId(week, day));
                if (r == null) {
                    r = WorkoutRecord.create(level, week, day);
                }
                r.setIndex(days.size() + 1);
                days.add(r);
            }
        }
        // Reading stopped at 99, so 100 marks the whole layout as finished.
        if (process != null && process.length > 0) {
            process[0] = 100;
        }
        return days;
    }

    /** Done days of the plan whose walk started before time. */
    public static int countWorkoutDays(Context context, int level, long time) {
        int count = 0;
        // Uses the full plan with no days skipped, so each plan day counts at most once however
        // many walks it stored.
        for (WorkoutRecord r : loadWorkouts(context, level, null, null)) {
            if (r.done && r.getTime() < time) {
                count++;
            }
        }
        return count;
    }

    /**
     * The plan's walks that hold data, newest first. Without reload the cached list comes back
     * unread; with it the rows are read again, and the same list object is returned while they
     * are unchanged.
     */
    public static synchronized ArrayList<WorkoutRecord> getWorkoutList(Context context, int level, boolean reload) {
        // A cache hit needs no reload and the same level; a call for another level always rereads
        // and replaces the cache.
        if (!reload && cachedList != null && cachedLevel == level) {
            return cachedList;
        }
        ArrayList<WorkoutRecord> list = new ArrayList<>();
        StringBuilder signature = new StringBuilder();
        for (WorkoutRecord r : query(context, "workout_level=? AND record IS NOT NULL", args(level), "date DESC", null)) {
            list.add(r);
            // Lists week, day, time, distance, duration and calories of every row in order, so any
            // changed value, added or removed row, or new order counts as a change.
            signature.append(r.getWeek()).append(',').append(r.getDay()).append(',').append(r.getTime()).append(',')
                    .append(r.getDistance()).append(',').append(r.getDuration()).append(',').append(r.getCalories()).append(';');
        }
        String sig = signature.toString();
        // When nothing changed, the fresh list is dropped and the old object returned, keeping its
        // identity for callers that hold it.
        if (cachedList == null || cachedLevel != level || !sig.equals(cachedSignature)) {
            cachedList = list;
            cachedLevel = level;
            cachedSignature = sig;
        }
        return cachedList;
    }
}
