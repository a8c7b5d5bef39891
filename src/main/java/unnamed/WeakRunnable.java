/*
 * Lets a posted task act on an object without keeping that object reachable. The target is read
 * once per run and passed to onReferentAvailable.
 */
package unnamed;

import java.lang.ref.WeakReference;

/**
 * A Runnable that holds its target weakly and runs only while the target is still alive.
 */
public abstract class WeakRunnable implements Runnable {
    private WeakReference<Object> referent;

    public void setReferent(Object referent) {
        this.referent = new WeakReference<>(referent);
    }

    public abstract void onReferentAvailable(Object referent);

    @Override
    public void run() {
        // Running before setReferent does nothing, just as running after the target has been
        // collected does.
        Object target = referent == null ? null : referent.get();
        if (target != null) {
            onReferentAvailable(target);
        }
    }
}
