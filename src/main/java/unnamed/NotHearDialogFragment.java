/*
 * Shows a two-choice dialog, download or select, whose buttons forward to listeners the host sets
 * before the dialog is shown. onCreateView inflates the layout, looks up both buttons and wraps
 * them. A press first runs the matching host listener, if one is set, and then closes the dialog.
 * The setters only store listeners, which are read at click time, so they can be set or replaced
 * at any point before a press.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jiu.bjjbstep.R;

public class NotHearDialogFragment extends DialogFragment {

    private Activity activity;

    private View.OnClickListener downloadClickListener = null;
    private View.OnClickListener selectClickListener = null;

    private View downloadButton, selectButton;

    /**
     * Each wrapper reads its host listener when the click happens, not when it is bound, so a
     * listener that is still null just closes the dialog and does nothing else.
     */
    private void bindClickListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloadClickListener != null) {
                    downloadClickListener.onClick(view);
                }
                dismissSafely();
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectClickListener != null) {
                    selectClickListener.onClick(view);
                }
                dismissSafely();
            }
        });
    }

    /**
     * Any exception from dismiss is printed and swallowed, so a button press never throws out of
     * the click handler.
     */
    private void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This must run before bindClickListeners, which calls methods on both buttons.
     */
    private void findViews(View root) {
        downloadButton = root.findViewById(R.id.btn_download_tts);
        selectButton = root.findViewById(R.id.btn_select_tts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ttslib_dialog_nothear, null);
        findViews(view);
        bindClickListeners();
        // Window styling is done here, on the dialog that getDialog returns, because
        // requestFeature must be called before the dialog's content view is set.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.ttslib_dialog_material_background_light);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setDownloadClickListener(View.OnClickListener downloadClickListener) {
        this.downloadClickListener = downloadClickListener;
    }

    public void setSelectClickListener(View.OnClickListener selectClickListener) {
        this.selectClickListener = selectClickListener;
    }
}
