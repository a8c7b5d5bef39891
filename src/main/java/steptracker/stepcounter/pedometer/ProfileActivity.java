/*
 * Walks a new user through two profile steps on one screen, gender and then height and weight,
 * switching between them by showing either genderLayout or profileLayout. Each tap saves its
 * choice at once through AchievementUtils, and showStep re-reads the stored gender, height and
 * weight to refresh the labels after each save. On the second step the button reads back the
 * stored height and weight, clears the profile keys, saves both again, logs the gender, clears the
 * pending flag and returns RESULT_OK. maxStep and setupStarted feed a completion event that
 * onDestroy logs.
 */
package steptracker.stepcounter.pedometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.DebugDialogs;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.TypefaceCache;
import steptracker.stepcounter.pedometer.widgets.HeightPicker;
import steptracker.stepcounter.pedometer.widgets.WeightPickerDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

//第一次设置性别&引导页面，统计个人信息
// Profile 个人信息引导：性别，身高，体重
public class ProfileActivity extends AdBaseActivity {

    /**
     * Step ids used for currentStep, maxStep and the page name; the step actually on screen is
     * decided by layout visibility instead.
     */
    private final int stepGender = 1;
    private final int stepProfile = 2;

    private int currentStep = stepGender;
    /**
     * Only grows in showStep, so it keeps the furthest step reached, which onDestroy logs.
     */
    private int maxStep = stepGender;

    private TextView titleView;
    private TextView descriptionView;
    private LinearLayout genderLayout;
    private ImageView femaleIcon;
    private ImageView femaleCheck;
    private TextView femaleLabel;
    private ImageView maleIcon;
    private ImageView maleCheck;
    private TextView maleLabel;
    private LinearLayout profileLayout;
    private RelativeLayout heightLayout;
    private TextView heightValue;
    private RelativeLayout weightLayout;
    private TextView weightValue;
    private Button nextButton;
    /**
     * Becomes true only when the final button completes setup. Together with maxStep it builds the
     * logged label, e.g. "第2步开始" after finishing or "第1步退出" when leaving from the first step.
     */
    private boolean setupStarted = false;

    /**
     * Any step other than stepGender gets the height and weight title.
     */
    private String stepTitle(int step) {
        return step == stepGender ? "信息引导-设置性别" : "信息引导-设置身高体重";
    }

    /**
     * The caller gets RESULT_OK when setup completes and RESULT_CANCELED when the user backs out
     * of the gender step.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Callers use this both to change step and to refresh the height and weight labels after a
     * dialog save.
     */
    private void showStep(int step) {
        if (step == stepGender) {
            titleView.setText(getString(R.string.select_gender));
            descriptionView.setText(getString(R.string.gender_description));
            nextButton.setText(getString(R.string.next));

            genderLayout.setVisibility(View.VISIBLE);
            profileLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(getString(R.string.profile));
            descriptionView.setText(getString(R.string.profile_description));
            nextButton.setText(getString(R.string.start).toUpperCase());

            genderLayout.setVisibility(View.GONE);
            profileLayout.setVisibility(View.VISIBLE);
        }
        this.currentStep = step;
        if (maxStep < currentStep) {
            maxStep = currentStep;
        }

        // Values come from storage, not from the views, so every label matches what was last
        // saved.
        int genderCode = AchievementUtils.getGenderCode(this);
        updateGender(genderCode);

        heightValue.setText(AchievementUtils.formatHeightText(this));
        weightValue.setText(AchievementUtils.formatWeightWithUnit(this));
    }

    /**
     * Gender 0 highlights male and any other value highlights female. The selected side is opaque,
     * uses the medium typeface and shows its check mark; the other side dims to half alpha and
     * uses the regular typeface.
     */
    private void updateGender(int gender) {
        nextButton.setVisibility(View.VISIBLE);
        if (gender == 0) {
            femaleIcon.setBackgroundResource(R.drawable.shape_round_gender_off);
            femaleCheck.setVisibility(View.INVISIBLE);
            femaleLabel.setAlpha(0.5f);
            femaleLabel.setTypeface(TypefaceCache.getInstance().getRobotoRegular());
            maleIcon.setBackgroundResource(R.drawable.shape_round_gender_male_on);
            maleCheck.setVisibility(View.VISIBLE);
            maleLabel.setAlpha(1.0f);
            maleLabel.setTypeface(TypefaceCache.getInstance().getRobotoMedium());
        } else {
            femaleIcon.setBackgroundResource(R.drawable.shape_round_gender_female_on);
            femaleCheck.setVisibility(View.VISIBLE);
            femaleLabel.setAlpha(1.0f);
            femaleLabel.setTypeface(TypefaceCache.getInstance().getRobotoMedium());
            maleIcon.setBackgroundResource(R.drawable.shape_round_gender_off);
            maleCheck.setVisibility(View.INVISIBLE);
            maleLabel.setAlpha(0.5f);
            maleLabel.setTypeface(TypefaceCache.getInstance().getRobotoRegular());
        }

        // Sent on every call, including each refresh from showStep.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_PLAN_LIST_UPDATE"));
    }

