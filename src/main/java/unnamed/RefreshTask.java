/*
 * Abstract task with a single refresh method for subclasses to implement.
 */
package unnamed;

public abstract class RefreshTask {

    public abstract void refresh();
}
