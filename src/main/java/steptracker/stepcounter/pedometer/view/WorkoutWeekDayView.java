/*
 * A compound view that inflates a weekday cell layout into itself, keeps references to its
 * background, number and status children, and shows a day number read from the WorkoutWeekDayView
 * styleable attributes. Every constructor calls init, which inflates the layout before the
 * findViewById lookups that depend on it.
 */
package steptracker.stepcounter.pedometer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

public class WorkoutWeekDayView extends FrameLayout {
    private View backgroundView;
    private TextView dayIndexView;
    private ImageView statusView;

    public WorkoutWeekDayView(Context context) {
        super(context);
        init(context, null);
    }

    public WorkoutWeekDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WorkoutWeekDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WorkoutWeekDayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_workout_weekday, this, true);
        backgroundView = findViewById(R.id.v_bg);
        dayIndexView = (TextView) findViewById(R.id.tv_weekday_idx);
        statusView = (ImageView) findViewById(R.id.iv_weekday_status);

        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.WorkoutWeekDayView, 0, 0);
        // Reads the styleable's first attribute; views that don't set it show 1.
        int dayIdx = attributes.getInt(0, 1);
        dayIndexView.setText(String.valueOf(dayIdx));
        // The TypedArray is recycled once the value has been read, because it is pooled and must
        // not be used afterward.
        attributes.recycle();
    }
}
