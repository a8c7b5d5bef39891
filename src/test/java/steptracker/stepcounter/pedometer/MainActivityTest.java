/*
 * Drives the main screen end to end under Robolectric. Each test stores step records and starts
 * the activity from the launcher intent. It then presses views or sends broadcasts or new intents,
 * and checks the tabs, the dialogs and the activities started. Part of the state lives in statics
 * (the AchievementUtils figures and the StepHistoryManager loading flag) that survive from one
 * test to the next. setUp therefore stores a known day with no profile pending, and tearDown waits
 * out the loader and zeroes those figures. Started activities come from one shared queue, so each
 * check consumes the intents it passes over.
 */
package steptracker.stepcounter.pedometer;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiu.bjjbstep.DebugAddStepActivity;
import com.jiu.bjjbstep.R;
import com.zaldadex.stepcounter.achievement.activity.GetAchievementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

import nl.dionsegijn.konfetti.KonfettiView;
import steptracker.stepcounter.pedometer.service.CounterService;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.widgets.DailyReportDialog;
import steptracker.stepcounter.pedometer.widgets.FixIssueDialog;
import steptracker.stepcounter.pedometer.widgets.GoogleFitConnectedDialog;
import steptracker.stepcounter.pedometer.widgets.QuitSafeDialog;
import steptracker.stepcounter.pedometer.widgets.SetNewGoalDialog;

import unnamed.AdSettings;
import unnamed.HealthFragment;
import unnamed.ReportFragment;
import unnamed.SettingsFragment2;
import unnamed.StepHistoryManager;
import unnamed.StepInfoStore;
import unnamed.TimeUtils;
import unnamed.TodayNoPlanFragment;
import unnamed.TodayPrepareFragment;
import unnamed.UsageTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import org.junit.Rule;

