/*
 * A permission guide variant with its own layout, caching a content view in bindExtra. onStart
 * sets the category label. If either row is visible, onStart also rewrites the content and the
 * confirm label to point at settings. When initView receives the confirm button and no row is
 * visible, it requests the downloaded guidance from PermissionGuideManager and closes the dialog.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.PermissionGuideManager;

public class FixIssueDialog extends PermissionGuideDialog {
    private TextView fixContentView;
    boolean fixable = true;

    public FixIssueDialog(Context context) {
        super(context, null);
    }

    @Override
    protected int bindExtra(Context context, View view, Object obj) {
        this.fixContentView = (TextView) view.findViewById(R.id.tv_fix_content);
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fix_issue;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        int id = view.getId();
        if (id == R.id.tv_confirm_button) {
            // With either row visible, only the base handling runs and the dialog stays open.
            if (rowTop.getVisibility() == View.VISIBLE
                    || rowBottom.getVisibility() == View.VISIBLE) {
                return;
            }
            PermissionGuideManager.getInstance(getContext()).showGuidanceIfDownloaded(getContext());
            this.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        category = "被杀显示";
        if (rowTop.getVisibility() == View.VISIBLE
                || rowBottom.getVisibility() == View.VISIBLE) {
            // The content becomes the dialog title, then ". ", then the subtitle with the app name
            // filled in.
            String str = getContext().getString(R.string.pg_permission_dialog_title)
                    + ". " + getContext().getString(R.string.pg_permission_dialog_sub_title,
                    getContext().getString(R.string.app_name));
            fixContentView.setText(str);
            tvConfirm.setText(R.string.pg_go_to_set);
        }
        if (rowTop.getVisibility() == View.VISIBLE) {
            category += "保护";
        }
        if (rowBottom.getVisibility() == View.VISIBLE) {
            category += "自启";
        }
    }
}
