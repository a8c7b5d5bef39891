/*
 * Models a plan day that can carry a Workout2 walk. The static fields currentDay and daysPerWeek
 * are shared by every record to number the days and find the current one. Records merge with
 * copies from elsewhere through mergeFrom and round-trip through toJson and fromJson. getPlanSteps
 * derives the walk's phases from the level and week alone, so it needs no stored walk.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of a walking plan: plan level, week and day (both 1-based), the time of its walk and
 * the walk's data. Stored as a row of walk_plan.db's workout_records table.
 */
public class WorkoutRecord {
    /** Index of the next plan day to walk, -1 when none; set when the plan days load. */
    public static int currentDay = -1;
    /** Number of plan days done; set with currentDay. */
    public static int totalCount = 0;

    /**
     * Database row id; copy keeps it, but it is not written to JSON.
     */
    long id;
    int plan;
    int week;
    int day;
    long time;
    Workout2 data;
    /**
     * setData only ever sets this to true, so a later walk that is not done leaves it true.
     */
    public boolean done;
    /** 1-based place of this day in its plan's list of days; 0 when the day was not laid out in one. */
    int index;

    /** Weeks in a walking plan. */
    public static final int PLAN_WEEKS = 12;

    public static WorkoutRecord create(int plan, int week, int day) {
        WorkoutRecord record = new WorkoutRecord();
        record.plan = plan;
        record.week = week;
        record.day = day;
        return record;
    }

    /** Days a week of the plan goal; set whenever records load. */
    public static int daysPerWeek = 7;

    /** The 1-based index of a plan day within its plan, counting the plan's days a week. */
    public static int getDayId(int week, int day) {
        // Changing daysPerWeek renumbers every record that has no index: week 2, day 3 is day 10
        // with 7 days a week and day 8 with 5.
        return (week - 1) * daysPerWeek + day;
    }

    public long getId() {
        return id;
    }

    public int getPlan() {
        return plan;
    }

    public int getWeek() {
        return week;
    }

    public int getDay() {
        return day;
    }

    public int getDayIndex() {
        // A stored index takes precedence over the week/day formula.
        return index > 0 ? index : getDayId(week, day);
    }

    /** Whether this is the next plan day to walk. */
    public boolean isCurrent() {
        // A currentDay of -1 matches no record whose day index is positive.
        return getDayIndex() == currentDay;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Workout2 getData() {
        return data;
    }

    public void setData(Workout2 data) {
        this.data = data;
        if (data != null && data.done) {
            done = true;
        }
    }

    /** Metres walked. */
    public float getDistance() {
        return data == null ? 0 : data.distance;
    }

    public float getCalories() {
        return data == null ? 0 : data.calories;
    }

    /** Seconds walked. */
    public float getDuration() {
        return data == null ? 0 : data.timeSeconds;
    }

    public int getSteps() {
        return data == null ? 0 : data.steps;
    }

    /** Metres per second, 0 before any time is walked. */
    public float getSpeed() {
        // For example, 1200 m in 600 s gives 2.0; a timeSeconds of 0 or less returns 0 instead of
        // dividing.
        return data == null || data.timeSeconds <= 0 ? 0 : data.distance / data.timeSeconds;
    }

    public void setNote(String note) {
        // Without a walk, the note is dropped.
        if (data != null) {
            data.note = note;
        }
    }

    /** Identifies the walk across devices: plan, week, day and start time. */
    public String getKey() {
        // For example, plan 12, week 2, day 3 and time 5000 give "12_2_3_5000"; the walk's own
        // data plays no part.
        return plan + "_" + week + "_" + day + "_" + time;
    }

    /** Seconds walked; 0 for a record without a walk. */
    public float getValue() {
        return getDuration();
    }

    /**
     * Takes the other record's walk when it is done and this one's is not, or when it is as done
     * and longer. Returns whether this record changed.
     */
    public boolean mergeFrom(WorkoutRecord other) {
        if (other == null || other.data == null) {
            return false;
        }
        boolean otherDone = other.data.done;
        boolean thisDone = data != null && data.done;
        // Three cases take the other walk: this record has none; only the other is done; or both
        // have the same done state and the other is longer. For example, if this walk is done at
        // 600 s and the other is unfinished at 900 s, this one is kept.
        if (data == null || (otherDone && !thisDone)
                || (otherDone == thisDone && other.data.timeSeconds > data.timeSeconds)) {
            // Goes through setData, so taking a done walk also sets done.
            setData(other.data.copy());
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WorkoutRecord)) return false;
        WorkoutRecord r = (WorkoutRecord) o;
        // The floats are compared with ==, so the values must match exactly; steps, id and index
        // are ignored.
        return getKey().equals(r.getKey()) && done == r.done && getDuration() == r.getDuration()
                && getDistance() == r.getDistance() && getCalories() == r.getCalories();
    }

