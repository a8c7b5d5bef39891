/*
 * Moves a user's step records, setting entries and workout records between local storage and one
 * JSON backup file. loadAll gathers all three lists from storage, and saveToFile writes them as a
 * gzip-compressed JSON object tagged with the version field. parseFile reads such a file back. It
 * accepts the versioned object, a bare steps array in the older layout, or uncompressed text, and
 * it fills any list left unset with an empty one. mergeFile runs parseFile and then writes steps,
 * workouts and configs into storage in that order, stopping at the first failed save.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.CrashLogger;
import steptracker.stepcounter.pedometer.utils.FileUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutDbHelper;

public class BackupData {
    public ArrayList<UsageTracker> steps;
    public ArrayList<SettingEntry> configs;
    public ArrayList<WorkoutRecord> workouts;
    /**
     * Written into the file by saveToFile. parseFile reads only version 0 (a bare steps array) and
     * version 1, so an object with any other value comes back with all lists empty.
     */
    public int version = 1;

    /**
     * Snapshots the stored steps, setting entries and workouts into a fresh instance with the
     * default version 1, ready for saveToFile.
     */
    public static BackupData loadAll(Context context) {
        BackupData dbData = new BackupData();
        dbData.steps = StepInfoStore.loadAll(context, true);
        dbData.configs = AchievementUtils.loadAllConfigItems(context);
        dbData.workouts = WorkoutDbHelper.loadAll(context);
        return dbData;
    }

    /**
     * Turns objects holding a date key and an encoded data string into trackers; a null array
     * gives an empty list.
     */
    private static ArrayList<UsageTracker> parseSteps(Context context, JSONArray stepsArray) {
        ArrayList<UsageTracker> list = new ArrayList<UsageTracker>();
        if (stepsArray == null) {
            return list;
        }

        int length = stepsArray.length();
        try {
            for (int i = 0; i < length; i++) {
                JSONObject e = stepsArray.getJSONObject(i);
                // A missing or mistyped date or data field skips just this entry and is logged; a
                // decode result of null is dropped without logging.
                try {
                    long date = e.getLong("date");
                    UsageTracker record = UsageTracker.decode(context, e.getString("data"), date);
                    if (record != null) {
                        list.add(record);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Analytics.logException(context, "getSteps-1", e1, false);
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
            Analytics.logException(context, "getSteps-2", e2, false);
        }
        return list;
    }

    /**
     * Parse errors are logged rather than thrown, and any list they leave unset is replaced with
     * an empty one before returning.
     */
    public static BackupData parseFile(Context context, String filePath) {
        String jsonText;
        // Tries the gzip form written by saveToFile first, and reads the same path again as plain
        // text when that yields an empty string.
        jsonText = FileUtils.readGzipText(filePath);
        if (jsonText.length() == 0) {
            jsonText = FileUtils.readTextFile(filePath);
        }

        BackupData data = new BackupData();
        try {
            Object parsed = new JSONTokener(jsonText).nextValue();
            JSONObject jsonData;

            if (parsed instanceof JSONObject) {
                jsonData = (JSONObject) parsed;
            } else {
                if (!(parsed instanceof JSONArray)) {
                    jsonData = null;
                } else {
                    // A top-level array is the older layout holding only steps, so it is wrapped
                    // into an object marked version 0 and handled by the same switch.
                    jsonData = new JSONObject();
                    jsonData.put("steps", parsed);
                    jsonData.put("version", 0);
                }
            }

            // An object without a version gives -1 and hits the default branch, so nothing is
            // read. Input that is neither an object nor an array gives 0 with jsonData null, so
            // only the empty configs list is set.
            int version = jsonData != null ? jsonData.optInt("version", -1) : 0;
            switch (version) {
                default:
                    break;
                case 0:
                    if (jsonData != null) {
                        data.steps = parseSteps(context, jsonData.getJSONArray("steps"));

                    }
                    data.configs = new ArrayList<SettingEntry>();
                    break;
                case 1:
                    // getJSONArray throws when steps or configs is missing, which jumps to the
                    // catch and skips the lines after it; for example, a file lacking steps also
                    // loses its configs and workouts. workouts uses optJSONArray, so a file
                    // without it still loads.
                    data.steps = parseSteps(context, jsonData.getJSONArray("steps"));
                    data.configs = parseConfigs(context, jsonData.getJSONArray("configs"));
                    data.workouts = parseWorkouts(context, jsonData.optJSONArray("workouts"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Analytics.logException(context, "readFile", e, false);
        }

        // Backfills whatever a branch or an exception left unset, so callers can iterate all three
        // lists without null checks.
        if (data.steps == null) {
            data.steps = new ArrayList<UsageTracker>();
        }

        if (data.configs == null) {
            data.configs = new ArrayList<SettingEntry>();
        }

        if (data.workouts == null) {
            data.workouts = new ArrayList<WorkoutRecord>();
        }

        return data;
    }

    /**
     * Unlike parseSteps there is a single catch, so one non-object element ends the loop while
     * keeping the entries before it; null results from fromJson are dropped.
     */
    private static ArrayList<SettingEntry> parseConfigs(Context context, JSONArray configsArray) {
        ArrayList<SettingEntry> list = new ArrayList<SettingEntry>();
        if (configsArray == null) {
            return list;
        }

        int length = configsArray.length();
        try {
            for (int i = 0; i < length; i++) {
                JSONObject e = configsArray.getJSONObject(i);
                SettingEntry configEntry = SettingEntry.fromJson(e);
                if (configEntry != null) {
                    list.add(configEntry);
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
            Analytics.logException(context, "getConfigs", e2, false);
        }
        return list;
    }

    /**
     * Same shape as parseConfigs: a null array gives an empty list, a non-object element stops the
     * loop, and null records are skipped.
     */
    private static ArrayList<WorkoutRecord> parseWorkouts(Context context, JSONArray workoutsArray) {
        ArrayList<WorkoutRecord> list = new ArrayList<WorkoutRecord>();
        if (workoutsArray == null) {
            return list;
        }

        int length = workoutsArray.length();
        try {
            for (int i = 0; i < length; i++) {
                JSONObject w = workoutsArray.getJSONObject(i);
                WorkoutRecord workout = WorkoutRecord.fromJson(w);
                if (workout != null) {
                    list.add(workout);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Analytics.logException(context, "getWorkouts", e, false);
        }
        return list;
    }

    /**
     * Writes everything from the file into local storage in the order steps, workouts, configs. A
     * failed step or workout save logs an analytics event and a crash-log line with the record
     * details, then returns false at once. Records already saved stay saved, and later groups are
     * not written. Otherwise the result of writing the config list is returned.
     */
    public static boolean mergeFile(Context context, String filePath) {
        BackupData newData = parseFile(context, filePath);
        Iterator<UsageTracker> stepIter = newData.steps.iterator();

        while (stepIter.hasNext()) {
            UsageTracker step = stepIter.next();
            if (!StepInfoStore.saveInfo(context, step)) {
                Analytics.logEventSample1WithValue(context, "googledrive", "更新本地", "合并计步失败", null);
                CrashLogger logger = CrashLogger.getInstance();
                StringBuilder sb = new StringBuilder().append("fail when add ").append(step.periodKey).append("\n");
                String json = step.toJsonString();
                logger.appendLog(context, sb.append(json).toString());
                return false;
            }
        }

        Iterator<WorkoutRecord> workoutIter = newData.workouts.iterator();

        while (workoutIter.hasNext()) {
            WorkoutRecord w = workoutIter.next();
            if (!WorkoutDbHelper.saveWorkout(context, w)) {
                Analytics.logEventSample1WithValue(context, "googledrive", "更新本地", "合并锻炼失败", null);
                CrashLogger logger = CrashLogger.getInstance();
                StringBuilder sb = new StringBuilder()
                        .append("fail when add ")
                        .append(w.getId())
                        .append(",")
                        .append(w.getTime())
                        .append(",")
                        .append(w.getDuration())
                        .append(",")
                        .append(w.getCalories())
                        .append("\n");
                String title = String.valueOf(w.toJson());
                logger.appendLog(context, sb.append(title).toString());
                return false;
            }
        }

        boolean success = AchievementUtils.writeConfigList(context, newData.configs);
        if (!success) {
            Analytics.logEventSample1WithValue(context, "googledrive", "更新本地", "合并配置失败", null);
        }

        return success;
    }

    /**
     * Builds the root object with keys steps, configs, workouts and version, and writes it
     * gzip-compressed. Each step becomes a date/data object matching what parseSteps expects.
     */
    public void saveToFile(Context context, String filePath) {
        JSONArray stepsArray = new JSONArray();

        for (UsageTracker r : steps) {
            JSONObject obj = new JSONObject();
            // A step whose put fails is left out, and the remaining steps are still written.
            try {
                obj.put("date", r.periodKey);
                obj.put("data", r.encode());
                stepsArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONArray configsArray = new JSONArray();
        // Null results from toJson are skipped here and for workouts, so such entries are absent
        // from the file.
        for (SettingEntry e : configs) {
            JSONObject obj = e.toJson();
            if (obj != null) {
                configsArray.put(obj);
            }
        }

        JSONArray workoutsArray = new JSONArray();
        for (WorkoutRecord w : workouts) {
            JSONObject obj = w.toJson();
            if (obj != null) {
                workoutsArray.put(obj);
            }
        }

        JSONObject root = new JSONObject();
        try {
            root.put("steps", stepsArray);
            root.put("configs", configsArray);
            root.put("workouts", workoutsArray);
            // Storing the instance version (1 unless changed) makes parseFile take its full-object
            // branch on reload.
            root.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
            Analytics.logException(context, "writeFile", e, false);
        }

        String jsonStr = root.toString();
        FileUtils.writeGzipText(filePath, jsonStr);
    }
}
