/*
 * Static fields shared by the whole process, reset only when the process restarts. The Boolean
 * fields start as null, not as a value.
 */
package unnamed;

/**
 * Switches of the hidden debug mode; all off in a normal run.
 */
public class DebugFlags {
    /** Debug mode, turned on from the settings screen and off from the debug dialog. */
    public static boolean enabled = false;
    public static boolean testReminders = false;
    public static Boolean fixedWorkoutOrder = null;
    public static Boolean innerAdsNew = null;
    public static Boolean stretchRandom = null;
    public static boolean nearGoalDebug = false;
    /** Drive result source that the debug dialog sends next; it cycles 10, 11, 14, 15. */
    public static int driveSource = 10;
}
