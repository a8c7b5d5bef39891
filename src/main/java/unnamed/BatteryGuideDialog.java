/*
 * Builds and shows a battery-optimization guide dialog. It picks a mirrored or normal layout from
 * the device language, fills three step texts with bold formatting and the configured app name,
 * and wires a close button and a setup button. Both buttons report to EventTracker under the
 * "PGuide" category with a label built from the GuideResult, and the setup button launches the
 * result's intent. Any exception while building or showing the dialog is printed and swallowed, so
 * the caller gets no dialog and no error.
 */
package unnamed;

import com.jiu.bjjbstep.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cylalor.permissionguide.utils.EventTracker;

public class BatteryGuideDialog {

    public boolean isShown = false;

    public void showGuideDialog(Context context, GuideResult result) {
        try {
            // Appending an empty string turns a null language into the text "null" rather than
            // failing the comparisons below; Java reports Hebrew as the legacy code "iw".
            String language = context.getResources().getConfiguration().locale.getLanguage() + "";
            LayoutInflater inflater;
            View view;
            // Right-to-left languages use a mirrored layout
            if (language.equals("ar") || language.equals("iw") ||
                    language.equals("fa") || language.equals("ur")) {
                inflater = LayoutInflater
                        .from(context);
                view = inflater.inflate(R.layout.pg_dialog_pm_battery_common_rtl, null);
            } else {
                inflater = LayoutInflater
                        .from(context);
                view = inflater.inflate(R.layout.pg_dialog_pm_battery_common, null);
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setView(view);
            Dialog dialog = alertDialog.create();
            TextView tv_tip_1 = view.findViewById(R.id.pg_battery_opt_tip_1);
            TextView tv_tip_2 = view.findViewById(R.id.pg_battery_opt_tip_2);
            TextView tv_tip_3 = view.findViewById(R.id.pg_battery_opt_tip_3);

            // Each step string takes the opening and closing tags as format arguments, so the
            // marked part renders bold in near-black; step 2 also gets the app name from
            // PermissionGuideConfig as a third argument.
            String str_tip_1 = context.getResources().getString(R.string.pg_battery_common_guide_step_1,
                    "<font color = \"#151515\"><b>", "</b></font>");
            String str_tip_2 = context.getResources().getString(R.string.pg_battery_common_guide_step_2,
                    "<font color = \"#151515\"><b>", "</b></font>", PermissionGuideConfig.getInstance().config.appName);
            String str_tip_3 = context.getResources().getString(R.string.pg_battery_common_guide_step_3,
                    "<font color = \"#151515\"><b>", "</b></font>");

            // API 24 added the Html.fromHtml overload with flags, where 0 is the legacy mode; the
            // single-argument form serves older releases.
            if (Build.VERSION.SDK_INT >= 24) {
                tv_tip_1.setText(Html.fromHtml(str_tip_1, 0));
                tv_tip_2.setText(Html.fromHtml(str_tip_2, 0));
                tv_tip_3.setText(Html.fromHtml(str_tip_3, 0));
            } else {
                tv_tip_1.setText(Html.fromHtml(str_tip_1));
                tv_tip_2.setText(Html.fromHtml(str_tip_2));
                tv_tip_3.setText(Html.fromHtml(str_tip_3));
            }

            ImageButton btnClose = view.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event label is pageKey_guideType_stepIndex, for example "Oppo_1_2" for
                    // an Oppo battery guide at step 2.
                    if (result != null) {
                        EventTracker.getInstance().trackEvent(context, "PGuide",
                                result.pageKey + "_" + result.guideType + "_" + result.stepIndex, "close", null);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            Button btnSetup = view.findViewById(R.id.btn_setup);
            btnSetup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // On success only "setup-success" is tracked and the dialog stays open. If
                        // startActivity throws, two events record the failure and the exception
                        // class name, such as
                        // "exception-android.content.ActivityNotFoundException".
                        context.startActivity(result.intent);
                        if (result != null) {
                            EventTracker.getInstance().trackEvent(context, "PGuide",
                                    result.pageKey + "_" + result.guideType + "_" + result.stepIndex, "setup-success", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        EventTracker.getInstance().trackEvent(context, "PGuide",
                                result.pageKey + "_" + result.guideType + "_" + result.stepIndex, "setup-failed", null);
                        EventTracker.getInstance().trackEvent(context, "PGuide",
                                result.pageKey + "_" + result.guideType + "_" + result.stepIndex, "exception-" + e.getClass().getName(), null);
                    }
                }
            });

            dialog.show();
            // Logged after a successful show, with a fixed label rather than the per-result one.
            EventTracker.getInstance().trackEvent(context, "PGuide",
                    "show dialog", "not common", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
