/*
 * Keeps a short in-memory list of per-period step trackers and converts it to and from a
 * comma-separated string of key and encoded-data pairs. recordSteps adds usage to the tracker for
 * the day of a timestamp, creating one when needed. getCurrentRecord merges every listed tracker
 * into storage and returns the one for today. parse reads exactly the format serialize writes.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class StepRecordList {
    ArrayList<UsageTracker> records = null;

    public StepRecordList(Context context) {
        records = new ArrayList<UsageTracker>(2);
    }

    public StepRecordList(Context context, long todayMillis) {
        records = new ArrayList<UsageTracker>(2);
        records.add(new UsageTracker(context, todayMillis));
    }

    /**
     * Reads pairs of day key and encoded tracker; for example, "5,a,7,b" gives two trackers, while
     * "5,a,7" gives one, since a trailing unpaired value is ignored. The first pair whose key
     * fails to parse or whose data does not decode ends reading, keeping the trackers before it.
     * Encoded data must hold no commas, or the pairs shift.
     */
    public static StepRecordList parse(Context context, String dataStr) {
        StepRecordList list = new StepRecordList(context);
        if (!TextUtils.isEmpty(dataStr)) {
            String[] split = dataStr.split(",");
            int length = split.length;
            for (int i = 0, n = length / 2; i < n; i++) {
                int j = i * 2;
                try {
                    long dayKey = Long.parseLong(split[j]);
                    UsageTracker record = UsageTracker.decode(context, split[j + 1], dayKey);

                    if (record != null) {
                        list.records.add(record);
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        return list;
    }

    public int totalSteps() {
        int i = 0;
        for (UsageTracker r : records) {
            i += r.getSampleCount();
        }
        return i;
    }

    public UsageTracker getCurrentRecord(Context context, UsageTracker currentRecord) {
        long curTimeMillis = System.currentTimeMillis();
        long todayKey = TimeUtils.millisToDayKey(curTimeMillis);
        UsageTracker todayRecord = null;
        for (UsageTracker record : records) {
            // Uses the caller's tracker when it covers the same period, else the stored one, and
            // merges the listed tracker's data into it. If neither exists, the listed tracker
            // itself is saved.
            UsageTracker actualRecord = currentRecord.periodKey == record.periodKey ? currentRecord : StepInfoStore.findByDate(context, record.periodKey);
            if (actualRecord != null) {
                actualRecord.mergeFrom(context, record);
                record = actualRecord;
            }

            StepInfoStore.saveInfo(context, record);
            if (todayKey == record.periodKey) {
                todayRecord = record;
            }
        }

        // With no listed tracker for today, falls back to the stored one, and finally to a new
        // tracker that is returned without being saved.
        if (todayRecord == null) {
            todayRecord = StepInfoStore.findByDate(context, todayKey);
            if (todayRecord == null) {
                todayRecord = new UsageTracker(context, curTimeMillis);
            }
        }

        return todayRecord;
    }

    public void recordSteps(Context context, long tm, int stepCount, int dayKey) {
        boolean found = false;
        long todayKey = TimeUtils.millisToDayKey(tm);
        // found takes the result of the last matching recordUsage call, so a tracker that refuses
        // the usage also leads to a new tracker being appended.
        for (UsageTracker r : records) {
            if (todayKey == r.periodKey) {
                found = r.recordUsage(context, tm, stepCount, dayKey);
            }
        }

        if (!found) {
            UsageTracker n = new UsageTracker(context, tm);
            n.recordUsage(context, tm, stepCount, dayKey);
            records.add(n);
        }
    }

    public String serialize() {
        String output;
        StringBuilder buff = new StringBuilder(1024);
        for (UsageTracker type : records) {
            buff.append(type.periodKey);
            buff.append(',');
            buff.append(type.encode());
            buff.append(',');
        }
        // Drops the trailing comma. An empty list gives an empty string, which parse turns back
        // into an empty list.
        if (buff.length() > 0) {
            buff.setLength(buff.length() - 1);
        }
        output = buff.toString();
        return output;
    }
}
