/*
 * Offers to resume a workout session that was left in the cache. onCreate loads the cached record
 * into fields, and the screen finishes at once if there is no session or no record. The yes button
 * hands off to WorkoutActivity to continue; the no button closes the session using the loaded
 * level, week, day, time, distance and data, then clears the cached workout. Back presses are
 * swallowed, so the screen closes only through a button or a failed load.
 */
package steptracker.stepcounter.pedometer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.CacheUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutDbHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

import unnamed.DebugLog;
import unnamed.ExerciseState;
import unnamed.Workout2;
import unnamed.WorkoutRecord;

public class ContinueWorkoutActivity extends AdBaseActivity implements View.OnClickListener {

    private TextView quitTitleView; //标题
    private TextView quitDescView; //内容
    private TextView quitButton; //确认按钮
    private TextView cancelButton; //取消按钮

    private int level;
    private int week;
    private int day;
    private float distance;
    private long date;
    private Workout2 data;

    private void initViews() {
        quitTitleView = (TextView) findViewById(R.id.tv_quit_title);
        quitDescView = (TextView) findViewById(R.id.tv_quit_desc);
        quitButton = (TextView) findViewById(R.id.tv_quit);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);

        quitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Uses only the first cached id. Returns false when the cache holds no session or the database
     * has no record for that id, and leaves the fields unset in that case.
     */
    private boolean loadWorkout() {
        long[] ids = CacheUtils.getCachedSession(this);
        if (ids != null) {
            WorkoutRecord record = WorkoutDbHelper.getWorkout(this, ids[0]);
            if (record != null) {
                level = record.getPlan();
                week = record.getWeek();
                day = record.getDay();
                date = record.getTime();
                distance = record.getDistance();
                data = record.getData();
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private void setupTexts() {
        WorkoutUtils.applyRegularFont(quitTitleView, true);
        quitTitleView.setText(R.string.continue_title);
        quitDescView.setText(R.string.continue_description);
        quitButton.setText(R.string.btn_yes);
        quitButton.setAllCaps(true);
        cancelButton.setText(R.string.btn_no);
        cancelButton.setAllCaps(true);
    }

    private void continueWorkout() {
        WorkoutActivity.startForContinue(this, 1);
        finish();
    }

    /**
     * Marks the exercise finished and the guide shown, then picks the exit by distance. Above 600
     * opens ShareActivity with its last flag true. Exactly 0 saves the workout with no share
     * screen. Any other value, such as 350 or a negative one, opens ShareActivity with the flag
     * false. Every path clears the cached workout before closing.
     */
    private void finishWorkout() {
        DebugLog.logDebug("quitWorkout");
        ExerciseState.getInstance(this).onExerciseFinished(this);
        WorkoutUtils.markGuideShown(this);
        if (distance > 600) {
            ShareActivity.launch(this, level, week, day, date, false, true);
        } else {
            boolean saveOnly = distance == 0 ? true : false;
            if (saveOnly) {
                WorkoutDbHelper.saveWorkout(this, level, week, day, date, data);
            } else {
                ShareActivity.launch(this, level, week, day, date, false, false);
            }
        }
        CacheUtils.clearWorkoutDone(this);
        finish();
    }

    @Override
    public String getPageName() {
        return "继续Workout界面";
    }

    /**
     * Left empty so the back key cannot dismiss the prompt without a choice.
     */
    @Override
    public void onBackPressed() {
        /// 不允许返回
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        String action = null, value = null;
        // tv_quit carries the yes text and continues the workout, and tv_cancel carries the no
        // text and ends it. Each click is logged to analytics with the value attached to that
        // button.
        switch (id) {
            case R.id.tv_quit:
                continueWorkout();
                action = getPageName();
                value = "退出";
                break;
            case R.id.tv_cancel:
                finishWorkout();
                action = getPageName();
                value = "取消";
                break;
            default:
                break;
        }
        if (action != null) {
            Analytics.logEventSample1WithValue(this, "点击",
                    action, value, null);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit_workout);

        // Click listeners are set only after a successful load, so finishWorkout cannot run with
        // unset fields.
        if (loadWorkout()) {
            initViews();
            setupTexts();
        } else {
            finish();
        }
    }


}
