// Stand-in for the funny-ad effects library's DensityUtil: dp to pixels.
package com.obrobex.funnyad.effects;

import android.content.Context;

public class DensityUtil {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
