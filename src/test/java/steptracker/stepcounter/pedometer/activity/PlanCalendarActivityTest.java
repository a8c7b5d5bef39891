/*
 * Robolectric tests cover the plan calendar and the screens it opens. choosePlan stores a packed
 * plan choice and returns the level that WorkoutUtils derives from it, and saveWalk stores
 * workouts under that level, so the calendar, history and result pages count them. tapRow clicks a
 * calendar row after forcing a layout. The purchase test shows that the same row opens the paywall
 * before a purchase and the workout day after it. choosePlan is also called from
 * WorkoutDayStartTest.
 */
package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import com.android.billingclient.api.BillingClient;
import com.jiu.bjjbstep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import steptracker.stepcounter.pedometer.RecordsContainerActivityTest;
import steptracker.stepcounter.pedometer.iap.purchase.SkuCatalog;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutDbHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

import unnamed.ExerciseState;
import unnamed.IapTrackingLabel;
import unnamed.Workout2;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class PlanCalendarActivityTest {

    @Rule
    public final TestCaches caches = new TestCaches();

    /** Stores the wizard's packed choice: goal, minutes and days a week, each 1-based. */
    static int choosePlan(Context context, int goal, int minutes, int days) {
        // Each choice takes four bits: goal in bits 0-3, minutes in bits 4-7 and days in bits
        // 8-11, so each value must stay at 15 or below. For goal 3, minutes 1 and days 1 the
        // stored int is 3 | 16 | 256 = 275.
        AchievementUtils.getOrSetIntPref(context, "key_plan_goal", goal | minutes << 4 | days << 8, 0);
        // The returned value is the level the tests pass to saveWorkout, so saved walks belong to
        // the chosen plan.
        return WorkoutUtils.getPlanGoalValue(context);
    }

    static void saveWalk(Context context, int level, int week, int day, boolean done) {
        // Only the done flag varies between calls; the other create arguments are fixed.
        Workout2 walk = Workout2.create(1500f, 1500, 80f, null, null, null, "", 0, done, 2000, null);
        WorkoutDbHelper.saveWorkout(context, level, week, day, System.currentTimeMillis(), walk);
    }

    static void tapRow(Activity activity, int pos) {
        // Idling first lets the list receive its data before the layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // findViewHolderForAdapterPosition finds only rows that are laid out, so the list is
        // measured and laid out at a fixed 4000 x 1000 size; without this the lookup returns null
        // and the click throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 1000);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // Idling after the click lets any posted reaction to it run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void progressCountsTheSavedDoneWalks() {
        Context context = RuntimeEnvironment.getApplication();
        int level = choosePlan(context, 3, 1, 1); // relax, 20-30 minutes, 1-2 days a week
        saveWalk(context, level, 1, 1, true);
        saveWalk(context, level, 1, 2, true);
        // This walk is not done, so it is left out of the progress.
        saveWalk(context, level, 2, 1, false);

        PlanCalendarActivity activity = Robolectric.buildActivity(PlanCalendarActivity.class).setup().get();

        // two of the plan's 12 weeks x 2 days are done
        assertEquals(AchievementUtils.formatPercent(context, 2 / 24f, 0),
                ((TextView) activity.findViewById(R.id.tv_progress)).getText().toString());
        // 2 / 24 is about 8.3 percent, which the bar shows as 8.
        assertEquals(8, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());
        assertEquals("Relax", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void headerShowsThePlanCoverFromTheStorageFolder() throws Exception {
        choosePlan(RuntimeEnvironment.getApplication(), 3, 1, 1); // relax: res/relax.png
        PlanCalendarActivity calendar = Robolectric.buildActivity(PlanCalendarActivity.class).setup().get();
        ImageView header = calendar.findViewById(R.id.iv_header_bg);

        // the cover zip comes from the folder that pom.xml names (stubs/firebase-storage)
        for (int i = 0; i < 200 && (calendar.coverBitmap == null || !(header.getDrawable() instanceof BitmapDrawable)
                || ((BitmapDrawable) header.getDrawable()).getBitmap() != calendar.coverBitmap); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(72, calendar.coverBitmap.getWidth());
        assertSame(calendar.coverBitmap, ((BitmapDrawable) header.getDrawable()).getBitmap());
    }

    @Test
    public void historyAndResultCountTheDaysOfAPlanWithTwoDaysAWeek() {
        Context context = RuntimeEnvironment.getApplication();
        int level = choosePlan(context, 3, 1, 1); // relax, 1-2 days a week
        saveWalk(context, level, 2, 1, true);
        saveWalk(context, level, 2, 2, true);
        PlanCalendarActivity calendar = Robolectric.buildActivity(PlanCalendarActivity.class).setup().get();

        // The history menu item starts a ContainerActivity, which is then built from the recorded
        // intent.
        shadowOf(calendar).clickMenuItem(R.id.menu_history);
        ContainerActivity history = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = RecordsContainerActivityTest.shownTexts(history.findViewById(R.id.rv_train_list), R.id.tv_title);
        // The titles are passed as the message, so a failure lists what the history showed.
        assertTrue(titles.toString(), titles.contains("Week 2 - Day 1") && titles.contains("Week 2 - Day 2"));

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, new Intent(context, ResultActivity.class)
                .putExtra("key_week", 2).putExtra("key_day", 2)).setup().get();
        assertEquals("Week 2", ((TextView) result.findViewById(R.id.current_week_text)).getText().toString());
        // Both days of week 2 are saved as done and the plan has two days a week, so the result
        // reads 2/2.
        assertEquals("2/2", ((TextView) result.findViewById(R.id.week_progress_text)).getText().toString());
    }

    @Test
    public void dayOpensThePaywallUntilAPurchaseThenTheWorkoutDay() {
        Context context = RuntimeEnvironment.getApplication();
        choosePlan(context, 1, 2, 2); // lose weight, 30-40 minutes, 3-4 days a week
        PlanCalendarActivity calendar = Robolectric.buildActivity(PlanCalendarActivity.class).setup().get();

        tapRow(calendar, 1); // week 1, day 1
        Intent paywallIntent = shadowOf(calendar).getNextStartedActivity();
        assertEquals(TitleLessContainerActivity.class.getName(), paywallIntent.getComponent().getClassName());
        // The paywall intent carries the ordinal of IAP_CalListPay as key_extra.
        assertEquals(IapTrackingLabel.IAP_CalListPay.ordinal(), paywallIntent.getIntExtra("key_extra", -1));

        // This is set before the paywall is built, so its confirm click completes the purchase.
        BillingClient.setTestPurchases(SkuCatalog.SKUS[3]);
        TitleLessContainerActivity paywall = Robolectric.buildActivity(TitleLessContainerActivity.class, paywallIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        paywall.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ExerciseState.getInstance(context).isSubscribed());

        // After the purchase the same row opens the day itself: a ContainerActivity with key_type
        // 1.
        tapRow(calendar, 1);
        Intent dayIntent = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), dayIntent.getComponent().getClassName());
        assertEquals(1, dayIntent.getIntExtra("key_type", -1));
        ContainerActivity day = Robolectric.buildActivity(ContainerActivity.class, dayIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Week 1 - Day 1", day.getTitle().toString());
        RecyclerView phases = day.findViewById(R.id.rv_training_list);
        assertEquals(3, phases.getAdapter().getItemCount()); // normal, fast, cool-down
    }
}
