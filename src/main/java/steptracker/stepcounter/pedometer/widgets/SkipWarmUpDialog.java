/*
 * Reuses DrivePermissionContinueDialog's behaviour and swaps in its own skip-warm-up layout
 * through getLayoutId.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jiu.bjjbstep.R;

public class SkipWarmUpDialog extends DrivePermissionContinueDialog implements View.OnClickListener {
    public SkipWarmUpDialog(Context context, boolean needPermission,
                            String broadcastAction, boolean hasPop, String source) {
        super(context, needPermission, broadcastAction, hasPop, source);

        // Registered after the superclass constructor, so this listener takes the dialog's single
        // dismiss-listener slot. If the dialog closes while the inherited clicked flag is false,
        // confirmAction is still sent as a local broadcast. A null or empty action sends nothing.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!SkipWarmUpDialog.this.clicked) {
                    if (dialog instanceof SkipWarmUpDialog) {
                        if (!TextUtils.isEmpty(SkipWarmUpDialog.this.confirmAction)) {
                            android.support.v4.content.LocalBroadcastManager.getInstance(((SkipWarmUpDialog) dialog)
                                    .getContext()).sendBroadcast(new Intent(SkipWarmUpDialog.this.confirmAction));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_confirm_skip_warm_up;
    }

}
