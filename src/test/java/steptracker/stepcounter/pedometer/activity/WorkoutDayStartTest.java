/*
 * A Robolectric test covers the start button on a workout day, which needs fine location
 * permission and an enabled GPS provider before it opens the walk. The first click only requests
 * the permission. Granting it and enabling GPS makes the second click start WorkoutActivity and
 * finish the day page.
 */
package steptracker.stepcounter.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.jiu.bjjbstep.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class WorkoutDayStartTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    @Test
    public void startAsksForLocationThenOpensTheWalkOnceGpsIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        // This is the same plan choice as the calendar purchase test: goal 1, minutes 2, days 2.
        PlanCalendarActivityTest.choosePlan(app, 1, 2, 2);
        // This opens the day as a ContainerActivity with type 1, which is built below from the
        // recorded intent.
        ContainerActivity.startContainer(app, 1, Integer.valueOf(0));
        Intent dayIntent = shadowOf(app).getNextStartedActivity();
        ContainerActivity day = Robolectric.buildActivity(ContainerActivity.class, dayIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        day.findViewById(R.id.fab_start).performClick();
        assertTrue(Arrays.asList(shadowOf(day).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The request shows up as a started activity with the permission request action, and
        // nothing else is started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(day).getNextStartedActivity().getAction());
        assertNull(shadowOf(day).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The second click needs both of these: the granted permission and an enabled GPS
        // provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        day.findViewById(R.id.fab_start).performClick();
        Intent walk = shadowOf(day).getNextStartedActivity();
        assertEquals(WorkoutActivity.class.getName(), walk.getComponent().getClassName());
        assertTrue(day.isFinishing());
    }
}
