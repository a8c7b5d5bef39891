/*
 * Shows the screen that follows a finished workout. It reads the week and day from the launch
 * intent, loads that week's progress from the plan, draws the week status row, then plays a cheer
 * sound and streams confetti once, shortly after the screen resumes. A difficulty tap stores the
 * rating in RouteTracker, logs analytics and posts an exit half a second later through the
 * handler. Close and back exit at once. Every exit goes through one guarded method that can show
 * an interstitial before finishing, and pending handler messages are cleared on pause and destroy.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.RouteTracker;
import steptracker.stepcounter.pedometer.utils.ViewModeUtil;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

import unnamed.ConfettiShape;
import unnamed.ConfettiSize;
import unnamed.InterstitialState;
import unnamed.TipCard;
import unnamed.WeekAdapter;
import unnamed.WorkoutRecord;

public class ResultActivity extends AdBaseActivity implements View.OnClickListener,
        WeakHandler.MessageCallback {


    ConstraintLayout rootLayout;
    KonfettiView confettiView;
    private View weekStatusView;

    /**
     * Rebuilt on each playCheerSound call and released in onDestroy; null means there is nothing
     * to release.
     */
    SoundPool soundPool = null;
    private int targetDays;
    private int completedDays;
    private int week;
    private int restDays;
    private View closeButton;
    private View closeButton2;

    private static final int MSG_SUBSCRIBE_EXIT = 1;
    private static final int MSG_START_ANIMATION = 2;
    /**
     * Stream limit passed to SoundPool on both the Builder path and the legacy constructor path.
     */
    private static final int SOUND_POOL_STREAMS = 7;

    WeakHandler<ResultActivity> handler;
    /**
     * Set once the sound and confetti have started, so later resumes, which each post
     * MSG_START_ANIMATION again, don't replay them.
     */
    boolean effectsStarted = false;
    /**
     * Lets exitWithSubscribe run only once, even when a close tap, back press and delayed exit
     * message all arrive.
     */
    boolean finishing;
    private View easyButton;
    private View perfectButton;
    private View brutalButton;
    private android.widget.TextView finishText;
    private List<WorkoutRecord> weekDays;
    private boolean showSubscribe = false;

    private String difficultyLevel = "";

    @Override
    public String getPageName() {
        return "完成心情界面";
    }

    /**
     * Stores the rating (1 easy, 2 perfect, 3 brutal, per onClick) in the RouteTracker singleton,
     * then exits 500 ms later through the guarded exit path. Extra taps in that window post more
     * messages, but the finishing flag makes the later ones return early.
     */
    private void recordChoice(int state) {
        RouteTracker costTracker = RouteTracker.getInstance();
        costTracker.setState(state);
        handler.sendEmptyMessageDelayed(MSG_SUBSCRIBE_EXIT, 500);
    }

    /**
     * The three extras use the keys that loadProgress reads back. The start goes through
     * AchievementUtils.startActivitySafe, not context.startActivity.
     */
    public static void launch(Context context, int week, int day, boolean showSubscribe) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("key_week", week);
        intent.putExtra("key_day", day);
        intent.putExtra("key_show_subscribe", showSubscribe);
        AchievementUtils.startActivitySafe(context, intent);
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.root);
        confettiView = findViewById(R.id.kv_robbin);
        weekStatusView = findViewById(R.id.l_week_status);
        finishText = findViewById(R.id.tv_finish_exercise);
        closeButton = findViewById(R.id.iv_finish_close);
        closeButton2 = findViewById(R.id.iv_finish_close2);
        easyButton = findViewById(R.id.iv_easy);
        perfectButton = findViewById(R.id.iv_perfect);
        brutalButton = findViewById(R.id.iv_brutal);
    }

    /**
     * With no intent, week and day stay -1; with an intent that lacks the extras, each defaults to
     * 1. Both feed getDayId, whose result picks the week stats out of the plan's workout list.
     */
    private void loadProgress() {
        int planGoal = WorkoutUtils.getPlanGoalValue(this);
        weekDays = WorkoutUtils.getWorkouts(this, planGoal);
        Intent intent = getIntent();
        int dayStart = -1;
        int weekStart = -1;
        if (intent != null) {
            weekStart = intent.getIntExtra("key_week", 1);
            dayStart = intent.getIntExtra("key_day", 1);
            showSubscribe = intent.getBooleanExtra("key_show_subscribe", false);
        }
        int dayId = WorkoutRecord.getDayId(weekStart, dayStart);
        // The order of the returned values is fixed: days in the week, the week's first day
        // index (kept in restDays, which nothing reads), the week, then the completed-days mask.
        int[] stats = WorkoutUtils.getWeekProgress(this, dayId, weekDays);
        targetDays = stats[0];
        restDays = stats[1];
        week = stats[2];
        completedDays = stats[3];
        TipCard.recordAction(this, planGoal, 5, 0);
    }

    private void showResult() {
        // ConstraintSet side 3 is TOP and 4 is BOTTOM, so the title's top is tied to the second
        // close button's bottom; a vertical bias of 0 pins it to the top of its span.
        if (ViewModeUtil.isSmallScreen(this)) {
            // Use the alternate close button and anchor the title below it
            closeButton.setVisibility(View.GONE);
            closeButton2.setVisibility(View.VISIBLE);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootLayout);
            constraintSet.connect(R.id.tv_finish_exercise, 3, R.id.iv_finish_close2, 4, 0);
            constraintSet.setVerticalBias(R.id.tv_finish_exercise, 0f);
            constraintSet.applyTo(rootLayout);
        }
        String text = getString(R.string.well_done_complete);
        ViewModeUtil.fitTextToWidth(finishText, text, 4, 280);
        WorkoutUtils.applyRegularFont(finishText, true);

        String weekStr = getString(R.string.week_index, String.valueOf(week));

        // completedDays is a bit mask of finished days
        int finishedCNumber = AchievementUtils.countSetBits(completedDays);
        int number = targetDays;

        int[] colors = {
                R.drawable.ic_day_finished_white_ripple,
                R.drawable.oval_white_trans_ripple,
                R.drawable.oval_white_trans_ripple,
                R.drawable.ic_next_complete_result,
                R.drawable.ic_next_uncomplete_result,
        };
        int[] numberColors = new int[3];
        numberColors[0] = ContextCompat.getColor(this, R.color.white);
        numberColors[1] = ContextCompat.getColor(this, R.color.white_70);
        numberColors[2] = ContextCompat.getColor(this, R.color.white);


        WeekAdapter.WeekViewHolder weekViewHolder = new WeekAdapter.WeekViewHolder(weekStatusView);

        // The week counts as complete only when the finished count equals targetDays, and
        // completedDays != 0 marks any progress. For example, targetDays 4 with mask 0b0111 gives
        // 3, so the week is started but not complete.
        WeekAdapter.bindWeekStatus(weekViewHolder, weekStr, finishedCNumber == number, completedDays != 0, finishedCNumber, number, false, numberColors);
        WeekAdapter.buildDayRows(weekViewHolder.daysLayout, week, completedDays, finishedCNumber == number,
                number, number >= 5, 1, 0, -1, numberColors, colors, null);


        // Registered after bindViews and the layout change, so both close buttons exist; all five
        // buttons go to onClick.
        closeButton.setOnClickListener(this);
        closeButton2.setOnClickListener(this);
        easyButton.setOnClickListener(this);
        perfectButton.setOnClickListener(this);
        brutalButton.setOnClickListener(this);

    }

    /**
     * The first call sets finishing and later calls return at once. The interstitial shows only
     * when it is enabled and not already shown, and finish runs either way.
     */
    private void exitWithSubscribe() {
        if (finishing) {
            return;
        }
        finishing = true;
        InterstitialState interstitialState = InterstitialState.getInstance(this);
        if (interstitialState.isEnabled() && !interstitialState.hasShown(this)) {
            interstitialState.show(this);
        }
        finish();
    }

    /**
     * Any earlier pool is released before a new one is built: the Builder on API 21 and up, the
     * deprecated constructor before that. The sound plays from the load-complete callback because
     * a sample can't play before it loads.
     */
    private void playCheerSound() {
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? (
                new SoundPool.Builder()
                        .setMaxStreams(SOUND_POOL_STREAMS)
                        .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                        .build()
        ) : (new SoundPool(SOUND_POOL_STREAMS, AudioManager.STREAM_MUSIC, 0));
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Falls back to 0.7 when AudioManager is unavailable; otherwise uses the music
                // stream's current fraction, e.g. 10 of 15 gives about 0.67 for both channels.
                float vol = 0.7f;
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                if (audioManager != null) {
                    int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    vol = (float) current / (float) max;
                }
                int res = soundPool.play(sampleId, vol, vol, 1, 0, 1.0f);
                Log.d("ResultActivity", "sound play return " + res);
            }
        });
        soundPool.load(this, R.raw.cheer, 1);
    }

    /**
     * Particles spawn along a band from 50 px left of the screen to 50 px past its right edge at y
     * -50, just above the top, and fly in any direction. The rate is 100 on screens at most 720 px
     * wide and 200 otherwise, emitted for 2000 ms; each particle fades out over 1.8 s.
     */
    private void startConfetti() {
        confettiView.build()
                .addColors(new int[]{getResources().getColor(R.color.lt_yellow),
                        getResources().getColor(R.color.lt_orange),
                        getResources().getColor(R.color.lt_purple),
                        getResources().getColor(R.color.lt_pink)})
                .setDirection(0.0, 359.0)
                .setSpeed(4f, 9f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1800L)
                .addShapes(new ConfettiShape[]{ConfettiShape.RECT, ConfettiShape.CIRCLE})
                .addSizes(new ConfettiSize[]{new ConfettiSize(12, 6f)})
                .setPosition(-50f, getResources().getDisplayMetrics().widthPixels + 50f, -50f, -50f)
                .streamFor(getResources().getDisplayMetrics().widthPixels <= 720 ? 100 : 200, 2000L);


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything that posts messages, since onResume and recordChoice both send
        // through it.
        handler = new WeakHandler<>(this);

        setContentView(R.layout.activity_result);

        // The order matters: views must be bound before use, and loadProgress fills week,
        // targetDays and completedDays, which showResult reads.
        bindViews();
        loadProgress();
        showResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // Drops every pending exit and animation message so none reaches a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the effects if the screen pauses within 100 ms of resuming. effectsStarted stays
        // false, so the next onResume posts them again.
        handler.removeMessages(MSG_START_ANIMATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The short delay starts the effects after the screen is back in front, not during resume
        // itself.
        handler.sendEmptyMessageDelayed(MSG_START_ANIMATION, 100);
    }

    @Override
    public void onBackPressed() {
        // Back skips the default handling and uses the same guarded exit, so the interstitial
        // check runs here too.
        exitWithSubscribe();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_finish_close:
            case R.id.iv_finish_close2:
                exitWithSubscribe();
                // Logged after exitWithSubscribe; finish is asynchronous, so the event is still
                // recorded.
                Analytics.logEventSample1WithValue(v.getContext(), "点击", getPageName(), "关闭", null);
                break;
            case R.id.iv_easy:
                Analytics.logEventSample1WithValue(v.getContext(), "点击", getPageName(), "容易", null);
                // Easy logs its click before recordChoice and the other two after it. The exit is
                // delayed, so the order doesn't change the result.
                recordChoice(1);
                Analytics.logEventDefaultWithValue(v.getContext(), "运动难度", this.difficultyLevel, "容易", null);
                break;
            case R.id.iv_perfect:
                recordChoice(2);
                Analytics.logEventSample1WithValue(v.getContext(), "点击", getPageName(), "适中", null);
                Analytics.logEventDefaultWithValue(v.getContext(), "运动难度", this.difficultyLevel, "适中", null);
                break;
            case R.id.iv_brutal:
                recordChoice(3);
                Analytics.logEventSample1WithValue(v.getContext(), "点击", getPageName(), "困难", null);
                Analytics.logEventDefaultWithValue(v.getContext(), "运动难度", this.difficultyLevel, "困难", null);
                break;
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // Called by WeakHandler for each posted message, so both the delayed exit and the delayed
        // effects run on the handler's thread.
        switch (msg.what) {
            case MSG_SUBSCRIBE_EXIT:
                exitWithSubscribe();
                break;
            case MSG_START_ANIMATION:
                if (!effectsStarted) {
                    playCheerSound();
                    startConfetti();
                    effectsStarted = true;
                }
                break;
        }
    }


}
