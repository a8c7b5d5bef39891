/*
 * Walks the plan wizard of PlanPrepareActivity by tapping rows in its list, then checks what it
 * stores and which activity it opens next. It also checks how the plan tab shows the result.
 * PlanTabHost hosts the plan page fragment alone, so its cards can be read without the main
 * screen. cardTitles and tapRow do the layout pass that RecyclerView needs before its rows exist.
 * The stored choices are read back through WorkoutUtils, so the order of taps and button presses
 * decides what the checks see.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

import unnamed.BaseFragment;
import unnamed.PlanPageFragment;
import org.junit.Rule;

@RunWith(RobolectricTestRunner.class)
public class PlanPrepareActivityTest {

    @Rule
    public final TestCaches caches = new TestCaches();

    /** Hosts the plan tab as the main screen's plan pager does. */
    public static class PlanTabHost extends AppCompatActivity implements BaseFragment.OnFragmentResultListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is applied before super.onCreate so the AppCompat views inflate under it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.fl_container);
            setContentView(frame);
            // commitNow adds the fragment at once, so its cards exist as soon as setup() returns.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new PlanPageFragment()).commitNow();
        }

        /**
         * Results are ignored; only the cards the fragment shows matter here.
         */
        @Override
        public void onResult(BaseFragment.FragmentResult result) {
        }
    }

    /** The texts of the tv_title views on the laid out plan cards. */
    static String cardTitles(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // RecyclerView creates no child views until it is measured and laid out; a tall 1080 ×
        // 4000 pass creates as many cards as fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null) {
                // Each title is followed by '|', so "A|Get fit|" contains "|Get fit|", while the
                // same title as first card, "Get fit|", would not.
                titles.append(title.getText()).append('|');
            }
        }
        return titles.toString();
    }

    /** Taps row pos of the list on the wizard's current page. */
    static void tapRow(Activity activity, int pos) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // A 1920-pixel pass creates the leading rows; findViewHolderForAdapterPosition returns
        // null for a row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // Idles so the page change the click posts has run before the next tap or check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wizardStoresTheChoicesThenOffersThePaywall() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, PlanPrepareActivity.class).putExtra("key_type", 0);
        PlanPrepareActivity activity = Robolectric.buildActivity(PlanPrepareActivity.class, intent).setup().get();

        tapRow(activity, 1); // goal: get fit
        tapRow(activity, 2); // over 40 minutes
        tapRow(activity, 1); // 3-4 days a week
        TextView summary = activity.findViewById(R.id.tv_desc);
        // The summary lists the three chosen answers on separate lines, in the order they were
        // picked.
        assertEquals("Get fit\nOver 40 minutes\n3–4 days a week", summary.getText().toString());

        // The button stores the choices (the test expects plan type 2, and workout fields 1 and 2
        // as 3 and 4), finishes the wizard and opens the paywall.
        activity.findViewById(R.id.tv_button).performClick();
        assertEquals(2, WorkoutUtils.getPlanTypeValue(context, false));
        assertEquals(3, WorkoutUtils.getWorkoutFieldValue(context, 1, false));
        assertEquals(4, WorkoutUtils.getWorkoutFieldValue(context, 2, false));
        assertTrue(activity.isFinishing());

        Intent paywall = shadowOf(activity).getNextStartedActivity();
        assertEquals(TitleLessContainerActivity.class.getName(), paywall.getComponent().getClassName());
        // The paywall is TitleLessContainerActivity, opened with key_type 7.
        assertEquals(7, paywall.getIntExtra("key_type", -1));

        Activity tab = Robolectric.buildActivity(PlanTabHost.class).setup().get();
        // A plan tab built afterwards must show the stored goal among its cards; the message is
        // the whole title list, so a failure shows what was there.
        assertTrue(cardTitles(tab), cardTitles(tab).contains("|Get fit|"));
    }

    @Test
    public void backGoesToTheFormerPageAndStoresNothing() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, PlanPrepareActivity.class).putExtra("key_type", 0);
        PlanPrepareActivity activity = Robolectric.buildActivity(PlanPrepareActivity.class, intent).setup().get();

        // Only the goal page is passed; the first back returns to it and leaves the activity open.
        tapRow(activity, 3); // goal: sleep better
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!activity.isFinishing());
        TextView question = activity.findViewById(R.id.tv_title);
        assertEquals("What is your goal?", question.getText().toString());
        // A second back on the first page finishes; plan type read with true stays 0, so nothing
        // was stored.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, WorkoutUtils.getPlanTypeValue(context, true));
    }
}
