/*
 * Collects per-step statistics in a static current StepSample and, on finishSample, appends it to
 * a history list that trimHistory compacts by merging its oldest entries. Callers feed the latest
 * reading with recordValue, then call the updateAvgDiff and increment methods to fold that reading
 * into running averages and counters, and close the sample with finishSample. pollSample merges
 * everything pending into one summary, tags it with the value set earlier through setCurrentValue,
 * and clears the changed flag. recordValue, finishSample, setCurrentValue and reset can each raise
 * that flag.
 */
package steptracker.stepcounter.pedometer.utils;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Locale;

public class StepRateTracker {
    /**
     * Set on a gap over 3 s between samples, a new current value, a merged head whose elapsed
     * exceeds 3600000, or reset; only pollSample clears it.
     */
    static boolean changed;
    /**
     * Sample being filled; it is replaced after each finishSample, on reset, and when recordValue
     * finds it stale.
     */
    static StepSample current;
    static float currentValue;
    static LinkedList<StepSample> history;
    /**
     * Reported as the limit of the next polled sample; pollSample then moves it on to
     * currentValue.
     */
    static float previousValue;

    static {
        history = new LinkedList();
        current = new StepSample();
    }

    public StepRateTracker() {
    }

    public static void recordValue(float value) {

        long timeLong = SystemClock.elapsedRealtime();

        // Start a new sample when none is open or the current one is older than 3 seconds.
        if (StepRateTracker.current == null || StepRateTracker.current.timestamp == 0L || timeLong > StepRateTracker.current.timestamp + 3000) {
            // Replacing current throws away any counts of an unfinished stale sample, so they
            // never reach history.
            StepRateTracker.current = new StepRateTracker.StepSample();
            StepRateTracker.current.timestamp = timeLong;
            StepRateTracker.StepSample temp1 = StepRateTracker.history.peekLast();
            // The gap is measured from the start timestamp of the last finished sample.
            if (temp1 != null && StepRateTracker.current.timestamp - temp1.timestamp > 3000L) {
                StepRateTracker.changed = true;
            }
        }
        // Only the newest value is kept; each update call averages whatever value is current at
        // that moment.
        StepRateTracker.current.sample = value;

    }

    public static void finishSample(int pace) {
        updateAvgDiffFifth();
        StepRateTracker.current.elapsed = pace;
        StepRateTracker.current.stepCount = 1;
        StepRateTracker.history.addLast(current);
        // Above 50 entries, history is merged down to 10, e.g. 51 entries become one merged entry
        // of the oldest 42 plus the 9 newest.
        if(StepRateTracker.history.size() > 50){
            trimHistory(10);
            StepSample temp = StepRateTracker.history.peek();
            if(temp != null && temp.elapsed > 3600000){
                StepRateTracker.changed = true;
            }
        }
        current = new StepRateTracker.StepSample();
    }

    public static boolean isChanged() {
        return changed;
    }

    public static void updateAvgDiffFirst() {
        // Running mean: (avg * n + x) / (n + 1), e.g. avg 2.0 over 3 values with x 6 gives (6 + 6)
        // / 4 = 3.0.
        StepRateTracker.current.avgDiffFirst = (StepRateTracker.current.avgDiffFirst * (float)StepRateTracker.current.countFirst + StepRateTracker.current.sample) / (float)(StepRateTracker.current.countFirst + 1);
        StepRateTracker.current.countFirst++;
    }

    public static void setCurrentValue(float value) {
        // Exact float comparison; an equal value leaves changed and previousValue untouched.
        if(currentValue != value){
            StepRateTracker.changed = true;
            StepRateTracker.previousValue = currentValue;
            StepRateTracker.currentValue = value;
        }

    }

    // Merges the oldest entries into one so that paramInt entries remain.
    private static void trimHistory(int paramInt)
    {
        // The loop polls size - paramInt + 1 entries, e.g. size 5 with paramInt 1 merges all 5; if
        // size is below paramInt, nothing is polled.
        int i = history.size() - paramInt;
        StepSample localStepSample = null;
        while (i-- >= 0)
        {
            StepSample temp = history.poll();
            if (localStepSample == null)
            {
                localStepSample = temp;
            }
            else
            {
                if (temp == null)
                    break;

                // Merges into the oldest polled entry, so its timestamp ends up as the newest
                // merged entry's.
                localStepSample.merge(temp);
            }
        }
        if (localStepSample != null)
            history.addFirst(localStepSample);

    }

    public static void updateAvgDiffSecond() {
        current.avgDiffSecond = (StepRateTracker.current.avgDiffSecond * (float)StepRateTracker.current.countSecond + StepRateTracker.current.sample) / (float)(StepRateTracker.current.countSecond + 1);
        StepRateTracker.current.countSecond++;
    }

    public static void reset() {
        StepRateTracker.changed = true;
        StepRateTracker.current = new StepRateTracker.StepSample();

    }

    public static void incrementWait() {
        StepRateTracker.current.waitCount++;
    }

