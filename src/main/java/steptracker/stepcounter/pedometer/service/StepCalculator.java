/*
 * Turns each hardware step counter reading into a step delta and a duration, measured against the
 * last reading saved on CounterService in hardSaveStep, hardSaveTime and hardSaveDateTime.
 * calculateSteps validates the delta, passes it through the service's correction, assigns it to
 * today or the previous day, and then saves the new reading as the baseline. setMaxInterval arms a
 * one-shot cap on the duration used for the next processed reading.
 */
package steptracker.stepcounter.pedometer.service;

import android.os.SystemClock;
import android.util.Log;

import steptracker.stepcounter.pedometer.utils.StepDetector;

import unnamed.StepInfoStore;
import unnamed.TimeUtils;
import unnamed.UsageTracker;

public class StepCalculator {
    /**
     * -1 means no cap is armed; any armed value is consumed by the next processed reading.
     */
    private long maxInterval = -1;

    /**
     * 记录硬件计步器获取的步数
     *
     * @return 计步器当前增加的步数，正数为相应的步数，0代表相对之前不动，-1代表这次计步不合适，-2代表步数校正未通过
     */
    int calculateSteps(StepDetector.StepEvent event, CounterService service) {
        long nowStamp = SystemClock.elapsedRealtime();
        long nowTime = System.currentTimeMillis();
        long now = TimeUtils.millisToDayKey(nowTime);
        long lastStamp = service.hardSaveTime;
        long lastTime = service.hardSaveDateTime;
        int lastStep = service.hardSaveStep;
        long lastDate = TimeUtils.millisToDayKey(lastTime);

        Log.d("TEST", "step " + event.sensorValue + ", last " + lastStep + ", ms " + event.totalSteps + ", e now " + nowStamp + ", e saved " + lastStamp + ", t now " + nowTime + ", t save " + lastTime + ", max " + maxInterval);
        service.logStatus("step " + event.sensorValue + ", last " + lastStep + ", ms " + event.totalSteps + ", e now " + nowStamp + ", e saved " + lastStamp + ", t now " + nowTime + ", t save " + lastTime + ", max " + maxInterval);

        // Long.MAX_VALUE in hardSaveTime marks that no reading has been saved yet.
        boolean noSaved = lastStamp == Long.MAX_VALUE;
        boolean questionStep = false;
        // A reading that moved forward in both elapsed time and count goes straight to processing;
        // this branch handles a clock that did not advance or a counter that did not grow.
        if (nowStamp <= lastStamp || event.sensorValue <= lastStep)
        {
            // A negative step count returns -1 and leaves the baseline unchanged.
            if (event.steps < 0) {
                service.logStatus("drop " + event.steps);
                return -1;
            } else if (event.sensorValue == lastStep) {
                // 无用的数据，记录时间即可
            } else if (noSaved) {
                // 无用的数据，记录时间即可
            } else {
                // A smaller counter value means the counter restarted, so the whole reading counts
                // as new. Example with no duration on the event: last 5,000, reading 300,
                // wall-clock gap 60,000 ms; the delta is 300, and 300 times 100 is 30,000, under
                // 60,000, so it is processed with a 60,000 ms duration.
                if (event.sensorValue < lastStep) {
                    lastStamp = 0;
                    lastStep = 0;
                }
                int deltaStep = event.sensorValue - lastStep;
                // event.totalSteps is used here as a duration in milliseconds; a delta is
                // processed only if it averages fewer than one step per 100 ms of that duration.
                if (event.totalSteps <= 0) {
                    if (lastTime < nowTime) {
                        event.totalSteps = (int) (nowTime - lastTime);
                        if ((deltaStep * 100 < event.totalSteps)) {
                            questionStep = true;
                        }
                    }
                    if (!questionStep) {
                        // When the wall-clock gap is too short, the elapsed time since boot
                        // becomes the duration tested below.
                        event.totalSteps = (int) nowStamp;
                    }
                }

                if (!questionStep && event.totalSteps > 0 && (deltaStep * 100 < event.totalSteps)) {
                    questionStep = true;
                }
            }

        } else {
            questionStep = true;
        }

        int numSteps = 0;

        if (questionStep) {
            int deltaStep = event.sensorValue - lastStep;
            long deltaTime = event.totalSteps > 0 ? event.totalSteps : nowStamp - lastStamp;
            // A cap applies only when it is longer than 100 ms per step and shorter than the
            // measured gap. Example: 200 steps over 900,000 ms with a 600,000 ms cap gives
            // 600,000; since that exceeds 450,000, it drops further to event.steps times
            // cacheSaveSpeed when that product is smaller.
            if (maxInterval > 0) {
                if (maxInterval > (deltaStep * 100) && maxInterval < deltaTime) {
                    if (maxInterval > 4.5 * 100000 && maxInterval > event.steps * service.cacheSaveSpeed) {
                        maxInterval = (long) (service.cacheSaveSpeed * event.steps);
                    }
                    deltaTime = maxInterval;
                }
                maxInterval = -1;
            }

            CounterService.StepSample stepSample = new CounterService.StepSample(deltaStep, deltaTime, event);
            // A rejected correction returns -2 without saving the new baseline.
            if (!service.applyStepCorrection(stepSample, "硬件计步")) {
                return -2;
            }

            deltaStep = (int) stepSample.steps;
            deltaTime = stepSample.durationMs;

            // In soft mode before screen-off handling, steps merged into the screen-off record are
            // not added a second time.
            boolean added = !service.softMode || service.screenOffHandled;
            if (!added) {
                added = !service.mergeScreenOffSteps(deltaStep, (int) deltaTime);
            }

            if (added) {
                // Steps go to the current record when the last reading was today or the open
                // record is still the last reading's day. One day later they go to the stored
                // record of that previous day, one day earlier to the current record, and larger
                // gaps are not recorded.
                service.logStatus("step " + deltaStep + ", ms " + deltaTime);
                // 记录步数
                if (now == lastDate || service.stepData.periodKey == lastDate) {
                    service.onHardSteps(deltaStep, (int) deltaTime);
                } else {
                    int deltaDays = TimeUtils.daysBetweenKeys(lastDate, now);
                    if (deltaDays == 1) {
                        UsageTracker prevInfo = StepInfoStore.findByDate(service, lastDate);
                        if (prevInfo == null) {
                            prevInfo = new UsageTracker(service, lastTime);
                        }

                        prevInfo.recordUsage(service, lastTime, deltaStep, (int) deltaTime);
                        StepInfoStore.saveInfo(service, prevInfo);
                    } else if (deltaDays == -1) {
                        service.onHardSteps(deltaStep, (int) deltaTime);
                    }
                }
            } else {
                service.onHardSteps(0, 0);
            }

            // The delta is returned even when it was merged or not recorded.
            numSteps = deltaStep;
        }

        // Every path that reaches here saves the reading as the new baseline, including readings
        // that were not processed.
        service.hardSaveTime = nowStamp;
        service.hardSaveDateTime = nowTime;
        service.hardSaveStep = event.sensorValue;
        return numSteps;
    }

    void setMaxInterval(long maxInterval) {
        this.maxInterval = maxInterval;
    }
}
