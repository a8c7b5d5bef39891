/*
 * Holds a count, goal, streak and enabled flag behind plain getters and setters. No method checks
 * or relates the values, so any ranges are left to callers.
 */
package unnamed;

public class MotionState {
    private int count;
    private int goal;
    private int streak;
    private boolean enabled;

    public int getCount() {
        return this.count;
    }

    public void setEnabled(boolean newValue) {
        this.enabled = newValue;
    }

    public void setCount(int newCount) {
        this.count = newCount;
    }

    public int getGoal() {
        return this.goal;
    }

    public void setGoal(int newGoal) {
        this.goal = newGoal;
    }

    public int getStreak() {
        return this.streak;
    }

    public void setStreak(int newStreak) {
        this.streak = newStreak;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
