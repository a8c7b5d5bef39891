/*
 * A one-time exit prompt: however it closes, setShown stores key_quit_used as true and sends a
 * first-click-quit local broadcast. A button tap also logs an analytics event naming which button
 * it was; tapping outside does not close it.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;

public class QuitSafeDialog extends AlertDialog implements
        DialogInterface.OnDismissListener,
        View.OnClickListener {

    /**
     * Stops onDismiss from running setShown again after a button tap has already done so.
     */
    boolean isClicked;

    public QuitSafeDialog(Context context) {
        super(context);
        isClicked = false;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_quit_safe, null);
        view.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel_button).setOnClickListener(this);
        setView(view);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    private void setShown() {
        AchievementUtils.putBooleanPrefSafe(getContext(), "key_quit_used", true);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_FIRST_CLICK_QUIT"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_button:
            case R.id.tv_confirm_button:
                // Only these two ids reach here; the key tells cancel from confirm in the logged
                // event.
                String key = (v.getId() == R.id.tv_cancel_button) ? "关闭" : "确定";
                Analytics.logEventSample1WithValue(getContext(), "点击", "首次退出弹窗", key, null);
                isClicked = true;
                // setShown runs before dismiss, so by the time onDismiss fires isClicked is true
                // and the preference and broadcast are already done.
                setShown();
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!isClicked) {
            setShown();
        }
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
