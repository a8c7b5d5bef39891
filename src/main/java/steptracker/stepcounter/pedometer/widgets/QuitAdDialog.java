/*
 * An exit dialog that shows an ad from InterstitialManager in its card area above a quit text;
 * tapping quit or releasing the back key sets isClicked and dismisses, and onDismiss then sends a
 * local close-main broadcast. A dismissal without either of those sends nothing. onStart docks the
 * window full width at the bottom centre.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import unnamed.InterstitialManager;

public class QuitAdDialog extends AlertDialog implements
        DialogInterface.OnDismissListener, DialogInterface.OnKeyListener,
        View.OnClickListener {

    boolean isClicked;
    TextView tvQuit;
    ViewGroup lyCardAd;

    public QuitAdDialog(Context context) {
        super(context);
        isClicked = false;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_quit_ads, null);
        // initView has to run before loadAd, which uses tvQuit and lyCardAd.
        initView(view);
        loadAd(context);
        setView(view);
        setOnKeyListener(this);
        setOnDismissListener(this);
    }

    private void loadAd(final Context context) {
        tvQuit.setOnClickListener(this);
        InterstitialManager.getInstance().showAd(context, lyCardAd);
    }

    private void initView(View v) {
        tvQuit = (TextView) v.findViewById(R.id.tv_quit);
        lyCardAd = (ViewGroup) v.findViewById(R.id.ly_card_ad);
    }

    @Override
    public void onClick(View v) {
        isClicked = true;
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the listener first means a later dismiss event cannot send the broadcast again.
        setOnDismissListener(null);
        if (isClicked) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                    new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CLOSE_MAIN"));
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is consumed on both down and up so the default cancel never runs; only ACTION_UP
        // dismisses, so one press closes it once.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    isClicked = true;
                    dialog.dismiss();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (null != window) {
            // -1 is MATCH_PARENT width and -2 WRAP_CONTENT height.
            window.setLayout(-1, -2);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
