/*
 * A WeakHandler tick drives the class. Each tick advances the WorkoutTimer by the elapsed-realtime
 * clock, swaps between the exercise and rest pages when the cue's phase changes, and schedules the
 * next tick for when the timer's countdown ends. The paused and done flags gate every path: ticks
 * stop while paused or done, pausing and resuming go through setPaused, and done makes finishing
 * and leaving happen once. The two page fragments are created once and reused, and each is given
 * the shared timer again whenever it is shown.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

import com.jiu.bjjbstep.R;
import com.zaldadex.stepcounter.common.helper.WeakHandler;

import java.util.ArrayList;
import java.util.Map;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

import unnamed.BaseFragment;
import unnamed.StretchPauseFragment;
import unnamed.StretchRestFragment;
import unnamed.WarmUpFragment;
import unnamed.WorkoutRecord;
import unnamed.WorkoutTimer;

/**
 * Runs one stretch class (StretchListFragment and StretchIntroFragment start it with the class
 * type). It owns the class's WorkoutTimer and hands it to the stretch fragments it hosts: the
 * exercise page (WarmUpFragment), the rest page between exercises (StretchRestFragment, every cue
 * whose count % 3 is 2) and the pause cover (StretchPauseFragment). The fragments report back
 * with the codes WorkoutActivity also answers: 4097 pause page shown or left, 4103 skip to the
 * next (true) or previous exercise, 4104 exit, 3 finished. Exit asks StretchExitFragment (type 12)
 * under request 100; the end opens StretchDoneFragment (type 11) with the time and kcal.
 */
