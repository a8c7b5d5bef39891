/*
 * Helpers that let callers gather several fragment operations into one transaction, which is
 * created only when first needed.
 */
package steptracker.stepcounter.pedometer.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    public static FragmentTransaction getOrBeginTransaction(FragmentManager fm, FragmentTransaction ft) {
        if (ft == null) {
            ft = fm.beginTransaction();
        }
        return ft;
    }

    /**
     * Returns the given transaction unchanged, possibly null, when no fragment sits in the
     * container; committing is left to the caller.
     */
    public static FragmentTransaction removeFragmentById(FragmentManager fm, FragmentTransaction ft, int containerViewId) {
        Fragment f = fm.findFragmentById(containerViewId);
        if (f != null) {
            ft = getOrBeginTransaction(fm, ft);
            ft.remove(f);
        }
        return ft;
    }
}
