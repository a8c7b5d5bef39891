/*
 * A variant of the drive permission dialog with its own layout and an extra continue button. It
 * plugs into the parent constructor's hooks getLayoutId and initViews. A continue tap broadcasts
 * cancelAction and dismisses, while confirm and cancel taps fall through to the parent's handler.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jiu.bjjbstep.R;

public class DrivePermissionContinueDialog extends DrivePermissionDialog implements View.OnClickListener {


    public DrivePermissionContinueDialog(Context context, boolean openSettings, String confirmAction, boolean gps, String cancelAction) {
        super(context, openSettings, confirmAction, gps, cancelAction);
    }

    @Override
    protected void initViews(View view) {
        // Runs from the parent constructor, before this class's constructor body finishes.
        view.findViewById(R.id.tv_continue_button).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_drive_permission2;
    }

    @Override
    public void onClick(View v) {
        this.clicked = true;
        int id = v.getId();
        switch (id) {
            case R.id.tv_continue_button:
                if (!TextUtils.isEmpty(cancelAction)) {
                    android.support.v4.content.LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent(cancelAction));
                }
                dismiss();
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
