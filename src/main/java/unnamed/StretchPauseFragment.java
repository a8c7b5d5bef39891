/*
 * Shows a paused workout: the current exercise icon, its time and title, with buttons to resume or
 * end. setWorkout or setWorkoutFrom must be called before the view is created, because bindData
 * reads the workout only once, in onCreateView. The buttons and hasCustomToolbar report results to
 * the host through setResult, and each button click also logs an event with the screen title and a
 * label for the button.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.ViewHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

public class StretchPauseFragment extends BaseFragment implements View.OnClickListener {
    ImageView resumeButton;
    ImageView endButton;

    View bottomView;
    WarmupActionImageView warmupIcon;
    TextView titleText;
    TextView timeText;
    TextView descText;

    /**
     * Read only during onCreateView; when it is null, the exercise details are skipped.
     */
    WorkoutTimer workout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        View view = inflater.inflate(R.layout.frag_stretch_pause, container, false);

        bindViews(view);
        setupViews(context);
        bindData(context);

        return view;
    }

    public void setWorkout(WorkoutTimer workout) {
        this.workout = workout;
    }

    public void setWorkoutFrom(TrainingSession workoutContainer) {
        // Only a WorkoutTimer is taken. Otherwise workout keeps its previous value, and
        // bindData skips the exercise details if that is null.
        AudioCueTimeline listItem = workoutContainer.getAudioTracker(0L);
        if (listItem instanceof WorkoutTimer) {
            setWorkout((WorkoutTimer) listItem);
        }
    }

    @Override
    public boolean hasCustomToolbar() {
        // With a workout, this reports 4097 with false, the same result as the resume button. It
        // returns false in every case.
        if (workout != null) {
            setResult(4097, false);
        }

        return false;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public String getTitle() {
        return "锻炼暂停页";
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        String title = getTitle();
        String eventName = "点击";
        String paramName;

        // Other views return without logging; only end (4104 with null) and resume (4097 with
        // false) set a result and log.
        switch (v.getId()) {
            case R.id.iv_end:
                paramName = "End";
                setResult(4104, null);
                break;
            case R.id.iv_resume:
                paramName = "继续";
                setResult(4097, false);
                break;
            default:
                return;
        }

        Analytics.logEventSample1WithValue(context, eventName, title, paramName, null);
    }

    private void bindViews(View view) {
        resumeButton = view.findViewById(R.id.iv_resume);
        endButton = view.findViewById(R.id.iv_end);

        bottomView = view.findViewById(R.id.v_bottom);
        warmupIcon = bottomView.findViewById(R.id.iv_icon);
        titleText = bottomView.findViewById(R.id.tv_title);
        timeText = bottomView.findViewById(R.id.tv_time);
        descText = bottomView.findViewById(R.id.tv_desc);
    }

    private void setupViews(Context context) {
    }

    private void bindData(Context context) {
        resumeButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        titleText.setText(R.string.current);

        WorkoutUtils.applyBoldFont(timeText, true);
        WorkoutUtils.applyBoldFont(titleText, true);
        WorkoutUtils.applyBoldFont(descText, true);

        if (workout != null) {
            WorkoutSegment action = workout.getCurrentSegment();
            // A null current segment leaves the icon as inflated, while the time and title are
            // still set.
            if (action != null) {
                warmupIcon.setWarmUpAction(action);
            }

            timeText.setText(WorkoutUtils.formatDuration(workout.getTotalTime(), false));
            descText.setText(workout.getCurrentTitle());

            // Measuring with unspecified specs gives descText a measured width before any layout
            // pass, and the shrink call uses that width as its limit.
            bottomView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            ViewHelper.shrinkTextByStep(descText, String.valueOf(descText.getText()), 2, 4, descText.getMeasuredWidth(), 0);

            // The time text takes the description's final pixel size, so both match after
            // shrinking.
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descText.getTextSize());
        }
    }
}