    public static void incrementDrop() {
        updateAvgDiffFifth();
        StepRateTracker.current.dropCount++;
    }

    public static void updateAvgDiffThird() {
        current.avgDiffThird = (StepRateTracker.current.avgDiffThird * (float)StepRateTracker.current.countThird + StepRateTracker.current.sample) / (float)(StepRateTracker.current.countThird + 1);
        StepRateTracker.current.countThird++;
    }

    public static void updateAvgDiffFourth() {
        current.avgDiffFourth = (StepRateTracker.current.avgDiffFourth * (float)StepRateTracker.current.countFourth + StepRateTracker.current.sample) / (float)(StepRateTracker.current.countFourth + 1);
        StepRateTracker.current.countFourth++;
    }

    public static StepRateTracker.StepSample pollSample() {
        // trimHistory(1) collapses the whole history into one entry, which poll then removes,
        // leaving history empty; the result is null if nothing was finished.
        trimHistory(1);
        StepSample sample = history.poll();
        if(sample != null){
            sample.setLimit(previousValue);
        }
        StepRateTracker.previousValue = StepRateTracker.currentValue;
        StepRateTracker.changed = false;
        return sample;
    }

    private static void updateAvgDiffFifth() {
        StepRateTracker.current.avgDiffFifth = (StepRateTracker.current.avgDiffFifth * (float)StepRateTracker.current.countFifth + StepRateTracker.current.sample) / (float)(StepRateTracker.current.countFifth + 1);
        StepRateTracker.current.countFifth++;
    }

    public static class StepSample {
        public float avgDiffFifth;
        public float avgDiffFirst;
        public float avgDiffFourth;
        public float avgDiffSecond;
        public float avgDiffThird;
        public int countFifth;
        public int countFirst;
        public int countFourth;
        public int countSecond;
        public int countThird;
        public int dropCount;
        public int elapsed;
        private float limit;
        public float sample;
        public int stepCount;
        public long timestamp;
        public int waitCount;

        public StepSample() {
        }

        public void setLimit(float limit) {
            this.limit = limit;
        }

        /**
         * Count-weighted means: (a * n + b * m) / (n + m), skipped when the other count is 0,
         * which also avoids 0 / 0.
         */
        public void merge(StepRateTracker.StepSample test) {
            this.elapsed += test.elapsed;
            this.stepCount += test.stepCount;
            if (test.countFirst != 0) {
                this.avgDiffFirst = (this.avgDiffFirst * (float)this.countFirst + test.avgDiffFirst * (float)test.countFirst) / (float)(this.countFirst + test.countFirst);
                this.countFirst += test.countFirst;
            }

            if (test.countSecond != 0) {
                this.avgDiffSecond = (this.avgDiffSecond * (float)this.countSecond + test.avgDiffSecond * (float)test.countSecond) / (float)(this.countSecond + test.countSecond);
                this.countSecond += test.countSecond;
            }

            this.dropCount += test.dropCount;
            if (test.countThird != 0) {
                this.avgDiffThird = (this.avgDiffThird * (float)this.countThird + test.avgDiffThird * (float)test.countThird) / (float)(this.countThird + test.countThird);
                this.countThird += test.countThird;
            }

            if (test.countFourth != 0) {
                this.avgDiffFourth = (this.avgDiffFourth * (float)this.countFourth + test.avgDiffFourth * (float)test.countFourth) / (float)(this.countFourth + test.countFourth);
                this.countFourth += test.countFourth;
            }

            if (test.countFifth != 0) {
                this.avgDiffFifth = (this.avgDiffFifth * (float)this.countFifth + test.avgDiffFifth * (float)test.countFifth) / (float)(this.countFifth + test.countFifth);
                this.countFifth += test.countFifth;
            }

            this.waitCount += test.waitCount;
            // Takes the other entry's timestamp, so merging in age order keeps the newest start
            // time.
            this.timestamp = test.timestamp;
        }

        @Override
        public String toString() {
            // elapsed / 1000 prints whole units, and the averages and counts are printed with the
            // fifth first.
            return String.format(Locale.getDefault(), "Step %d in %d, limit %.1f, Avg Diff(%.1f,%.1f,%.1f,%.1f,%.1f), Count(%d,%d,%d,%d,%d), drop %d, wait %d", new Object[]{Integer.valueOf(this.stepCount), Integer.valueOf(this.elapsed / 1000), Float.valueOf(this.limit), Float.valueOf(this.avgDiffFifth), Float.valueOf(this.avgDiffFirst), Float.valueOf(this.avgDiffSecond), Float.valueOf(this.avgDiffThird), Float.valueOf(this.avgDiffFourth), Integer.valueOf(this.countFifth), Integer.valueOf(this.countFirst), Integer.valueOf(this.countSecond), Integer.valueOf(this.countThird), Integer.valueOf(this.countFourth), Integer.valueOf(this.dropCount), Integer.valueOf(this.waitCount)});
        }
    }
}
