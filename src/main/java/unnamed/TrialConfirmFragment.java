/*
 * Shows a single free-trial offer priced from product 6 and reports result 9 with product 6 when
 * confirmed. onCreateView reports result 8, binds the views, sends the user-info event and then
 * sets up fonts, the trial button text and the price description. onAdRefresh repeats the event
 * step and rebuilds the description. Close cancels.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;
import steptracker.stepcounter.pedometer.iap.purchase.PriceUtils;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class TrialConfirmFragment extends TitleFragment implements View.OnClickListener {

  /** 属性 ------------------------------------------------------------------- */

  private int trialDays = 7;

  // textviews
  TextView primaryTitle;
  TextView secondaryTitle;
  TextView tertiaryTitle;
  TextView confirmButton;
  ImageView closeButton;
  TextView descriptionView;

  String trialText;



  /** 工具 ------------------------------------------------------------------- */

  private void bindViews(View view) {
    //------------------------ 控件 --------------------------//
    primaryTitle = view.findViewById(R.id.tv_title1);
    secondaryTitle = view.findViewById(R.id.tv_title2);
    tertiaryTitle = view.findViewById(R.id.tv_title3);
    confirmButton = view.findViewById(R.id.tv_confirm);
    closeButton = view.findViewById(R.id.iv_close);
    descriptionView = view.findViewById(R.id.tv_desc);
  }

  private void setupViews(Context context) {
    WorkoutUtils.applyBoldFont(primaryTitle, true);
    WorkoutUtils.applyBoldFont(secondaryTitle, true);
    WorkoutUtils.applyBoldFont(tertiaryTitle, true);
    WorkoutUtils.applyBoldFont(confirmButton, true);

    trialText = context.getString(R.string.start_free_trial, String.valueOf(trialDays));
    confirmButton.setText(trialText);

    confirmButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);

    updateDescription(context);
  }

  private void updateDescription(Context context) {
    // Product 6 is the same product that onClick reports on confirm, so the shown price matches
    // the result.
    String spec = PriceUtils.getPrice(context, 6);

    String description = context.getString(R.string.free_trial_cancel_anytime,
        String.valueOf(trialDays), spec);
    descriptionView.setText(description);
  }

  private void checkUserInfo(Context context) {
    reportUserInfo(context);
  }

  private void reportUserInfo(Context context) {
    // First call with an empty tag and title and both flags false. The tagged report below is
    // built only when this call returns false.
    if (!UvNotifier.markOnceWithText(context, IapTrackingLabel.PL_UserInfo, "", "", false, false)) {
      // Any nonzero gender code picks the first label; 0 picks the second.
      String gender = (AchievementUtils.getGenderCode(context) != 0) ? "女" : "男";
      // Tag is "PL#" + gender label + "-" + the PL_UserInfo label.
      String tag = "PL#" + gender + "-" + IapTrackingLabel.PL_UserInfo.label;

      // Goal is read from the key_plan_goal preference with 0 as the default.
      int goal = AchievementUtils.getOrSetIntPref(context, "key_plan_goal", (Integer) null, 0);
      // Joins the three goal fields from getPlanFieldLabel, at indices 0, 1 and 2, into the report
      // title.
      String title = "目标选择" + WorkoutUtils.getPlanFieldLabel(goal, 0)
          + "-" + WorkoutUtils.getPlanFieldLabel(goal, 1)
          + "-频次" + WorkoutUtils.getPlanFieldLabel(goal, 2);

      UvNotifier.markOnceWithText(context, IapTrackingLabel.PL_UserInfo, tag, title, true, true);
    }
  }

  /** 生命周期 ---------------------------------------------------------------- */


  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    Context context = inflater.getContext();

    //------------------------ 加载资源 --------------------------//
    int layoutId = R.layout.frag_plan_trials3;


    View view = inflater.inflate(layoutId, container, false);

    //------------------------ 初始化 --------------------------//
    setResult(8, null);

    bindViews(view);
    // The event step runs before the views are set up.
    checkUserInfo(context);
    setupViews(context);

    return view;
  }

  @Override
  public boolean shouldShowAd() {
    return true;
  }

  @Override
  public void onAdRefresh() {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    // The event step runs again on each refresh, followed by the description with the current
    // product 6 price.
    checkUserInfo(activity);
    updateDescription(activity);
  }

  /** 标题 -------------------------------------------------------------------- */

  @Override
  public int getLayoutId() {
    return 0;
  }

  @Override
  public CharSequence getSubtitle(Context context) {
    return null;
  }

  @Override
  public String getTitle() {
    return "新首次付费订阅";
  }

  /** 事件 -------------------------------------------------------------------- */

  @Override
  public void onClick(View v) {
    int vid = v.getId();

    if (vid == R.id.iv_close) {
      setResultCancelled();
    } else if (vid == R.id.tv_confirm) {
      // Confirm always reports product 6, the plan described on screen.
      setResult(9, 6);
    }
  }
}
