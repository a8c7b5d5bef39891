/*
 * Checks that the profile row and the pedometer row of the settings fragment open
 * SettingListActivity with key_type 1 and 2. Each tap builds a new host activity and adds the
 * fragment to it, then scrolls to the row that findPosition gives for the item's ordinal. It
 * clicks that row and returns the intent the host started.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.jiu.bjjbstep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import steptracker.stepcounter.pedometer.SettingListActivity;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragment2Test {
    @Rule
    public final TestCaches caches = new TestCaches();

    /** Hosts a tab fragment the way the main screen does: it takes the fragments' results. */
    public static class Host extends FragmentActivity implements BaseFragment.OnFragmentResultListener {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            // setTheme has to come before super.onCreate, or the fragment's views would inflate
            // without the app theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // The container takes the ad_layout id because tap adds the fragment into that id.
            root.setId(R.id.ad_layout);
            setContentView(root);
        }

        @Override
        public void onResult(BaseFragment.FragmentResult result) {
        }
    }

    private Intent tap(SettingItem item) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SettingsFragment2 fragment = new SettingsFragment2();
        // commitNow adds the fragment at once, so getView is not null after the looper idles.
        host.getSupportFragmentManager().beginTransaction().add(R.id.ad_layout, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rv_list);
        int position = fragment.findPosition(item.ordinal());
        // findViewHolderForAdapterPosition gives null for a row that is not bound, so the list
        // scrolls there and idles first.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void profileAndPedometerRowsOpenTheirSettingLists() {
        Intent profile = tap(SettingItem.PROFILE_INFORMATION);
        assertEquals(SettingListActivity.class.getName(), profile.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check instead of matching.
        assertEquals(1, profile.getIntExtra("key_type", -1));

        Intent pedometer = tap(SettingItem.PEDOMETER_SETTINGS);
        assertEquals(2, pedometer.getIntExtra("key_type", -1));
    }
}
