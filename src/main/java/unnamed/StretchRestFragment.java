/*
 * Shows the rest screen between exercises: a segmented progress bar, a rest countdown and a
 * preview of the next exercise, with close and skip buttons. A countdown loop runs through the
 * handler: message 1001 calls refreshCountDown, which redraws the remaining time and reposts
 * itself after getCountdownMs while running is set. setWorkout must be called before the view is
 * created, and its autoStart flag both marks the loop as running and posts the first message. A
 * local broadcast of workout updates stops the loop and redraws once; the receiver is registered
 * in onCreateView and removed in onDestroyView.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.utils.ViewHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.view.ProgressSegmentView;
import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

public class StretchRestFragment extends BaseFragment implements View.OnClickListener, ActBroadCastReceiver.ActionListener, WeakHandler.MessageCallback {
    ImageView closeButton;
    ProgressSegmentView progressSegments;
    TextView restText;
    TextView countDownText;
    TextView skipButton;

    View bottomView;
    WarmupActionImageView warmupIcon;
    TextView titleText;
    TextView timeText;
    TextView descText;

    WeakHandler<StretchRestFragment> handler;
    WorkoutTimer workout;

    /**
     * Set by setWorkout, and decides whether onCreateView posts the first countdown message.
     */
    private boolean autoStart;
    /**
     * True while the countdown loop reposts itself. It starts equal to autoStart, only setWorkout
     * sets it, and the first workout update broadcast clears it.
     */
    private boolean running;

    private ActBroadCastReceiver<StretchRestFragment> receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        handler = new WeakHandler<>(this);

        View view = inflater.inflate(R.layout.frag_stretch_rest, container, false);

        bindViews(view);
        setupExtras(context);
        setupViews(context);

        if (autoStart) {
            // setupViews has already drawn the first value, so this message only starts the
            // repeating refresh.
            handler.sendEmptyMessage(1001);
        }

        receiver = new ActBroadCastReceiver<>(this);
        IntentFilter intentFilter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");
        // Each view creation registers one receiver, which onDestroyView unregisters and nulls
        // while a Context is still reachable.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);

        return view;
    }

    @Override
    public void onDestroyView() {
        Context context = getContext();
        if (receiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void handleMessage2(Message msg) {
        Context context = getContext();
        // After detach the message is dropped and nothing reposts, which ends the loop.
        if (context == null) {
            return;
        }

        if (msg.what == 1001) {
            refreshCountDown();
        }
    }

    /**
     * Must be called before onCreateView, since setupViews reads the workout there.
     */
    public void setWorkout(WorkoutTimer workout, boolean autoStart) {
        this.workout = workout;
        this.autoStart = autoStart;
        this.running = autoStart;
    }

    public void setWorkoutFrom(TrainingSession workoutContainer, boolean autoStart) {
        AudioCueTimeline listItem = workoutContainer.getAudioTracker(0L);
        if (listItem instanceof WorkoutTimer) {
            setWorkout((WorkoutTimer) listItem, autoStart);
        }
    }

    /**
     * A workout that is not paused ends the screen and returns true; otherwise this returns
     * false.
     */
    @Override
    public boolean hasCustomToolbar() {
        if (workout != null) {
            if (!workout.isPaused()) {
                endWorkout();

                return true;
            }
        }

        return false;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    public void refreshCountDown() {
        if (workout != null) {
            // The remaining time comes from getProgress and is truncated to int for formatting.
            countDownText.setText(WorkoutUtils.formatDuration((int) workout.getProgress(), false));

            // Reposting only while running turns this into a one-shot redraw once onWorkoutUpdated
            // has cleared the flag.
            if (running) {
                handler.sendEmptyMessageDelayed(1001, workout.getCountdownMs());
            }
        }
    }

    public void onWorkoutUpdated(Context context) {
        // Removing the pending message stops the loop; the refresh below then runs once without
        // reposting.
        if (running) {
            running = false;
            handler.removeMessages(1001);
        }

        refreshCountDown();
    }

    @Override
    public String getTitle() {
        return "锻炼休息页";
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();

        switch (v.getId()) {
            case R.id.iv_close:
                endWorkout();
                break;
            // Skip reports 4103 with true, while close goes through endWorkout with 4104 and null.
            case R.id.tv_skip:
                setResult(4103, true);
                break;
        }
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        // The filter registers only this action, and the action is still checked before anything
        // is done.
        if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)) {
            onWorkoutUpdated(context);
        }
    }

    private void endWorkout() {
        setResult(4104, null);
    }

    private void bindViews(View view) {
        closeButton = view.findViewById(R.id.iv_close);
        progressSegments = view.findViewById(R.id.psv_progress);
        restText = view.findViewById(R.id.tv_rest);
        countDownText = view.findViewById(R.id.tv_count_down);
        skipButton = view.findViewById(R.id.tv_skip);

        bottomView = view.findViewById(R.id.v_bottom);
        warmupIcon = bottomView.findViewById(R.id.iv_icon);
        titleText = bottomView.findViewById(R.id.tv_title);
        timeText = bottomView.findViewById(R.id.tv_time);
        descText = bottomView.findViewById(R.id.tv_desc);
    }

    private void setupViews(Context context) {
        closeButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        restText.setText(R.string.rest);

        WorkoutUtils.applyBoldFont(restText, true);
        WorkoutUtils.applyBoldFont(countDownText, false);
        WorkoutUtils.applyBoldFont(skipButton, true);
        WorkoutUtils.applyBoldFont(timeText, true);
        WorkoutUtils.applyBoldFont(titleText, true);
        WorkoutUtils.applyBoldFont(descText, true);

        progressSegments.setHeightRate(1);

        if (workout != null) {
            ArrayList<Integer> segments = workout.getStepValues();
            progressSegments.setSegments(segments);

            // Index of the upcoming exercise. For index 3 of five segments, segment 2 is marked
            // active with its own value and the title reads next 4/5; index 0 marks segment 0 with
            // 0.
            int index = workout.getCurrentIndex();
            if (index > 0) {
                progressSegments.setActive(index - 1, segments.get(index - 1));
            } else {
                progressSegments.setActive(0, 0);
            }

            titleText.setText(String.format(WorkoutUtils.getAppLocale(context),
                    "%s %d/%d", context.getString(R.string.td_next), index + 1, segments.size()));

            countDownText.setText(WorkoutUtils.formatDuration((int) workout.getProgress(), false));

            WorkoutSegment action = workout.getCurrentSegment();
            if (action != null) {
                warmupIcon.setWarmUpAction(action);
            }

            // The preview shows the segment's cue duration and current title.
            timeText.setText(WorkoutUtils.formatDuration(workout.getCueDuration(), false));
            descText.setText(workout.getCurrentTitle());

            bottomView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // descText has been measured just above, so its width bounds the shrink before the
            // time text copies the final size.
            ViewHelper.shrinkTextByStep(descText, String.valueOf(descText.getText()), 2, 4, descText.getMeasuredWidth(), 0);

            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descText.getTextSize());
        }
    }

    private void setupExtras(Context context) {
    }
}
