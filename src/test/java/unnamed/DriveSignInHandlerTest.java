/*
 * Drives the Drive sign-in handler through the system account chooser under Robolectric. Each test
 * builds a plain AppCompatActivity, grants permission or adds accounts on the shadow account
 * manager, and calls startSignIn. Answers to the chooser go through onActivityResult with request
 * code 205. The main looper is then idled so posted work finishes before the test checks stored
 * prefs, the started sync service and the success or error broadcasts collected in snacks.
 */
package unnamed;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.service.DriveSyncService;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.CacheUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class DriveSignInHandlerTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private android.content.SharedPreferences configPrefs;
    private Application app;
    private Activity activity;
    /**
     * Every success or error local broadcast received after setUp, in arrival order; tests count
     * it to tell whether a message would be shown.
     */
    private final List<Intent> snacks = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        configPrefs = CacheUtils.getConfigPrefs(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Both the success and the error action are caught, so an unexpected error broadcast also
        // lands in snacks and breaks a size check.
        IntentFilter filter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS");
        filter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                snacks.add(intent);
            }
        }, filter);
    }

    @Test
    public void chosenAccountIsSignedInStoredAndBackedUp() {
        // GET_ACCOUNTS is granted so the handler may list accounts; the added account of type
        // com.google is the one the chooser offers.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("walker@example.com", "com.google"));
        DriveSignInHandler handler = new DriveSignInHandler(activity);

        handler.startSignIn(false);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for result with request code 205; onActivityResult below must
        // receive that same code and returns true to claim it.
        assertEquals(205, chooser.requestCode);

        Intent picked = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "walker@example.com");
        assertTrue(handler.onActivityResult(205, Activity.RESULT_OK, picked));
        // The handler's follow-up work runs through the main looper, so it is drained before any
        // result is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("walker@example.com", AchievementUtils.getGoogleDriveAccount(app));
        // The expected display name is the part of the account name before the at sign.
        assertEquals("walker", AchievementUtils.getStringPref(app, "key_google_display_name"));
        assertEquals(DriveSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, snacks.size());
        // Exactly one broadcast arrives, and it must carry source 10.
        assertEquals(10, snacks.get(0).getIntExtra("source", 0));
    }

    @Test
    public void anAccountNoLongerOnThePhoneIsDroppedAndTheChooserShownAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // This saved account is never added to the shadow account manager, so it is absent from
        // the device.
        AchievementUtils.setGoogleDriveAccount(app, "gone@example.com");
        DriveSignInHandler handler = new DriveSignInHandler(activity);

        // startSignIn(true) starts from the saved account; because that account is missing, the
        // handler is expected to drop it and show the chooser again.
        handler.startSignIn(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(205, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // No broadcast and no service start: a vanished account ends with only the chooser and no
        // backup.
        assertTrue(snacks.isEmpty());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
