/*
 * A confirmation dialog whose two buttons both just dismiss it. Unlike the other dialogs here, a
 * touch outside also closes it. onStart sizes the window to wrap its content and swaps in the
 * no_color background.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.jiu.bjjbstep.R;

public class GoogleFitConnectedDialog extends android.support.v7.app.AlertDialog implements View.OnClickListener {

    public GoogleFitConnectedDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_google_fit_connected, null);
        view.findViewById(R.id.tv_confirm_button).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel_button).setOnClickListener(this);
        setView(view);
        setCanceledOnTouchOutside(true);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Other ids are ignored, so only these two buttons close the dialog.
        switch (id) {
            case R.id.tv_cancel_button:
            case R.id.tv_confirm_button:
                dismiss();
                break;

        }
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
