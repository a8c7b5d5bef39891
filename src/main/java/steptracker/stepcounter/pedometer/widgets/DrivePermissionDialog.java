/*
 * A permission prompt whose buttons either open the app settings or send a local broadcast for a
 * receiver to act on. The shorter constructors chain into the five-argument one. That constructor
 * inflates the layout from getLayoutId and lets initViews wire extra views. It then wires the
 * confirm button and the optional cancel button, and stores the settings flag and both broadcast
 * actions.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

public class DrivePermissionDialog extends android.support.v7.app.AlertDialog implements View.OnClickListener {
    boolean openSettings = false;
    String confirmAction = "";
    String cancelAction = "";

    public DrivePermissionDialog(final Context context, boolean openSettings) {
        // Without an explicit action, confirm broadcasts this fixed backup action.
        this(context, openSettings, "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_GOOGLE_DRIVE_BACKUP");
    }

    public DrivePermissionDialog(final Context context, boolean openSettings, String confirmAction) {
        // The shorter forms keep the default prompt text and give no cancel action, so cancel only
        // dismisses.
        this(context, openSettings, confirmAction, false, null);
    }

    protected boolean clicked = false;

    public DrivePermissionDialog(final Context context, boolean openSettings, String confirmAction, boolean gps, String cancelAction) {
        super(context);
        clicked = false;
        // Overridable hooks run inside this constructor, so an override sees its own class's
        // fields still at their defaults.
        int layoutId = getLayoutId();
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        initViews(view);
        view.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        View cancelButton = view.findViewById(R.id.tv_cancel_button);
        // Layouts may leave out the cancel button. The confirm button must exist, because calling
        // setOnClickListener on a missing view throws.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        TextView prompt = (TextView) view.findViewById(R.id.tv_prompt);
        if (gps) {
            prompt.setText(R.string.gps_permission);
        }
        setView(view);
        setCanceledOnTouchOutside(false);
        this.openSettings = openSettings;
        this.confirmAction = confirmAction;
        this.cancelAction = cancelAction;

    }

    protected int getLayoutId() {
        return R.layout.dialog_drive_permission;
    }

    protected void initViews(View view) {

    }

    @Override
    public void onClick(View v) {
        this.clicked = true;
        int id = v.getId();
        switch (id) {
            case R.id.tv_confirm_button:
                // openSettings takes precedence over confirmAction. A null or empty action sends
                // nothing, but the dialog still closes.
                if (openSettings) {
                    AchievementUtils.openAppSettings(v.getContext());
                } else {
                    if (!TextUtils.isEmpty(confirmAction)) {
                        Intent intent = new Intent(confirmAction);
                        android.support.v4.content.LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                    }
                }
                break;
            case R.id.tv_cancel_button:
                if (!TextUtils.isEmpty(cancelAction)) {
                    Intent intent = new Intent(cancelAction);
                    android.support.v4.content.LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                }
                break;
            default:
                // Any other view returns without dismissing.
                return;
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = this.getWindow();
        if (window != null) {
            window.setLayout(-2, -2);
            window.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
