/*
 * Turns raw sensor events into StepEvent objects in one of two ways. With the accelerometer,
 * detectAccelStep averages the three axes into one value and marks each change of direction as a
 * peak or valley. It counts a step when the swing beats the threshold and passes strike and timing
 * gates, reports each decision to StepRateTracker and keeps a short GravityHistory of reversals.
 * With hardware step sensors, processStepCounter derives steps from counter differences or from
 * the wall-clock gap between events. Both paths share lastInputTime, the sensor timestamp in
 * milliseconds that accumulateSteps also reads. setSensorType only records which path applies;
 * callers pick the method.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

public class StepDetector {
    private float[] lastValues = new float[6];
    private float[] lastDirection = new float[6];
    private float[] lastPeakDelta = new float[6];
    private long lastPeakTime = System.currentTimeMillis();
    /**
     * Minimum peak-to-valley swing for a step; changed through setThreshold.
     */
    private float currentAvg = 2.96f;
    /**
     * Row 0 holds the last valley value and row 1 the last peak value; their difference is the
     * swing.
     */
    private float[][] peaks = {new float[6], new float[6]};
    private boolean recordValue = false;
    private long lastEventTime =  System.currentTimeMillis();
    private long accumulatedTimeMs;
    /**
     * Counts qualifying swings since the last reset; a step needs more than minPeaks of them.
     */
    private int strikes;
    /**
     * -1 until the first step counter event, which sets the baseline so that this event yields
     * zero steps.
     */
    private int lastStepCounter = -1;
    /**
     * -1 until the first event of either path; afterwards it holds milliseconds taken from the
     * sensor timestamp.
     */
    private long lastInputTime = -1;
    private GravityHistory gravityHistory = null;
    /**
     * Timing gates in milliseconds for detectAccelStep: a gap above accumulatedWindowMs resets the
     * sequence, a gap below debounceMs clears strikes, and a step needs more than pauseMs since
     * the last peak.
     */
    public long accumulatedWindowMs = 3000;
    public long debounceMs = 100;
    public long pauseMs = 300;
    public int minPeaks = 3;
    /**
     * idleMs and the two step counts drive the wall-clock step estimate in processStepCounter.
     */
    public long idleMs = 500;
    private int baseline = 480;
    public int lowStepCount = 7;
    public int midStepCount = 5;

    /**
     * With baseline 480, index 1 is -480*0.5/60 = -4, so each axis maps to 240 - 4 * value. For
     * example, a device lying flat with (0, 0, 9.81) averages (240 + 240 + 200.76) / 3 = 226.92.
     */
    private float[] conversionFactors = {
            -1.0f * baseline * 0.5f * 0.05098581f,
            -1.0f * baseline * 0.5f * (1.0f / 60.0f),
    };

    private float halfBaseline = baseline * 0.5f;

    private boolean accelMode = true;

    private long pendingTime = -1;
    private int pendingSteps = 0;

    /**
     * Measures the gap since the previous input and accepts it when it lies between 100 and 1500
     * ms per step. Rejected steps wait in pendingSteps and are each credited the average gap of
     * the next accepted input. Returns the milliseconds credited and resets the total. Example:
     * with two pending steps, one step 600 ms after the last input adds 600 plus 2 * 600 and
     * returns 1800. A 2000 ms gap instead adds to pendingSteps and returns 0.
     */
    private synchronized int accumulateSteps(int steps, long inputTime) {
        long delta = inputTime - lastInputTime;
        if (delta > 0 && delta <= steps * 1500 && delta >= steps * 100) {
            accumulatedTimeMs += delta;
            if (pendingSteps > 0) {
                long avg = delta / steps;
                accumulatedTimeMs += avg * pendingSteps;
                pendingSteps = 0;
            }
        } else {
            pendingSteps += steps;
        }
        // Updated even for rejected gaps, so each gap is measured from the immediately previous
        // input.
        lastInputTime = inputTime;
        int stepCount = (int) accumulatedTimeMs;
        if (accumulatedTimeMs > 0) {
            accumulatedTimeMs = 0;
        }
        return stepCount;
    }

    /**
     * A detector event counts one step per value, a counter event gives its running total as is,
     * and any other sensor gives -1.
     */
    public int countEventSteps(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_STEP_DETECTOR:
                return event.values.length;
            case Sensor.TYPE_STEP_COUNTER:
                return (int) event.values[0];
        }
        return -1;
    }

    /**
     * Returns the recorded reversals as text and drops the history, so the next reversal starts a
     * new one; returns empty when nothing was recorded.
     */
    public String flushGravityLog(Context context) {
        String output = "";
        if (gravityHistory != null) {
            output = gravityHistory.toLogString(context);
            gravityHistory = null;
        }
        return output;
    }

    public static class GravitySample {
        public float value;
        public int axis;
        public long timestamp;

        public GravitySample(float value, int axis, long timestamp) {
            this.value = value;
            this.axis = axis;
            this.timestamp = (int) timestamp;
        }

        /**
         * Prints the value to one decimal, then the axis, then the timestamp relative to the given
         * reference.
         */
        public String formatRelative(long relativeTime) {
            return String.format(Locale.ENGLISH, "(%.1f,%d,%d)", value, axis, timestamp - relativeTime);
        }
    }

    public static class GravityHistory {
        long lastTimestamp = -1;
        LinkedList<GravitySample> samples = new LinkedList<>();

        /**
         * Times are relative to lastTimestamp, which addSample sets to the oldest kept sample. The
         * trailing comma is trimmed. On an exception the partial text is returned after logging.
         */
        public String toLogString(Context context) {
            StringBuilder output = new StringBuilder(512);
            try {
                for (GravitySample sample : samples) {
                    output.append(sample.formatRelative(lastTimestamp)).append(",");
                }
                if (output.length() > 0) {
                    output.setLength(output.length() - 1);
                }
            } catch (Exception e) {
                Analytics.logException(context, "GravityRecord", e, false);
            }
            return output.toString();
        }

        /**
         * Appends the sample, then walks from the oldest end and removes samples that are more
         * than 1500 ms older than the new one or beyond the 32 most recent, stopping at the first
         * sample kept. For example, with 33 recent samples removeCount is 1, so only the oldest
         * goes.
         */
        public void addSample(GravitySample sample) {
            samples.addLast(sample);
            int limit = 32;
            int removeCount = samples.size() - limit;
            Iterator<GravitySample> iterator = samples.iterator();
            while (iterator.hasNext()) {
                GravitySample initial = iterator.next();
                lastTimestamp = initial.timestamp;
                // The count is decremented only when the age test fails, because ||
                // short-circuits.
                if (sample.timestamp - initial.timestamp > 1500 || removeCount-- > 0) {
                    iterator.remove();
                } else {
                    return;
                }
            }
        }
    }

    public static class StepEvent {
        public int steps;
        public int totalSteps;
        public int durationMs;
        public int confidence;
        /**
         * Stays -1 unless processStepCounter records the raw counter value; in that case the
         * counter-based step count is also kept.
         */
        public int sensorValue = -1;
    }

    public StepEvent detectAccelStep(Sensor sensor, SensorEvent event) {
        StepEvent stepEvent = null;
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Nanoseconds to milliseconds.
            long timestamp = event.timestamp / 1000000L;
            if (lastInputTime < 0) {
                lastInputTime = timestamp;
            }
            float sum = 0.0f;
            for (int axis = 0; axis < 3; axis++) {
                sum += (halfBaseline + (event.values[axis]) * conversionFactors[1]);
            }
            float newValue = sum / 3.0f;
            // +1 when rising, -1 when falling and 0 when flat, compared with the previous average.
            float delta = (newValue > lastValues[0]) ? 1 : ((newValue < lastValues[0]) ? -1 : 0);
            // A reversal means the previous value was a turning point. Since 0.0f equals -0.0f, a
            // flat reading after a flat reading also passes.
            if (delta == -lastDirection[0]) {
                // Rising now means the previous value was a valley (row 0); otherwise it was a
                // peak (row 1).
                int directionType = (delta > 0) ? 0 : 1;
                peaks[directionType][0] = lastValues[0];
                if (gravityHistory == null) {
                    gravityHistory = new GravityHistory();
                }
                gravityHistory.addSample(new GravitySample(lastValues[0], directionType, timestamp));
                float peakDiff = Math.abs(peaks[directionType][0] - peaks[1 - directionType][0]);
                StepRateTracker.recordValue(peakDiff);
                if (peakDiff > currentAvg) {
                    // The swing must also exceed two thirds of the previous one, for example more
                    // than 6 after a swing of 9.
                    boolean check = peakDiff > lastPeakDelta[0] * 2.0f / 3.0f;
                    if (check) {
                        long currentTime = System.currentTimeMillis();
                        // strikes is incremented before the timing checks, so a swing that is then
                        // debounced or reset is counted here first.
                        strikes++;
                        // A gap over accumulatedWindowMs restarts the sequence and returns before
                        // lastPeakDelta is updated.
                        if (currentTime - lastPeakTime > accumulatedWindowMs) {
                            strikes = 0;
                            lastPeakTime = System.currentTimeMillis();
                            StepRateTracker.reset();
                            return null;
                        }
                        if (currentTime - lastPeakTime < debounceMs) {
                            StepRateTracker.incrementWait();
                            strikes = 0;
                        }
                        if (currentTime - lastPeakTime > pauseMs) {
                            // Swings more than 5 above the threshold are not counted as steps.
                            if (peakDiff < currentAvg + 5.0f) {
                                if (strikes > minPeaks) {
                                    lastPeakTime = System.currentTimeMillis();
                                    int steps = accumulateSteps(1, timestamp);
                                    stepEvent = new StepEvent();
                                    stepEvent.totalSteps = steps;
                                    stepEvent.steps = 1;
                                    StepRateTracker.finishSample(steps);
                                } else {
                                    StepRateTracker.incrementDrop();
                                }
                            } else {
                                StepRateTracker.updateAvgDiffThird();
                            }
                        } else {
                            StepRateTracker.updateAvgDiffFourth();
                        }
                    } else {
                        StepRateTracker.updateAvgDiffSecond();
                    }
                } else {
                    StepRateTracker.updateAvgDiffFirst();
                }
                // Kept for the two-thirds test at the next reversal.
                lastPeakDelta[0] = peakDiff;
            }
            lastDirection[0] = delta;
            lastValues[0] = newValue;
        }
        return stepEvent;
    }

    public void setThreshold(float value) {
        currentAvg = value;
        StepRateTracker.setCurrentValue(currentAvg);
    }

    public void setSensorType(int type) {
        // Only the two hardware step sensors switch off accelerometer mode.
        switch (type) {
            case Sensor.TYPE_STEP_DETECTOR:
            case Sensor.TYPE_STEP_COUNTER:
                accelMode = false;
                break;
            default:
                accelMode = true;
                break;
        }
    }

    public void setRecordValue(boolean recordValue) {
        this.recordValue = recordValue;
    }

    public boolean isAccelMode() {
        return accelMode;
    }

    /**
     * Returns null for other sensor types. steps first comes from the counter difference (0 on the
     * first counter event) or from the detector's value count. totalSteps holds the milliseconds
     * between this event's sensor timestamp and the previous one.
     */
    public StepEvent processStepCounter(Sensor sensor, SensorEvent event) {
        StepEvent stepEvent = null;
        if (sensor.getType() == Sensor.TYPE_STEP_COUNTER || sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            long delta = System.currentTimeMillis() - lastEventTime;
            lastEventTime = System.currentTimeMillis();
            long timestamp = event.timestamp / 1000000L;
            if (lastInputTime < 0) {
                lastInputTime = timestamp;
            }
            long timeSpent = timestamp - lastInputTime;
            lastInputTime = timestamp;

            stepEvent = new StepEvent();
            stepEvent.totalSteps = (int) timeSpent;
            if (sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                if(lastStepCounter == -1){
                    lastStepCounter = (int)event.values[0];
                }
                stepEvent.steps = (int) event.values[0] - lastStepCounter;
                lastStepCounter = (int)event.values[0];
                if (recordValue) {
                    stepEvent.sensorValue = lastStepCounter;
                }
            } else {
                stepEvent.steps = event.values.length;
            }
            Log.d("TEST", stepEvent.steps + " at " + timestamp);
            // Unless a raw counter value was recorded, steps is replaced by an estimate from the
            // wall-clock gap. Above 8 * idleMs (4000 ms) it is midStepCount * 2 = 10, above 3 *
            // idleMs (1500 ms) it is lowStepCount = 7, and otherwise 1. Detector events always
            // take this path.
            if (stepEvent.sensorValue < 0) {
                if (delta > idleMs * 8) {
                    stepEvent.steps = midStepCount * 2;
                } else {
                    if (delta > idleMs * 3) {
                        stepEvent.steps = lowStepCount * 1;
                    } else {
                        stepEvent.steps = 1;
                    }
                    lastEventTime = System.currentTimeMillis();
                }
            }
        }
        return stepEvent;
    }
}
