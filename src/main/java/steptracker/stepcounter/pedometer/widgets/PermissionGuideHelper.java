/*
 * Fills a guide dialog's two rows (protect on top, auto-start on the bottom) from GuideResult
 * objects, then shows the dialog. A click on a row stores its guide in PermissionGuideConfig. It
 * then either starts the guide's intent directly, with EventTracker logging the result, or starts
 * a PermissionGuideActivity that carries the intent, and then marks the row. The clickedKeys set
 * is shared: bindGuideItem adds a key for each bound row, and each click removes its key 300 ms
 * later. Once the set is empty the dialog closes, if its Activity is still alive. Dismissal clears
 * guideShowing and sends a local broadcast.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

import com.jiu.bjjbstep.R;
import com.cylalor.permissionguide.activity.PermissionGuideActivity;
import com.cylalor.permissionguide.utils.EventTracker;

import java.util.HashSet;
import java.util.Set;

import unnamed.GuideDialogBase;
import unnamed.GuideResult;
import unnamed.PermissionGuideConfig;

public class PermissionGuideHelper {

    Context context;
    public boolean guideShowing = false;
    GuideResult protectGuide, autoStartGuide, fallbackGuide;
    GuideDialogBase dialog;
    boolean requireGuide;

    /**
     * The first guide argument is the auto-start guide and the second is the protect guide. The
     * constructor leaves fallbackGuide null, so the requireGuide check in show comes down to
     * autoStartGuide.
     */
    public PermissionGuideHelper(Context context, GuideDialogBase inAppGuideDialog, GuideResult gr1, GuideResult gr2, boolean requireGuide) {
        this.context = context;
        this.autoStartGuide = gr1;
        this.protectGuide = gr2;
        this.fallbackGuide = null;
        this.dialog = inAppGuideDialog;
        this.requireGuide = requireGuide;
    }

    /**
     * Holds the keys of rows bound to a guide. A key leaves 300 ms after its row is clicked, and
     * the dialog is dismissed once none remain.
     */
    Set<String> clickedKeys = new HashSet<>(3);

    /**
     * A null guide hides the row (GONE) and adds no key, so only clickable rows count toward the
     * dismiss check. For a non-null guide, the row's icon is disabled and the guide's dialogLayout
     * becomes the listener's action type.
     */
    private void bindGuideItem(Context context, Dialog dlg, View itemView,
                               ImageView icon, ImageView resultIcon, int resultIconSrc,
                               GuideResult dg,
                               String pmNo
    ) {

        if (dg != null) {
            int type = dg.dialogLayout;

            icon.setEnabled(false);
            itemView.setOnClickListener(new GuideItemClickListener(context, type, itemView, dg, dlg, icon, resultIcon, resultIconSrc, pmNo));
            clickedKeys.add(pmNo);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Captures one row's guide, dialog, icons and key, so that a click can launch the guide, mark
     * the row and possibly close the dialog.
     */
    class GuideItemClickListener implements View.OnClickListener {

        private int actionType;
        private GuideResult guide;
        private Dialog dialog;

        private ImageView iconView, checkView;
        private int checkedIconRes;

        private String itemKey;
        private View itemView;
        private Context context;

        public GuideItemClickListener(Context context, int type, View itemView, GuideResult dg, Dialog dlg,
                                      ImageView icon, ImageView resultIcon, int resultIconSrc, String pmNo) {
            this.dialog = dlg;
            this.guide = dg;
            this.actionType = type;
            this.itemKey = pmNo;

            this.iconView = icon;
            this.itemView = itemView;
            this.checkedIconRes = resultIconSrc;
            this.checkView = resultIcon;
            this.context = context;
        }

        @Override
        public void onClick(View v) {

            // Records the clicked guide in the shared PermissionGuideConfig singleton before
            // either launch path runs.
            PermissionGuideConfig.getInstance().overrideGuide = guide;
            // Type -1 starts the guide's own intent and logs success or failure, plus the
            // exception class name on failure. Both use a label joined from pageKey, guideType and
            // stepIndex, e.g. "page_type_2". Other types start a PermissionGuideActivity in a new
            // task with the guide intent as an extra, and log nothing.
            if (actionType == -1) {
                try {
                    itemView.getContext().startActivity(guide.intent);
                    EventTracker.getInstance().trackEvent(context, "NOGuide", guide.pageKey + "_" + guide.guideType + "_" + guide.stepIndex, "setup-success", null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    EventTracker.getInstance().trackEvent(context, "NOGuide", guide.pageKey + "_" + guide.guideType + "_" + guide.stepIndex, "setup-failed", null);
                    EventTracker.getInstance().trackEvent(context, "NOGuide", guide.pageKey + "_" + guide.guideType + "_" + guide.stepIndex, "exception-" + ex.getClass().getName(), null);
                }
            } else {
                Intent intent = new Intent(itemView.getContext(), PermissionGuideActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("intent", guide.intent);
                try {
                    itemView.getContext().startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // In show, the dialog passed in is a GuideDialogBase, so initView receives the clicked
            // view. A plain Dialog instead gets its row icons switched to checked images after 100
            // ms.
            if (dialog instanceof GuideDialogBase) {
                GuideDialogBase gd = ((GuideDialogBase) dialog);
                gd.initView(v);
            } else {
                iconView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iconView.setImageResource(R.drawable.pg_ic_permission_checked);
                        checkView.setImageResource(checkedIconRes);
                    }
                }, 100);
            }

            // 300 ms after the click, this row's key is removed. The dialog is dismissed only if
            // the set is empty, the dialog is showing, and the context is an Activity that is not
            // finishing and, on API 17+ where isDestroyed exists, not destroyed. A non-Activity
            // context never dismisses here.
            iconView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickedKeys.remove(itemKey);
                    boolean activityFinishing = false;
                    boolean activityDestroyed = false;

                    boolean isActivity = context instanceof Activity;
                    if (isActivity) {
                        activityFinishing = ((Activity) context).isFinishing();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            activityDestroyed = ((Activity) context).isDestroyed();
                        }
                    }
                    if (clickedKeys.size() == 0) {
                        if (dialog.isShowing()) {
                            if (isActivity && !activityFinishing && !activityDestroyed) {
                                dialog.dismiss();
                            }
                        }
                    }
                }
            }, 300);
        }
    }

    /**
     * If requireGuide is set and there is neither an auto-start nor a fallback guide, show returns
     * without binding or showing anything. Otherwise it binds both rows, installs the dismiss
     * listener, and shows the dialog unless it is already visible.
     */
    public void show() {
        if (requireGuide) {
            if (autoStartGuide == null && fallbackGuide == null) {
                return;
            }
        }
        TableRow autoStartRow = dialog.rowBottom;
        ImageView autoStartIcon = dialog.ivStep2;

        ImageView autoStartResultIcon = dialog.ivStep3;
        TableRow protectRow = dialog.rowTop;

        ImageView protectIcon = dialog.ivIcon;
        ImageView protectResultIcon = dialog.ivStep1;

        bindGuideItem(context, dialog, protectRow, protectIcon, protectResultIcon, R.drawable.pg_ic_permission_protect_on,
                protectGuide, "PM_GUIDE_PROTECT_CLICK");

        bindGuideItem(context, dialog, autoStartRow, autoStartIcon, autoStartResultIcon, R.drawable.pg_ic_permission_auto_on,
                autoStartGuide, "PM_GUIDE_AUTO_START_CLICK");

        // On dismiss, guideShowing is cleared and a local broadcast with the PG_CLOSED action is
        // sent through the dialog's own context.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                guideShowing = false;
                if (dialog instanceof Dialog) {
                    Context context = ((Dialog) dialog).getContext();
                    android.support.v4.content.LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_PG_CLOSED"));
                }
            }
        });
        // guideShowing is set just before show(). Any exception from show() is printed and not
        // rethrown.
        try {
            if (!dialog.isShowing()) {
                guideShowing = true;
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
