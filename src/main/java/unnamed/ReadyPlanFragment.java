/*
 * Builds the plan summary page from the packed plan value passed as "bundle_key_value".
 * WorkoutUtils unpacks the goal, minutes and days fields from it. Each 1-based choice picks a
 * string from the tables below. The button reports back to the hosting wizard through setResult.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

/**
 * Wizard page 3: sums up the picked goal, minutes and days a week. Its button stores the plan
 * (result 7) and ends the wizard (result 2 with the button's id).
 */
public class ReadyPlanFragment extends StepFragment implements View.OnClickListener {

    /**
     * Indexed by field 0 minus 1, so goal choices run from 1 to 4. The two tables below take
     * fields 1 and 2, each from 1 to 3.
     */
    private static final int[] GOAL_TITLES = {
            R.string.lose_weight_1, R.string.plan_title_2, R.string.plan_title_3, R.string.plan_title_4
    };
    private static final int[] TIME_TEXTS = {R.string.plan_time_1, R.string.plan_time_2, R.string.plan_time_3};
    private static final int[] DAY_TEXTS = {R.string.plan_days_1, R.string.plan_days_2, R.string.plan_days_3};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View root = inflater.inflate(R.layout.frag_plan_ready, container, false);
        TextView titleView = root.findViewById(R.id.tv_title);
        TextView summaryView = root.findViewById(R.id.tv_desc);
        TextView button = root.findViewById(R.id.tv_button);
        WorkoutUtils.applyBoldFont(titleView, true);
        WorkoutUtils.applyBoldFont(button, true);
        // Example: for a value whose fields are goal 2, minutes 1 and days 3, the summary uses
        // plan_title_2, plan_time_1 and plan_days_3.
        int value = getIntArg("bundle_key_value", 0);
        // the page is reached only once each field holds a choice (1-based)
        summaryView.setText(context.getString(R.string.plan_ready_summary,
                context.getString(GOAL_TITLES[WorkoutUtils.getWorkoutPlanLevelValue(value, 0, false) - 1]),
                context.getString(TIME_TEXTS[WorkoutUtils.getWorkoutPlanLevelValue(value, 1, false) - 1]),
                context.getString(DAY_TEXTS[WorkoutUtils.getWorkoutPlanLevelValue(value, 2, true) - 1])));
        button.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Result 7 is sent before result 2, so the plan is stored while the wizard is still open.
        setResult(7, null);
        setResult(2, v.getId());
    }

    @Override
    public int getLayoutRes() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.string.frag_plan;
    }

    @Override
    public String getTitle() {
        return "计划准备页面";
    }
}
