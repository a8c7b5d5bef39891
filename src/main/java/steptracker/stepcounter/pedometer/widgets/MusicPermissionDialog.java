/*
 * A confirm/cancel dialog explaining a music permission, with the app name filled into its prompt;
 * confirm opens the notification settings through WorkoutUtils and either button closes it.
 * Tapping outside does not close it, and onStart makes the window wrap its content on a no_color
 * background.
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

import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class MusicPermissionDialog extends AlertDialog
        implements View.OnClickListener {

    public MusicPermissionDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_music_permission, null);
        view.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel_button).setOnClickListener(this);
        TextView tvDescription = (TextView) view.findViewById(R.id.tv_prompt);
        tvDescription.setText(
                context.getString(R.string.music_permission_description,
                        context.getString(R.string.app_name)));
        setView(view);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        // Both buttons route here; only confirm opens settings, while dismiss runs for either.
        if (view.getId() == R.id.tv_confirm_button) {
            WorkoutUtils.openNotificationSettings(view.getContext());
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // -2 is WRAP_CONTENT for width and height.
            dialogWindow.setLayout(-2, -2);
            dialogWindow.setBackgroundDrawable(
                    ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
