package steptracker.stepcounter.pedometer.utils;

import java.lang.reflect.Field;

/**
 * The app keeps its "config" preferences and the loaded plan in static fields, which outlive the
 * application Robolectric makes for each test; each test starts with them cleared.
 */
public class PlanTestCaches {
    public static void clear() throws Exception {
        set(CacheUtils.class, "configRef");
        set(WorkoutUtils.class, "wrapperRef");
        set(WorkoutUtils.class, "cachedWorkouts");
    }

    private static void set(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
