/*
 * Process-wide static counters, flags and a scale factor with no initialisers, so they start at 0,
 * false and 0.0.
 */
package unnamed;

public class GlobalFlags {
    public static int levelCountA;
    public static int levelCountB;
    public static int levelCountC;

    public static boolean featureFlagD;

    public static boolean featureFlagA;
    public static boolean featureFlagB;
    public static boolean featureFlagC;
    public static double scaleFactor;
}
