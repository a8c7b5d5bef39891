/*
 * Subclass that reuses all of the container's behavior under its own activity class. start2
 * launches it with the same "key_item_type" extra that the inherited onCreate reads.
 */
package steptracker.stepcounter.pedometer.external.achievement;

import android.content.Context;
import android.content.Intent;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

public class AchievementListActivity extends AchievementContainerActivity {
    public static void start2(Context context, int itemType) {
        Intent intent = new Intent(context, AchievementListActivity.class);
        intent.putExtra("key_item_type", itemType);
        AchievementUtils.startActivitySafe(context, intent);
    }
}
