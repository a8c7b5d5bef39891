/*
 * Static helpers that read and write UsageTracker rows through PedometerProvider's content URI.
 * Each row holds _id, date and info, where info is a JSON array text. The text is parsed (or left
 * null when empty or "null") and passed with id and date to the UsageTracker constructor. saveInfo
 * writes toJsonString back, keyed by periodKey. Errors are caught and returned as null, an empty
 * or partial result, false or -1 rather than thrown.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;

import steptracker.stepcounter.pedometer.provider.PedometerProvider;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.StepMetrics;

public class StepInfoStore {
    private static final Uri providerUri = PedometerProvider.CONTENT_URI;

    /**
     * Returns rows whose date lies in the inclusive range, newest first. The result is null when
     * no row matches or the query fails before any row is read. If a row's JSON fails to parse,
     * the loop stops and the array comes back with its remaining slots null.
     */
    public static UsageTracker[] findInRange(Context context, long rangeStart, long rangeEnd) {
        Cursor cursor = null;
        UsageTracker[] stepInfoArray = null;
        try {
            // query stepInfos within the date range
            cursor = context.getContentResolver()
                .query(providerUri, null, "date >= " + rangeStart + " and date <= "
                    + rangeEnd, null, "date desc");

            if (cursor != null && cursor.moveToFirst()) {
                stepInfoArray = new UsageTracker[cursor.getCount()];

                // find index of columns we're interested in
                int idx = 0;
                int idColIdx = cursor.getColumnIndex("_id");
                int dateColIdx = cursor.getColumnIndex("date");
                int infoColIdx = cursor.getColumnIndex("info");

                do {
                    int id = cursor.getInt(idColIdx);
                    long date = cursor.getLong(dateColIdx);
                    String jsonStr = cursor.getString(infoColIdx);
                    JSONArray json = null;
                    // Empty text and the literal "null" both give a null JSON array, so a row
                    // without info still becomes a UsageTracker.
                    if (jsonStr != null && !jsonStr.equals("") && !jsonStr.equals("null")) {
                        json = new JSONArray(jsonStr);
                    }

                    UsageTracker stepInfo = new UsageTracker(context, id, date, json);
                    stepInfoArray[idx++] = stepInfo;
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return stepInfoArray;
    }

    /**
     * accentedDate true sorts newest first and false oldest first. Unlike findInRange, rows whose
     * tracker has no data per hasData are skipped, and nothing matching gives an empty list rather
     * than null.
     */
    public static ArrayList<UsageTracker> loadAll(Context context, boolean accentedDate) {
        ArrayList<UsageTracker> stepInfoArray = new ArrayList<>();
        Cursor cursor = null;
        try {
            // query all stepInfos
            cursor = context.getContentResolver()
                .query(providerUri, null, null, null, "date " +
                    ((accentedDate) ? "desc" : "asc"));
        
            if (cursor != null && cursor.moveToFirst()) {
                // find index of columns we're interested in
                int idColIdx = cursor.getColumnIndex("_id");
                int dateColIdx = cursor.getColumnIndex("date");
                int infoColIdx = cursor.getColumnIndex("info");
        
                do {
                    int id = cursor.getInt(idColIdx);
                    long date = cursor.getLong(dateColIdx);
                    String jsonStr = cursor.getString(infoColIdx);
                    JSONArray json = null;
                    if (jsonStr != null && !jsonStr.equals("") && !jsonStr.equals("null")) {
                        json = new JSONArray(jsonStr);
                    }
        
                    UsageTracker stepInfo = new UsageTracker(context, id, date, json);
                    if (stepInfo.hasData()) {
                        stepInfoArray.add(stepInfo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return stepInfoArray;
    }

    /**
     * The date goes into the filter exactly as given, so callers must pass the same key form that
     * the date column stores. Only the first matching row is read, and null is returned when none
     * match.
     */
    public static UsageTracker findByDate(Context context, long date) {
        Cursor cursor = null;
        UsageTracker stepInfo = null;
        try {
            // query by date
            cursor = context.getContentResolver()
                .query(providerUri, null, "date = " + date, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int iid = cursor.getColumnIndex("_id");
                int id = cursor.getInt(iid);
                int infoColumn = cursor.getColumnIndex("info");
                String jsonStr = cursor.getString(infoColumn);
                JSONArray json = null;
                       
                if (jsonStr != null && !jsonStr.equals("") && !jsonStr.equals("null")) {
                    json = new JSONArray(jsonStr);
                }

                stepInfo = new UsageTracker(context, id, date, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stepInfo;
    }

    /**
     * Converts the timestamp to a yyyymmdd day key before the lookup, then converts the tracker's
     * getBonus value with kgToLb; returns 0 when that day has no row.
     */
    public static double getWeightLbByDate(Context context, long time) {
        long dayKey = TimeUtils.millisToDayKey(time);
        UsageTracker stepInfo = findByDate(context, dayKey);
        if (stepInfo != null) {
            return StepMetrics.kgToLb(stepInfo.getBonus());
        }
        return 0;
    }

    /**
     * Upsert keyed on periodKey: rows with that date are updated, and exactly one update means
     * done. With duplicates, for example two rows updated, all of them are deleted and a single
     * row is inserted; with zero, a row is inserted. Returns false when toJsonString gives null,
     * when insert returns null, or on an exception, which is logged through Analytics.
     */
    public static boolean saveInfo(Context context, UsageTracker stepInfo) {
        try {
            final ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("date", stepInfo.periodKey);

            String info = stepInfo.toJsonString();
            if (info != null) {
                values.put("info", info);
                String where = "date=" + stepInfo.periodKey;
                int updCnt = contentResolver.update(providerUri, values, where, null);
                if(updCnt > 1) // more than one updated, delete all
                    contentResolver.delete(providerUri, where, null);

                if (updCnt != 1) {
                    Uri u = contentResolver.insert(providerUri, values);
                    return u != null;
                }

                return true;
            }
        } catch (Exception e) {
            Analytics.logException(context, "addStepInfo", e, false);
            return false;
        }
        return false;
    }

    /**
     * The filter matches every row with a non-negative _id; returns the number deleted, or -1 if
     * the resolver throws.
     */
    public static int deleteAll(Context context) {
        try {
            return context.getContentResolver()
                .delete(providerUri, "_id >= 0", null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

}
