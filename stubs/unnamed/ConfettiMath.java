// Stand-in for the konfetti library's size helper (a working replacement in stubs/).
package unnamed;

import android.content.res.Resources;

public final class ConfettiMath {
    private ConfettiMath() {
    }

    /** Diameter in pixels: the size in dp times the screen density. */
    public static float calculateDiameter(ConfettiSize size) {
        return size.getSizeInDp() * Resources.getSystem().getDisplayMetrics().density;
    }
}
