/*
 * Runs DriveSyncService end to end against the Drive client reached through DriveSignInHandler and
 * GoogleDriveUtils. Local day records are merged with a backup file placed in the Drive app
 * folder, the merge is uploaded back, and the outcome is reported as a local broadcast. setUp
 * registers both content providers the sync uses, plus a receiver that collects the success and
 * error broadcasts. runSync starts the service and polls the main looper until one result arrives
 * or about four seconds have passed.
 */
package steptracker.stepcounter.pedometer.service;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import steptracker.stepcounter.pedometer.provider.PedometerProvider;
import steptracker.stepcounter.pedometer.provider.WorkOutProvider;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.CacheUtils;
import unnamed.BackupData;
import unnamed.DriveSignInHandler;
import unnamed.GoogleDriveUtils;
import unnamed.SettingEntry;
import unnamed.StepInfoStore;
import unnamed.SyncHelper;
import unnamed.TimeUtils;
import unnamed.UsageTracker;
import unnamed.WorkoutRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class DriveSyncServiceTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private android.content.SharedPreferences configPrefs;
    private static final String ACCOUNT = "walker@example.com";
    private Application app;
    /**
     * Results collected by the local receiver; runSync stops waiting as soon as this list is not
     * empty.
     */
    private final List<Intent> results = new ArrayList<>();
    /**
     * Kept so that tearDown can destroy the service whenever a test started one.
     */
    private ServiceController<DriveSyncService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the config prefs wrapper is cached weakly in a static; keep it alive for the whole test
        configPrefs = CacheUtils.getConfigPrefs(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(PedometerProvider.class, "com.jiu.bjjbstep.PROVIDER");
        Robolectric.setupContentProvider(WorkOutProvider.class, "com.jiu.bjjbstep.workout.PROVIDER");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS");
        filter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        // the service stops itself after a pass
        if (service != null) service.destroy();
    }

    private Drive drive() {
        // Each call builds a fresh client for the same account, so a file uploaded through one
        // call is listed by a later one.
        GoogleAccountCredential credential = DriveSignInHandler.ensureDriveClient(app, null);
        return GoogleDriveUtils.createDriveService(credential, app, ACCOUNT);
    }

    private UsageTracker day(long dayKey, int hour, int steps) {
        // The tracker starts at the day's calendar start, and addUsage puts the given steps into
        // the one hour bucket.
        UsageTracker t = new UsageTracker(app, TimeUtils.dayKeyToCalendar(dayKey).getTimeInMillis());
        t.addUsage(app, hour, steps);
        return t;
    }

    /** Another phone's backup in the account's Drive app folder. */
    private void uploadRemoteBackup(long dayKey, int steps) throws Exception {
        BackupData remote = new BackupData();
        remote.steps = new ArrayList<>(Collections.singletonList(day(dayKey, 9, steps)));
        // Configs and workouts are empty lists, so the step day is the only content of the backup.
        remote.configs = new ArrayList<SettingEntry>();
        remote.workouts = new ArrayList<WorkoutRecord>();
        java.io.File file = new java.io.File(app.getCacheDir(), "remote.pedometer");
        remote.saveToFile(app, file.getPath());
        // The file goes under the appdata parent with the title the sync works with, and the sync
        // is expected to update this same file in place.
        File body = new File().setTitle("GoogleDrive.StepTracker").setDescription("other phone")
                .setParents(Collections.singletonList(new ParentReference().setId("appdata")));
        drive().files().insert(body, new FileContent("*/*", file)).execute();
    }

    private void runSync() throws Exception {
        service = Robolectric.buildService(DriveSyncService.class).create();
        // Up to 200 polls of 20 ms each, about 4 seconds in all, idling the main looper so the
        // service's broadcasts are delivered.
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void backupOnDriveIsMergedIntoRecordsAndTheMergeUploaded() throws Exception {
        long today = TimeUtils.getTodayKey();
        // addDaysToKey gives a millisecond value that millisToDayKey turns back into a day key
        // three days before today, so the remote day does not collide with the local one.
        long earlier = TimeUtils.millisToDayKey(TimeUtils.addDaysToKey(today, -3));
        assertTrue(StepInfoStore.saveInfo(app, day(today, 8, 500)));
        uploadRemoteBackup(earlier, 1234);
        // The account is set last, just before the service is started.
        AchievementUtils.setGoogleDriveAccount(app, ACCOUNT);

        runSync();

        assertEquals(1, results.size());
        assertEquals("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS", results.get(0).getAction());
        // The success broadcast must carry source 14, the same value the no-account case checks.
        assertEquals(14, results.get(0).getIntExtra("source", 0));
        assertTrue(AchievementUtils.getLastSyncTime(app) > 0);
        // the other phone's day is now a local record, and today's stays
        assertEquals(1234, StepInfoStore.findByDate(app, earlier).getSampleCount());
        assertEquals(500, StepInfoStore.findByDate(app, today).getSampleCount());
        // the one Drive file was updated in place with both days
        List<File> files = drive().files().list().setQ("'appdata' in parents").execute().getItems();
        assertEquals(1, files.size());
        // The download URL here is a file URI, so the merged backup is read straight from disk.
        java.io.File down = new java.io.File(new java.net.URI(files.get(0).getDownloadUrl()));
        BackupData merged = BackupData.parseFile(app, down.getPath());
        // Two step days are expected: the local one and the remote one.
        assertEquals(2, merged.steps.size());
        // the working files are cleaned up
        assertTrue(!new java.io.File(SyncHelper.getSyncFilePath(app)).exists());
        assertTrue(!new java.io.File(SyncHelper.getSyncDownPath(app)).exists());
    }

    @Test
    public void withoutAnAccountNothingReachesDriveButLocalDataIsKept() throws Exception {
        long today = TimeUtils.getTodayKey();
        assertTrue(StepInfoStore.saveInfo(app, day(today, 8, 700)));
        // With an empty account, the first result must still carry source 14, local data must be
        // kept and Drive must stay empty.
        AchievementUtils.setGoogleDriveAccount(app, "");

        runSync();

        assertEquals(14, results.get(0).getIntExtra("source", 0));
        assertEquals(700, StepInfoStore.findByDate(app, today).getSampleCount());
        // Listing the whole Drive with no query must find no files.
        assertTrue(drive().files().list().execute().getItems().isEmpty());
    }
}
