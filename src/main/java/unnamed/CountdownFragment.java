/*
 * Shows a countdown overlay that counts down whole seconds using TICK_ONE_SECOND messages, each of
 * which schedules the next. The count starts at a fixed value when the arguments ask for auto
 * start. Otherwise it comes from an ExerciseTimer, so that each tick lands on one of the timer's
 * second boundaries. Each tick decrements remainingSeconds, replays the pulse animation, updates
 * the text and reports the value through setResult, and reaching zero hides the overlay. A local
 * workout-info broadcast can restart the timer-based count, and stopCountdown, called from
 * hasCustomToolbar and onDestroyView, cancels the animation and every pending tick.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.FadeAnimator;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class CountdownFragment extends BaseFragment implements ActBroadCastReceiver.ActionListener,
        WeakHandler.MessageCallback {
    FrameLayout countDownLayer = null;
    TextView countDownText = null;
    AnimatorSet pulseAnimator = null;

    private static final int TICK_ONE_SECOND = 1;
    /**
     * Seconds still to count: positive while counting, 0 once finished, -1 after stopCountdown;
     * isRunning relies on this sign.
     */
    int remainingSeconds = 0;
    WeakHandler<CountdownFragment> tickHandler = null;
    ActBroadCastReceiver<CountdownFragment> receiver = null;
    /**
     * Read from the arguments in onCreate; when true, resumeCountdown runs the fixed count instead
     * of the timer-based one.
     */
    boolean autoStart = false;

    /**
     * When set, startCountdown derives the count from it, and handleMessage2 stops scheduling
     * ticks while it is paused.
     */
    ExerciseTimer workoutTimer = null;

    private static final String KEY_AUTO_START = "key_auto_start";
    private static final int MSG_NOTIFY_CODE = 256;

    private void bindViews(View root) {
        countDownLayer = root.findViewById(R.id.fl_count_down);
        countDownText = root.findViewById(R.id.tv_count_down);
    }


    private void setupAnimator(Context context) {
        // Half the display height in pixels, e.g. 960 on a 1920-pixel-tall screen, passed with the
        // text size to build the pulse animation on the countdown text.
        final int startY = context.getResources().getDisplayMetrics().heightPixels / 2;
        pulseAnimator = FadeAnimator.fadeAndSlideAnimation(countDownText,
                countDownText.getTextSize(), startY);

        WorkoutUtils.applyRegularFont(countDownText, false);
    }

    private void notifyRemaining(int value) {
        // Called on every tick with the value just displayed, under result code MSG_NOTIFY_CODE
        // (256).
        setResult(MSG_NOTIFY_CODE, value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();

        View root = inflater.inflate(R.layout.fragment_counting_down_cover, container, false);
        bindViews(root);
        // setupAnimator reads countDownText, so bindViews must run first; resumeCountdown uses
        // tickHandler, which onCreate created earlier.
        setupAnimator(context);
        resumeCountdown(context);

        // Workout info updates may require the countdown to be restarted.
        receiver = new ActBroadCastReceiver<>(this);
        IntentFilter filter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        return root;
    }

    private void resumeCountdown(Context context) {
        if (autoStart) {
            // The first tick is sent at once and decrements before displaying, so 4 shows 3, 2 and
            // 1 a second apart and then hides the overlay at 0.
            remainingSeconds = 4;
            tickHandler.sendEmptyMessage(TICK_ONE_SECOND);
            // Writes false back into the arguments, so a recreated fragment reads false in
            // onCreate and does not start the fixed count again.
            notifyListener(false);

        } else {
            startCountdown();
        }
    }

    public void startCountdown() {
        // Without a timer nothing is scheduled and remainingSeconds keeps its value.
        if (workoutTimer != null) {
            workoutTimer.alignToSecond();
            workoutTimer.updateState(SystemClock.elapsedRealtime());

            long leftover = workoutTimer.getRemainingMillis();
            int leftUnit = (int) (leftover / 1000);

            // Dropping pending ticks first keeps a single tick chain alive.
            tickHandler.removeMessages(TICK_ONE_SECOND);
            // Example: 3400 ms left gives leftUnit 3, a first tick after 400 ms, and
            // remainingSeconds 4, which that tick turns into 3, matching the timer's whole
            // seconds.
            tickHandler.sendEmptyMessageDelayed(TICK_ONE_SECOND,
                    leftover - (leftUnit * 1000));
            remainingSeconds = leftUnit + 1;
        }
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)) {
            // Restart the countdown when the timer is started but not paused and no tick is pending.
            if (!workoutTimer.isPaused() && workoutTimer.isStarted() &&
                    workoutTimer.getRemainingMillis() > 1000L &&
                    !tickHandler.hasMessages(TICK_ONE_SECOND)) {
                // The hasMessages check leaves an active chain alone instead of re-aligning it.
                startCountdown();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // autoStart stays false when getArguments() returns null or has no KEY_AUTO_START entry.
        Bundle bundle = getArguments();
        if (bundle != null) {
            autoStart = bundle.getBoolean(KEY_AUTO_START, false);
        }
        tickHandler = new WeakHandler<>(this);
    }

    @Override
    public void handleMessage2(Message message) {
        // Ticks arriving while getActivity() is null are dropped and not rescheduled, so the countdown
        // halts.
        if (getActivity() == null) {
            return;
        }

        switch (message.what) {
            case TICK_ONE_SECOND:
                remainingSeconds--;
                // Ending a pulse that is still running lets the start below replay it from the
                // beginning each second.
                if (pulseAnimator != null && pulseAnimator.isStarted()) {
                    pulseAnimator.end();
                }
                if (remainingSeconds == 0) {
                    // At zero the overlay hides and no further tick is scheduled.
                    countDownLayer.setVisibility(View.GONE);

                } else if (remainingSeconds > 0 && (workoutTimer == null || !workoutTimer.isPaused())) {
                    // Keep ticking only while the workout timer is not paused.
                    countDownLayer.setVisibility(View.VISIBLE);
                    tickHandler.sendEmptyMessageDelayed(TICK_ONE_SECOND, 1000);
                    if (pulseAnimator != null) {
                        pulseAnimator.start();
                    }
                }
                // Text and result are updated on every tick, including when the timer is paused
                // and no next tick is scheduled, so the paused value stays shown.
                String countingTxt = String.valueOf(remainingSeconds);
                countDownText.setText(countingTxt);
                notifyRemaining(remainingSeconds);
                break;
        }
    }

    public void setWorkoutTimer(ExerciseTimer workoutTimer) {
        this.workoutTimer = workoutTimer;
        // Clearing autoStart makes resumeCountdown take the timer path instead of the fixed count.
        autoStart = false;
    }

    /**
     * Stores the flag in the bundle from getArguments() if there is one, otherwise in a new bundle, and
     * passes it to g.
     */
    public void notifyListener(boolean auto) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean(KEY_AUTO_START, auto);
        setArguments(bundle);
    }

    @Override
    public boolean hasCustomToolbar() {
        // While counting, the call cancels the countdown and returns true without consulting the
        // superclass.
        if (isRunning()) {
            stopCountdown();
            return true;
        }
        return super.hasCustomToolbar();
    }

    public boolean isRunning() {
        return (remainingSeconds > 0);
    }

    public void stopCountdown() {
        // -1 rather than 0 keeps isRunning false.
        remainingSeconds = -1;
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator.removeAllListeners();
            // handleMessage2 checks pulseAnimator for null, so dropping it here stops later ticks
            // from touching the cancelled animation.
            pulseAnimator = null;
        }
        // A null token removes every pending message and callback, not only ticks.
        tickHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context context = getContext();
        // Pairs with the registration made in onCreateView.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        stopCountdown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tickHandler.removeCallbacksAndMessages(null);
        // The handler is released only here, after onDestroyView has already stopped the
        // countdown; onCreate creates a new one.
        tickHandler = null;
    }
}
