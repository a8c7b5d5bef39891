/*
 * Lays a list of workout cues out on a millisecond timeline and, on each updateState call, works
 * out the current step, the cue's title and text, the time to the next countdown tick, and either
 * a gap progress value or the whole seconds left in the cue. loadCues builds the step boundaries
 * in offsets once, from each cue's amount in seconds. Every query derives elapsed time from the
 * reference time, startOffset and pausedTotal. Skipping lowers pausedTotal in shiftTime and then
 * recomputes state, while adjustmentMs keeps the total skipped time so getElapsed can leave it
 * out.
 */
package unnamed;

import android.os.SystemClock;

import java.util.List;

public class AudioCueTimeline extends AbstractStepTimer {
	protected List<WorkoutSegment> cues;
	protected int[] offsets = null;
	protected long totalMs = 0;

	protected float progress = 0;
	protected int secondsLeft = 0;
	protected int countdownMs = 0;
	protected long segmentOffsetMs = 0;
	protected long adjustmentMs = 0;
	protected String currentTitle = "";
	protected String currentText = "";

	public AudioCueTimeline(List<WorkoutSegment> cues) {
		this(cues, cues.size() * 2);
	}

	public AudioCueTimeline(List<WorkoutSegment> cues, int maxSteps) {
		super(maxSteps);
		loadCues(cues);
	}

	public String getCurrentTitle() {
		return currentTitle;
	}

	public String getCurrentText() {
		return currentText;
	}

	public List<WorkoutSegment> getCues() {
		return cues;
	}

	public int getCountdownMs() {
		return countdownMs;
	}

	/**
	 * offsets[l - 2] is offsets[maxSteps - 1], the start of the last step; with cues of 10 s and
	 * 20 s, offsets is {0, 15000, 25000, 25000, 45000} and this returns 25000.
	 */
	public long getFinalOffset() {
		if (offsets != null) {
			int l = offsets.length;
			if (l > 2) {
				return offsets[l - 2];
			}
		}
		return 0;
	}

	@Override
	public void reset(long offset) {
		super.reset(offset);
		updateState(offset + 1);
	}

	public void copyFrom(AudioCueTimeline otherState) {
		super.copyFrom(otherState);
		progress = otherState.progress;
		secondsLeft = otherState.secondsLeft;
		countdownMs = otherState.countdownMs;
		currentTitle = otherState.currentTitle;
		currentText = otherState.currentText;
		segmentOffsetMs = otherState.segmentOffsetMs;
	}

	// Step 2k is the gap before cue k, step 2k + 1 the cue itself; only the first gap has a length (15 s).
	protected void loadCues(List<WorkoutSegment> cues) {
		this.cues = cues;
		offsets = new int[maxSteps + 1];
		offsets[0] = 0;
		int p = 0;
		int q = 0;
		// Each pass writes offsets[p + 2], so maxSteps must be even here; that entry is the end of
		// cue p / 2 and, since later gaps have no length, also the start of the next cue.
		while (p < maxSteps) {
			WorkoutSegment cue = this.cues.get(p / 2);
			int duration = cue.amount;
			if (p == 0) {
				q += 15000;
			}
			offsets[p + 1] = q;
			q += duration * 1000;
			offsets[p + 2] = q;
			p += 2;
		}
		totalMs = q;
	}

	public void skipCue(boolean forward) {
		if (offsets == null) {
			return;
		}
		updateState(SystemClock.elapsedRealtime());
		long elapsedTime = getElapsedMillis();
		// Forward from a gap lands on the start of its own cue, and forward from a cue lands on
		// that cue's end; backward goes two steps down, clamped to step 1. Example: in cue 1 (step
		// 3), backward gives step 0, clamped to 1, which is offset 15000.
		boolean low = (stepCount % 2 == 0);
		int targetStep = stepCount / 2 * 2;
		targetStep += (forward ? (low ? 1 : 2) : -2);
		long delta = 0;
		if (targetStep < offsets.length) {
			if (targetStep < 1) {targetStep = 1;}
			delta = offsets[targetStep] - elapsedTime;
		} else {
			// Beyond the table the skip goes to the end of the timeline, but only when that end
			// lies ahead.
			long temp = offsets[offsets.length - 1] - elapsedTime;
			if (temp >= 0) {delta = temp;}
		}
		shiftTime(delta);
	}

