/*
 * Reads the shared component once, during construction, from the application context, and
 * subclasses call it through handler.
 */
package unnamed;

import android.content.Context;

/**
 * Base of the app-service facades: takes the component that the Application hands out through
 * ComponentHolder, as the type T that the facade calls.
 */
public class AchievementBase<T> {
    protected T handler;

    @SuppressWarnings("unchecked")
    protected AchievementBase(Context context) {
        Context app = context.getApplicationContext();
        // When the application is not a ComponentHolder, handler stays null. Because of erasure
        // the cast to T is unchecked, so a wrong type fails only where handler is used.
        if (app instanceof ComponentHolder) {
            handler = (T) ((ComponentHolder) app).getComponent();
        }
    }
}
