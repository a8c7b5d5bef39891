/*
 * Counts up and down against the maxSteps limit inherited from AbstractStepTimer, and on reaching
 * the limit marks a window that ends 60 seconds later. updateState, given the current time, either
 * fills a partial count once a minute has elapsed or clears it. copy returns a paused duplicate.
 */
package unnamed;

import android.os.SystemClock;

public class EnergyCounter extends AbstractStepTimer {
    public EnergyCounter() {
        super(1);
    }

    public int advance(boolean increment) {
        lastTime = SystemClock.elapsedRealtime();
        if (increment) {
            if (stepCount < maxSteps) {
                stepCount++;
                startOffset = lastTime - pausedTotal;
                if (stepCount == maxSteps) {
                    // Here startOffset + pausedTotal equals lastTime, so the window ends 60000 ms
                    // after the step that reached the limit.
                    stepWindowEnd = startOffset + pausedTotal + 60000L;
                }

            }
        } else if (stepCount > 0) {
            stepCount--;
            startOffset = lastTime - pausedTotal;
        }
        return stepCount;
    }

    @Override
    public int updateState(long nowMs) {
        lastTime = nowMs;
        long elapsed = getElapsedMillis();
        if (stepCount < maxSteps && elapsed >= 60000L) {
            stepCount = maxSteps;
            stepWindowEnd = startOffset + pausedTotal + 60000L;
        } else if (stepCount != maxSteps) {
            // A partial count that has not lasted a minute drops back to 0, while a full count is
            // left unchanged.
            stepCount = 0;
        }
        return stepCount;
    }

    @Override
    protected int getStateBits() {
        return 16384;
    }

    public EnergyCounter copy() {
        EnergyCounter copy = new EnergyCounter();
        copy.copyFrom(this);
        copy.paused = true;
        return copy;
    }

    public int getTimeoutSeconds() {
        return 60;
    }
}
