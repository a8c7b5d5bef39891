/*
 * Runs a workout plan of timed steps, each with a length in minutes and a code that
 * WorkoutRecord.PlanStep.speedForCode turns into a speed. updateState and advance move stepCount
 * and credit finished step time, at the step's speed, to distanceM and elapsedMs. currentPace
 * holds the distance covered inside the current step. The session also owns three trackers that
 * initTrackers builds in fixed order (the audio timeline, EnergyCounter, ExerciseTimer); the upper
 * bits of modeFlags pick the active one, and start and getStats carry that mode with elapsed
 * seconds and distance in tenths.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class TrainingSession extends AbstractStepTimer {
	private long tickMs = 0;
	private long firstActiveTime = 0;
	private boolean paused2 = false;

	private float distanceM = 0;
	private float currentPace = 0;
	private float elapsedMs = 0;
	private float segmentLeftMs = 0;

	/**
	 * Bits above 0x0FFF select the active tracker (0x8000 audio, 0x4000 pace, 0x2000 split,
	 * anything else this session); start hands the low 12 bits to restoreState.
	 */
	private int modeFlags = 0x8000;

	public final int totalSeconds;
	/**
	 * Parallel lists indexed by step: start second, length in seconds and step code.
	 */
	private final ArrayList<Integer> starts;
	private final ArrayList<Integer> durations;
	private final ArrayList<Integer> stepCodes;

	private ArrayList<AbstractStepTimer> trackers = new ArrayList<>();
	private boolean looping = false;

	/**
	 * Copies the step lists but not the trackers, so the copy's tracker getters return null and
	 * getStats gives its defaults until initTrackers runs on it; the copy ends paused even though
	 * copyFrom clears paused.
	 */
	private TrainingSession(TrainingSession other) {
		super(other.maxSteps);
		totalSeconds = other.totalSeconds;
		durations = new ArrayList<>(other.durations);
		starts = new ArrayList<>(other.starts);
		stepCodes = new ArrayList<>(other.stepCodes);

		copyFrom(other);
		paused = true;
	}

	public TrainingSession(WorkoutRecord workout) {
		super(workout.getPlanSteps().size());
		List<WorkoutRecord.PlanStep> steps = workout.getPlanSteps();

		durations = new ArrayList(maxSteps);
		starts = new ArrayList(maxSteps);
		stepCodes = new ArrayList(maxSteps);

		// Example: steps of 5, 20 and 5 minutes give durations 300, 1200 and 300, starts 0, 300
		// and 1500, and totalSeconds 1800.
		int pos = 0;
		for (WorkoutRecord.PlanStep step : steps) {
			int len = step.minutes * 60;
			durations.add(len);
			starts.add(pos);
			stepCodes.add(step.code);
			pos += len;
		}
		totalSeconds = pos;
	}

	private long remainingSegmentMs() {
		if (stepCount == maxSteps) {return 0;}
		return durations.get(stepCount) * 1000 - getElapsedMillis();
	}

	/**
	 * The arguments follow getStats' layout: start time, mode flags, elapsed seconds and distance
	 * in tenths, which is divided by 10 back into distanceM. initTrackers must run after baseTime
	 * is set, so every tracker receives it, and before the switch, which indexes trackers.
	 */
	public static TrainingSession start(long startTime, long trainingState, long extra1, long extra2,
										WorkoutRecord workout, AudioCueTimeline audioCuePlayer) {
		TrainingSession s = new TrainingSession(workout);
		s.baseTime = startTime;
		long now = SystemClock.elapsedRealtime();
		s.modeFlags = (int)trainingState;
		s.distanceM = extra2 * 1f / 10f;
		s.initTrackers(audioCuePlayer);
		int flags = s.modeFlags & 0x0FFF;
		AbstractStepTimer tracker;
		switch (s.modeFlags & ~0x0FFF) {
			case 0x8000: tracker = s.trackers.get(0); break;
			case 0x4000: tracker = s.trackers.get(1); break;
			case 0x2000: tracker = s.trackers.get(2); break;
			default:
				// With no tracker bits the session itself is restored, and tickMs is backdated by
				// getDuration() * 1000 ms so getElapsedSeconds2 counts from the workout's start.
				s.tickMs = (long)(now - workout.getDuration() * 1000f);
				s.elapsedMs = 1000L * extra1;
				tracker = s;
				break;
		}
		tracker.restoreState(flags, extra1, now);
		return s;
	}

	public AbstractStepTimer getActiveTracker() {
		AbstractStepTimer tracker;
		// Time 0 only fetches the tracker, without resetting it or touching modeFlags; the result
		// is null when trackers has not been set up.
		switch (getMode() & ~0x0FFF) {
			case 0x8000: tracker = getAudioTracker(0); break;
			case 0x4000: tracker = getPaceTracker(0); break;
			case 0x2000: tracker = getSplitTracker(0); break;
			default: tracker = this; break;
		}
		return tracker;
	}

	/**
	 * Null reads paused2; any other value is stored and returned.
	 */
	public boolean paused(Boolean value) {
		if (value == null) {
			return paused2;
		}
		return this.paused2 = value;
	}

	public int getStepCode(int index) {
		if (index >= 0 && index < maxSteps) {
			return stepCodes.get(index);
		} else {
			return -1;
		}
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public float[] diffFrom(TrainingSession s) {
		float[] diff;
		// When the step, finished time or finished distance differ, four values come back: this
		// session's in-step time and distance, and differences that also subtract the other
		// session's in-step values. Otherwise only the two in-step deltas are returned. Times are
		// in seconds, and distances are multiplied by 10.
		if (stepCount != s.stepCount || elapsedMs != s.elapsedMs || distanceM != s.distanceM) {
			float elapsedDiff = (elapsedMs - s.elapsedMs - s.segmentLeftMs) / 1000f;
			float distDiff = (distanceM - s.distanceM - s.currentPace) * 10f;
			diff = new float[4];
			diff[0] = segmentLeftMs / 1000f;
			diff[1] = elapsedDiff;
			diff[2] = currentPace * 10f;
			diff[3] = distDiff;
		} else {
			diff = new float[2];
			diff[0] = (segmentLeftMs - s.segmentLeftMs) / 1000f;
			diff[1] = (currentPace - s.currentPace) * 10f;
		}
		return diff;
	}

	public int getDuration(int index) {
		return index >= 0 && index < maxSteps ? durations.get(index) : 0;
	}

	@Override
	public int updateState(long time) {
		lastTime = time;
		// This method keeps startOffset at the start of the current step, so this is the time
		// spent in that step.
		long elapsedTime = getReferenceTime() - startOffset - pausedTotal;
		long segmentStart = startOffset;
		int step = stepCount;
		long left = elapsedTime;
		// Move past every segment that has already fully elapsed
		for (int i = stepCount; i < maxSteps; i++) {
			// Example: lengths of 300 s and 1200 s with 350000 ms elapsed in step 0 end at step 1
			// with left 50000 and segmentStart moved 300000 ms forward.
			long len = durations.get(i) * 1000;
			if (left < len) {
				break;
			}
			step++;
			segmentStart += len;
			left -= len;
		}
		float segmentMs;
		if (step < maxSteps) {
			segmentMs = left;
			// Speed times milliseconds in the step, which is the in-step distance that
			// getDistanceTenths adds to distanceM.
			currentPace = WorkoutRecord.PlanStep.speedForCode(getStepCode(step)) * segmentMs;
		} else if (!looping) {
			segmentMs = 0;
			currentPace = 0;
		} else {
			// Past the last step, a looping session keeps counting time at step 1's speed.
			segmentMs = left;
			currentPace = WorkoutRecord.PlanStep.speedForCode(getStepCode(1)) * segmentMs;
		}
		segmentLeftMs = segmentMs;
		// Only time in fully finished steps is credited, all of it at the speed of the step that
		// was current before this call.
		if (stepCount != step && stepCount < maxSteps) {
			float passedMs = elapsedTime - left;
			distanceM += WorkoutRecord.PlanStep.speedForCode(getStepCode(stepCount)) * passedMs;
			elapsedMs += passedMs;
		}
		startOffset = segmentStart;
		stepCount = step;
		// Records the start of the first step with a nonzero code, which getActiveSeconds counts
		// from.
		if (firstActiveTime == 0 && getStepCode(step) != 0) {
			firstActiveTime = segmentStart;
		}
		if (stepCount == maxSteps && !looping) {
			markFinished();
		}
		return stepCount;
	}

	public boolean canMove(boolean forward) {
		if (forward) {
			return stepCount < maxSteps;
		} else {
			return stepCount > 0;
		}
	}

	@Override
	protected int getStateBits() {
		// Zero carries none of the tracker bits 0x8000, 0x4000 or 0x2000 that the mode switches
		// test.
		return 0;
	}

	public AudioCueTimeline getAudioTracker(long time) {
		if (trackers.size() == 3) {
			AudioCueTimeline tracker = (AudioCueTimeline)trackers.get(0);
			// A positive time resets the tracker and copies its flags into modeFlags, so the mode
			// follows that tracker.
			if (time > 0) {
				tracker.reset(time);
				modeFlags = tracker.getFlags();
			}
			return tracker;
		} else {
			return null;
		}
	}

	public EnergyCounter getPaceTracker(long time) {
		if (trackers.size() == 3) {
			EnergyCounter tracker = (EnergyCounter)trackers.get(1);
			if (time > 0) {
				tracker.reset(time);
				modeFlags = tracker.getFlags();
			}
			return tracker;
		} else {
			return null;
		}
	}

	public ExerciseTimer getSplitTracker(long time) {
		if (trackers.size() == 3) {
			ExerciseTimer tracker = (ExerciseTimer)trackers.get(2);
			if (time > 0) {
				tracker.reset(time);
				modeFlags = tracker.getFlags();
			}
			return tracker;
		} else {
			return null;
		}
	}

	@Override
	public int resumeAndGetSteps() {
		int result = super.resumeAndGetSteps();
		modeFlags = getFlags();
		return result;
	}

	@Override
	public void reset(long time) {
		super.reset(time);
		paused2 = false;
		// tickMs marks the reset time; getElapsedSeconds2 counts from it, and isStarted needs it
		// nonzero.
		tickMs = time;
		modeFlags = getFlags();
	}

	/**
	 * Moves one step by hand. Time spent in the current step is credited at that step's speed even
	 * when going back, and startOffset becomes now minus pausedTotal, so the new step starts at
	 * zero. At either end of the plan nothing changes.
	 */
	public int advance(boolean forward) {
		lastTime = SystemClock.elapsedRealtime();
		long elapsedTime = getReferenceTime() - startOffset - pausedTotal;
		float speed;
		if (forward) {
			if (stepCount < maxSteps) {
				speed = WorkoutRecord.PlanStep.speedForCode(getStepCode(stepCount));
				distanceM += speed * elapsedTime;
				currentPace = 0;
				elapsedMs += elapsedTime;
				segmentLeftMs = 0;
				stepCount++;
				startOffset = lastTime - pausedTotal;
				if (stepCount == maxSteps && !looping) {
					markFinished();
				}
				// Unlike updateState, any forward move sets firstActiveTime, whatever the new
				// step's code.
				if (firstActiveTime == 0) {
					firstActiveTime = startOffset;
				}
			}
		} else {
			if (stepCount > 0) {
				speed = WorkoutRecord.PlanStep.speedForCode(getStepCode(stepCount));
				distanceM += speed * elapsedTime;
				currentPace = 0;
				elapsedMs += elapsedTime;
				segmentLeftMs = 0;
				stepCount--;
				startOffset = lastTime - pausedTotal;
			}
		}
		return stepCount;
	}

	/**
	 * baseTime is set before reset and applyStartTime so the trackers get the new base;
	 * getAudioTracker runs last, resetting the audio tracker at time and making its flags the
	 * mode.
	 */
	public void startAt(long time, long baseTime) {
		this.baseTime = baseTime;
		reset(time);
		applyStartTime();
		getAudioTracker(time);
	}

	public void initTrackers(AudioCueTimeline audioCuePlayer) {
		trackers.clear();
		audioCuePlayer.setBaseTime(baseTime); trackers.add(audioCuePlayer);
		EnergyCounter tracker1 = new EnergyCounter(); tracker1.setBaseTime(baseTime);
		trackers.add(tracker1);
		ExerciseTimer tracker2 = new ExerciseTimer(); tracker2.setBaseTime(baseTime);
		trackers.add(tracker2);
	}

	public void copyFrom(TrainingSession s) {
		super.copyFrom(s);
		tickMs = s.tickMs;
		distanceM = s.distanceM;
		currentPace = s.currentPace;
		elapsedMs = s.elapsedMs;
		segmentLeftMs = s.segmentLeftMs;
		paused = false;
	}

	public TrainingSession copy() {
		return new TrainingSession(this);
	}

	public long[] getStats() {
		// The defaults are returned when trackers is not set up, and distance is reported as 0
		// until isStarted holds.
		long[] result = new long[] {0, -1, -1, -1};
		if (trackers != null) {
			if (trackers.size() == 3) {
				result[0] = getStartTime();
				AbstractStepTimer tracker;
				switch (modeFlags & ~0x0FFF) {
					case 0x8000: tracker = trackers.get(0); break;
					case 0x4000: tracker = trackers.get(1); break;
					case 0x2000: tracker = trackers.get(2); break;
					default: tracker = this; break;
				}
				result[1] = tracker.getFlags();
				result[2] = tracker.getElapsedSeconds();
				if (isStarted()) {
					result[3] = getDistanceTenths();
				} else {
					result[3] = 0;
				}
			}
		}
		return result;
	}

	public long getStartTime() {
		return baseTime;
	}

	/**
	 * Pauses the active tracker; one that is paused already keeps its pause start.
	 */
	public void pauseTimers() {
		AbstractStepTimer tracker = getActiveTracker();
		if (tracker != null) {
			tracker.pauseAndGetSteps();
		}
	}

	public void markFinished() {
		// Keeps the first finish time; later calls leave stepWindowEnd alone.
		if (stepWindowEnd == 0) {
			stepWindowEnd = SystemClock.elapsedRealtime();
		}
	}

	public long getDistanceTenths() {
		// Example: distanceM 1234.5 plus currentPace 10 gives 12445 tenths.
		return (long)((distanceM + currentPace) * 10f);
	}

	public int getElapsedSeconds2() {
		// Counts from tickMs rather than startOffset, so it covers the whole session, less paused
		// time.
		return (int)(getReferenceTime() - tickMs - pausedTotal) / 1000;
	}

	public int getActiveSeconds() {
		return firstActiveTime != 0 ? (int)(getReferenceTime() - firstActiveTime - pausedTotal) / 1000 : 0;
	}

	public int getSegmentRemainingSeconds() {
		return (int)(remainingSegmentMs() * 0.001f);
	}

	public int getRemainingTotalSeconds() {
		int elapsed = getElapsedSeconds();
		// Total seconds, less the seconds before the current step, less getElapsedSeconds; with
		// totalSeconds 1800, step 1 starting at 300 and 60 s elapsed, 1440 remain.
		return stepCount == maxSteps ? 0 : totalSeconds - elapsed - starts.get(stepCount);
	}

	public boolean isLooping() {
		return looping;
	}

	public ArrayList<Integer> getDurations() {
		return durations;
	}

	public void applyStartTime() {
		// Pushes baseTime only once all three trackers exist.
		if (trackers.size() == 3) {
			for (AbstractStepTimer t : trackers) {
				t.setBaseTime(baseTime);
			}
		}
	}

	@Override
	public boolean isStarted() {
		return tickMs != 0 && baseTime > 0 && startOffset != 0;
	}

	public void refreshMode() {
		if (trackers.size() == 3) {
			// The mode is taken from the split tracker at index 2, whichever tracker was active.
			this.modeFlags = ((ExerciseTimer)trackers.get(2)).getFlags();
		}
	}

	public int getMode() {
		return modeFlags;
	}
}
