/*
 * Runs a one-step timer that reaches its step after 4000 ms of unpaused time and reports state bit
 * 8192 in getFlags.
 */
package unnamed;

public class ExerciseTimer extends AbstractStepTimer {
    private static final int STEP_LOCK_INTERVAL = 4000;

    public ExerciseTimer() {
        super(1);
    }

    @Override
    public int updateState(long curTime) {
        lastTime = curTime;
        long elapseMsec = getElapsedMillis();
        if (stepCount == 0 && elapseMsec >= STEP_LOCK_INTERVAL) {
            stepCount = 1;
            // Freezes the reference time at the 4000 ms mark: startOffset 1000 and pausedTotal 500
            // give 5500.
            stepWindowEnd = startOffset + pausedTotal + STEP_LOCK_INTERVAL;
        } else {
            if (stepCount != 1) {
                stepCount = 0;
            }
        }
        return stepCount;
    }

    @Override
    protected int getStateBits() {
        return 8192;
    }

    public void alignToSecond() {
        if (!isPaused()) {
            return;
        }

        long elapsedMsec = getElapsedMillis();
        // Adds 1000 minus the sub-second part to pausedTotal before resuming; an elapsed time of
        // 2300 adds 700.
        int delMsec = (int)(1000L - elapsedMsec % 1000L);
        pausedTotal = (long)delMsec + pausedTotal;
        resumeAndGetSteps();
    }

    public long getRemainingMillis() {
        if (stepCount != maxSteps) {
            return STEP_LOCK_INTERVAL - getElapsedMillis();
        }
        return 0L;
    }

    public ExerciseTimer copy() {
        ExerciseTimer newTimer = new ExerciseTimer();
        newTimer.copyFrom(this);
        // Set after copyFrom, which clears it, so the copy's getCount reports one less.
        newTimer.paused = true;
        return newTimer;
    }
}
