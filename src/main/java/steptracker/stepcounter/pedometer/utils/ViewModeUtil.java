/*
 * Screen and text-size helpers: one reads the screen size class from the configuration, and the
 * other fits a TextView's text to a width by stepping its size down.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.widget.TextView;

public class ViewModeUtil {

    /** True on screens that Android classes as small. */
    public static boolean isSmallScreen(Context context) {
        // The mask strips the other layout flags and leaves only the size class to compare.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * Sets text and shrinks the text size, one sp at a time and not below minSp, until it fits in
     * one line of maxWidthDp.
     */
    public static void fitTextToWidth(TextView view, String text, int minSp, int maxWidthDp) {
        view.setText(text);
        float density = view.getResources().getDisplayMetrics().scaledDensity;
        float maxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxWidthDp, view.getResources().getDisplayMetrics());
        // Current size in sp, e.g. 48 px at scaledDensity 3 is 16 sp; with minSp 12 the loop tries
        // 15, 14, 13 and 12, then stops even if the text is still too wide.
        float sp = view.getTextSize() / density;
        while (sp > minSp && view.getPaint().measureText(text) > maxWidth) {
            sp -= 1;
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }
}
