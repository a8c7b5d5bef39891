/*
 * Supplies the days-a-week choices, the question text and the default pick. The card building and
 * choice logic stay in TimeRangePlanFragment.
 */
package unnamed;

import com.jiu.bjjbstep.R;

import java.util.ArrayList;

/**
 * Wizard page 2: how many days a week to walk. Works as the minutes page, on field 2 of the plan
 * value.
 */
public class NumberRangePlanFragment extends TimeRangePlanFragment {

    @Override
    void buildChoices(ArrayList<CardInfo> choices) {
        buildChoices(choices, new SettingItem[]{SettingItem.PLAN_STEP_NUMBER_1, SettingItem.PLAN_STEP_NUMBER_2, SettingItem.PLAN_STEP_NUMBER_3},
                new int[]{R.string.plan_days_1, R.string.plan_days_2, R.string.plan_days_3});
    }

    @Override
    int getQuestionRes() {
        return R.string.plan_days_question;
    }

    @Override
    int getDefaultIndex() {
        // Passes 2 as the default index into the three choices made by buildChoices.
        return 2;
    }

    @Override
    public String getTitle() {
        return "选择频次页面";
    }
}
