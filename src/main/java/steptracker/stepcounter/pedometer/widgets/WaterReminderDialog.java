/*
 * Shows the water reminder prompt from the dialog_set_reminder_water layout in the PopUpDialog
 * style. Confirm opens ReminderActivity through launchWithType with type 1 and logs a click event,
 * cancel logs its own event, and either click then dismisses.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.ReminderActivity;
import steptracker.stepcounter.pedometer.utils.Analytics;

public class WaterReminderDialog extends android.support.v7.app.AlertDialog implements View.OnClickListener {
    public WaterReminderDialog(Context context) {
        super(context, R.style.PopUpDialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_reminder_water, null);
        view.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel_button).setOnClickListener(this);
        setView(view);

        // With cancelling off, back press does not close the dialog; only the two buttons end it.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm_button: {
                ReminderActivity.launchWithType(v.getContext(), 1);
                Analytics.logEventSample1WithValue(getContext(), "点击", "设置喝水提醒弹窗", "确定", null);
            }
            break;
            case R.id.tv_cancel_button: {
                Analytics.logEventSample1WithValue(getContext(), "点击", "设置喝水提醒弹窗", "取消", null);
            }
            break;
        }
        // Runs after both branches, so the dialog closes whether the user confirmed or declined.
        dismiss();
    }

    @Override
    public void onStart() {
        // Each start sizes the window to its content and swaps the default window background for
        // the no_color drawable.
        super.onStart();
        Window window = this.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