public class StretchActivity extends AdBaseActivity implements BaseFragment.OnFragmentResultListener,
        WeakHandler.MessageCallback {

    /**
     * The only message the handler acts on; a single MSG_TICK is kept in the queue as the tick
     * chain.
     */
    private static final int MSG_TICK = 1;
    private static final int REQUEST_EXIT = 100;

    private int stretchType;
    private WorkoutTimer workout;
    /**
     * Created on first use and reused for every cue of its phase, as is restFragment.
     */
    private WarmUpFragment exerciseFragment;
    private StretchRestFragment restFragment;
    /**
     * The fragment last placed in fl_container, including the pause page, so after a pause
     * showPhase always replaces it.
     */
    private Fragment currentFragment;
    /**
     * Set by setPaused and askExit; while true, ticks end without scheduling another.
     */
    private boolean paused;
    /**
     * Once true, ticks stop, finishStretch returns at once and onStop no longer pauses.
     */
    private boolean done;
    private WeakHandler<StretchActivity> handler;

    public static void start(Context context, int type, Bundle extras) {
        Intent intent = new Intent(context, StretchActivity.class);
        intent.putExtra("stretch", type);
        if (extras != null) {
            // The extras are copied after the type, so a "stretch" key inside extras replaces the
            // type.
            intent.putExtras(extras);
        }
        AchievementUtils.startActivitySafe(context, intent);
    }

    @Override
    public String getPageName() {
        return "拉伸锻炼界面";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stretch);
        handler = new WeakHandler<>(this);
        stretchType = getIntent().getIntExtra("stretch", 0);
        // The cast picks the Map overload of getAllExercises.
        workout = new WorkoutTimer(WorkoutUtils.getAllExercises(this, stretchType, (Map) null));
        // The timer counts on elapsedRealtime, which keeps running in deep sleep and ignores
        // changes to the wall clock.
        workout.reset(SystemClock.elapsedRealtime());
        showPhase();
        // The first tick runs at once; each later one is scheduled by handleMessage2.
        handler.sendEmptyMessage(MSG_TICK);
    }

    /** Shows the page of the timer's phase: the rest page on every third cue, else the exercise. */
    private void showPhase() {
        // Cue counts 2, 5, 8... are rest and the others are exercise; e.g. counts 0 and 1 are
        // exercise, 2 is rest, 3 and 4 are exercise.
        boolean rest = workout.getCount() % 3 == 2;
        Fragment target;
        if (rest) {
            if (restFragment == null) {
                restFragment = new StretchRestFragment();
            }
            restFragment.setWorkout(workout, true);
            target = restFragment;
        } else {
            if (exerciseFragment == null) {
                exerciseFragment = new WarmUpFragment();
                exerciseFragment.putIntArg("stretch", stretchType);
            }
            exerciseFragment.setWorkout(workout, true);
            target = exerciseFragment;
        }
        // Replaces the page only when it differs from the one shown or is no longer attached, so a
        // tick in the same phase does not rebuild it.
        if (target != currentFragment || !target.isAdded()) {
            show(target);
        }
    }

    private void show(Fragment fragment) {
        currentFragment = fragment;
        // commitAllowingStateLoss lets onStop commit the pause page after the state is saved,
        // where commit would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commitAllowingStateLoss();
    }

    private void setPaused(boolean pause) {
        // Repeated requests are ignored, so an onStop that comes after the pause page is already
        // shown does not stack another one.
        if (pause == paused) {
            return;
        }
        paused = pause;
        if (pause) {
            workout.pauseAndGetSteps();
            StretchPauseFragment pauseFragment = new StretchPauseFragment();
            pauseFragment.setWorkout(workout);
            show(pauseFragment);
        } else {
            workout.resumeAndGetSteps();
            showPhase();
            // Ticks stopped while paused, so the chain is restarted here.
            handler.sendEmptyMessage(MSG_TICK);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        if (msg.what != MSG_TICK || paused || done) {
            return;
        }
        // Drops any other queued tick, e.g. one still pending when a resume sent a new one, so
        // only a single chain runs.
        handler.removeMessages(MSG_TICK);
        workout.updateState(SystemClock.elapsedRealtime());
        // With no time left the class ends and no further tick is scheduled.
        if (workout.getRemaining() <= 0) {
            finishStretch();
            return;
        }
        boolean rest = workout.getCount() % 3 == 2;
        if (rest != (currentFragment == restFragment)) {
            showPhase();
        }
        // The next tick comes when the timer's current countdown ends.
        handler.sendEmptyMessageDelayed(MSG_TICK, workout.getCountdownMs());
    }

    @Override
    public void onResult(BaseFragment.FragmentResult result) {
        switch (result.resultCode) {
            case 4097:
                // resultData is a Boolean: true when the pause page opens, false when it is left.
                setPaused((Boolean) result.resultData);
                break;
            case 4103:
                // true skips to the next exercise and false to the previous one; the page is then
                // refreshed for the new cue's phase.
                workout.skipCue((Boolean) result.resultData);
                showPhase();
                break;
            case 4104:
                askExit();
                break;
            case 3:
                finishStretch();
                break;
        }
    }

    /** Pauses and asks whether to quit, showing the class's progress segments. */
    private void askExit() {
        // Pauses the timer without showing the pause page. Setting paused first makes onStop's
        // setPaused(true) a no-op when the exit page covers this screen.
        if (!paused) {
            workout.pauseAndGetSteps();
            paused = true;
        }
        ArrayList<Integer> segments = workout.getStepValues();
        // Layout is [current index, remaining steps, segment 0, segment 1, ...]; three segments
        // give an array of five.
        int[] data = new int[segments.size() + 2];
        data[0] = workout.getCurrentIndex();
        data[1] = workout.getRemainingSteps();
        for (int i = 0; i < segments.size(); i++) {
            data[i + 2] = segments.get(i);
        }
        TitleLessContainerActivity.startWithRequest(this, 12, data, REQUEST_EXIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the request filter below, because 101 is not REQUEST_EXIT.
        if (requestCode == 101 && data != null && data.getBooleanExtra("key_resume_workout", false)) {
            setPaused(false); // back or continue on the video page (WarmUpFragment, request 101)
        }
        if (requestCode != REQUEST_EXIT) {
            return;
        }
        if (data != null && data.getBooleanExtra("workout_quit_workout", false)) {
            // done is set before finish so that onStop does not show the pause page.
            done = true;
            finish();
        } else {
            // Forcing paused makes setPaused(false) take the resume path: the timer resumes, the
            // page returns and ticks restart.
            paused = true;
            setPaused(false);
        }
    }

    /** Leaving the screen (the video page, home) pauses the class, as in WorkoutActivity. */
    @Override
    protected void onStop() {
        super.onStop();
        // After done (quit or finish), leaving the screen needs no pause.
        if (!done) {
            setPaused(true);
        }
    }

    @Override
    public void onBackPressed() {
        askExit();
    }

    /** Opens the done page with the time spent and the kcal burnt at stretching's energy use. */
    private void finishStretch() {
        // Both the last tick and result 3 can arrive; the guard makes the done page open only
        // once.
        if (done) {
            return;
        }
        done = true;
        long millis = workout.getElapsedMillis();
        float weight = AchievementUtils.getWeightValue(this);
        // The weight is read in the app's unit, and calcCalories is given kilograms.
        if (AchievementUtils.getWeightUnitType(this) != 0) {
            weight = StepMetrics.lbToKg(weight);
        }
        float kcal = WorkoutUtils.calcCalories(millis, WorkoutRecord.PlanStep.COOL_DOWN, weight);
        // Passes the seconds spent and the kcal; e.g. 300000 ms gives 300.0 seconds.
        ContainerActivity.startContainer(this, 11, new float[]{millis / 1000f, kcal});
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending ticks so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
