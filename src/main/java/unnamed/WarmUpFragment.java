/*
 * Drives a timed warm-up screen from a WorkoutTimer. The timer is either handed in through
 * setWorkout or setWorkoutFromSet, or built in loadWorkoutData from the stretch argument. Ticks
 * run as a loop. Message 1 on timerHandler reaches handleMessage2, which calls updateUi; updateUi
 * advances the timer while timerActive is set, redraws, and schedules the next message 1 after
 * getCountdownMs. User actions and completion are reported through setResult: 3 finished, 4097
 * pause, 4103 skip with a direction flag, 4104 exit. A local broadcast calls resumeWorkout, which
 * stops the loop and redraws once. lastWorkout keeps the state from the previous redraw for
 * count-down change detection.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;
import steptracker.stepcounter.pedometer.utils.BitmapCache;
import steptracker.stepcounter.pedometer.utils.FadeAnimator;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.view.ProgressSegmentView;

public class WarmUpFragment extends BaseFragment implements View.OnClickListener, ActBroadCastReceiver.ActionListener, WeakHandler.MessageCallback {

    private ActBroadCastReceiver<WarmUpFragment> broadcastReceiver;

    ProgressSegmentView progressView;

    ImageView closeButton;
    ImageView soundButton;
    ImageView videoButton;
    ImageView previewImage;
    ImageView pauseButton;
    ImageView prevButton;
    ImageView nextButton;
    ImageView testButton;
    ImageView testButton2;
    TextView countDownText;
    TextView titleText;
    TextView timeText;
    TextView readyText;

    String readyLabel;

    /**
     * Created in onCreate, so it exists before onCreateView may send the first tick; onDestroy
     * drops any pending messages.
     */
    WeakHandler<WarmUpFragment> timerHandler;
    AnimatorSet countDownAnimator;

    /**
     * Both flags are set together by setWorkout. autoStart only makes onCreateView send the first
     * tick, while timerActive decides whether updateUi advances the timer and schedules the next
     * tick.
     */
    boolean autoStart = false;
    boolean timerActive = false;
    WorkoutTimer workout;
    /**
     * Cloned lazily on the first updateUi and refreshed with copyFrom at the end of each one, so
     * during a redraw it holds the previous redraw's state.
     */
    WorkoutTimer lastWorkout;

    /**
     * Created on first use in updateUi and reused for every later redraw.
     */
    PorterDuffColorFilter grayFilter;

    private int stretchType;

    private void bindViews(View root) {
        progressView = (ProgressSegmentView) root.findViewById(R.id.psv_progress);
        closeButton = (ImageView) root.findViewById(R.id.iv_close);

        soundButton = (ImageView) root.findViewById(R.id.iv_sound);

        videoButton = (ImageView) root.findViewById(R.id.iv_video);
        pauseButton = (ImageView) root.findViewById(R.id.iv_pause);
        prevButton = (ImageView) root.findViewById(R.id.iv_prev);
        nextButton = (ImageView) root.findViewById(R.id.iv_next);

        previewImage = (ImageView) root.findViewById(R.id.iv_preview);

        testButton = (ImageView) root.findViewById(R.id.iv_test);
        testButton2 = (ImageView) root.findViewById(R.id.iv_test2);

        countDownText = (TextView) root.findViewById(R.id.tv_count_down);
        titleText = (TextView) root.findViewById(R.id.tv_title);
        timeText = (TextView) root.findViewById(R.id.tv_time);
        readyText = (TextView) root.findViewById(R.id.tv_ready);
    }

    private void setupViews(Context context) {
        closeButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The two test buttons are shown and wired only when DebugFlags.enabled is set; otherwise
        // they keep their layout visibility and get no listener.
        if (DebugFlags.enabled) {
            testButton.setVisibility(View.VISIBLE);
            testButton.setOnClickListener(this);
            testButton2.setVisibility(View.VISIBLE);
            testButton2.setOnClickListener(this);
        }
        // Starts in ready mode with count 0: ready text visible, navigation and pause hidden.
        updateControls(true, 0);
        progressView.setHeightRate(1.0f);
        countDownText.setVisibility(View.INVISIBLE);

        readyText.setText(readyLabel);

        // One animator per view; updateCountDown ends a running blink before restarting it for a
        // new digit.
        countDownAnimator = FadeAnimator.blinkAnimation(countDownText);

        WorkoutUtils.applyBoldFont(titleText, true);
        WorkoutUtils.applyBoldFont(readyText, true);
        WorkoutUtils.applyBoldFont(timeText, false);
        WorkoutUtils.applyRegularFont(countDownText, false);
    }


    /**
     * Example: (true, 0) shows the ready text and hides next, prev and pause; (true, 3) hides the
     * ready text as well; (false, any) hides the ready text and shows the three buttons.
     */
    private void updateControls(boolean showReadyText, int count) {
        readyText.setVisibility((showReadyText && count == 0) ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(showReadyText ? View.INVISIBLE : View.VISIBLE);
        prevButton.setVisibility(showReadyText ? View.INVISIBLE : View.VISIBLE);
        pauseButton.setVisibility(showReadyText ? View.INVISIBLE : View.VISIBLE);
    }

    private void updateUi(Context context, WorkoutTimer workout) {

        // A finished timer reports result 3 and returns before any redraw or reschedule, which
        // ends the tick loop.
        if (workout.getRemaining() <= 0) {
            finishWorkout();
            return;
        }
        //如果上次的倒计时为空，就克隆一下
        if (lastWorkout == null) {
            lastWorkout = workout.cloneTimer();
        }

        // Advances by elapsedRealtime only while active; after resumeWorkout clears the flag, the
        // current state is drawn without moving on.
        if (timerActive) {
            workout.updateState(SystemClock.elapsedRealtime());
        }

        int count = workout.getCount();
        setTimerVisible(workout.isPaused());
        progressView.setSegments(workout.getStepValues());
        int currentIndex = workout.getCurrentIndex();
        // The phase comes from count modulo 3. Example: count 4 gives 1, so progress shows the
        // remaining steps and the seconds left. Count 3 gives 0, the ready phase with the cue
        // duration and count-down digits. A remainder of 2 leaves the controls alone, but the
        // title and image below still update.
        switch (count % 3) {
            case 0:
                updateControls(true, count);
                progressView.setActive(currentIndex, 0);
                timeText.setText(WorkoutUtils.formatDuration(workout.getCueDuration(), false));
                updateCountDown(lastWorkout, workout);
                break;
            case 1: {
                progressView.setActive(currentIndex, workout.getRemainingSteps());
                countDownText.setVisibility(View.INVISIBLE);
                updateControls(false, count);
                // On the first index, prev is disabled and tinted gray; elsewhere the tint is
                // cleared.
                boolean tFirstIndex = currentIndex == 0;
                prevButton.setEnabled(!tFirstIndex);
                if (grayFilter == null) {
                    grayFilter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                }
                prevButton.setColorFilter(tFirstIndex ? grayFilter : null);
                timeText.setText(WorkoutUtils.formatDuration(workout.getSecondsLeft(), false));
            }
            break;
            default:
                break;
        }
        String title = workout.getCurrentTitle();

        titleText.setText(title);
        // The image is replaced only when the cache returns a bitmap, so a missing asset leaves
        // the previous picture shown.
        final Bitmap bmp = BitmapCache.getBitmapFromAssets(context, workout.getCurrentText());
        if (bmp != null) {
            previewImage.setImageBitmap(bmp);
        }

        // Exactly one next tick is queued per redraw, and only while active; handleMessage2
        // removes duplicates before calling here.
        int delay = workout.getCountdownMs();
        if (timerActive) {
            timerHandler.sendEmptyMessageDelayed(1, delay);
        }

        // Copied last so the next call's updateCountDown compares against what was just drawn.
        lastWorkout.copyFrom(workout);
    }

    /**
     * Compares the integer parts of the two progress values and acts only when they differ.
     * Example: 3.4 before and 2.9 now gives 3 versus 2, so any running blink ends, 2 is shown and
     * the blink restarts. At 0 the digit is hidden; other values only end the blink and leave the
     * text as it was.
     */
    public void updateCountDown(WorkoutTimer lastWorkout, WorkoutTimer workout) {
        int lastCount = (int) (lastWorkout.getProgress());
        int updateCount = (int) workout.getProgress();
        if (updateCount != lastCount) {
            if (countDownAnimator != null && countDownAnimator.isStarted()) {
                countDownAnimator.end();
            }
            switch (updateCount) {
                case 3:
                case 2:
                case 1: {
                    countDownText.setVisibility(View.VISIBLE);
                    countDownText.setText(String.valueOf(updateCount));
                    if (countDownAnimator != null) {
                        countDownAnimator.start();
                    }
                    break;
                }
                case 0: {
                    countDownText.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
    }


    /**
     * true moves forward and false moves back; the listener of result 4103 handles the change.
     */
    private void skipStep(boolean jumpForward) {
        setResult(4103, jumpForward);
    }


    public void setTimerVisible(boolean visible) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Context context = inflater.getContext();

        final View root = inflater.inflate(R.layout.frag_stretch_content, container, false);

        bindViews(root);
        // loadWorkoutData must run before setupViews, because setupViews reads readyLabel.
        loadWorkoutData(context);
        setupViews(context);

        // Only the first tick is sent here; updateUi schedules each later one.
        if (autoStart) {
            timerHandler.sendEmptyMessage(1);
        }

        broadcastReceiver = new ActBroadCastReceiver<>(this);
        IntentFilter filter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);

        return root;
    }

    /**
     * Keeps a timer already set through setWorkout and builds one from the stretch argument
     * (default 0) only when none exists. Image names from every cue are collected and preloaded;
     * the size cues × 4 is only the list's starting capacity.
     */
    private void loadWorkoutData(Context context) {
        stretchType = getIntArg("stretch", 0);
        if (workout == null) {
            workout = new WorkoutTimer(WorkoutUtils.getAllExercises(context, stretchType, (Map) null));
        }

        List<WorkoutSegment> cueSegments = workout.getCues();

        if (cueSegments != null) {
            final ArrayList<String> imgNames = new ArrayList<>(cueSegments.size() * 4);
            for (WorkoutSegment cue : cueSegments) {
                imgNames.addAll(cue.getTexts());
            }
            BitmapCache.preloadZipImages(context, imgNames);
        }
        readyLabel = context.getString(R.string.td_ready_to_go);
    }

    @Override
    public void onClick(View v) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.iv_close:
                exitWorkout();
                break;
            case R.id.iv_test2:
                // Shifts the timer by 5000 ms without redrawing; the change shows on the next
                // tick.
                if (workout != null) {
                    workout.shiftTime(5000L);
                }

                break;
            case R.id.iv_test:
            case R.id.iv_next:
                skipStep(true);
                break;
            case R.id.iv_video:
                // Sends request 10 with the stretch type, the current index and 1, under request
                // code 101; this reads workout, so a timer must already be set.
                TitleLessContainerActivity.startWithRequest(activity, 10,
                        new int[]{stretchType, workout.getCurrentIndex(), 1}, 101);
                break;
            case R.id.iv_pause:
                notifyListener(true);
                break;
            case R.id.iv_prev:
                skipStep(false);
                break;
            case R.id.iv_sound:
                // Passes 1 when stretchType is 0 and 0 for any other type.
                WorkoutUtils.showSoundOptionsDialog(activity, stretchType == 0 ? 1 : 0);
                break;
        }
    }

    /**
     * Clears timerActive and any pending tick, then draws once without advancing, so the loop
     * stays stopped until setWorkout restarts it.
     */
    public void resumeWorkout(Context context) {
        if (timerActive) {
            timerActive = false;
            timerHandler.removeMessages(1);
        }
        updateUi(context, workout);
    }

    /**
     * For autoStart to take effect, this must be called before onCreateView. The timer set here
     * also stops loadWorkoutData from building a new one.
     */
    public void setWorkout(WorkoutTimer timer, boolean restart) {
        this.workout = timer;
        this.autoStart = restart;
        timerActive = restart;
    }

    /**
     * Uses the session's tracker at time 0 only when it is a WorkoutTimer; otherwise nothing
     * changes.
     */
    public void setWorkoutFromSet(TrainingSession workoutSession, boolean restart) {
        AudioCueTimeline tracker = workoutSession.getAudioTracker(0L);
        if (tracker instanceof WorkoutTimer) {
            setWorkout((WorkoutTimer) tracker, restart);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timerHandler = new WeakHandler<>(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each created view holds one receiver.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued ticks so none reaches handleMessage2 after destruction.
        timerHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public String getTitle() {
        return "锻炼进行页";
    }

    @Override
    public void handleMessage2(Message msg) {
        // A tick arriving after the fragment has lost its context is dropped.
        final Context context = getContext();
        if (context == null) {
            return;
        }
        switch (msg.what) {
            case 1: {
                timerHandler.removeMessages(1);
                updateUi(context, workout);
                break;
            }
        }
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)) {
            resumeWorkout(context);
        }
    }

    /**
     * Compares the request with the timer's own state; a mismatch is only logged. Result 4097 is
     * sent only for a pause request, whatever the timer state.
     */
    public void notifyListener(boolean pause) {
        boolean shouldPause = !workout.isPaused();
        if (pause != shouldPause) {
            Log.e("WarmUpFragment", "want pause " + pause + " when should " + shouldPause);
        }
        if (pause) {
            setResult(4097, true);
        }
    }

    public void finishWorkout() {
        setResult(3, null);
    }

    private void exitWorkout() {
        setResult(4104, null);
    }

    @Override
    public boolean hasCustomToolbar() {
        // When the timer is not paused, the exit result is sent and true is returned; otherwise
        // false.
        if (workout != null && !workout.isPaused()) {
            exitWorkout();
            return true;
        }
        return false;
    }
}
