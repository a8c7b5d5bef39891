/*
 * Tracks a step count and an elapsed time in milliseconds for subclasses that decide in
 * updateState when a step is reached. Clock values come from callers or from
 * SystemClock.elapsedRealtime. pauseAndGetSteps and resumeAndGetSteps bracket a pause and fold its
 * length into pausedTotal. getElapsedMillis reads whichever of stepWindowEnd, pauseStart or
 * lastTime is set first, in that order.
 */
package unnamed;

import android.os.SystemClock;

/**
 * Elapsed time is the reference time minus startOffset minus pausedTotal. A nonzero pauseStart
 * means the timer is paused.
 */
public abstract class AbstractStepTimer {

    public final int maxSteps;

    protected int stepCount = 0;
    protected long baseTime = 0;
    protected long pauseStart = 0;
    protected long lastTime = 0;
    protected long pausedTotal = 0;

    protected long startOffset = 0;
    protected long stepWindowEnd = 0;
    /**
     * Separate from pauseStart: only getCount reads it, lowering the count by one while it is
     * true, and copyFrom clears it.
     */
    protected boolean paused = false;

    protected AbstractStepTimer(int maxSteps) {
        this.maxSteps = maxSteps;
    }

    public int getCount() {
        return paused ? stepCount - 1 : stepCount;
    }

    public void restoreState(int extraCnt, long elapsedTime, long restoreTime) {
        // Clamps to one below maxSteps so a restored timer is never full; with maxSteps 1, any
        // count of 1 or more becomes 0.
        stepCount = extraCnt >= maxSteps ? maxSteps - 1 : extraCnt;
        // elapsedTime is in seconds: restoreTime 50000 and elapsedTime 12 give startOffset 38000,
        // and with pauseStart set to restoreTime and stepWindowEnd 0 the timer reads 12000 ms
        // while paused.
        startOffset = restoreTime - elapsedTime * 1000L;
        pausedTotal = 0L;
        pauseStart = restoreTime;
    }

    public void reset(long createTime) {
        stepCount = 0;
        startOffset = createTime;
        pausedTotal = 0L;
        pauseStart = 0L;
        stepWindowEnd = 0L;
        lastTime = createTime;
    }

    public void copyFrom(AbstractStepTimer stepTimer) {
        baseTime = stepTimer.baseTime;
        stepCount = stepTimer.stepCount;
        startOffset = stepTimer.startOffset;
        pausedTotal = stepTimer.pausedTotal;
        pauseStart = stepTimer.pauseStart;
        stepWindowEnd = stepTimer.stepWindowEnd;
        lastTime = stepTimer.lastTime;
        paused = false;
    }

    protected long getReferenceTime() {
        long refTime = stepWindowEnd;
        if (stepWindowEnd == 0L) {
            refTime = pauseStart;
            if (pauseStart == 0L) {
                refTime = lastTime;
            }
        }
        return refTime;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public abstract int updateState(long curTime);

    public long getElapsedMillis() {
        // A full timer reports 0 whatever the clock fields hold.
        if (stepCount == maxSteps) {
            return 0L;
        }

        long refTime = getReferenceTime();
        return refTime - startOffset - pausedTotal;
    }

    protected abstract int getStateBits();

    public int getElapsedSeconds() {
        long elapsedMsec = getElapsedMillis();
        // Truncates toward zero, so 3999 ms gives 3.
        return (int) (elapsedMsec * 0.001f);
    }

    public int getFlags() {
        return getCount() | getStateBits();
    }

    /**
     * Sets the pause start only when not already paused, so repeated calls keep the first time.
     */
    public int pauseAndGetSteps() {
        if (pauseStart == 0L) {
            pauseStart = SystemClock.elapsedRealtime();
        }
        return stepCount;
    }

    /**
     * Acts only while paused. It adds the time since pauseStart to pausedTotal, clears
     * pauseStart, then updates at the same clock reading.
     */
    public int resumeAndGetSteps() {
        if (pauseStart > 0L) {
            long curTime = SystemClock.elapsedRealtime();
            long delMsec = curTime - pauseStart;
            pausedTotal += delMsec;

            pauseStart = 0L;
            updateState(curTime);
        }
        return stepCount;
    }

    public boolean isPaused() {
        return pauseStart != 0L;
    }

    public boolean isFull() {
        return stepCount == maxSteps;
    }

    public boolean isLocked() {
        return stepWindowEnd != 0L;
    }

    /**
     * reset sets startOffset to createTime, so a zero createTime or an unset baseTime leaves the
     * timer not started.
     */
    public boolean isStarted() {
        return baseTime > 0L && startOffset != 0L;
    }
}
