/*
 * An abstract two-row guide dialog: subclasses supply the layout and bind extra data, while this
 * class wires a top protect row, a bottom auto-start row and confirm and cancel buttons, and
 * records what the user did for analytics. The constructor picks mode from PermissionGuideManager
 * and stores a style label; initView handles the clicks passed to it, with confirm clicking the
 * first visible unchecked row for the user; onStop logs the first click and the checked rows.
 * category, styleName and leastClicked are static, so every instance shares them.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import steptracker.stepcounter.pedometer.utils.PermissionGuideManager;

import unnamed.GuideDialogBase;

public abstract class PermissionGuideDialog extends GuideDialogBase {

    /**
     * Set by markProtectChecked and markAutoStartChecked; read by the confirm branch and by
     * onStop.
     */
    protected boolean protectChecked = false;
    protected boolean autoStartChecked = false;
    /**
     * Raised just before a performClick from confirm, so the row branch can tell the click came
     * from code and return early.
     */
    protected boolean isClickedByCode = false;
    /**
     * Lets curTabName keep only the first click recorded.
     */
    protected boolean isFirstClick = true;

    protected TextView tvConfirm = null;
    // 0: web page guide, 1: direct jump, 2: guide key from PermissionGuideManager
    protected int mode = 0;
    protected static String category = "";
    private String curTabName = "";
    private static String styleName = "";
    private static String leastClicked = "";

    public PermissionGuideDialog(Context context, Object extra) {
        super(context, R.style.PopUpDialog);
        // Applied before inflation, so whatever language it sets is in place when the layout is
        // built.
        LanguageUtils.applyLanguage(context);
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null);

        tvConfirm = (TextView) view.findViewById(R.id.tv_confirm_button);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initView(v);
            }
        });

        view.findViewById(R.id.tv_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel still goes through initView so the tap is recorded before the dialog
                // closes.
                initView(v);
                dismiss();
            }
        });
        rowTop = (TableRow) view.findViewById(R.id.tr_row_1);
        ivIcon = (ImageView) rowTop.findViewById(R.id.iv_protect_app);
        ivStep1 = (ImageView) rowTop.findViewById(R.id.iv_protect_app_check);
        tvTitle = (TextView) rowTop.findViewById(R.id.tv_protect_app);
        rowBottom = (TableRow) view.findViewById(R.id.tr_row_2);
        ivStep2 = (ImageView) rowBottom.findViewById(R.id.iv_auto_start);
        ivStep3 = (ImageView) rowBottom.findViewById(R.id.iv_auto_start_check);
        tvDesc = (TextView) rowBottom.findViewById(R.id.tv_auto_start);
        // bindExtra runs after the row views are found, so subclasses can use them, and before
        // setView.
        bindExtra(context, view, extra);
        setView(view);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // mode stays 0 unless the permission check passes; then it is 2 when the manager has a
        // guide key, which also becomes the label, or 1 otherwise.
        String mCategory = "";
        PermissionGuideManager pgm = PermissionGuideManager.getInstance(context);
        if (pgm.checkPermission(context)) {
            if (pgm.hasGuideKey()) {
                mCategory = pgm.getGuideKey();
                mode = 2;
            } else {
                mode = 1;
            }
        }
        // styleName is static, so the newest dialog's label overwrites the one any older instance
        // will log.
        styleName = modeLabel(mCategory);
    }

    protected abstract int bindExtra(Context context, View v, Object extra);

    /**
     * In mode 2 the label is the passed guide key; an unknown mode gives an empty string.
     */
    protected String modeLabel(String value) {
        switch (mode) {
            case 0:
                return "网页";
            case 1:
                return "直跳";
            case 2:
                return value;
            default:
                return "";
        }
    }

    protected abstract int getLayoutId();

    /**
     * A row case marks its row checked and records it as clicked; when isClickedByCode is set the
     * flag is cleared and the method returns before curTabName can take the row's name. Confirm
     * clicks the top row if it is visible and unchecked, else the bottom one, one row per press,
     * so both rows take two presses.
     */
    @Override
    public void initView(View view) {
        String clicked = "";
        switch (view.getId()) {
            case R.id.tr_row_1:
                markProtectChecked();
                clicked = "保护";
                leastClicked = "保护";
                if (isClickedByCode) {
                    isClickedByCode = false;
                    return;
                }
                break;
            case R.id.tr_row_2:
                markAutoStartChecked();
                clicked = "自启";
                leastClicked = "自启";
                if (isClickedByCode) {
                    isClickedByCode = false;
                    return;
                }
                break;
            case R.id.tv_confirm_button:
                if (rowTop.getVisibility() == View.VISIBLE && !protectChecked) {
                    isClickedByCode = true;
                    rowTop.performClick();
                } else if (rowBottom.getVisibility() == View.VISIBLE && !autoStartChecked) {
                    isClickedByCode = true;
                    rowBottom.performClick();
                }
                clicked = "设置";
                break;
            case R.id.tv_cancel_button:
                clicked = "关闭";
                break;
        }
        // Only the first recorded click is kept: confirm then cancel leaves curTabName with the
        // confirm label.
        if (isFirstClick) {
            curTabName = clicked;
            isFirstClick = false;
        }
    }

    /**
     * The flag is set at once so confirm and onStop see it straight away; the icon swap is posted
     * 100 ms later on the row view.
     */
    protected void markProtectChecked() {
        protectChecked = true;
        rowTop.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivIcon.setImageResource(R.drawable.vector_ic_pop_protect_app_clicked);
                ivStep1.setImageResource(R.drawable.vector_ic_check);
            }
        }, 100);
    }

    protected void markAutoStartChecked() {
        autoStartChecked = true;
        rowBottom.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivStep2.setImageResource(R.drawable.vector_ic_pop_auto_start_clicked);
                ivStep3.setImageResource(R.drawable.vector_ic_check);
            }
        }, 100);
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

    /**
     * Builds the event value from a fixed prefix, then the first click if there was one, then a
     * marker for each visible checked row, and logs it under the static category joined with
     * styleName.
     */
    @Override
    protected void onStop() {
        super.onStop();
        StringBuilder sb = new StringBuilder();
        sb.append("关闭:");
        if (curTabName.length() > 0) {
            sb.append("先");
            sb.append(curTabName);
        }
        if (rowTop.getVisibility() == View.VISIBLE && protectChecked) {
            sb.append("点保护");
        }
        if (rowBottom.getVisibility() == View.VISIBLE && autoStartChecked) {
            sb.append("点自启");
        }
        Analytics.logEventSample10(getContext(), "权限引导统计", category + styleName, sb.toString(), null);
    }
}
