/*
 * Callbacks through which the rate dialogs report how the flow ended.
 */
package unnamed;

public interface RateActionListener
{

    public abstract void onRated();

    public abstract void onFeedbackSent();

    public abstract void onFeedbackEmpty();

    public abstract void onCancel();
}
