/*
 * Checks that AchievementFragment.applyStepBadge returns the level reached by a weekly step count
 * and sets that level's badge drawable. The drawable is identified by the resource id it was
 * created from; 4000 steps are below the first threshold, so they give level 0 and the unknown
 * badge.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.jiu.bjjbstep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class AchievementFragmentTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    @Test
    public void weeklyStepsShowTheBadgeOfTheReachedLevel() {
        ImageView badge = new ImageView(RuntimeEnvironment.getApplication());
        // 12000 steps pass the 5000 and 10000 thresholds: level 2, the second badge.
        assertEquals(2, AchievementFragment.applyStepBadge(badge, 12000));
        assertEquals(R.drawable.vector_ic_badge_2, shadowOf(badge.getDrawable()).getCreatedFromResId());
        assertEquals(0, AchievementFragment.applyStepBadge(badge, 4000));
        assertEquals(R.drawable.vector_ic_badge_unknown, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }
}
