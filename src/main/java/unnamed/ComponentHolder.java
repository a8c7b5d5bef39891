/*
 * AchievementBase reaches this through the application context.
 */
package unnamed;

/**
 * Implemented by the Application: hands out the object that serves the app's shared interfaces.
 */
public interface ComponentHolder {
    Object getComponent();
}
