/*
 * Drives the permission guide for several phone makers under Robolectric. Each test fakes the
 * manufacturer and which vendor settings activities are installed, then shows the first guide
 * dialog through PermissionGuideManager. It clicks the dialog's rows and checks which activity
 * each one starts. Started intents are read in order from the shadow application's queue, so each
 * read consumes one. One test prepares a guide zip in the cache directory before the activity is
 * built. The last test runs a local Python server so the manager can download the common guidance
 * page.
 */
package steptracker.stepcounter.pedometer.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.cylalor.permissionguide.activity.PermissionGuideActivity;
import com.cylalor.permissionguide.utils.PermissionHelper;
import com.jiu.bjjbstep.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import steptracker.stepcounter.pedometer.WebViewActivity;
import steptracker.stepcounter.pedometer.widgets.FirstGuideDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideManagerTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private android.content.SharedPreferences configPrefs;
    private Application app;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the config prefs wrapper is cached weakly in a static; keep it alive for the whole test
        configPrefs = CacheUtils.getConfigPrefs(RuntimeEnvironment.getApplication());
        // Static fields live for the whole JVM, so the cached home package is cleared to keep a
        // value left by another test from being reused.
        ReflectionHelpers.setStaticField(PermissionHelper.class, "homePackage", "");
    }

    /**
     * Components are given as "package/class" strings. The activity is built only after the
     * manufacturer and installed activities are faked, so everything obtained from it sees the
     * faked device.
     */
    private void vendor(String manufacturer, String... components) {
        ShadowBuild.setManufacturer(manufacturer);
        for (String c : components) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(ComponentName.unflattenFromString(c));
        }
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private FirstGuideDialog showFirstGuide() {
        // Idling the main looper runs anything the call posted, so the dialog exists before it is
        // read as the latest one.
        PermissionGuideManager.getInstance(activity).showGuideIfNeeded(activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (FirstGuideDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Consumes the next started intent and returns null when no activity was started.
     */
    private ComponentName nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent();
    }

    @Test
    public void xiaomiRowsOpenTheVendorScreensAndTheDialogClosesAfterBoth() {
        // With both vendor screens installed, both dialog rows are shown.
        vendor("Xiaomi", "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity",
                "com.miui.powerkeeper/com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
        FirstGuideDialog dialog = showFirstGuide();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.rowTop.getVisibility());
        assertEquals(View.VISIBLE, dialog.rowBottom.getVisibility());

        // The bottom row opens the autostart screen and the top row opens the battery screen. The
        // battery screen's intent also carries this app's package in package_name.
        dialog.rowBottom.performClick();
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", nextStarted().getClassName());
        dialog.rowTop.performClick();
        Intent battery = shadowOf(app).getNextStartedActivity();
        assertEquals("com.miui.powerkeeper.ui.HiddenAppsConfigActivity", battery.getComponent().getClassName());
        assertEquals(app.getPackageName(), battery.getStringExtra("package_name"));

        // The dialog closes by itself only after both rows have been used. Running the delayed
        // tasks due within 400 ms is enough to see it close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(dialog.isShowing());
        assertFalse(PermissionGuideManager.getInstance(activity).isGuideShowing());
    }

    @Test
    public void huaweiRowOpensTheGuideScreenWhoseSetupOpensTheVendorScreen() {
        vendor("HUAWEI", "com.huawei.systemmanager/com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        FirstGuideDialog dialog = showFirstGuide();
        // no protected-apps screen on this phone
        assertEquals(View.GONE, dialog.rowTop.getVisibility());

        // On this maker the row does not open the vendor screen directly. It opens
        // PermissionGuideActivity, which is then built from that same intent so the activity
        // receives its extras.
        dialog.rowBottom.performClick();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionGuideActivity.class.getName(), guide.getComponent().getClassName());

        PermissionGuideActivity screen = Robolectric.buildActivity(PermissionGuideActivity.class, guide).setup().get();
        assertFalse(screen.isFinishing());
        String appName = app.getString(R.string.app_name);
        // The guide screen shows the app name both as its title and inside the step-2 text.
        assertEquals(appName, ((TextView) screen.findViewById(R.id.tv_appname)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_step2)).getText().toString().contains(appName));
        // Only the setup button on the guide screen starts the vendor's startup manager.
        screen.findViewById(R.id.btn_setup).performClick();
        assertEquals("com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", nextStarted().getClassName());
    }

    /**
     * Writes one entry per names[i] with contents[i], so both arrays must be the same length.
     * Parent directories are created first.
     */
    private void zip(File zipFile, String[] names, byte[][] contents) throws Exception {
        zipFile.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(contents[i]);
                out.closeEntry();
            }
        }
    }

    @Test
    public void samsungBatteryGuidePagesThroughTheDownloadedStepsToSetup() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        // A launcher is registered with a MAIN/HOME/DEFAULT filter so that a lookup of the home
        // activity resolves to a real package on this faked phone.
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName launcher = new ComponentName("com.sec.android.app.launcher", "com.sec.android.app.launcher.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, home);
        String battery = "com.samsung.android.lool/com.samsung.android.sm.ui.battery.BatteryActivity";
        byte[] png = new byte[]{1};
        // The guide lists four steps, each with a title (which may contain HTML) and an image
        // entry that must exist in the zip.
        String info = "{\"version\":1,\"protect_app\":["
                + "{\"step\":1,\"title\":\"Open <b>Battery</b>\",\"image\":\"1.png\"},"
                + "{\"step\":2,\"title\":\"Tap the app\",\"image\":\"2.png\"},"
                + "{\"step\":3,\"title\":\"Tap the switch\",\"image\":\"3.png\"},"
                + "{\"step\":4,\"title\":\"Done\",\"image\":\"4.png\"}]}";
        // The zip is written to cacheDir/pg/guide_instruction.zip before vendor() builds the
        // activity, so the guide is already present without any download.
        zip(new File(new File(app.getCacheDir(), "pg"), "guide_instruction.zip"),
                new String[]{"info.json", "1.png", "2.png", "3.png", "4.png"},
                new byte[][]{info.getBytes("UTF-8"), png, png, png, png});
        vendor("samsung", battery);

        // With the zip in place the guide status reports ready before the dialog is shown.
        assertTrue(PermissionGuideManager.getInstance(activity).checkGuideStatus(activity, false));
        FirstGuideDialog dialog = showFirstGuide();
        dialog.rowTop.performClick();
        Intent guide = shadowOf(app).getNextStartedActivity();
        PermissionGuideActivity screen = Robolectric.buildActivity(PermissionGuideActivity.class, guide).setup().get();

        ViewPager pager = screen.findViewById(R.id.pg_guide_view_pager);
        // The pager has one page per step in info.json.
        assertEquals(4, pager.getAdapter().getCount());
        View next = screen.findViewById(R.id.layout_vp_next);
        View setup = screen.findViewById(R.id.btn_setup);
        // Three clicks on next move from page 0 to page 3. The setup button stays hidden on every
        // page before the last one.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, setup.getVisibility());
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, setup.getVisibility());
        setup.performClick();
        // Setup opens exactly the battery activity that was registered as installed.
        assertEquals(ComponentName.unflattenFromString(battery), nextStarted());
    }

    /** Starts stubs/guide-server on the port of pg_guide_data_url and waits until it answers. */
    private Process startGuideServer() throws Exception {
        // Only the port from the configured guide URL is passed to the server. Its output is
        // discarded so it cannot fill a pipe and block the process.
        URL url = new URL(app.getString(R.string.pg_guide_data_url));
        Process server = new ProcessBuilder("python3", "stubs/guide-server/server.py", String.valueOf(url.getPort()))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Probes with a socket every 50 ms. After 101 failed attempts, about 5 s, it kills the
        // server and rethrows the last connection error.
        for (int i = 0; ; i++) {
            try (Socket probe = new Socket(url.getHost(), url.getPort())) {
                return server;
            } catch (IOException e) {
                if (i == 100) {
                    server.destroy();
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void withoutAVendorGuideTheGuidancePageIsDownloadedAndOpens() throws Exception {
        // No vendor components are registered, so no vendor guide applies.
        vendor("Acme");
        PermissionGuideManager manager = PermissionGuideManager.getInstance(activity);
        Process server = startGuideServer();
        try {
            // no vendor guide: the check fetches the guidance page ("common") from the server
            assertFalse(manager.checkPermission(activity));
            // Polls up to 100 times at 50 ms for the download to finish. A timeout ends the loop
            // silently and leaves the assertions below to fail.
            for (int i = 0; i < 100 && !manager.checkGuideStatus(activity, true); i++) {
                Thread.sleep(50);
            }
        } finally {
            // The server is stopped in finally, so it does not outlive a failed check.
            server.destroy();
        }

        // With only the common page available, no dialog is shown. The call instead starts
        // WebViewActivity on the cached guidance.html by its file URI.
        manager.showGuideIfNeeded(activity, true);

        assertNull(ShadowDialog.getLatestDialog());
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        File page = new File(new File(app.getCacheDir(), "pg"), "guidance.html");
        assertEquals(Uri.fromFile(page).toString(), web.getStringExtra("bundle_key_url"));
        assertTrue(page.isFile());
    }
}
