/*
 * Receives the rate flow's categorized events, with optional numeric value, and caught errors.
 */
package unnamed;

public interface RateTracker
{

    public abstract void trackError(String tag, Throwable throwable, boolean flag);

    public abstract void trackEvent(String category, String action, String label, Long value);

}
