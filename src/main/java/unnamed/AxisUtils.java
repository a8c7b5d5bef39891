/*
 * Finds the smallest round step that spans the range, then lists count values starting from min
 * snapped down to a multiple of that step.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Axis scale for a chart: labelCount evenly spaced round values (steps of 1, 2, 2.5 or 5 times a
 * power of ten) whose first is at or below min and whose last is at or above max.
 */
public class AxisUtils {
    private static final double[] STEPS = {1, 2, 2.5, 5, 10};

    public static List<Double> computeAxisValues(float min, float max, int labelCount) {
        int count = Math.max(2, labelCount);
        // At least two labels are produced. A zero range becomes 1e-6 so that log10 stays finite.
        double range = Math.max(max - min, 1e-6);
        double raw = range / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = 0;
        double start = 0;
        // Tries 1, 2, 2.5, 5 and 10 times magnitude, then each times ten again. Example: min 0,
        // max 95 and count 5 give raw 23.75, so 10 and 20 fail and 25 gives 0, 25, 50, 75, 100.
        for (int i = 0; ; i++) {
            step = STEPS[i % STEPS.length] * magnitude * Math.pow(10, i / STEPS.length);
            start = Math.floor(min / step) * step;
            if (step >= raw && start + step * (count - 1) >= max) break;
        }
        List<Double> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            values.add(start + step * i);
        }
        return values;
    }
}
