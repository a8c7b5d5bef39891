/*
 * Static helpers that scale weights and distances by unit codes, round a double to a decimal
 * string, and split a length into whole twelves and a remainder. Each converter returns 0.0 for a
 * code it does not know.
 */
package steptracker.stepcounter.pedometer.utils;

import java.math.BigDecimal;

import android.support.v4.util.Pair;

public class UnitConverter {
    /**
     * Code 0 returns the value unchanged and code 1 multiplies by the pound factor, e.g. 10 gives
     * 22.046.
     */
    public static double kilogramsToPounds(double kg, int to) {
        if (to == 0) {
            return kg;
        }
        if (to == 1) {
            return kg * 2.2046226218488d;
        }
        return 0.0d;
    }

    /**
     * The inverse of kilogramsToPounds, e.g. 22.046 with code 1 gives about 10.0.
     */
    public static double poundsToKilograms(double lbs, int from) {
        if (from == 0) {
            return lbs;
        }
        if (from == 1) {
            return lbs / 2.2046226218488d;
        }
        return 0.0d;
    }

    /**
     * Codes 1 and 3 share one factor; distanceToUnit divides by the same factors, so each code 0
     * to 3 round-trips.
     */
    public static double distanceFromUnit(double value, int unit) {
        double multiplier;
        if (unit == 0) {
            multiplier = 1.0d;
        } else if (unit == 1 || unit == 3) {
            multiplier = 2.541296060991105d;
        } else if (unit != 2) {
            return 0.0d;
        } else {
            multiplier = 100.0d;
        }
        return value * multiplier;
    }

    public static double distanceToUnit(double value, int unit) {
        double multiplier;
        if (unit == 0) {
            multiplier = 1.0d;
        } else if (unit == 1 || unit == 3) {
            multiplier = 2.541296060991105d;
        } else if (unit != 2) {
            return 0.0d;
        } else {
            multiplier = 100.0d;
        }
        return value / multiplier;
    }

    /**
     * Mode 4 is HALF_UP applied to the exact binary value, so scale 2 of 1.005 gives "1.00"; NaN
     * or infinity gives "0.0".
     */
    public static String formatDecimal(int scale, double d) {
        try {
            return new BigDecimal(d).setScale(scale, 4).toString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "0.0";
        }
    }

    /**
     * The carry handles a remainder that rounds up to 12, e.g. 71.96 gives 5 and 11.96, rounded to
     * 12.0, so the result is (6, 0.0).
     */
    public static Pair<Integer, Double> toFeetAndInches(double kCm) {
        int feet = feetPart(kCm);
        double inchPart = inchPart(kCm);
        if (Double.compare(inchPart, 12.0d) >= 0) {
            feet++;
            inchPart -= 12.0d;
        }
        return new Pair<>(feet, inchPart);
    }

    private static int feetPart(double kCm) {
        return (int) (kCm / 12.0d);
    }

    private static double inchPart(double kCm) {
        try {
            // Mode 6 is HALF_EVEN to one decimal place; a NaN or infinite input throws
            // NumberFormatException, so 0.0 is returned.
            return new BigDecimal(kCm % 12.0d).setScale(1, 6).doubleValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0.0d;
        }
    }
}
