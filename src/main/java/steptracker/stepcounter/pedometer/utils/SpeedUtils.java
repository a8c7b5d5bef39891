/*
 * Keeps a rolling ten-second window of step batches and turns the timed ones into a speed held in
 * a static field. Each computeSpeed call stamps its batch with the current whole second, merges it
 * into the list or appends it, drops stale records, and recomputes the speed once enough batches
 * have been counted. reset clears both the list and the speed, and every caller shares this one
 * window.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

public class SpeedUtils {
    public static double speed;
    /**
     * Ordered oldest to newest; only the tail record is ever merged into.
     */
    static LinkedList<StepRecord> recentSteps = new LinkedList();

    public SpeedUtils() {
    }

    public static double computeSpeed(Context context, int step, int cost) {
        int stepRecord = (int) (System.currentTimeMillis() / 1000L);
        StepRecord recent = recentSteps.peekLast();
        // A gap of more than ten seconds since the newest record clears the whole window and sets
        // the speed to 0 before the new batch is added.
        if (recent != null && recent.lastTime + 10L < (long) stepRecord) {
            reset();
            recent = null;
        }

        if (step != 0) {
            if (cost == 0) {
                if (recent != null && recent.cost == 0) {
                    recent.steps += step;
                    recent.lastTime = stepRecord;
                } else {
                    recentSteps.add(new StepRecord(step, 0, stepRecord));
                }
            } else if (recent == null || recent.cost == 0 || recent.lastTime != stepRecord) {
                recentSteps.add(new StepRecord(step, cost, stepRecord));
            } else {
                recent.steps += step;
                recent.cost += cost;
                recent.countTimes += 1;
                recent.lastTime = stepRecord;
            }
        }

        int i = 0;
        int realEnd = 0;
        int recordCost = 0;
        int countRecord = 0;
        boolean flag = false;
        Iterator<StepRecord> iterator = recentSteps.iterator();


        // Drop records older than 10 seconds and sum up the timed ones.
        while (iterator.hasNext()) {
            i++;
            StepRecord record = iterator.next();
            if (record.lastTime + 10L < (long) stepRecord) {
                iterator.remove();
            } else {
                if (flag && i != 1) {
                    Log.d("SpeedUtils", "meet End at count " + i);
                }

                if (record.cost != 0) {
                    realEnd = record.steps + realEnd;
                    recordCost = record.cost + recordCost;
                    countRecord = record.countTimes + countRecord;
                } else {
                    flag = true;
                }
            }
        }

        Log.d("SpeedUtils", "step " + realEnd + ", cost " + recordCost + " countTimes " + countRecord + " size " + i);
        // At least five timed batches must be in the window; otherwise the previous speed is
        // returned unchanged.
        if (countRecord >= 5) {
            // computeMetrics takes whole seconds. Given milliseconds it returns a thousandth of
            // the km/h, so fractions of a second are kept.
            double speed = StepMetrics.getInstance(context).computeMetrics(realEnd, recordCost).speed * 1000;
            // While the summed cost is under 3000, readings of 10 or more are not stored; from
            // 3000 on, any value is kept.
            if (recordCost >= 3000 || speed < 10.0) {
                SpeedUtils.speed = speed;
            }
        }

        return SpeedUtils.speed;
    }

    public static void reset() {
        recentSteps.clear();
        speed = 0;
    }

    /**
     * countTimes counts the timed batches merged into this record; zero-cost records keep 1, but
     * they are never summed.
     */
    static class StepRecord {
        int cost;
        int steps;
        int lastTime;
        int countTimes;

        public StepRecord(int step, int cost, int time) {
            this.steps = step;
            this.cost = cost;
            this.lastTime = time;
            this.countTimes = 1;
        }
    }
}