    private void bindViews() {
        titleView = (TextView)findViewById(R.id.title);
        descriptionView = (TextView)findViewById(R.id.description);
        genderLayout = (LinearLayout)findViewById(R.id.gender_layout);
        femaleIcon = (ImageView)findViewById(R.id.iv_female);
        femaleCheck = (ImageView)findViewById(R.id.iv_female_check);
        femaleLabel = (TextView)findViewById(R.id.tv_female);
        maleIcon = (ImageView)findViewById(R.id.iv_male);
        maleCheck = (ImageView)findViewById(R.id.iv_male_check);
        maleLabel = (TextView)findViewById(R.id.tv_male);
        profileLayout = (LinearLayout)findViewById(R.id.profile_layout);
        heightLayout = (RelativeLayout)findViewById(R.id.height_layout);
        heightValue = (TextView)findViewById(R.id.height_value);
        weightLayout = (RelativeLayout)findViewById(R.id.weight_layout);
        weightValue = (TextView)findViewById(R.id.weight_value);
        nextButton = (Button)findViewById(R.id.button);
    }

    private void bindListeners() {
        femaleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Female is stored as 1 and male as 0, the same codes that updateGender and the
                // final log use.
                AchievementUtils.saveGender(v.getContext(), 1, false);
                updateGender(1);
            }
        });
        maleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AchievementUtils.saveGender(v.getContext(), 0, false);
                updateGender(0);
            }
        });
        // Height 身高选择框
        heightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = DebugDialogs.createNumberPickerDialog(v.getContext()).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
                builder.title(R.string.height).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The dialog passed back is the HeightPicker built below from this
                        // builder, so the cast holds.
                        HeightPicker picker = (HeightPicker)dialog;
                        int unitType = picker.getUnitIndex();
                        float height;
                        // Unit index 0 stores the picker's primary value; any other unit stores
                        // getHeightCm.
                        if (unitType != 0) {
                            height = picker.getHeightCm();
                        } else {
                            height = picker.getPrimaryValue();
                        }

                        AchievementUtils.saveHeight(dialog.getContext(), height, unitType, false);

                        // Re-showing the profile step refreshes the height label from the value
                        // just saved.
                        showStep(stepProfile);
                    }
                });
                // The builder is handed to the picker, so the title and buttons set above apply to
                // it.
                new HeightPicker(v.getContext(), builder, true).show();
            }
        });
        // Weight 体重选择框
        weightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = DebugDialogs.createNumberPickerDialog(v.getContext()).positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
                builder.title(R.string.weight)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // As with height, the dialog passed back is the picker created
                                // below.
                                WeightPickerDialog picker = (WeightPickerDialog)dialog;
                                float weight = picker.getWeight();
                                int unitType = picker.getUnitIndex();

                                AchievementUtils.saveWeight(dialog.getContext(), weight, unitType, false);
                                showStep(stepProfile);
                            }
                        });
                new WeightPickerDialog(v.getContext(), builder, true).show();
            }
        });

        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // 点击后下一步设置好的身高体重性别等信息确定
                if (genderLayout.getVisibility() == View.VISIBLE) {
                    showStep(stepProfile);
                } else {
                    int genderCode = AchievementUtils.getGenderCode(context);
                    String gender = genderCode == 0 ? "男" : "女";
                    setupStarted = true;

                    // Height and weight are read before clearProfileKeys below, so these locals
                    // keep them through the clear.
                    float height = AchievementUtils.getHeightValue(context);
                    float weight = AchievementUtils.getWeightValue(context);
                    int unitType = AchievementUtils.getUnitType(context);

                    float defaultHeight = 170;
                    float defaultWeight = 70;
                    // For a non-zero unit type the defaults are converted first. Math.round turns
                    // the height into a whole number, so 66.9 becomes 67.
                    if (unitType != 0) {
                        defaultHeight = Math.round(StepMetrics.cmToInch(defaultHeight));
                        defaultWeight = StepMetrics.roundOneDecimal(StepMetrics.kgToLb(defaultWeight));
                    }

                    AchievementUtils.clearProfileKeys(context);

                    // When the unit passes this check and both values equal the defaults exactly,
                    // they are saved again with false as the last argument; anything else is saved
                    // with true.
                    if (unitType == AchievementUtils.getFirstDayOfWeekForContext(context) && height == defaultHeight
                            && weight == defaultWeight) {
                        AchievementUtils.saveWeight(context, weight, unitType, false);
                        AchievementUtils.saveHeight(context, height, unitType, false);
                    } else {
                        AchievementUtils.saveWeight(context, weight, unitType, true);
                        AchievementUtils.saveHeight(context, height, unitType, true);
                    }

                    Analytics.logEventSample1WithValue(context, "用户统计", "首次引导设置性别", gender, null);
                    // Clears the pending flag before returning RESULT_OK to the caller.
                    AchievementUtils.setProfilePending(context, false);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        bindViews();
        bindListeners();
    }

    @Override
    public String getPageName() {
        return stepTitle(currentStep);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs however the screen closes, so backing out also logs maxStep, with "退出".
        Analytics.logEventSample1WithValue(this, "用户统计", "首次引导通过率", "第" + maxStep + "步" + (setupStarted ? "开始" : "退出"), null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so onBackPressed never runs; from the profile step it
        // returns to the gender step instead of closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 若在第一步就finish
            if (genderLayout.getVisibility() == View.GONE) {
                showStep(stepGender);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean shouldNotifyDestroyed() {
        return false;
    }
}