	@Override
	public int updateState(long time) {
		lastTime = time;
		long elapsedTime = getReferenceTime() - startOffset - pausedTotal;
		long remaining = totalMs - elapsedTime;
		int s = maxSteps;
		// The scan runs downward, so the lowest matching step wins; zero-length gaps never match,
		// and a time outside every step leaves s at maxSteps.
		for (int i = maxSteps - 1; i >= 0; i--) {
			if (elapsedTime >= offsets[i] && elapsedTime < offsets[i + 1]) {
				s = i;
			}
		}
		if (cues != null) {
			int l = cues.size();
			int n = s / 2;
			// With the default maxSteps, s == maxSteps makes n equal the cue count, so title and
			// text keep their last values.
			if (l > n) {
				WorkoutSegment cue = cues.get(n);
				currentTitle = cue.name;
				segmentOffsetMs = elapsedTime - offsets[s];
				int si = (int)segmentOffsetMs;
				// Time to the next whole second of the segment, lowered below when the cue's
				// packed time is sooner; 2300 ms into a segment gives 700, and a packed value of
				// 400 ms makes it 400.
				countdownMs = 1000 - (si % 1000);
				// Low byte: text index; upper bits: milliseconds
				int pp = cue.getPackedPosition(si);
				int idx = pp & 0x000000FF;
				int ms = pp >> 8;
				if (ms < countdownMs) {
					countdownMs = ms;
				}
				currentText = cue.getText(idx);
			}
		}
		stepCount = s;

		if (stepCount < maxSteps) {
			if (stepCount % 2 == 0) {
				// Rounded whole seconds until the cue starts; with 10000 ms left, p is 10 and
				// progress is 10 + 10 / 15.001, about 10.667.
				float p = (int)(offsets[stepCount + 1] - elapsedTime + 500) / 1000;
				progress = p + p / 15.001f;
				secondsLeft = 0;
			} else {
				progress = 0;
				secondsLeft = (int)(offsets[stepCount + 1] - elapsedTime) / 1000;
			}
		} else {
			progress = 0;
			secondsLeft = 0;
		}
		if (remaining <= 0) {
			// Sets the window end to the moment the timeline ran out by backing lastTime off by
			// the overshoot.
			stepWindowEnd = lastTime + remaining;
		}
		return stepCount;
	}

	@Override
	public long getElapsedMillis() {
		long elapsedTime = getReferenceTime() - startOffset - pausedTotal;
		return elapsedTime;
	}

	@Override
	protected int getStateBits() {
		// Same value as the mode that TrainingSession maps to its first tracker, which is this
		// class.
		return 0x8000;
	}

	protected void onSkip(long delta) {
		// No-op hook, invoked before the time is shifted
	}

	@Override
	public int getElapsedSeconds() {
		long elapsedTime = getElapsedMillis();
		return (int) (elapsedTime * 0.001f);
	}

	public void shiftTime(long delta) {
		long elapsed = getElapsedMillis();
		long remaining = getRemaining();
		// Clamped so that elapsed and remaining time both stay at or above zero; lowering
		// pausedTotal by delta moves elapsed time forward by delta.
		if (elapsed + delta < 0) {delta = -elapsed;}
		if (remaining - delta < 0) {delta = remaining;}
		onSkip(delta);
		pausedTotal -= delta;
		adjustmentMs += delta;
		updateState(SystemClock.elapsedRealtime());
	}

	@Override
	public boolean isStarted() {
		return (baseTime > 0) && (startOffset != 0);
	}

	public String pickCueText() {
		String s = "";
		if (cues != null && cues.size() > stepCount / 2) {
			WorkoutSegment cue = cues.get(stepCount / 2);
			if (cue.messages != null) {
				int l = cue.messages.size();
				if (l > 0) {
					int i = SeededRandom.getInstance().nextBoundedInt(l);
					s = cue.messages.get(i);
				}
			}
		}
		return s;
	}

	public int getCueDuration() {
		int p = stepCount / 2;
		int result = 0;
		if (cues != null && cues.size() > p) {
			result = cues.get(p).amount;
		}
		return result;
	}

	public AudioCueTimeline copy() {
		// The new timeline rebuilds offsets from the same cues list, because copyFrom copies
		// neither offsets, totalMs nor adjustmentMs.
		AudioCueTimeline timeline = new AudioCueTimeline(cues);
		timeline.copyFrom(this);
		timeline.paused = true;
		return timeline;
	}

	public long getElapsed() {
		return getElapsedMillis() - adjustmentMs;
	}

	public long getRemaining() {
		return totalMs - getElapsedMillis();
	}

	public long getSegmentOffset() {
		return segmentOffsetMs;
	}

	public float getProgress() {
		return progress;
	}

	public int getSecondsLeft() {
		return secondsLeft;
	}
}
