/*
 * Shows a reminder prompt from the dialog_set_reminder layout in the PopUpDialog style, with
 * confirm and cancel buttons handled by onClick. Confirm opens ReminderActivity with the
 * reminderTime given at construction and logs a click event; cancel logs its own event, and both
 * then dismiss.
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

public class ReminderDialog extends android.support.v7.app.AlertDialog implements View.OnClickListener {
    /**
     * Kept from the constructor and passed unchanged to ReminderActivity.launch on confirm.
     */
    long reminderTime;

    public ReminderDialog(Context context, long reminderTime) {
        super(context, R.style.PopUpDialog);

        this.reminderTime = reminderTime;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_reminder, null);
        view.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel_button).setOnClickListener(this);
        setView(view);

        // With cancelling off, back press cannot close the dialog, so only the two buttons end it.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm_button: {
                ReminderActivity.launch(v.getContext(), 2, reminderTime);
                Analytics.logEventSample1WithValue(getContext(), "点击", "设置提醒弹窗", "确定", null);
            }
            break;
            case R.id.tv_cancel_button: {
                Analytics.logEventSample1WithValue(getContext(), "点击", "设置提醒弹窗", "取消", null);
            }
            break;
        }
        // Reached after either branch, and for any other id too, so every click routed here closes
        // the dialog.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = this.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
