/*
 * Offers a yearly plan (product 3) against a lifetime plan (product 4) and reports which one the
 * user confirms. onCreateView reports result 8, binds the views, computes both savings texts, then
 * setupViews builds the button texts, defaults to the yearly plan and calls updatePlanPrices. The
 * secondary title and the confirm text follow the selection: yearly shows its saving with the
 * free-trial text, lifetime shows its saving with the premium text. onAdRefresh recomputes savings
 * and prices. Confirm reports result 9 with the product index, and close cancels.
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

public class FirstTimeOfferFragment extends TitleFragment
  implements View.OnClickListener {

  /** 属性 ------------------------------------------------------------------- */

  private int trialDays = 7;
  String startTrialText;
  String getPremiumText;

  // layouts
  View yearlyLayout;
  View lifetimeLayout;

  // textviews
  TextView primaryTitle;
  TextView secondaryTitle;
  TextView confirmButton;
  ImageView closeButton;

  // plans
  PlanViewHolder  yearlyPlan;
  PlanViewHolder   lifetimePlan;

  // saving texts
  String  yearlySavingText;
  String  lifetimeSavingText;

  /**
   * Product index of the selected plan: 3 for yearly, 4 for lifetime. It is -1 only until
   * setupViews sets 3.
   */
  private int   selectedPlan = -1;




  /** 工具 ------------------------------------------------------------------- */

  private void bindViews(View view) {
    //------------------------ 控件 --------------------------//
    primaryTitle = view.findViewById(R.id.tv_title1);
    secondaryTitle = view.findViewById(R.id.tv_title2);
    confirmButton = view.findViewById(R.id.tv_confirm);
    closeButton = view.findViewById(R.id.iv_close);


    yearlyLayout = view.findViewById(R.id.l_pay_yearly);
    lifetimeLayout = view.findViewById(R.id.l_pay_lifetime);


    yearlyPlan = new PlanViewHolder(yearlyLayout, R.id.l_pay_yearly);
    lifetimePlan =  new PlanViewHolder(lifetimeLayout, R.id.l_pay_lifetime);
  }

  private void setupViews(Context context) {
    WorkoutUtils.applyBoldFont(primaryTitle, true);
    WorkoutUtils.applyBoldFont(secondaryTitle, true);
    WorkoutUtils.applyBoldFont(confirmButton, true);

    // Both button texts must exist before updatePlanPrices and onClick put them on the confirm
    // button.
    startTrialText = context.getString(R.string.start_free_trial, String.valueOf(trialDays));
    getPremiumText = context.getString(R.string.get_premium);
    confirmButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);


    // Both holders start with the yearly id, which matches selectedPlan = 3.
    yearlyPlan.applySelection(R.id.l_pay_yearly, false);
    lifetimePlan.applySelection(R.id.l_pay_yearly, false);
    selectedPlan = 3;
    yearlyLayout.setOnClickListener(this);
    lifetimeLayout.setOnClickListener(this);


    updatePlanPrices(context);
  }

  private void updatePlanPrices(Context context) {
    // Also restores the header and button texts for the current selection, so after a refresh with
    // lifetime picked they still show lifetime texts.
    if (selectedPlan == 4) {
      secondaryTitle.setText(lifetimeSavingText);
      confirmButton.setText(getPremiumText);
    } else {
      secondaryTitle.setText(yearlySavingText);
      confirmButton.setText(startTrialText);
    }

    // The yearly row shows product 3 as a per-month price, passed through shrinkSuffix, with the
    // per_month label.
    CharSequence spec = PlanViewHolder.shrinkSuffix(context,
        PriceUtils.getPricePerMonth(context, 3));
    String per = context.getString(R.string.per_month);

    yearlyPlan.bind(
        context.getString(R.string.pay_12_month, String.valueOf(12)),
        spec,
        per
    );
    // The lifetime row shows the full price of product 4 with the one-payment label.
    spec = PlanViewHolder.shrinkSuffix(context, PriceUtils.getPrice(context, 4));
    per = context.getString(R.string.rain_one_payment);

    lifetimePlan.bind(
        context.getString(R.string.life_time),
        spec,
        per
    );

  }

  /**
   * Chooses the yearly baseline from two flags. Second-new without first-new uses product 1.
   * Without second-new and without first-new, it uses monthly product 0 times 12, e.g. 5,000,000
   * micros times 12 gives 60,000,000. Any case with first-new uses product 6. Against a current
   * 30,000,000, that baseline yields 0.5f.
   */
  private void computeSavings(Context context) {
    // 年费方案节省比例
    long originalYearlyPrice;
    if (AbConfig.isIapSecondNew(context)) {
      if (!AbConfig.isIapFirstNew(context)) {
        originalYearlyPrice = PriceUtils.getPriceMicros(context, 1);
      }else {
        originalYearlyPrice = PriceUtils.getPriceMicros(context, 6);
      }
    } else {
      if (!AbConfig.isIapFirstNew(context)) {
        originalYearlyPrice = PriceUtils.getPriceMicros(context, 0) * 12L;
      }else {
        originalYearlyPrice = PriceUtils.getPriceMicros(context, 6);
      }
    }

    long originalPrice = originalYearlyPrice;
    long currentYearlyPrice = PriceUtils.getPriceMicros(context, 3);
    yearlySavingText = context.getString(
        R.string.save_percent,
        AchievementUtils.formatPercent(context, (originalPrice - currentYearlyPrice) * 1.0f / originalPrice, 0)
    );

    // 终身方案节省比例
    originalPrice = PriceUtils.getPriceMicros(context, 2);
    long currentLifetimePrice = PriceUtils.getPriceMicros(context, 4);
    lifetimeSavingText = context.getString(
        R.string.save_percent,
        AchievementUtils.formatPercent(context, (originalPrice - currentLifetimePrice) * 1.0f / originalPrice, 0)
    );
  }

  /** 生命周期 ---------------------------------------------------------------- */

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    Context context = inflater.getContext();

    //------------------------ 加载资源 --------------------------//
    int layoutId = R.layout.frag_plan_trials2;

    View view = inflater.inflate(layoutId, container, false);

    //------------------------ 初始化 --------------------------//
    setResult(8, null);

    bindViews(view);
    // Savings must be computed before setupViews, whose updatePlanPrices shows them.
    computeSavings(context);
    setupViews(context);

    return view;
  }

  /** 广告 -------------------------------------------------------------------- */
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

    // Savings first, then prices, because updatePlanPrices reads the fresh saving texts.
    computeSavings(activity);
    updatePlanPrices(activity);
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
    return "首次未付费营销页";
  }

  /** 事件 -------------------------------------------------------------------- */

  @Override
  public void onClick(View v) {
    int vid = v.getId();
    v.getContext();

    if (vid == R.id.iv_close) {
      setResultCancelled();
    } else if (vid == R.id.l_pay_yearly
        || vid == R.id.l_pay_lifetime) {

      // Both holders get the clicked id, so the two rows update against the same choice.
      yearlyPlan.applySelection(vid, false);
      lifetimePlan.applySelection(vid, false);

      // Updates the texts straight away, without rebinding prices.
      if (vid == R.id.l_pay_yearly) {
        secondaryTitle.setText(yearlySavingText);
        confirmButton.setText(startTrialText);
        selectedPlan = 3;
      } else if (vid == R.id.l_pay_lifetime) {
        secondaryTitle.setText(lifetimeSavingText);
        confirmButton.setText(getPremiumText);
        selectedPlan = 4;
      }
    } else if (vid == R.id.tv_confirm) {
      // Reports result 9 with the product index of the selected plan.
      if (selectedPlan == 3 || selectedPlan == 4) {
        setResult(9, selectedPlan);
      }
    }
  }
}
