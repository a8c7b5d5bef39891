package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Timeline of three steps per segment: lead-in, body and rest. The last segment has no rest, so n
 * segments give 3n-1 steps and 3n offsets.
 */
public class WorkoutTimer extends AudioCueTimeline {
    ArrayList<Integer> segmentSteps;
    int currentIndex = -1;
    protected int currentRate;
    WorkoutSegment currentSegment;
    private float accumulated = 0;
    private float pendingDistance = 0;
    private int totalTime;
    private long anchorTime = 0;

    public WorkoutTimer(List<WorkoutSegment> segments) {
        super(segments, segments.size() * 3 - 1);
    }

    /**
     * Only the body step moves at the segment's speed; lead-in and rest add no distance.
     */
    public float getSegmentSpeed(int subStep, int index) {
        return subStep != 1 || index < 0 || index >= cues.size() ? 0 : cues.get(index).speed;
    }

    @Override
    protected void loadCues(List<WorkoutSegment> list) {
        this.cues = list;
        segmentSteps = new ArrayList<Integer>(list.size());
        offsets = new int[maxSteps + 1];
        offsets[0] = 0;
        int totalDuration = 0;
        int currentMs = 0;

        // Starting at -1 makes offsets[i+2..i+4] the ends of segment k's lead-in, body and rest,
        // with offsets[0] as the start. E.g. amount 30 and defaultSeconds 0 give ends at 13000,
        // 43000 and 53000 ms.
        for (int i = -1; i < maxSteps; i += 3) {
            int segmentIndex = (i + 1) / 3;
            WorkoutSegment cue = cues.get(segmentIndex);
            int steps = cue.amount;

            // totalTime sums getDuration() and does not depend on the millisecond offsets.
            totalDuration += cue.getDuration();
            segmentSteps.add(steps);

            // Step 0: pre-segment lead-in (13 seconds fixed)
            currentMs = (int) (currentMs + 13000L);
            getSegmentSpeed(0, segmentIndex);
            offsets[i + 2] = currentMs;

            // Step 1: segment body (amount * 1000ms)
            currentMs = (int) (currentMs + (long) steps * 1000);
            getSegmentSpeed(1, segmentIndex);
            offsets[i + 3] = currentMs;

            // Step 2: rest interval (defaultSeconds or 10 seconds), not after the last segment
            if (i + 1 < offsets.length - 3) {
                // The guard reduces to 3k < 3n-3, so every segment except the last gets a rest.
                // With two segments there are 6 offsets and only k=0 gets one.
                int interval = cue.defaultSeconds != 0 ? cue.defaultSeconds : 10;
                currentMs = (int) (currentMs + (long) interval * 1000);
                getSegmentSpeed(2, segmentIndex);
                offsets[i + 4] = currentMs;
            }
        }

        totalTime = totalDuration;
        totalMs = currentMs;
    }

    /**
     * Forward always lands on the next segment's lead-in. Backward lands on the previous segment's
     * lead-in, or on the just-finished segment's lead-in from a rest. It does not move inside the
     * first segment. Past the end, the jump is clamped so it never goes backward.
     */
    @Override
    public void skipCue(boolean forward) {
        if (offsets == null) return;

        updateState(SystemClock.elapsedRealtime());
        long elapsed = getElapsedMillis();
        int stepInCycle = stepCount % 3;
        boolean isRestPhase = stepInCycle == 2;

        int offset = forward ? (isRestPhase ? 0 : 3) : -3;
        int targetIndex = (stepCount + 1) / 3 * 3 + offset;
        long jumpMs;
        if (targetIndex >= 0) {
            if (targetIndex < offsets.length) {
                jumpMs = offsets[targetIndex] - elapsed;
            } else {
                jumpMs = offsets[offsets.length - 1] - elapsed;
                if (jumpMs < 0) {
                    jumpMs = 0;
                }
            }
        } else {
            jumpMs = 0;
        }

        shiftTime(jumpMs);
    }

