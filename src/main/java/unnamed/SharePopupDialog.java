/*
 * Bottom-anchored share dialog with four buttons. Each button posts its own empty message code to
 * a caller's Handler and then closes the dialog. The Handler is held weakly, so once it has been
 * collected a click only dismisses.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;

public class SharePopupDialog extends android.support.v7.app.AlertDialog implements View.OnClickListener {

    private WeakReference<Handler> handlerRef;

    public SharePopupDialog(Context context, Handler handler) {
        super(context);
        // Held weakly so that an open dialog does not keep the handler, or anything it references,
        // from being collected.
        handlerRef = new WeakReference<>(handler);

        View view = LayoutInflater.from(context).inflate(AppResources2.Layouts.dialog_share_popup, null);
        bindClickListeners(view);
        setView(view);
    }


    private void bindClickListeners(View view) {
        view.findViewById(AppResources2.Ids.iv_fb).setOnClickListener(this);
        view.findViewById(AppResources2.Ids.iv_twitter).setOnClickListener(this);
        view.findViewById(AppResources2.Ids.iv_ins).setOnClickListener(this);
        view.findViewById(AppResources2.Ids.iv_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A click on any other view sends nothing. dismiss runs in every case, including when the
        // handler is gone.
        Handler handler = handlerRef.get();
        if (handler != null) {
            int id = view.getId();
            if (id == AppResources2.Ids.iv_fb) {
                handler.sendEmptyMessage(1280);
            } else if (id == AppResources2.Ids.iv_twitter) {
                handler.sendEmptyMessage(1282);
            } else if (id == AppResources2.Ids.iv_ins) {
                handler.sendEmptyMessage(1281);
            } else if (id == AppResources2.Ids.iv_more) {
                handler.sendEmptyMessage(1283);
            }
        }

        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        // getWindow can return null, so the layout is changed only when a window exists. The
        // dialog then fills the width, wraps its content height and sits at the bottom, with a
        // colour resource loaded as its background drawable.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            window.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), AppResources2.Colors.black_87));
        }
    }
}
