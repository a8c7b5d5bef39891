/*
 * Decides whether to show a tip card, and which message and button it gets, from a packed progress
 * value kept in preferences under a key built from stepsToday. create works out the next action
 * step from the highest slot already marked. It suppresses the card on a day with a walk or an
 * earlier recorded action, and remembers the chosen step in the static pendingAction. markShown or
 * markAction later write a status into that step's slot and stamp today's key, which blocks
 * further cards for the rest of that day.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.jiu.bjjbstep.R;

import java.util.List;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.CacheUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class TipCard {
    public final int categoryIndex;
    public final String message;
    public final int buttonTextId;

    private final int stepsToday;
    private final int actionIndex;
    private static Integer pendingAction;

    private static int[] buttonTextIds = {
            R.string.got_it, R.string.start_as_go
    };

    /**
     * Action 0 picks message 0, or message 1 when stepsToday is 10 to 19. Action n from 1 to 5
     * picks message n+1, so 5 gives one_workout_left, and any index past the array falls back to
     * 0.
     */
    private TipCard(Context context, int stepsToday, int actionIndex, int categoryIndex) {
        this.stepsToday = stepsToday;
        this.actionIndex = actionIndex;
        this.categoryIndex = categoryIndex;
        this.buttonTextId = buttonTextIds[categoryIndex];
        int msgIndex;
        if (actionIndex != 0) {
            msgIndex = actionIndex + 1;
        } else if (stepsToday / 10 == 1) {
            msgIndex = 1;
        } else {
            msgIndex = 0;
        }

        if (msgIndex >= messageResIds.length) {
            msgIndex = 0;
        }

        message = context.getString(messageResIds[msgIndex]);
    }


    private static int[] messageResIds = {
            R.string.motivate_sleep_health_day_1,
            R.string.motivate_lose_weight_day_1,
            R.string.motivate_day_2,
            R.string.motivate_day_3,
            R.string.motivate_day_4,
            R.string.motivate_day_5,
            R.string.one_workout_left,
    };

    public static TipCard create(Context context, int stepsToday, int page, List<WorkoutRecord> workouts) {
        if (!AbConfig.isFeatureOn(context)) {
            return null;
        }
        // getActionCount returns -1 when no slot is set, so the first card is action 0.
        // categoryIndex is chosen before the cap below and selects the button text.
        int actionIndex = getActionCount(context, stepsToday) + 1;
        int categoryIndex = (actionIndex != 0) ? 1 : 0;

        if (actionIndex > 5) {
            actionIndex = -1;
        }

        // The last action is offered only when data[0] minus one equals the number of set bits in
        // data[3] from the week progress.
        if (actionIndex == 5) {
            int[] data = WorkoutUtils.getWeekProgress(context, page, workouts);
            if (data[0] - 1 != AchievementUtils.countSetBits(data[3])) {
                actionIndex = -1;
            }
        }

        if (actionIndex >= 0) {
            long todayIso = TimeUtils.getTodayKey();
            long lastWalk = CacheUtils.getLastWalkDate(context);
            long shownDate = AchievementUtils.getOrSetLongPref(context, "key_tip_action_day", null, 0L);
            if ((lastWalk != 0 && todayIso == lastWalk) || todayIso == shownDate) {
                actionIndex = -1;
            }
        }

        if (actionIndex < 0) {
            return null;
        }

        pendingAction = actionIndex;
        return new TipCard(context, stepsToday, actionIndex, categoryIndex);
    }

    private static String prefKey(int stepsToday) {
        return "key_tip_action_" + stepsToday;
    }

    public static void recordAction(Context context, int stepsToday, int actionIndex, int status) {
        String key = prefKey(stepsToday);
        SharedPreferences prefs = steptracker.stepcounter.pedometer.utils.CacheUtils.getConfigPrefs(context);
        int stored = prefs.getInt(key, 0);
        // The write is skipped when the slot already holds status, so repeating a call neither
        // rewrites preferences nor moves the day stamp.
        int updated = WorkoutUtils.setWorkoutField(stored, actionIndex, status, 3);
        if (updated != stored) {
            long todayIso = TimeUtils.getTodayKey();
            prefs.edit()
                    .putInt(key, updated)
                    .putLong("key_tip_action_day", todayIso)
                    .apply();
        }
    }

    public static void markShown(Context context, int stepsToday) {
        // Action 5 is not recorded here and stays pending for markAction.
        if (pendingAction != null && pendingAction.intValue() != 5) {
            recordAction(context, stepsToday, pendingAction.intValue(), 3);
            pendingAction = null;
        }
    }

    /**
     * Scans slots 5 down to 0 and returns the highest non-zero one. For example, slots 0 and 2 set
     * give 2, so create offers action 3; no slot set gives -1.
     */
    private static int getActionCount(Context context, int stepsToday) {
        int packed = AchievementUtils.getOrSetIntPref(context, prefKey(stepsToday), (Integer) null, 0);
        for (int i = 5; i >= 0; i--) {
            if (WorkoutUtils.getWorkoutField(packed, i, 3) > 0) {
                return i;
            }
        }
        return -1;
    }

    public void markAction(Context context, int status) {
        recordAction(context, stepsToday, actionIndex, status);
    }
}
