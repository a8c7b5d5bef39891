/*
 * Builds styled dialogs and dialog builders for the pedometer app: a developer menu that flips
 * debug and experiment flags, a feedback input dialog, a number picker dialog and an anchored
 * drop-down list. Every builder starts from createBaseDialog so the button, title and content
 * colours stay the same. The debug menu works by matching the text of the tapped row, then writes
 * straight into static fields on DebugFlags, AbConfig, ContainerActivity, PurchaseFactory and
 * TtsManager, or into preferences through helper classes. showDropDownList sizes its popup with
 * measureMaxTextWidth before showing it, and only reports a pick while the caller's context is
 * still reachable.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.ListPopupWindow;
import android.text.InputType;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import steptracker.stepcounter.pedometer.activity.ContainerActivity;

import unnamed.AbConfig;
import com.afollestad.materialdialogs.DialogAction;
import unnamed.DebugFlags;
import com.afollestad.materialdialogs.MaterialDialog;
import unnamed.PurchaseFactory;
import unnamed.TtsManager;

/**
 * This class creates dialogs used by the app, including a debug menu for testing
 */
public class DebugDialogs {



    /**
     * Callback for showDropDownList; pos is the zero-based index into the items array the popup
     * was built from.
     */
    public interface ItemPickListener {
        void onItemPick(int pos);
    }
    /**
     * Inflates one row of the given layout, uses its TextPaint to measure every value and keeps
     * the widest, then adds 32dp for row padding. Example: widest value 100px at density 2 gives
     * 100 + 64 = 164. An empty array still returns the 32dp padding alone.
     */
    private static int measureMaxTextWidth(Context context, int textItemRes, String[] values) {
        float maxWidth = 0;
        // Inflated without a parent, so it is used only for its paint and is never attached to a
        // view hierarchy.
        TextView textView = (TextView) LayoutInflater.from(context).inflate(textItemRes, null);
        TextPaint paint = textView.getPaint();
        for (String value : values) {
            float width = paint.measureText(value);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        // The float is truncated, not rounded, after the padding is added.
        return (int) (maxWidth + DensityUtils.dpToPx(32, textView.getContext()));
    }

    /**
     * Shared starting point for every builder in this class, so a colour change here affects all
     * of them.
     */
    public static MaterialDialog.Builder createBaseDialog(Context context) {
        //here i just set the colors of the dialog manually
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .positiveColorRes(R.color.green)
                .negativeColorRes(R.color.green)
                .contentColorRes(R.color.dialog_content)
                .titleColorRes(R.color.dialog_title);
        return builder;
    }

    /**
     * Row labels double as action keys: the click callback compares the tapped row's text against
     * literal strings, so a label added here needs an equal string in the callback. The list is
     * fixed when this builder is created, which means a toggle's label reflects the state at that
     * moment and does not change until the menu is built again.
     */
    public static MaterialDialog.Builder createDebugMenuDialog(final Context parentContext, int sensorType) {
        //create a dialog that's used as a debug menu
        MaterialDialog.Builder builder = createBaseDialog(parentContext);
        builder.title("DebugMode")
                .positiveText("Close Dialog")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                dialog.dismiss();
            }
        });

        List<String> items = new ArrayList<>();
        items.add("Debug off");
        // The step-counting toggle appears only when sensorType is positive. Its label names the
        // mode it switches to, so choosing it flips the current setting.
        if (sensorType > 0) {
            String tip = AchievementUtils.isForceUseSoft(parentContext) ?
                    "使用默认计步" : "使用软件计步";
            items.add(tip);
        }
        // The label also names the action to take: when the guide is marked as shown, the On label
        // appears, and choosing it marks the guide as not shown.
        items.add(PermissionGuideManager.getInstance(parentContext).isGuideShown() ? "权限引导Debug On" : "权限引导Debug Off");
        items.add("广告开关");
        items.add("显示drive通知");
        items.add("切换drive通知");
        items.add("测试:新二次付费倒计时切换重置");
        items.add("测试:触发crash");
        items.add("测试:即将达标Debug");
        items.add("key_inner_ads_new");
        items.add("测试:AB状态:IAP");
        items.add("测试:AB切换:IAP");
        items.add("测试:AB状态:Banner");
        items.add("测试:AB切换:Banner");
        items.add("测试:AB状态:即将达标更新");
        items.add("测试:AB切换:即将达标更新");
        items.add("测试:AB状态:新成就");
        items.add("测试:AB切换:新成就");
        items.add("测试:AB状态:首日iap");
        items.add("测试:AB切换:首日iap");
        items.add("测试:AB状态:隐藏去广告");
        items.add("测试:AB切换:隐藏去广告");
        items.add("测试:AB状态:广告价格2");
        items.add("测试:AB切换:广告价格2");
        items.add("测试:AB状态:新首次付费");
        items.add("测试:AB切换:新首次付费");
        items.add("测试:AB状态:新二次付费");
        items.add("测试:AB切换:新二次付费");
        items.add("测试:AB状态:更多全屏");
        items.add("测试:AB切换:更多全屏");
        items.add("测试:切换拉伸随机状态");
        items.add("测试:TTSDebug");
        builder.items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // Uses the dialog's own context for most actions. The permission-guide rows use
                // the captured parentContext instead.
                Context context = dialog.getContext();
                String result = text.toString();
                if ("使用软件计步".equals(result)) {
                    AchievementUtils.setForceUseSoft(context, true);
                } else if ("使用默认计步".equals(result)) {
                    AchievementUtils.setForceUseSoft(context, false);
                } else if ("广告开关".equals(result)) {
                    // Opens a second dialog holding the ad placement button panel, on top of this
                    // menu.
                    MaterialDialog.Builder builder = createMessageDialog(context);
                    builder.show();
                } else if ("权限引导Debug On".equals(result)) {
                    PermissionGuideManager.getInstance(parentContext).setGuideShown(false);
                }  else if ("权限引导Debug Off".equals(result)) {
                    PermissionGuideManager.getInstance(parentContext).setGuideShown(true);
                }  else if ("显示drive通知".equals(result)) {
                    Intent intent = new Intent();
                    // Sources 10 and 14 send the success action and every other source sends the
                    // error action. The source number is also sent as the extra, so receivers can
                    // tell them apart.
                    intent.setAction(DebugFlags.driveSource == 10 || DebugFlags.driveSource == 14 ? "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS" : "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
                    intent.putExtra("source", DebugFlags.driveSource);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }  else if ("切换drive通知".equals(result)) {

                    // Steps through 10, 11, 14, 15 and back to 10. For example, 11 becomes 12,
                    // which is pushed to 14, and 15 becomes 16, which wraps to 10. A value below
                    // 10 is only incremented until it reaches that cycle.
                    DebugFlags.driveSource++;
                    if (DebugFlags.driveSource > 15) {
                        DebugFlags.driveSource = 10;
                    }
                    if (DebugFlags.driveSource == 12 || DebugFlags.driveSource == 13) {
                        DebugFlags.driveSource = 14;
                    }
                    Toast.makeText(context, "switch next", Toast.LENGTH_SHORT).show();
                }  else if ("生成随机数据".equals(result)) {
                    AchievementUtils.generateTestData(context);
                    WorkoutUtils.refreshWorkoutUpdates(context);
                }  else if ("测试:触发crash".equals(result)) {

                    // Asks for confirmation first; the crash happens only when the positive button
                    // is pressed.
                    createBaseDialog(context)
                            .positiveText(R.string.btn_confirm_ok)
                            .negativeText(R.string.btn_cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                                    // Thrown inside the button callback on the UI thread and never
                                    // caught here, so the process goes down. The message carries
                                    // the device name and the current time.
                                    throw new RuntimeException("Test Crash by " + Build.DEVICE + " at " + Calendar.getInstance().getTime().toString());
                                }
                            })
                            .show();
                } else if ("key_inner_ads_new".equals(result)) {
                    // A null flag, meaning never set, becomes true on the first press, and later
                    // presses flip it.
                    DebugFlags.innerAdsNew = (DebugFlags.innerAdsNew == null ? true :!DebugFlags.innerAdsNew);
                    Toast.makeText(context, String.valueOf(DebugFlags.innerAdsNew), Toast.LENGTH_SHORT).show();
                }else if ("测试:切换拉伸随机状态".equals(result)) {
                    DebugFlags.stretchRandom = (DebugFlags.stretchRandom == null ? true : !DebugFlags.stretchRandom);
                    Toast.makeText(context, String.valueOf(DebugFlags.stretchRandom), Toast.LENGTH_SHORT).show();
                } else if ("测试:即将达标Debug".equals(result)) {
                    // Unlike the two flags above, this one is negated directly, so it is a
                    // primitive or an already set value.
                    DebugFlags.nearGoalDebug = !DebugFlags.nearGoalDebug;
                    Toast.makeText(context, String.valueOf(DebugFlags.nearGoalDebug), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB状态:IAP".equals(result)) {
                    AbConfig.iapEnabled = null;//clear first
                    // Each "state" row nulls the field and then stores what the AbConfig getter
                    // returns. Each "switch" row below skips the null step: it stores the getter's
                    // value and then inverts it, so pressing switch twice goes back to the
                    // starting value.
                    AbConfig.iapEnabled = AbConfig.isIapEnabled(context);
                    Toast.makeText(context, String.valueOf(AbConfig.iapEnabled), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB切换:IAP".equals(result)) {
                    AbConfig.iapEnabled = AbConfig.isIapEnabled(context);
                    AbConfig.iapEnabled = !AbConfig.iapEnabled;
                    Toast.makeText(context, String.valueOf(AbConfig.iapEnabled), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB状态:Banner".equals(result)) {
                    AbConfig.newBannerType = null;//clear first
                    AbConfig.newBannerType = AbConfig.getNewBannerType(context);
                    Toast.makeText(context, String.valueOf(AbConfig.newBannerType), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB切换:Banner".equals(result)) {
                    // Reads the current banner type, then steps it and wraps after 4: 2 goes to 3,
                    // 3 goes to 4, and 4 goes back to 2. A type of 1 becomes 2.
                    AbConfig.newBannerType = AbConfig.getNewBannerType(context);
                    AbConfig.newBannerType++;
                    if (AbConfig.newBannerType > 4) {
                        AbConfig.newBannerType = 2;
                    }
                    Toast.makeText(context, String.valueOf(AbConfig.newBannerType), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB状态:即将达标更新".equals(result)) {
                    AbConfig.nearlyGoalUpdate = null;//clear first
                    AbConfig.nearlyGoalUpdate = AbConfig.isNearlyGoalUpdate(context);
                    Toast.makeText(context, String.valueOf(AbConfig.nearlyGoalUpdate), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB切换:即将达标更新".equals(result)) {
                    AbConfig.nearlyGoalUpdate = AbConfig.isNearlyGoalUpdate(context);
                    AbConfig.nearlyGoalUpdate = !AbConfig.nearlyGoalUpdate;
                    Toast.makeText(context, String.valueOf(AbConfig.nearlyGoalUpdate), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB状态:新成就".equals(result)) {
                    AbConfig.newAchievement = null;//clear first
                    AbConfig.newAchievement = AbConfig.isNewAchievement(context);
                    Toast.makeText(context, String.valueOf(AbConfig.newAchievement), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB切换:新成就".equals(result)) {
                    AbConfig.newAchievement = AbConfig.isNewAchievement(context);
                    AbConfig.newAchievement = !AbConfig.newAchievement;
                    Toast.makeText(context, String.valueOf(AbConfig.newAchievement), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB状态:首日iap".equals(result)) {
                    AbConfig.firstDayIap = null;//clear first
                    AbConfig.firstDayIap = AbConfig.isFirstDayIap(context);
                    Toast.makeText(context, String.valueOf(AbConfig.firstDayIap), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB切换:首日iap".equals(result)) {
                    AbConfig.firstDayIap = AbConfig.isFirstDayIap(context);
                    AbConfig.firstDayIap = !AbConfig.firstDayIap;
                    Toast.makeText(context, String.valueOf(AbConfig.firstDayIap), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB状态:隐藏去广告".equals(result)) {
                    AbConfig.hideRemoveAds = null;//clear first
                    AbConfig.hideRemoveAds = AbConfig.isHideRemoveAds(context);
                    Toast.makeText(context, String.valueOf(AbConfig.hideRemoveAds), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB切换:隐藏去广告".equals(result)) {
                    AbConfig.hideRemoveAds = AbConfig.isHideRemoveAds(context);
                    AbConfig.hideRemoveAds = !AbConfig.hideRemoveAds;
                    Toast.makeText(context, String.valueOf(AbConfig.hideRemoveAds), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB状态:广告价格2".equals(result)) {
                    AbConfig.removeAds2 = null;//clear first
                    AbConfig.removeAds2 = AbConfig.isRemoveAds2(context);
                    Toast.makeText(context, String.valueOf(AbConfig.removeAds2), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB切换:广告价格2".equals(result)) {
                    AbConfig.removeAds2 = AbConfig.isRemoveAds2(context);
                    AbConfig.removeAds2 = !AbConfig.removeAds2;
                    Toast.makeText(context, String.valueOf(AbConfig.removeAds2), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB状态:新首次付费".equals(result)) {
                    AbConfig.iapFirstNew = null;//clear first
                    AbConfig.iapFirstNew = AbConfig.isIapFirstNew(context);
                    Toast.makeText(context, String.valueOf(AbConfig.iapFirstNew), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB切换:新首次付费".equals(result)) {
                    AbConfig.iapFirstNew = AbConfig.isIapFirstNew(context);
                    AbConfig.iapFirstNew = !AbConfig.iapFirstNew;
                    Toast.makeText(context, String.valueOf(AbConfig.iapFirstNew), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB状态:新二次付费".equals(result)) {
                    AbConfig.iapSecondNew = null;//clear first
                    AbConfig.iapSecondNew = AbConfig.isIapSecondNew(context);
                    Toast.makeText(context, String.valueOf(AbConfig.iapSecondNew), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB切换:新二次付费".equals(result)) {
                    AbConfig.iapSecondNew = AbConfig.isIapSecondNew(context);
                    AbConfig.iapSecondNew = !AbConfig.iapSecondNew;
                    Toast.makeText(context, String.valueOf(AbConfig.iapSecondNew), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB状态:更多全屏".equals(result)) {
                    AbConfig.fullAdsMore = null;//clear first
                    AbConfig.fullAdsMore = AbConfig.isFullAdsMore(context);
                    Toast.makeText(context, String.valueOf(AbConfig.fullAdsMore), Toast.LENGTH_SHORT).show();
                } else if ("测试:AB切换:更多全屏".equals(result)) {
                    AbConfig.fullAdsMore = AbConfig.isFullAdsMore(context);
                    AbConfig.fullAdsMore = !AbConfig.fullAdsMore;
                    Toast.makeText(context, String.valueOf(AbConfig.fullAdsMore), Toast.LENGTH_SHORT).show();
                } else if ("测试:TTSDebug".equals(result)) {
                    TtsManager.getInstance().initialized = !TtsManager.getInstance().initialized;
                    Toast.makeText(context, String.valueOf(TtsManager.getInstance().initialized), Toast.LENGTH_SHORT).show();
                } else if ("测试:新二次付费倒计时切换重置".equals(result)) {
                    // Switches between one hour (3600000 ms) and five seconds (5000 ms). Any value
                    // other than 3600000 becomes one hour. The toast shows seconds, 3600 or 5.
                    if (ContainerActivity.trialDuration == 3600000) {
                        ContainerActivity.trialDuration = 5000;
                    }  else {
                        ContainerActivity.trialDuration = 3600000;
                    }
                    AchievementUtils.getOrSetLongPref(context, "key_trial2_check_date", System.currentTimeMillis(), 0L);
                    Toast.makeText(context, String.valueOf(ContainerActivity.trialDuration / 1000), Toast.LENGTH_SHORT).show();
                } else if ("测试:切换IAP测试开关".equals(result)) {
                    PurchaseFactory.purchaseEnabled = !PurchaseFactory.purchaseEnabled;
                    Toast.makeText(context, String.valueOf(PurchaseFactory.purchaseEnabled), Toast.LENGTH_SHORT).show();
                } else if ("Debug off".equals(result)) {
                    // Only clears the flag; the menu stays open until it is closed.
                    DebugFlags.enabled = false;
                }
            }
        });
        return builder;
    }

    /**
     * Shows a modal popup under anchor listing items, with an optional initial selection. A
     * negative selected value, or one past the end, leaves nothing selected.
     */
    public static void showDropDownList(Context context, View anchor, String[] items, int selected, final ItemPickListener listener) {
        // The click listener reaches the context and the popup only through these weak references.
        // If the context has been collected, the pick is dropped silently, but the popup is still
        // dismissed.
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        final ListPopupWindow dropDown = new ListPopupWindow(context);
        final WeakReference<ListPopupWindow> popupRef = new WeakReference<ListPopupWindow>(dropDown);
        dropDown.setAnchorView(anchor);
        // Measured with the same row layout the adapter uses, so the computed width matches the
        // rows that are drawn.
        int maxLength = measureMaxTextWidth(context, R.layout.item_pref_drop_down_2_value_drop_down, items);
        int anchorWidth = anchor.getWidth();
        // When the widest row is wider than the anchor, the popup is widened and shifted left by
        // the difference, so its right edge lines up with the anchor's. Example: anchor 200px and
        // widest row 260px give content width 260 and offset -60. Otherwise the popup keeps its
        // default width.
        if (maxLength > anchorWidth) {
            dropDown.setContentWidth(maxLength);
            dropDown.setHorizontalOffset(anchorWidth - maxLength);
        }
        // Leaves an 8dp gap below the anchor.
        dropDown.setVerticalOffset(DensityUtils.dpToPx(8, context));
        // Modal, so a touch outside dismisses the popup without a pick.
        dropDown.setModal(true);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.item_pref_drop_down_2_value_drop_down, items);
        dropDown.setAdapter(adapter);
        dropDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Context context = contextRef.get();
                if (context != null) {
                    listener.onItemPick(i);
                }
                ListPopupWindow popup = popupRef.get();
                if (popup != null) {
                    popup.dismiss();
                }
            }
        });
        dropDown.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_list_pop_up));
        dropDown.show();//show
        // ListPopupWindow creates its ListView during show(), so the choice mode can only be set
        // after the call above. The null check covers a list that was not created.
        ListView listView = dropDown.getListView();
        if (listView != null) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        // Selection is also applied after show(), once the list exists.
        if (selected >= 0 && selected < items.length) {
            dropDown.setSelection(selected);
        }
    }

    /**
     * Returns a dialog builder with the number picker layout as its custom view
     */
    public static MaterialDialog.Builder createNumberPickerDialog(Context context) {
        //used to create the Dialog with a NumberPicker Layout
        MaterialDialog.Builder builder = createBaseDialog(context)
                .customView(R.layout.dialog_number_picker, false);
        return builder;
    }


    public static MaterialDialog.Builder createFeedbackDialog(Context context) {
        //used to create the feedback Dialog with a text input box.

        MaterialDialog.Builder builder = createBaseDialog(context);
        // Hint from the string resource, no prefilled text, and empty input not allowed, so
        // material-dialogs keeps the submit button disabled until something is typed. Submitting
        // hands the typed text to EmailUtils.
        builder.input(R.string.feedback_hint_tip, 0, false, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
                Context context = dialog.getContext();
                String result = input.toString();
                EmailUtils.sendFeedbackEmail(context, result);
            }
        });
        // Plain text that may span several lines.
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        builder.positiveText(R.string.btn_submit);
        builder.negativeText(R.string.btn_cancel);
        // Not cancelable, so back presses and outside touches do not close it; only the two
        // buttons do.
        builder.cancelable(false);
        // The input field is styled once the dialog is showing, because that is when it can be
        // fetched. Text starts at the top, and the field is at least five lines tall.
        builder.showListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (dialogInterface instanceof MaterialDialog) {
                    EditText editText = ((MaterialDialog) dialogInterface).getInputEditText();
                    if (editText != null) {
                        editText.setGravity(Gravity.TOP);
                        editText.setMinLines(5);
                    }
                }
            }
        });
        return builder;
    }

    /**
     * Used by the ad toggle row of the debug menu. The button panel from AdPlacementConfig is
     * wrapped in a scroll view, so a tall panel can still be scrolled.
     */
    private static MaterialDialog.Builder createMessageDialog(Context context) {
        MaterialDialog.Builder builder = createBaseDialog(context);
        builder.customView(AdPlacementConfig.createButtonPanel(context), true);
        return builder;
    }
}
