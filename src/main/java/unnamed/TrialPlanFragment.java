/*
 * Shows a subscription offer with three plans, indexed 0 monthly, 1 yearly and 2 lifetime, which
 * match the indexes passed to PriceUtils. The yearly plan starts out selected. onCreateView first
 * reports result 8, then binds the views, computes the yearly discount and calls setupViews.
 * setupViews builds the button texts, marks the selection and fills in prices through
 * updatePrices. Taps on a plan row move the selection highlight and change the confirm text.
 * Confirm reports result 9 with the plan index, and close reports a cancelled result. onAdRefresh
 * repeats the discount and price steps with current PriceUtils values.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.iap.purchase.PriceUtils;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class TrialPlanFragment extends TitleFragment implements View.OnClickListener {

    /**
     * Used only when formatting trialText in setupViews.
     */
    private int trialDays = 7;
    /**
     * -1 until setupViews sets it to 1; onClick then keeps it at 0, 1 or 2.
     */
    private int selectedPlan = -1;

    View monthlyLayout;
    View yearlyLayout;
    View lifetimeLayout;

    TextView confirmButton;
    ImageView closeButton;
    TextView discountText;
    TextView titleText1;
    TextView titleText2;

    PlanViewHolder monthlyOption;
    PlanViewHolder yearlyOption;
    PlanViewHolder lifetimeOption;

    /**
     * Both texts are built in setupViews; updatePrices and the plan-row clicks read them, so
     * setupViews must run before either.
     */
    String trialText;
    String premiumText;
    /**
     * Savings fraction written by computeDiscount; it must be set before updatePrices formats it.
     */
    float discountRate;

    private void bindViews(View root) {
        titleText1 = (TextView) root.findViewById(R.id.tv_title1);
        titleText2 = (TextView) root.findViewById(R.id.tv_title2);

        //确认按钮
        confirmButton = (TextView) root.findViewById(R.id.tv_confirm);
        //关闭按钮
        closeButton = (ImageView) root.findViewById(R.id.iv_close);
        //节省比例控件
        discountText = (TextView) root.findViewById(R.id.tv_discount);
        //按月订阅
        monthlyLayout = root.findViewById(R.id.l_pay_monthly);
        //按年订阅
        yearlyLayout = root.findViewById(R.id.l_pay_yearly);
        //一次订阅
        lifetimeLayout = root.findViewById(R.id.l_pay_lifetime);

        // Each holder keeps its own layout id, so applySelection can compare it with the id passed
        // in and highlight only the matching row.
        monthlyOption = new PlanViewHolder(monthlyLayout, R.id.l_pay_monthly);
        yearlyOption = new PlanViewHolder(yearlyLayout, R.id.l_pay_yearly);
        lifetimeOption = new PlanViewHolder(lifetimeLayout, R.id.l_pay_lifetime);
    }

    private void setupViews(Context context) {
        WorkoutUtils.applyBoldFont(titleText1, true);
        WorkoutUtils.applyBoldFont(titleText2, true);
        WorkoutUtils.applyBoldFont(confirmButton, true);

        trialText = context.getString(R.string.start_free_trial, String.valueOf(trialDays));
        premiumText = context.getString(R.string.get_premium);

        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Passing the yearly id to all three holders highlights only the yearly row, and
        // selectedPlan is set to 1 to agree with it.
        monthlyOption.applySelection(R.id.l_pay_yearly, false);
        yearlyOption.applySelection(R.id.l_pay_yearly, false);
        lifetimeOption.applySelection(R.id.l_pay_yearly, false);
        selectedPlan = 1;

        monthlyLayout.setOnClickListener(this);
        yearlyLayout.setOnClickListener(this);
        lifetimeLayout.setOnClickListener(this);

        updatePrices(context);
    }

    /**
     * Monthly and lifetime rows show their full price, while the yearly row shows getPricePerMonth
     * for index 1, so it can be read against the monthly per-month figure.
     */
    private void updatePrices(Context context) {
        if (selectedPlan == 1) {
            confirmButton.setText(trialText);
        } else {
            confirmButton.setText(premiumText);
        }

        CharSequence savePercent = PlanViewHolder.formatPriceText(
                context, R.string.save_percent, discountRate);
        discountText.setText(savePercent);

        CharSequence monthlyPrice = PlanViewHolder.shrinkSuffix(
                context, PriceUtils.getPrice(context, 0));
        monthlyOption.bind(context.getString(R.string.pay_monthly),
                monthlyPrice, context.getString(R.string.per_month));

        CharSequence yearlyPrice = PlanViewHolder.shrinkSuffix(
                context, PriceUtils.getPricePerMonth(context, 1));
        yearlyOption.bind(context.getString(R.string.pay_yearly),
                yearlyPrice, context.getString(R.string.per_month));

        CharSequence lifetimePrice = PlanViewHolder.shrinkSuffix(
                context, PriceUtils.getPrice(context, 2));
        lifetimeOption.bind(context.getString(R.string.life_time),
                lifetimePrice, context.getString(R.string.rain_one_payment));
    }

    /**
     * Compares twelve monthly payments with one yearly payment in price micros. Example: monthly
     * 10,000,000 gives 120,000,000; with a yearly price of 60,000,000, the rate is (120,000,000 -
     * 60,000,000) / 120,000,000 = 0.5. The division is in float, so a monthly price of 0 yields an
     * infinite or NaN rate rather than an exception.
     */
    private void computeDiscount(Context context) {
        // The 12L literal makes the product a long, so large micro prices do not wrap around as
        // int.
        long priceMicroMonth = 12L * PriceUtils.getPriceMicros(context, 0);
        long priceMicroYear = PriceUtils.getPriceMicros(context, 1);
        discountRate = (priceMicroMonth - priceMicroYear) * 1.0f / priceMicroMonth;
        logPlanInfo(context);
    }

    /**
     * The first markOnceWithText call, with empty text and both flags false, decides whether to
     * continue. A true result ends the method, so the label and value are built and sent only when
     * it returns false.
     */
    private void logPlanInfo(Context context) {
        if (UvNotifier.markOnceWithText(context, IapTrackingLabel.PL_UserInfo, "", "", false, false)) {
            return;
        }
        // Gender code 0 selects the first label, and any other code selects the second.
        String label = "PL#" + (AchievementUtils.getGenderCode(context) == 0 ? "男" : "女")
                + "-" + IapTrackingLabel.PL_UserInfo.label;
        // Reads key_plan_goal with a null value and default 0. Three fields of that single int
        // fill the value text.
        int planGoalValue = AchievementUtils.getOrSetIntPref(context, "key_plan_goal", (Integer) null, 0);
        String value = "目标选择" + WorkoutUtils.getPlanFieldLabel(planGoalValue, 0) + "-" + WorkoutUtils.getPlanFieldLabel(planGoalValue, 1) + "-频次" + WorkoutUtils.getPlanFieldLabel(planGoalValue, 2);
        UvNotifier.markOnceWithText(context, IapTrackingLabel.PL_UserInfo, label, value, true, true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Context context = inflater.getContext();

// Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.frag_plan_trials, container, false);
        // Result 8 is reported each time the view is created, before any user action.
        setResult(8, null);

        // Order matters: bindViews supplies the views, computeDiscount sets discountRate, and
        // setupViews then calls updatePrices, which reads both.
        bindViews(root);
        computeDiscount(context);
        setupViews(context);
        return root;
    }

    @Override
    public String getTitle() {
        return "首次付费订阅";
    }

    @Override
    public CharSequence getSubtitle(Context context) {
        return null;
    }

    @Override
    public boolean shouldShowAd() {
        return true;
    }

    @Override
    public void onAdRefresh() {
        // Without an activity there is no context for PriceUtils or strings, so the refresh is
        // skipped.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        computeDiscount(activity); // 求出年费返点
        updatePrices(activity);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Plan rows update the highlight and button text directly and do not call updatePrices, so
     * prices stay as last bound.
     */
    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        final Context ctx = v.getContext();

        switch (id) {
            case R.id.iv_close:
                setResultCancelled();
                break;
            case R.id.tv_confirm:
                // Plans 0, 1 and 2 produce result 9. With no plan selected, the tap does nothing.
                if (selectedPlan >= 0 && selectedPlan <= 2) {
                    setResult(9, selectedPlan);
                }
                break;
            case R.id.l_pay_monthly:
                monthlyOption.applySelection(id, false);
                yearlyOption.applySelection(id, false);
                lifetimeOption.applySelection(id, false);
                confirmButton.setText(premiumText);
                selectedPlan = 0;
                break;
            case R.id.l_pay_yearly:
                monthlyOption.applySelection(id, false);
                yearlyOption.applySelection(id, false);
                lifetimeOption.applySelection(id, false);
                confirmButton.setText(trialText);
                selectedPlan = 1;
                break;
            case R.id.l_pay_lifetime:
                monthlyOption.applySelection(id, false);
                yearlyOption.applySelection(id, false);
                lifetimeOption.applySelection(id, false);
                confirmButton.setText(premiumText);
                selectedPlan = 2;
                break;
        }
    }

}
