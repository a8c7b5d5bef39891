/*
 * A prompt that cannot be cancelled, showing the current goal and a new goal in its title and, in
 * bold, the current goal plus 1000 steps. Confirm or cancel passes true or false to
 * AchievementUtils.handleGoalReply, logs the choice for analytics, and closes the dialog.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.Locale;

import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;

public class SetNewGoalDialog extends AlertDialog
        implements View.OnClickListener {

    public SetNewGoalDialog(Context context, int newGoal) {
        super(context, R.style.PopUpDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_new_goal, null);
        view.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel_button).setOnClickListener(this);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvGoal = (TextView) view.findViewById(R.id.tv_new_goal);

        // With a current goal of 6000 the body shows 7000 in bold followed by the steps text,
        // while the title uses the newGoal argument.
        int currentGoal = AchievementUtils.getGoal(context);
        tvTitle.setText(context.getString(R.string.dialog_set_new_goal_title,
                String.valueOf(currentGoal), String.valueOf(newGoal)));
        String text =
                String.format(Locale.ENGLISH, "<b>%d</b> %s", currentGoal + 1000, context.getString(R.string.steps));
        tvGoal.setText(AchievementUtils.fromHtml(text));

        setView(view);
        // Back cannot close it, leaving the two buttons as the way out.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        String key;
        switch (v.getId()) {
            case R.id.tv_confirm_button:
                AchievementUtils.handleGoalReply(getContext(), true);
                key = "确定";
                Analytics.logEventSample1WithValue(getContext(), "点击", "设置新目标弹窗", key, null);
                break;
            case R.id.tv_cancel_button:
                AchievementUtils.handleGoalReply(getContext(), false);
                key = "取消";
                Analytics.logEventSample1WithValue(getContext(), "点击", "设置新目标弹窗", key, null);
                break;
        }
        // dismiss runs for any view passed in, even one that matches neither case.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (null != window) {
            window.setLayout(-2, -2);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