    /**
     * Picks the step whose [offsets[i], offsets[i+1]) holds the elapsed time. If none does, the
     * step stays maxSteps, which maps past the last segment, so the segment fields keep their old
     * values.
     */
    @Override
    public int updateState(long time) {
        this.lastTime = time;
        long referenceTime = getReferenceTime();
        long elapsed = referenceTime - startOffset - pausedTotal;
        long remainingSlack = totalMs - elapsed;

        int newStep = maxSteps;
        for (int i = maxSteps - 1; i >= 0; i--) {
            if (elapsed < offsets[i] || elapsed >= offsets[i + 1]) continue;
            newStep = i;
            break;
        }

        // Lead-in and body of segment k are steps 3k and 3k+1. The rest after it, step 3k+2, maps
        // to k+1, so a rest shows the upcoming segment.
        int newSegment = (newStep + 1) / 3;
        long phaseMs = 0;

        if (cues != null && cues.size() > newSegment) {
            currentSegment = cues.get(newSegment);
            currentTitle = currentSegment.name;
            currentRate = currentSegment.amount;

            phaseMs = elapsed - offsets[newStep];
            int localMs = (int) phaseMs;
            // In the body, text timing counts from the lead-in start held in anchorTime, so text
            // positions run on across both steps. A rest clears the anchor, and without one the
            // body uses its own phase.
            if (anchorTime != 0 && newStep % 3 == 1) {
                localMs = (int) (referenceTime - anchorTime);
            }

            // Milliseconds to the next whole second, lowered below to the time until the next text
            // change when that comes sooner.
            countdownMs = 1000 - localMs % 1000;

            int cueValue = 0;
            int subStep = newStep % 3;

            if (subStep != 2) {
                if (subStep == 0) {
                    anchorTime = referenceTime - phaseMs;
                }

                int packed = currentSegment.getPackedPosition(localMs);
                // Low 8 bits hold the text index; the bits above hold milliseconds until it
                // changes.
                cueValue = packed & 0xFF;
                int packedMs = packed >> 8;
                if (packedMs < countdownMs) {
                    countdownMs = packedMs;
                }
            } else {
                anchorTime = 0;
            }

            segmentOffsetMs = phaseMs;
            currentText = currentSegment.getText(cueValue);
            currentIndex = newSegment;
        }

        pendingDistance = phaseMs * getSegmentSpeed(newStep % 3, newSegment);
        // Distance inside the current step stays pending. Each step crossed since the last update
        // is added in full as its length in ms times its speed.
        if (newStep < maxSteps + 1) {
            for (int i = newStep; i > stepCount && stepCount >= 0; i--) {
                int stepOffset = offsets[i] - offsets[i - 1];
                float segSpeed = getSegmentSpeed((i - 1) % 3, i / 3);
                accumulated += stepOffset * segSpeed;
            }
        }

        stepCount = newStep;

        if (stepCount < maxSteps) {
            int elapsedSec;
            float stepFraction;

            switch (stepCount % 3) {
                case 0: // Lead-in phase: 13 seconds
                    // Rounded seconds left plus a fraction of them; e.g. 6400 ms left gives 6 +
                    // 6/13.001, about 6.46.
                    elapsedSec = (int) (offsets[stepCount + 1] - elapsed + 500L) / 1000;
                    stepFraction = elapsedSec + elapsedSec / (float) 13.001;
                    progress = stepFraction;
                    secondsLeft = 0;
                    break;
                case 1: // Active segment: count down
                    progress = 0.0F;
                    // Whole seconds left, truncated rather than rounded.
                    elapsedSec = (int) (offsets[stepCount + 1] - elapsed) / 1000;
                    secondsLeft = elapsedSec;
                    break;
                case 2: // Rest phase: hybrid countdown
                    elapsedSec = (int) (offsets[stepCount + 1] - elapsed + 500L) / 1000;
                    float segDuration = offsets[stepCount + 1] - offsets[stepCount] + 0.001F;
                    stepFraction = elapsedSec + elapsedSec / segDuration;
                    progress = stepFraction;
                    secondsLeft = 0;
                    break;
                default:
                    break;
            }
        } else {
            progress = secondsLeft = 0;
        }

        // Once past the end, stepWindowEnd is the moment the timeline ended.
        if (remainingSlack <= 0L) {
            stepWindowEnd = lastTime + remainingSlack;
        }

        return stepCount;
    }

    /**
     * Commits pending distance, then subtracts speed times time for each step a forward skip
     * reaches. Net of updateState re-adding crossed steps, skipped time counts no distance. A
     * negative amount changes nothing here.
     */
    @Override
    protected void onSkip(long amount) {
        long elapsed = getElapsedMillis();
        int step = stepCount;
        accumulated += pendingDistance;
        pendingDistance = 0;
        while (amount != 0) {
            if (amount <= 0L) {
                amount = 0;
            } else {
                long remaining = offsets[step + 1] - elapsed;
                if (remaining <= 0L) {
                    break;
                }

                if (remaining > amount) {
                    float skipSpeed = getSegmentSpeed(step % 3, (step + 1) / 3);
                    accumulated -= amount * skipSpeed;
                    break;
                }

                float speed = getSegmentSpeed(step % 3, (step + 1) / 3);
                long diff = offsets[step + 1] - offsets[step];
                accumulated -= diff * speed;
                amount -= remaining;
                elapsed += remaining;
                step++;
            }
        }
    }

    /**
     * accumulated is ms times speed, so dividing by 1000 gives speed per second times seconds.
     */
    public float getDistance() {
        return (accumulated + pendingDistance) / 1000.0F;
    }

    /**
     * Returns a random message of the step's segment, or "" when finished or when the segment has
     * none.
     */
    @Override
    public String pickCueText() {
        String text = "";
        if (cues != null && cues.size() > (stepCount + 1) / 3) {
            WorkoutSegment segment = cues.get((stepCount + 1) / 3);
            if (segment.messages != null) {
                int count = segment.messages.size();
                if (count > 0) {
                    int randomIndex = SeededRandom.getInstance().nextBoundedInt(count);
                    text = segment.messages.get(randomIndex);
                }
            }
        }
        return text;
    }

    /**
     * The copy shares the cue list and starts paused.
     */
    public WorkoutTimer cloneTimer() {
        WorkoutTimer clone = new WorkoutTimer(cues);
        clone.copyFrom(this);
        clone.accumulated = accumulated;
        clone.pendingDistance = pendingDistance;
        clone.paused = true;
        return clone;
    }

    @Override
    public int getCueDuration() {
        return currentRate;
    }

    /**
     * Returns 0 while the index is still -1, before the first update sets it.
     */
    public int getCurrentIndex() {
        return currentIndex >= 0 ? currentIndex : 0;
    }

    public ArrayList<Integer> getStepValues() {
        return segmentSteps;
    }

    /**
     * In the body, returns amount minus whole seconds left, e.g. amount 30 with 12 s left gives
     * 18; in other steps it returns 0.
     */
    public int getRemainingSteps() {
        return stepCount % 3 == 1 ? currentRate - secondsLeft : 0;
    }

    /**
     * The sum of the segments' durations, as loadCues adds them up.
     */
    public int getTotalTime() {
        return totalTime;
    }

    public WorkoutSegment getCurrentSegment() {
        return currentSegment;
    }

    @Override
    public AudioCueTimeline copy() {
        return cloneTimer();
    }
}
