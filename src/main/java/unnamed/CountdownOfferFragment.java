/*
 * Shows a discounted yearly and monthly plan next to a live countdown, and reports which plan the
 * user confirms. onCreateView reports result 8, binds the views, computes the savings texts and
 * then calls setupViews. setupViews selects the yearly plan, starts the countdown and fills in the
 * prices. The countdown keeps itself going: message 1 on the WeakHandler calls updateCountdown,
 * which posts message 1 again a second later for as long as the countdown is valid. onAdRefresh
 * rebuilds savings and prices. Confirm reports result 9 with the chosen product index, close
 * cancels, and onDestroyView drops any pending ticks.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.iap.purchase.PriceUtils;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class CountdownOfferFragment extends TitleFragment
  implements View.OnClickListener, WeakHandler.MessageCallback {

  /** 属性 ------------------------------------------------------------------- */

  // layouts
  View yearlyLayout;
  View monthlyLayout;
  View confirmLayout;

  // textviews
  TextView primaryTitle;
  TextView secondaryTitle;
  TextView confirmButton;

  TextView dayLabel;
  TextView hourLabel;
  TextView minuteLabel;
  TextView secondLabel;
  TextView dayValue;
  TextView hourValue;
  TextView minuteValue;
  TextView secondValue;
  ImageView closeButton;

  // plans
  DiscountPlanViewHolder  yearlyPlan;
  DiscountPlanViewHolder  monthlyPlan;

  // saving texts
  String  yearlySavingText;
  String  monthlySavingText;

  /**
   * Product index of the chosen plan, also passed to PriceUtils: 7 for the yearly row, 5 for the
   * monthly row. It stays -1 only until setupViews sets 7.
   */
  private int   selectedPlan = -1;
  /**
   * Drives the countdown with message 1. It is created in setupViews, and onDestroyView
   * dereferences it, so onCreateView must have run first.
   */
  WeakHandler<CountdownOfferFragment>   countdownHandler;
  private long  trialCheckDate;
  /**
   * Filled by computeCountdownParts and read at indices 0 to 3, so durationUnitsMillis needs at
   * least four entries or updateCountdown throws.
   */
  private int[] countdownValues = new int[AchievementUtils.durationUnitsMillis.length];




  /** 工具 ------------------------------------------------------------------- */

  private void updateCountdown() {
    // Passes the stored start date and ContainerActivity.trialDuration, and countdownValues is
    // handed over to be filled. The boolean result decides whether the countdown goes on.
    boolean valid = AchievementUtils.computeCountdownParts(trialCheckDate, ContainerActivity.trialDuration,
        countdownValues);
    if (valid) {
      // Posts the next message 1 one second later, which comes back here through handleMessage2.
      // The loop ends the first time the call above returns false.
      countdownHandler.sendEmptyMessageDelayed(1, 1_000L);
    } else {
      // Zeroes all four fields so each shows 00, and posts nothing more, which stops the
      // countdown.
      Arrays.fill(countdownValues, 0);
    }

    // Pads to two digits, e.g. 5 becomes "05" and 123 stays "123". Locale.ENGLISH keeps ASCII
    // digits whatever the device locale.
    String fmt = "%02d";
    dayValue.setText(String.format(Locale.ENGLISH, fmt, countdownValues[0]));
    hourValue.setText(String.format(Locale.ENGLISH, fmt, countdownValues[1]));
    minuteValue.setText(String.format(Locale.ENGLISH, fmt, countdownValues[2]));
    secondValue.setText(String.format(Locale.ENGLISH, fmt, countdownValues[3]));
  }

  private void bindViews(View view) {
    //------------------------ 控件 --------------------------//
    primaryTitle = view.findViewById(R.id.tv_title1);
    secondaryTitle = view.findViewById(R.id.tv_title2);
    confirmButton = view.findViewById(R.id.tv_confirm);
    dayValue = view.findViewById(R.id.tv_data_day);
    hourValue = view.findViewById(R.id.tv_data_hour);
    minuteValue = view.findViewById(R.id.tv_data_min);
    secondValue = view.findViewById(R.id.tv_data_sec);
    dayLabel = view.findViewById(R.id.tv_label_day);
    hourLabel = view.findViewById(R.id.tv_label_hour);
    minuteLabel = view.findViewById(R.id.tv_label_min);
    secondLabel = view.findViewById(R.id.tv_label_sec);

    confirmLayout = view.findViewById(R.id.v_confirm);

    closeButton = view.findViewById(R.id.iv_close);


    yearlyLayout = view.findViewById(R.id.l_pay_yearly);
    monthlyLayout = view.findViewById(R.id.l_pay_monthly);


    // Each holder gets its row and the id that onClick later passes to applySelection as the
    // clicked view's id.
    yearlyPlan = new DiscountPlanViewHolder(
        yearlyLayout, R.id.l_pay_yearly);
    monthlyPlan = new DiscountPlanViewHolder(
        monthlyLayout, R.id.l_pay_monthly);
  }

  private void setupViews(Context context) {
    WorkoutUtils.applyBoldFont(primaryTitle, true);
    WorkoutUtils.applyBoldFont(secondaryTitle, true);
    WorkoutUtils.applyBoldFont(confirmButton, true);
    WorkoutUtils.applyBoldFont(dayValue, false);
    WorkoutUtils.applyBoldFont(hourValue, false);
    WorkoutUtils.applyBoldFont(minuteValue, false);
    WorkoutUtils.applyBoldFont(secondValue, false);
    WorkoutUtils.applyBoldFont(dayLabel, true);
    WorkoutUtils.applyBoldFont(hourLabel, true);
    WorkoutUtils.applyBoldFont(minuteLabel, true);
    WorkoutUtils.applyBoldFont(secondLabel, true);

    confirmLayout.setOnClickListener(this);
    closeButton.setOnClickListener(this);


    // Both holders get the yearly id, which matches selectedPlan = 7 as the default.
    yearlyPlan.applySelection(R.id.l_pay_yearly, false);
    monthlyPlan.applySelection(R.id.l_pay_yearly, false);
    selectedPlan = 7;
    yearlyLayout.setOnClickListener(this);
    monthlyLayout.setOnClickListener(this);


    // countdown
    trialCheckDate = AchievementUtils.getOrSetLongPref(context,
        "key_trial2_check_date", null, 0L);
    // Must exist before the first message is sent and before onDestroyView removes messages.
    countdownHandler = new WeakHandler<>(this);
    // Sends the first tick right away, so the digits fill in without waiting a second.
    countdownHandler.sendEmptyMessage(1);


    // Reads yearlySavingText and monthlySavingText, so computeSavings must already have run, as
    // onCreateView arranges.
    updatePlanPrices(context);
  }

  private void updatePlanPrices(Context context) {
    CharSequence originalPrice;
    // The struck-through yearly price comes from product 6 or 1. The choice depends on the same
    // AbConfig flag as in computeSavings, so the crossed-out price matches the percentage.
    if (AbConfig.isIapFirstNew(context)) {
      originalPrice = DiscountPlanViewHolder.strikeThrough(
          PriceUtils.getPrice(context, 6));
    } else {
      originalPrice = DiscountPlanViewHolder.strikeThrough(
          PriceUtils.getPrice(context, 1));
    }

    // The current yearly price is product 7, labelled "1 " plus the year string in the app locale.
    String currentSpec = PriceUtils.getPrice(context, 7);
    String currentPer = String.format(
        WorkoutUtils.getAppLocale(context), "1 %s",
        context.getString(R.string.year));
    yearlyPlan.bind(
        currentPer,
        currentSpec,
        originalPrice,
        yearlySavingText
    );

    // The monthly row uses product 0 as the struck-through price and product 5 as the current one.
    CharSequence originalSpec = DiscountPlanViewHolder.strikeThrough(
        PriceUtils.getPrice(context, 0));
    currentSpec = PriceUtils.getPrice(context, 5);
    currentPer = String.format(
        WorkoutUtils.getAppLocale(context), "1 %s",
        context.getString(R.string.month));

    monthlyPlan.bind(
        currentPer,
        currentSpec,
        originalSpec,
        monthlySavingText
    );

  }

  /**
   * Builds each saving as (original - current) / original in float. E.g. 60,000,000 micros
   * original and 30,000,000 current gives 0.5f. The 1.0f turns the value into a float before the
   * division so it is not cut to 0 by integer division. An original of 0 gives NaN or an infinity
   * under float rules.
   */
  private void computeSavings(Context context) {
    // 年费方案节省比例
    long originalPrice;
    if (AbConfig.isIapFirstNew(context)) {
      originalPrice = PriceUtils.getPriceMicros(context, 6);
    } else {
      originalPrice = PriceUtils.getPriceMicros(context, 1);
    }

    long currentYearlyPrice = PriceUtils.getPriceMicros(context, 7);
    yearlySavingText = context.getString(
        R.string.save_percent,
        AchievementUtils.formatPercent(context, (originalPrice - currentYearlyPrice) * 1.0f / originalPrice, 0)
    );

    // 月费方案节省比例
    long originalMonthlyPrice = PriceUtils.getPriceMicros(context, 0);
    long currentMonthlyPrice = PriceUtils.getPriceMicros(context, 5);
    monthlySavingText = context.getString(
        R.string.save_percent,
        AchievementUtils.formatPercent(context, (originalMonthlyPrice - currentMonthlyPrice) * 1.0f / originalMonthlyPrice, 0)
    );
  }

  /** 生命周期 ---------------------------------------------------------------- */

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    Context context = inflater.getContext();

    //------------------------ 加载资源 --------------------------//
    int layoutId = R.layout.frag_plan_trials4;

    View view = inflater.inflate(layoutId, container, false);
    //------------------------ 初始化 --------------------------//
    setResult(8, null);

    // Order matters: views first, then savings texts, then setupViews, which binds those texts.
    bindViews(view);
    computeSavings(context);
    setupViews(context);

    return view;
  }

  @Override
  public void handleMessage2(Message msg) {
    // Only message 1 exists; any other message is ignored.
    if (msg.what == 1) {
      updateCountdown();
    }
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

    // Savings are recomputed before prices because bind consumes the saving texts.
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
    return "新首次未付费弹窗营销页";
  }

  // stops the countdown when the fragment goes away
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // A null token removes every pending message, so no tick touches the released views.
    countdownHandler.removeCallbacksAndMessages(null);
  }

  /** 事件 -------------------------------------------------------------------- */

  @Override
  public void onClick(View v) {
    int vid = v.getId();
    v.getContext();

    switch (vid) {
      case R.id.iv_close:
        setResultCancelled();
        break;
      case R.id.l_pay_monthly:
        // Both holders get the same clicked id, so the two rows update against one choice.
        yearlyPlan.applySelection(vid, false);
        monthlyPlan.applySelection(vid, false);
        selectedPlan = 5;
        break;
      case R.id.l_pay_yearly:
        yearlyPlan.applySelection(vid, false);
        monthlyPlan.applySelection(vid, false);
        selectedPlan = 7;
        break;
      case R.id.v_confirm:
        // Reports result 9 with the product index. Since setupViews sets 7, a value is normally
        // present.
        if (selectedPlan == 7
            || selectedPlan == 5) {
          setResult(9, selectedPlan);
        }
        break;
      default:
        break;
    }
  }
}
