/*
 * Debug screen that edits GlobalFlags values through text fields and checkboxes, and previews
 * achievements. Picking a type in rgType rebuilds rgValue with one radio button per level text of
 * that achievement. The two buttons then pass the selected type and level either to
 * AchievementManager.showAchievementByIds or to GetAchievementActivity.launchDetailed. onCreate
 * must inflate the layout, then bind views, then attach listeners, because each step needs the one
 * before it.
 */
package com.zaldadex.stepcounter.achievement.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import unnamed.AppResources2;
import unnamed.Achievement;
import unnamed.AchievementManager;
import unnamed.GlobalFlags;

public class DebugShowAchievementActivity extends Activity implements View.OnClickListener {

    RadioGroup rgType;
    RadioGroup rgValue;
    Button btnShowNotify;
    Button btnShowPage;

    /**
     * Any unmatched id gives 0, including -1, which RadioGroup.getCheckedRadioButtonId returns
     * when nothing is checked.
     */
    private int typeFromRadioId(int rbId) {
        if (rbId == AppResources2.Ids.rb_daily) {
            return 1;
        } else if (rbId == AppResources2.Ids.rb_combo) {
            return 2;
        } else if (rbId == AppResources2.Ids.rb_total_days) {
            return 3;
        } else if (rbId == AppResources2.Ids.rb_total_distance) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Runs after setContentView, since findViewById returns null before the layout is inflated.
     * The fields it assigns are declared further down, which Java allows.
     */
    private void bindViews() {
        cbLastSteps = (CheckBox) findViewById(AppResources2.Ids.cb_last_steps);
        cbLastCombos = (CheckBox) findViewById(AppResources2.Ids.cb_last_combos);
        cbLastDays = (CheckBox) findViewById(AppResources2.Ids.cb_last_days);
        cbLastDistance = (CheckBox) findViewById(AppResources2.Ids.cb_last_distance);
        etLastSteps = (EditText) findViewById(AppResources2.Ids.et_last_steps);
        etLastCombos = (EditText) findViewById(AppResources2.Ids.et_last_combos);
        etLastDays = (EditText) findViewById(AppResources2.Ids.et_last_days);
        etLastDistance = (EditText) findViewById(AppResources2.Ids.et_last_distance);
        rgType = (RadioGroup) findViewById(AppResources2.Ids.rg_type);
        rgValue = (RadioGroup) findViewById(AppResources2.Ids.rg_value);

        btnShowNotify = (Button) findViewById(AppResources2.Ids.btn_show_achieve_notify);
        btnShowPage = (Button) findViewById(AppResources2.Ids.btn_show_achieve_page);
    }

    // Value buttons carry the id rgValue.getId() + 1000 + index
    private int valueFromRadioId(int rbId) {
        // For example, with a group id of 5000, button 6002 maps to level 2. An unchecked group
        // (-1) goes negative and is clamped to 0.
        rbId -= (rgValue.getId() + 1000);
        return rbId < 0 ? 0 : rbId;
    }

    CheckBox cbLastSteps;
    CheckBox cbLastCombos;
    CheckBox cbLastDays;
    CheckBox cbLastDistance;

    EditText etLastSteps;
    EditText etLastCombos;
    EditText etLastDays;
    EditText etLastDistance;

    private void initListeners() {

        // The field is filled before the watcher is attached, so this initial setText does not
        // write back into GlobalFlags.
        etLastSteps.setText(String.valueOf(GlobalFlags.levelCountA));
        etLastSteps.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field leaves the flag at its last value instead of resetting it.
                if (s.length() == 0) return;
                try {
                    // Text is parsed as a double and then truncated, so "12.9" stores 12. Anything
                    // unparsable is swallowed and the flag keeps its old value.
                    double dValue = Double.parseDouble(s.toString());
                    GlobalFlags.levelCountA = (int) dValue;
                } catch (Throwable t) {

                }
            }
        });

        etLastCombos.setText(String.valueOf(GlobalFlags.levelCountB));
        etLastCombos.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) return;
                try {
                    double dValue = Double.parseDouble(s.toString());
                    // Same parse-and-truncate rule as levelCountA.
                    GlobalFlags.levelCountB = (int) dValue;
                } catch (Throwable t) {

                }
            }
        });

        etLastDays.setText(String.valueOf(GlobalFlags.levelCountC));
        etLastDays.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) return;
                try {
                    double dValue = Double.parseDouble(s.toString());
                    // Same parse-and-truncate rule as levelCountA.
                    GlobalFlags.levelCountC = (int) dValue;
                } catch (Throwable t) {

                }
            }
        });


        etLastDistance.setText(String.valueOf(GlobalFlags.scaleFactor));
        etLastDistance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) return;
                try {
                    double dValue = Double.parseDouble(s.toString());
                    // Unlike the three counters, scaleFactor keeps the fractional part, so "1.5"
                    // stores 1.5.
                    GlobalFlags.scaleFactor = dValue;
                } catch (Throwable t) {

                }
            }
        });

        // Like the text fields, each checkbox gets its state before its listener, so the initial
        // setChecked does not fire a write.
        cbLastSteps.setChecked(GlobalFlags.featureFlagA);
        cbLastSteps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalFlags.featureFlagA = isChecked;
            }
        });

        cbLastCombos.setChecked(GlobalFlags.featureFlagB);
        cbLastCombos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalFlags.featureFlagB = isChecked;
            }
        });

        cbLastDays.setChecked(GlobalFlags.featureFlagC);
        cbLastDays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalFlags.featureFlagC = isChecked;
            }
        });

        cbLastDistance.setChecked(GlobalFlags.featureFlagD);
        cbLastDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GlobalFlags.featureFlagD = isChecked;
            }
        });


        // Every type change rebuilds the level list, so any previously checked level is discarded.
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                populateValueOptions(checkedId);
            }
        });

        btnShowPage.setOnClickListener(this);
        btnShowNotify.setOnClickListener(this);
    }

    private void populateValueOptions(int rbId) {
        int valueType = typeFromRadioId(rbId);
        // Clearing first stops levels from the previous type from piling up. If no achievement
        // exists for the type, the group stays empty.
        rgValue.removeAllViews();

        Achievement achievement = Achievement.getAchievement(this, valueType);
        if (achievement == null) return;

        for (int i = 0; i < achievement.levelTexts.length; i++) {
            RadioButton rb = new RadioButton(this);
            rb.setText(achievement.levelTexts[i]);
            // This id is what valueFromRadioId inverts. Three level texts with group id G give ids
            // G+1000, G+1001 and G+1002.
            rb.setId(rgValue.getId() + 1000 + i);
            rgValue.addView(rb);
        }
    }

    @Override
    public void onClick(View v) {
        // Both actions read the current selections at click time. With nothing checked, type and
        // level both resolve to 0.
        int id = v.getId();
        if (id == AppResources2.Ids.btn_show_achieve_notify) {
            AchievementManager.showAchievementByIds(this, typeFromRadioId(rgType.getCheckedRadioButtonId()),
                    valueFromRadioId(rgValue.getCheckedRadioButtonId()));
        } else if (id == AppResources2.Ids.btn_show_achieve_page) {
            GetAchievementActivity.launchDetailed(this, typeFromRadioId(rgType.getCheckedRadioButtonId()),
                    valueFromRadioId(rgValue.getCheckedRadioButtonId()), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, and initListeners relies on the fields
        // bindViews fills.
        setContentView(AppResources2.Layouts.activity_debug_show_achievement);

        bindViews();
        initListeners();
    }
}
