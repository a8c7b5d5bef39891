/*
 * Saves yesterday's steps through the pedometer provider and opens the share screen without
 * extras. It checks that the card shows those steps and that tapping the twitter icon sends an
 * ACTION_SEND intent to the installed package with a stream attached. The file provider attached
 * for the test has its cache cleared afterwards, so a later test does not reuse it.
 */
package steptracker.stepcounter.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.Calendar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import steptracker.stepcounter.pedometer.provider.PedometerProvider;
import unnamed.ShareUtilsTest;
import unnamed.StepInfoStore;
import unnamed.TimeUtils;
import unnamed.UsageTracker;

@RunWith(RobolectricTestRunner.class)
public class ShareReportActivityTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    @After
    public void forgetFileProvider() throws Exception {
        ShareUtilsTest.clearFileProviderCache();
    }

    @Test
    public void yesterdaysStepsFillTheCardWhoseScreenshotGoesToTheInstalledApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PedometerProvider.class, "com.jiu.bjjbstep.PROVIDER");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -1);
        // The tracker is keyed by yesterday's day key; addUsage with 9 and 5000 supplies the 5000
        // steps the card must show.
        UsageTracker day = new UsageTracker(app, -1L, TimeUtils.toDayKey(c), null);
        day.addUsage(app, 9, 5000);
        StepInfoStore.saveInfo(app, day);
        // Storage permission, a file provider and an installed target package are all set up
        // before the tap; the package name set here is the one the sent intent is checked against.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShareUtilsTest.attachFileProvider();
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).installPackage(twitter);

        // Opened as the daily report does: no extras, so yesterday's steps.
        ShareReportActivity activity = Robolectric.buildActivity(ShareReportActivity.class,
                new Intent(app, ShareReportActivity.class)).setup().visible().get();
        assertEquals("5000", ((TextView) activity.findViewById(R.id.cs_tv_steps)).getText().toString());

        activity.findViewById(R.id.iv_twitter).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult sent = null;
        // The share intent does not start at once on the click. The loop idles the main looper and
        // checks again, sleeping 50 ms between tries, for up to about 5 s.
        for (int i = 0; i < 100 && sent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadow.getNextStartedActivityForResult();
            if (sent == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.twitter.android", sent.intent.getPackage());
        assertNotNull(sent.intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
