/*
 * A guide dialog built on PermissionGuideDialog, with its own layout and a subtitle that names the
 * app. onStart builds the category label. The first show recorded by the key_guide_first_showed
 * preference gets one label and later shows get another. A suffix is added for each visible row.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

public class FirstGuideDialog extends PermissionGuideDialog {
    boolean autoStart = false;
    boolean guideShown = true;
    private boolean protectionEnabled = false;

    public FirstGuideDialog(Context context, boolean protectionEnabled) {
        super(context, protectionEnabled);
        this.protectionEnabled = protectionEnabled;
    }

    @Override
    protected int bindExtra(Context context, View view, Object obj) {
        TextView subTitle = (TextView) view.findViewById(R.id.tv_sub_title);
        subTitle.setText(context.getString(R.string.pg_permission_dialog_sub_title, context.getString(R.string.app_name)));
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_first_guide;
    }

    @Override
    public void onStart() {
        super.onStart();
        category = "点击显示";
        // The preference is written here, so only the first onStart gets the first-show label. For
        // example, a first show with both rows visible ends as 首次显示保护自启.
        if (!AchievementUtils.isBooleanPrefTrue(getContext(), "key_guide_first_showed")) {
            category = "首次显示";
            AchievementUtils.putBooleanPrefSafe(getContext(), "key_guide_first_showed", true);
        }
        if (rowTop.getVisibility() == View.VISIBLE) {
            category += "保护";
        }
        if (rowBottom.getVisibility() == View.VISIBLE) {
            category += "自启";
        }
    }
}