/** The app's start, the main screen's menu actions and the pop-ups it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final TestCaches caches = new TestCaches();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With the flag cleared, a start goes straight to the main screen; firstRunOpensTheProfile
        // sets it back to true before starting.
        AchievementUtils.setProfilePending(app, false);
        // 4321 is today's stored count, the number the launcher test expects on the step counter.
        saveSteps(0, 4321);
    }

    /**
     * The main screen loads the step history on a thread of its own into statics that outlive
     * the test: waits for it, then clears today's figures.
     */
    @After
    public void tearDown() throws InterruptedException {
        settle();
    }

    /**
     * Public and static so other tests that start the main screen can reset the same statics. The
     * wait is bounded at 100 polls of 50 ms, five seconds in all, and goes on to the reset even if
     * loading has not finished.
     */
    public static void settle() throws InterruptedException {
        // The loading flag is read by reflection, by its field name.
        for (int i = 0; i < 100 && (Boolean) ReflectionHelpers.getStaticField(StepHistoryManager.class, "initializing"); i++) {
            Thread.sleep(50);
        }
        AchievementUtils.todaySteps = 0;
        AchievementUtils.todaySeconds = 0;
        AchievementUtils.todayCalories = 0;
        AchievementUtils.todaySpeed = 0;
        AchievementUtils.counterStarted = false;
    }

    private void saveSteps(int daysAgo, int steps) {
        // A calendar daysAgo days before now, so 0 is today and 1 is yesterday; the day key for
        // the record comes from it.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -daysAgo);
        UsageTracker record = new UsageTracker(app, -1L, TimeUtils.toDayKey(cal), null);
        record.addUsage(app, 10, steps);
        StepInfoStore.saveInfo(app, record);
    }

    private ActivityController<MainActivity> controller;

    private MainActivity start(Intent intent) {
        // The controller is kept so a test can drive later lifecycle steps, as
        // aWeekAtTheGoalAsksForANewGoal does with pause and resume.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Two seconds of main-looper time let the work posted or delayed during start run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller.get();
    }

    private Intent launcher() {
        // The same intent a home screen sends; tests add extras to it to start the screen as if
        // from a reminder or for a reason.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Pops started intents until one names cls and returns it. Intents for other classes are
     * dropped on the way, and null means the queue ran out. Because each pop consumes an intent,
     * calls must follow the order in which the activities were started.
     */
    private Intent nextStarted(Class<?> cls) {
        Intent intent;
        while ((intent = nextStarted()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void launcherShowsFourTabsWithTodaysStoredNumbersAndStartsCounting() {
        // The manifest's launcher entry must resolve to MainActivity itself.
        assertEquals(MainActivity.class.getName(), launcher().getComponent().getClassName());
        MainActivity main = start(launcher());

        TabLayout tabs = main.tabLayout;
        assertEquals(4, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(main.fragments.get(0) instanceof TodayNoPlanFragment);
        assertTrue(main.fragments.get(1) instanceof ReportFragment);
        assertTrue(main.fragments.get(2) instanceof HealthFragment);
        assertTrue(main.fragments.get(3) instanceof SettingsFragment2);

        View content = main.findViewById(R.id.fl_content);
        // Shows 4321, the count setUp stored, and a goal of 6000, the goal shown when none has
        // been set.
        assertEquals("4321", ((TextView) content.findViewById(R.id.step_count)).getText().toString());
        assertEquals(app.getString(R.string.goal_with_value, "6000"),
                ((TextView) content.findViewById(R.id.step_goal)).getText().toString());
        // A started service, the counter flag and no profile page together prove the normal start;
        // no profile page opens because setUp cleared the pending flag.
        assertNotNull(shadowOf(app).getNextStartedService());
        assertTrue(AchievementUtils.counterStarted);
        assertNull(nextStarted(ProfileActivity.class));
    }

    @Test
    public void firstRunOpensTheProfile() {
        AchievementUtils.setProfilePending(app, true);
        start(launcher());
        assertNotNull(nextStarted(ProfileActivity.class));
    }

    @Test
    public void tabsSwapTheShownFragmentInTheFragmentManager() {
        MainActivity main = start(launcher());
        // Selecting tab 2 must swap the fragment the manager shows from today to health.
        main.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();

        // Each fragment is added under its title as tag, which is how the two are looked up here.
        Fragment health = main.getSupportFragmentManager().findFragmentByTag(main.fragments.get(2).getTitle());
        Fragment today = main.getSupportFragmentManager().findFragmentByTag(main.fragments.get(0).getTitle());
        assertTrue(health.isAdded() && !health.isHidden());
        assertTrue(today.isHidden());

        // Back from another tab returns to tab 0 instead of leaving, and the today fragment is
        // shown again.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.tabLayout.getSelectedTabPosition());
        assertFalse(today.isHidden());
    }

    @Test
    public void menuOpensHistoryBadgesAndDebug() {
        MainActivity main = start(launcher());
        // History and badges both open RecordsContainerActivity, and only the boolean extra tells
        // them apart: false for history, true for badges. Each default is the opposite of the
        // expected value, so a missing extra fails.
        main.findViewById(R.id.fab_historys).performClick();
        Intent history = nextStarted(RecordsContainerActivity.class);
        assertFalse(history.getBooleanExtra("key_jump_achievement", true));

        main.findViewById(R.id.fab_badges).performClick();
        assertTrue(nextStarted(RecordsContainerActivity.class).getBooleanExtra("key_jump_achievement", false));

        main.findViewById(R.id.fab_debug).performClick();
        assertNotNull(nextStarted(DebugAddStepActivity.class));
    }

    @Test
    public void menuResetAsksThenResetsTodayOnTheCounter() {
        MainActivity main = start(launcher());
        main.findViewById(R.id.fab_reset).performClick();
        // Reset asks first in a MaterialDialog; only its positive button goes on to send the reset
        // broadcast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog);

        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        Intent reset = null;
        // Scans every broadcast sent so far and keeps the last one with the reset action.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.jiu.bjjbstep.ACTION_BROADCAST_RESET_DATA".equals(i.getAction())) {
                reset = i;
            }
        }
        assertNotNull(reset);
        // The broadcast carries today's day key, so the reset is for today only; the default 0
        // would not match a real key.
        assertEquals(TimeUtils.getTodayKey(), reset.getLongExtra("bundle_key_date", 0L));
        assertEquals(0, AchievementUtils.todaySteps);
    }

    @Test
    public void menuQuitAsksOnceThenStopsCountingAndLeaves() {
        MainActivity main = start(launcher());
        // The first quit opens QuitSafeDialog and leaves the activity running until it is
        // confirmed.
        main.findViewById(R.id.fab_quit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QuitSafeDialog);
        assertFalse(main.isFinishing());

        dialog.findViewById(R.id.tv_confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        // Confirming leaves shouldAlive false, and the second start's quit then finishes at once,
        // with no dialog.
        assertFalse(AchievementUtils.shouldAlive(app));

        MainActivity again = start(launcher());
        again.findViewById(R.id.fab_quit).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void reminderIntentShowsTheDailyReport() {
        Intent intent = launcher().putExtra("key_from_reminder", true);
        start(intent);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DailyReportDialog);
    }

    @Test
    public void reasonsRouteToTheirTabsAndPages() {
        // Reason 1024 + 3 = 1027: the test expects the achievement page with type 3 and the report
        // tab, index 1, selected.
        MainActivity main = start(launcher().putExtra("bundle_key_reason", 1024 + 3));
        Intent achievement = nextStarted(GetAchievementActivity.class);
        assertEquals(3, achievement.getIntExtra("type", -1));
        assertEquals(1, main.tabLayout.getSelectedTabPosition());

        // onNewIntent reroutes a running screen: this action selects tab 3, and reason 768 selects
        // tab 0 with page 1 passed to the today fragment as page_selected.
        main.onNewIntent(new Intent("ACTION_SHOW_NOTIFICATION"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, main.tabLayout.getSelectedTabPosition());

        main.onNewIntent(new Intent().putExtra("bundle_key_reason", 768));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.tabLayout.getSelectedTabPosition());
        assertEquals(1, main.fragments.get(0).getIntArg("page_selected", 0));
    }

    @Test
    public void aWeekAtTheGoalAsksForANewGoal() {
        for (int day = 1; day <= 7; day++) {
            // Seven days before today, each at 6500, all above the 6000 goal.
            saveSteps(day, 6500);
        }
        start(launcher());
        // The goal question waits for the ad consent of the first start, then comes on resuming.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SetNewGoalDialog);
        // Pausing and resuming replays the resume path, and the one-second idle runs what it
        // posts.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SetNewGoalDialog);
        dialog.findViewById(R.id.tv_confirm_button).performClick();
        // Confirming raises the goal from 6000 to 7000.
        assertEquals(7000, AchievementUtils.getGoal(app));
    }

    @Test
    public void reachingTheGoalShowsTheRibbon() {
        // Today's 6100 reaches the 6000 goal, but yesterday's 7000 stays the best day, so the
        // ribbon shows and the new-record page must not open.
        saveSteps(0, 6100);
        saveSteps(1, 7000);
        MainActivity main = start(launcher());
        AchievementUtils.todaySteps = 6100;
        app.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_GOAL_ACHIEVED"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.findViewById(R.id.main_ribbon_id) instanceof KonfettiView);
        assertNull(nextStarted(NewRecordActivity.class));
    }

    @Test
    public void beatingTheBestDayOpensTheNewRecordPage() throws InterruptedException {
        // the remote A/B switch under which the history keeps the best day
        AdSettings.getPrefs(app.createDeviceProtectedStorageContext()).edit().putString("key_ab_new_achievement", "1").commit();
        // A stored first day in the past marks this as not the app's first day, as in the last
        // test of this class; yesterday's 6500 is then the best day for 8000 to beat.
        AchievementUtils.putIntPrefSafe(app, "key_first_date", 20200101);
        saveSteps(1, 6500);
        start(launcher());
        // Waits for the history load before sending the goal broadcast; settle also zeroes today's
        // statics, which is why todaySteps is set only after it.
        settle();
        shadowOf(Looper.getMainLooper()).idle();
        AchievementUtils.todaySteps = 8000;
        app.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_GOAL_ACHIEVED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nextStarted(NewRecordActivity.class));
    }

    @Test
    public void aPhoneWithAnAutoStartScreenGetsTheFixIssueGuide() {
        // Sets up a phone whose package manager can resolve an auto-start screen; the local
        // fix-issue broadcast must then show FixIssueDialog.
        ShadowBuild.setManufacturer("Xiaomi");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(ComponentName.unflattenFromString(
                "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity"));
        MainActivity main = start(launcher());
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_FIX_ISSUE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FixIssueDialog);
    }

    @Test
    public void syncNewsShowAsSnacksAndCloseMainLeaves() {
        MainActivity main = start(launcher());
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(main);
        ViewGroup snacks = main.findViewById(R.id.ll_snack_container);

        // Source 14 on the success action shows the sync-successful snack; after six more seconds
        // the container is empty again, so the snack removes itself.
        local.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS").putExtra("source", 14));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.drive_sync_successful),
                ((TextView) snacks.findViewById(R.id.tv_message)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, snacks.getChildCount());

        // Source 11 on the error action shows the network error message, and this snack also
        // carries an action view.
        local.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_ERROR").putExtra("source", 11));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.drive_network_error),
                ((TextView) snacks.findViewById(R.id.tv_message)).getText().toString());
        assertNotNull(snacks.findViewById(R.id.tv_action));

        local.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_GOOGLE_FIT_AUTHED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GoogleFitConnectedDialog);

        // The close action finishes the main screen.
        local.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CLOSE_MAIN"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void fromTheSecondDayTheTodayTabIsThePreparePageWithItsOwnTabs() {
        // A first day in the past puts the app past its first day, so tab 0 becomes
        // TodayPrepareFragment and the outer tab bar is hidden.
        AchievementUtils.putIntPrefSafe(app, "key_first_date", 20200101);
        MainActivity main = start(launcher());
        assertTrue(main.fragments.get(0) instanceof TodayPrepareFragment);
        assertEquals(View.INVISIBLE, main.tabLayout.getVisibility());

        TabLayout inner = main.findViewById(R.id.fl_content).findViewById(R.id.tab_layout);
        assertEquals(View.VISIBLE, inner.getVisibility());
        assertEquals(4, inner.getTabCount());
        // The prepare page's own tab bar drives the outer one: selecting its tab 2 selects outer
        // tab 2.
        inner.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.tabLayout.getSelectedTabPosition());
    }
}