    @Override
    public int hashCode() {
        // Only the key is hashed; every equal pair shares it, so equals and hashCode stay
        // consistent.
        return getKey().hashCode();
    }

    public WorkoutRecord copy() {
        WorkoutRecord c = create(plan, week, day);
        c.id = id;
        c.time = time;
        c.done = done;
        c.index = index;
        c.data = data == null ? null : data.copy();
        return c;
    }

    /** The record as backup JSON, or null when its data can't be written. */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            // Only level, week, day, date and the walk are written out. id, done and index are not
            // saved, and done comes back only from a walk that is done.
            json.put("level", plan);
            json.put("week", week);
            json.put("day", day);
            json.put("date", time);
            if (data != null) {
                json.put("record", data.toJson());
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A record from toJson's form, or null when it doesn't parse. */
    public static WorkoutRecord fromJson(JSONObject json) {
        try {
            WorkoutRecord record = create(json.getInt("level"), json.getInt("week"), json.getInt("day"));
            record.time = json.getLong("date");
            // The walk was written as a nested JSONObject; optString returns its text form, which
            // Workout2.parse then reads. A missing level, week, day or date makes getInt or
            // getLong throw, and the method returns null.
            String data = json.optString("record", "");
            if (data.length() > 0) {
                record.setData(Workout2.parse(data, false));
            }
            return record;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The walk's phases. The plan level is goal * 10 + the minutes picked (1 to 3, for 25, 35 or
     * 45 minutes). Goals 1 and 2 (lose weight, get fit) take turns of 5 minutes normal and some
     * minutes fast walking, the fast turn growing with the weeks; goals 3 and 4 (relax, sleep) walk
     * at a normal pace. Every walk ends with a 5-minute cool-down.
     */
    public List<PlanStep> getPlanSteps() {
        // Worked example: level 12 in week 4 is goal 1 with 35 minutes. fast = min(1 + 2, 4) = 3,
        // and left starts at 30. Three 5 + 3 turns bring left down to 6, which becomes one normal
        // phase, followed by the 5-minute cool-down: 35 minutes in all.
        int goal = plan / 10;
        // The minute digit is clamped, so a 0 counts as 1 and 4 to 9 count as 3.
        int total = 15 + 10 * Math.max(1, Math.min(3, plan % 10));
        List<PlanStep> steps = new ArrayList<>();
        int left = total - 5;
        // Goal 0, from a level under 10, also gets fast turns.
        if (goal <= 2) {
            // Week 1 gives 1 fast minute, and from week 6 on it stays at 4.
            int fast = Math.min(1 + week / 2, 4);
            // A turn is added only while a full 5 + fast minutes remain; whatever is left becomes
            // one normal phase.
            while (left >= 5 + fast) {
                steps.add(new PlanStep(5, PlanStep.NORMAL));
                steps.add(new PlanStep(fast, PlanStep.FAST));
                left -= 5 + fast;
            }
        }
        if (left > 0) {
            steps.add(new PlanStep(left, PlanStep.NORMAL));
        }
        steps.add(new PlanStep(5, PlanStep.COOL_DOWN));
        return steps;
    }

    /** Minutes of the walk's phases of one kind. */
    private int minutesOf(int code) {
        int minutes = 0;
        // Rebuilds the phase list on every call.
        for (PlanStep step : getPlanSteps()) {
            if (step.code == code) {
                minutes += step.minutes;
            }
        }
        return minutes;
    }

    public int getWarmUpTime() {
        return minutesOf(PlanStep.WARM_UP);
    }

    public int getNormalWalkTime() {
        return minutesOf(PlanStep.NORMAL);
    }

    public int getFastWalkTime() {
        return minutesOf(PlanStep.FAST);
    }

    public int getCoolDownTime() {
        return minutesOf(PlanStep.COOL_DOWN);
    }

    /** One phase of a plan day's walk: its minutes and its kind (code). */
    public static class PlanStep {
        public static final int WARM_UP = 0;
        public static final int NORMAL = 1;
        public static final int FAST = 2;
        public static final int COOL_DOWN = 3;
        /** Energy use of each kind as a multiple of resting (MET). */
        private static final float[] METS = {3.0f, 3.5f, 5.0f, 2.8f};

        public final int minutes;
        public final int code;

        public PlanStep(int minutes, int code) {
            this.minutes = minutes;
            this.code = code;
        }

        /**
         * The rate at which a phase of this kind burns energy: its MET, per millisecond of the
         * phase. TrainingSession sums it over time (times 10 in getDistanceTenths), and
         * WorkoutUtils.calcEnergy turns that sum and the weight into kcal (/ 3.6E07). 0 for a code
         * that names no kind, such as -1 past the last phase.
         */
        public static float speedForCode(int code) {
            return getMet(code);
        }

        public static float getMet(int code) {
            // For example, FAST gives 5.0, while -1 or 4 gives 0.
            return code >= 0 && code < METS.length ? METS[code] : 0f;
        }
    }
}
