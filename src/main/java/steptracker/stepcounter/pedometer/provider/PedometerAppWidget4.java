/*
 * Badge widget variant: besides the shared step text, it shows a badge chosen by where
 * AchievementUtils's weekly value plus the cached steps falls among fixed thresholds.
 */
package steptracker.stepcounter.pedometer.provider;

import android.content.Context;
import android.widget.RemoteViews;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

public class PedometerAppWidget4 extends PedometerAppWidget {

    static int[] badgeIcons = new int[]{R.drawable.badge_0, R.drawable.badge_1, R.drawable.badge_2, R.drawable.badge_3, R.drawable.badge_4, R.drawable.badge_5, R.drawable.badge_6};
    /**
     * Index-aligned with badgeIcons and ascending, so scanning down finds the highest threshold
     * reached.
     */
    static int[] badgeThresholds = new int[]{0, 5000, 10000, 15000, 50000, 80000, 120000};

    @Override
    RemoteViews createViews(Context context, int mw, int mh, int mxw, int mxh) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4);
        fillViews(context, views, mw, mh, mxw, mxh, 3, 1);
        int totalSteps = AchievementUtils.getWeekStepOrCalorie(context, 0).intValue() + steps;
        int index = 0;
        // Example: total 12000 fails 120000, 80000, 50000 and 15000, then meets 10000 at j = 2 and
        // picks badge_2.
        for (int j = badgeThresholds.length - 1; j >= 0; j--) {
            if (totalSteps >= badgeThresholds[j]) {
                index = badgeIcons[j];
                break;
            }
        }
        views.setImageViewResource(R.id.iv_badges, index);
        return views;
    }
}
