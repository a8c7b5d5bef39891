/*
 * Builds and shows a dialog from the dialog_alert layout with a title, message, positive button,
 * negative text and a close icon. CustomAlertBuilder collects the values and listeners, and create
 * copies them into the dialog's fields and applies the cancel and dismiss settings. show then
 * calls applyContent to push those fields into the views and wire the clicks before the window
 * appears. Button taps reach onClick, which runs the matching listener and dismisses, while the
 * close icon cancels instead.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

public class CustomAlertDialog extends android.support.v7.app.AlertDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private View positiveButton;
    private TextView negativeTextView;
    private TextView positiveTextView;
    private ImageView closeIcon;
    private String title;
    private CharSequence positiveLabel;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeLabel;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * -1 means not set, so applyContent leaves the layout's own background and text color on the
     * positive button.
     */
    private int positiveBackgroundRes = -1;
    private int positiveTextColor = -1;
    private String message;

    /**
     * Inflates and binds the views only; they stay empty and unclickable until applyContent runs,
     * which the builder's show does after create.
     */
    protected CustomAlertDialog(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        bindViews(view);
        prepare();
        setView(view);
    }

    private void prepare() {

    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        positiveButton = view.findViewById(R.id.btn_positive);
        negativeTextView = (TextView) view.findViewById(R.id.tv_negative);
        positiveTextView = (TextView) view.findViewById(R.id.tv_positive);
        closeIcon = (ImageView) view.findViewById(R.id.iv_close);
    }

    /**
     * Copies the stored fields into the bound views and registers this dialog as click listener
     * for the positive button, the negative text and the close icon. It must run after the fields
     * are set, so a dialog from create alone shows no text and ignores taps.
     */
    private void applyContent() {
        titleView.setText(title);
        messageView.setText(message);
        positiveTextView.setText(positiveLabel);
        negativeTextView.setText(negativeLabel);
        if (positiveBackgroundRes != -1) {
            positiveButton.setBackgroundResource(positiveBackgroundRes);
        }

        if (positiveTextColor != -1) {
            // positiveTextColor holds a color resource id, resolved here through the context's
            // resources rather than used as a color value.
            positiveTextView.setTextColor(getContext().getResources().getColor(positiveTextColor));
        }

        positiveButton.setOnClickListener(this);
        negativeTextView.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Positive and negative taps run their listener if one was set and then break to the
        // dismiss below; a missing listener still dismisses.
        switch (v.getId()) {
            case R.id.btn_positive:
                if (positiveListener != null) {
                    positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case R.id.tv_negative:
                if (negativeListener != null) {
                    negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                break;
            case R.id.iv_close:
                // The close icon cancels rather than dismisses, so the OnCancelListener passed
                // through the builder runs; returning skips the dismiss below.
                cancel();
                return;
            default:
                return;
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On each start the window wraps its content and its default background is replaced with
        // the no_color drawable; a null window is skipped.
        Window window = this.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }

    /**
     * Setters return the builder so calls chain; values stay here until create copies them, so
     * later setter calls do not reach a dialog already made.
     */
    public static class CustomAlertBuilder {


        private Context context;
        private String title;
        private CharSequence positiveLabel;
        private DialogInterface.OnClickListener positiveListener;
        private String message;
        private CharSequence negativeLabel;
        private DialogInterface.OnClickListener negativeListener;
        private int positiveBackgroundRes = -1;
        private int positiveTextColor = -1;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnCancelListener cancelListener;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public CustomAlertBuilder(Context context) {
            // Only the application context is kept; the dialog itself is built from the context
            // passed to create or show.
            this.context = context.getApplicationContext();
        }

        public CustomAlertBuilder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }


        public CustomAlertBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CustomAlertBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveLabel = text;
            this.positiveListener = listener;
            return this;
        }

        public CustomAlertBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call makes a new dialog and copies the current builder values into it, and the
         * listeners are attached as given, null included.
         */
        public CustomAlertDialog create(Context context) {
            CustomAlertDialog dialog = new CustomAlertDialog(context);
            dialog.title = this.title;
            dialog.message = this.message;
            dialog.positiveLabel = this.positiveLabel;
            dialog.positiveListener = this.positiveListener;
            dialog.negativeLabel = this.negativeLabel;
            dialog.negativeListener = this.negativeListener;
            dialog.positiveBackgroundRes = this.positiveBackgroundRes;
            dialog.positiveTextColor = this.positiveTextColor;
            dialog.setOnDismissListener(dismissListener);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setOnCancelListener(cancelListener);

            return dialog;
        }


        public CustomAlertBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CustomAlertBuilder setNegativeButton(String negativeLabel, DialogInterface.OnClickListener listener) {
            this.negativeLabel = negativeLabel;
            this.negativeListener = listener;
            return this;
        }

        public CustomAlertBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Creates, fills the views through applyContent and shows, in that order, and returns the
         * dialog so the caller can dismiss it later.
         */
        public CustomAlertDialog show(Context context) {
            CustomAlertDialog dialog = create(context);
            dialog.applyContent();
            dialog.show();
            return dialog;
        }

    }
}
