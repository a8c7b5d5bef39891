/*
 * Checks the Google Fit connect flow when no Google account exists at first. connect finishes its
 * work later, so the test polls the shadow main looper until the consent activity is requested. It
 * then adds an account, replies to request 3 and waits in settle until the helper's connecting
 * flag drops. Finally it checks that the authed pref is set, one authed broadcast arrived and the
 * Fit service was started.
 */
package unnamed;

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

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.service.GoogleFitService;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.CacheUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Rule;
import steptracker.stepcounter.pedometer.TestCaches;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitHelperTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private android.content.SharedPreferences configPrefs;
    private Application app;
    /**
     * Actions of the authed local broadcasts received, in order.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        configPrefs = CacheUtils.getConfigPrefs(RuntimeEnvironment.getApplication());
        IntentFilter filter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    /**
     * Polls up to 100 times at 20 ms, about two seconds, idling the main looper each time so
     * posted work runs. It returns early once connecting is false and simply returns on timeout,
     * leaving the assertions to fail.
     */
    private void settle(GoogleFitHelper helper) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (!helper.connecting) return;
        }
    }

    @Test
    public void consentThroughAccountChoiceAuthorisesFitAndStartsTheSync() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GoogleFitHelper helper = new GoogleFitHelper(activity);

        helper.connect();
        // The consent request may come after connect returns, so it is peeked for, without
        // consuming it, for up to about two seconds.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // no Google account yet: the consent screen opens for request 3
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Nothing is marked authorised while consent is still pending.
        assertFalse(AchievementUtils.isBooleanPrefTrue(app, "key_google_fit_authed"));

        // The account is added only now, so it exists when the helper handles the consent result.
        shadowOf(AccountManager.get(app)).addAccount(new Account("walker@example.com", "com.google"));
        // true shows that the helper claims request 3 as its own.
        assertTrue(helper.onActivityResult(3, Activity.RESULT_OK, new Intent()));
        settle(helper);

        assertTrue(AchievementUtils.isBooleanPrefTrue(app, "key_google_fit_authed"));
        assertEquals(1, broadcasts.size());
        assertEquals(GoogleFitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
