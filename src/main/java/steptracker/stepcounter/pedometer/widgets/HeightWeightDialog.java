/*
 * Shows a dialog fragment where the user enters weight and/or height in switchable units and
 * returns both values through a Listener. The caller first calls configure (or show2) to set the
 * units, starting values, display mode and listener; onCreateView then binds the views, fills the
 * fields and attaches the listeners. Numbers move between a shown form (text with a unit label,
 * made with UnitConverter.poundsToKilograms / distanceToUnit) and a returned form (made with
 * kilogramsToPounds / distanceFromUnit for the current unit). The fields lastWeightText and
 * lastHeightText let the dialog reuse the stored numbers while the user has not edited the text.
 * On NEXT, both values are range-checked before onConfirm is called.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.CrashReporter;
import steptracker.stepcounter.pedometer.utils.UnitConverter;

import unnamed.AnalyticsHelper;
import android.support.v4.util.Pair;

public class HeightWeightDialog extends DialogFragment {

    /**
     * Set by configure to the value passed in; after a weight unit switch it holds the
     * poundsToKilograms result for the new unit, which is the number the weight field shows.
     */
    private double weightValue;
    /**
     * 上一次的体重文本
     */
    private String lastWeightText = "";

    /**
     * Held in the shown height unit: configure and the unit-switch handlers store distanceToUnit
     * of the returned-form height, and currentHeight converts it back with distanceFromUnit.
     */
    private double heightValue;
    /**
     * 上一次的身高文本
     */
    private String lastHeightText = "";

    /**
     * 体重单位  0-lb 1-kg
     */
    private int weightUnit = 0;
    /**
     * 身高单位  0-cm 3-in
     */
    private int heightUnit = 3;

    /**
     * 0-身高和体重 1-仅体重 2-仅身高
     */
    private int mode = 0;

    private Button cancelButton;
    private Button nextButton;

    private EditText weightEdit;
    private RelativeLayout weightUnitKgLayout;
    private TextView weightUnitKg;
    private RelativeLayout weightUnitLbLayout;
    private TextView weightUnitLb;

    private LinearLayout heightCmLayout;
    private EditText heightCm;
    private LinearLayout heightInLayout;
    private EditText heightFt, heightIn;
    private RelativeLayout heightUnitCmLayout;
    private TextView heightUnitCm;
    private RelativeLayout heightUnitInLayout;
    private TextView heightUnitIn;

    private View weightLabel, weightInputLayout;
    private View heightLabel, heightInputLayout;

    /**
     * Cleared in onDestroyView, so callbacks after the view is destroyed are dropped.
     */
    private Listener listener;

    /**
     * Captured in onAttach and used for resources, the input method service, toasts and logging,
     * so it must be set before any listener fires.
     */
    private Activity activity;

    /**
     * 哪个输入框获取焦点
     */
    private int focusField;

    /**
     * Replaces the NEXT button text only when it is non-empty.
     */
    private String presetText = "";

    private void initState() {
    }

    /**
     * Needs bindViews to have run and configure to have set the units and values, because it reads
     * every view field and the unit state right away.
     */
    private void bindListeners() {

        // Mode 2 shows only height and mode 1 only weight; any other value shows both. Height is
        // still read and checked on NEXT even while its views are hidden.
        if (mode == 2) {
            heightLabel.setVisibility(View.VISIBLE);
            heightInputLayout.setVisibility(View.VISIBLE);
            weightLabel.setVisibility(View.GONE);
            weightInputLayout.setVisibility(View.GONE);
        } else {
            if (mode == 1) {
                heightLabel.setVisibility(View.GONE);
                heightInputLayout.setVisibility(View.GONE);
            } else {
                heightLabel.setVisibility(View.VISIBLE);
                heightInputLayout.setVisibility(View.VISIBLE);
            }
            weightLabel.setVisibility(View.VISIBLE);
            weightInputLayout.setVisibility(View.VISIBLE);
        }

        // 是否有预设的文案
        if (!TextUtils.isEmpty(presetText)) {
            nextButton.setText(presetText);
        }

        {
            // 初始化 体重
            double w = UnitConverter.poundsToKilograms(weightValue, weightUnit);
            // The weight field starts as the shown-form number with 2 decimals plus the unit label
            // from getWeightUnitLabel.
            weightEdit.setText(UnitConverter.formatDecimal(2, w) + " " + getWeightUnitLabel(weightUnit));
        }

        {
            // 初始化 身高
            updateHeightFields(UnitConverter.distanceFromUnit(heightValue, heightUnit));
        }
        // Selects the whole weight text so the first keystroke replaces it.
        weightEdit.setSelection(0, weightEdit.getText().length());


        // Asks for the soft keyboard when the dialog window gets focus; skipped if no dialog or
        // window exists yet.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // Runs for every touch event on the field, not only a tap. It swaps the labelled text for
        // a bare number, or an empty field when the value is zero, so the user can edit digits
        // directly.
        weightEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                weightEdit.requestFocus();
                {
                    // getWeightFromInput gives the returned form, so it goes back through
                    // poundsToKilograms to recover the shown number before it is written without a
                    // label.
                    double w = getWeightFromInput();
                    if (w == 0) {
                        weightEdit.setText("");
                    } else {
                        double _w = UnitConverter.poundsToKilograms(w, weightUnit);
                        weightEdit.setText(UnitConverter.formatDecimal(2, _w));
                    }
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(weightEdit, 0);
                // Returning false lets the EditText still handle the touch itself, for example
                // placing the cursor.
                return false;
            }
        });
        // When focus leaves, the typed text is parsed and rewritten as a 2-decimal number with the
        // unit label. Text that fails to parse becomes 0 through parseWeight.
        weightEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    {
                        double w = getWeightFromInput();
                        double _w = UnitConverter.poundsToKilograms(w, weightUnit);
                        weightEdit.setText(UnitConverter.formatDecimal(2, _w) + " " + getWeightUnitLabel(weightUnit));
                    }
                }
            }
        });
        // Switches to kg only if kg is not already active. The current weight is read before
        // weightUnit changes, because currentWeight and parseWeight interpret the text with the
        // old unit.
        weightUnitKgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weightUnit != 1) {
                    // 当前体重数值
                    double w = currentWeight();
                    weightUnit = 1;
                    if (listener != null) {
                        listener.onWeightUnitChanged(weightUnit);
                    }
                    // The returned-form weight is turned into the new unit's shown number, and
                    // that number becomes the stored weightValue.
                    weightValue = UnitConverter.poundsToKilograms(w, weightUnit);
                    String text = UnitConverter.formatDecimal(2, weightValue) + " " + getWeightUnitLabel(weightUnit);
                    weightEdit.setText(text);
                    // Storing the exact text lets currentWeight return the stored value unrounded
                    // while the text stays unedited.
                    lastWeightText = text;

                    // This clears focus from every input, which runs the focus-lost listeners,
                    // before the new unit is highlighted.
                    updateUnitHighlights();

                    weightEdit.selectAll();
                }

                AnalyticsHelper.logSelectContent(activity, "身高体重输入对话框", "切换体重单位-KG");
                CrashReporter.getInstance().logMessage(activity, "身高体重输入对话框-切换体重单位-KG");
            }
        });
        // Mirrors the kg handler for lb (unit 0): read with the old unit, switch, store the new
        // shown value, and snapshot the text.
        weightUnitLbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weightUnit != 0) {
                    double w = currentWeight();
                    weightUnit = 0;
                    if (listener != null) listener.onWeightUnitChanged(weightUnit);
                    weightValue = UnitConverter.poundsToKilograms(w, weightUnit);
                    String text = UnitConverter.formatDecimal(2, weightValue) + " " + getWeightUnitLabel(weightUnit);
                    weightEdit.setText(text);
                    lastWeightText = text;

                    updateUnitHighlights();

                    weightEdit.selectAll();
                }
                Analytics.logEvent(activity, "身高体重输入对话框", "切换体重单位-LB");
                CrashReporter.getInstance().logMessage(activity, "身高体重输入对话框-切换体重单位-LB");
            }
        });

        // Strips the cm field to a bare number for editing, or empties it when the height is zero,
        // then puts the cursor at the end.
        heightCm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                heightCm.requestFocus();
                {
                    double h = getHeightFromInput();
                    if (h == 0) {
                        heightCm.setText("");
                    } else {
                        // The number written here is getHeightFromInput's returned form, not
                        // passed back through distanceToUnit.
                        heightCm.setText(String.valueOf(h));
                    }
                }
                heightCm.setSelection(heightCm.getText().toString().length());
                return false;
            }
        });
        // On losing focus, the cm field is parsed and rewritten with 1 decimal and the CM label.
        // On gaining focus, its text is set again and fully selected.
        heightCm.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    {
                        double h = getHeightFromInput();
                        double _h = UnitConverter.distanceToUnit(h, heightUnit);
                        heightCm.setText(UnitConverter.formatDecimal(1, _h) + " " + getString(R.string.unit_cm).toUpperCase());
                    }
                } else {
                    heightCm.setText(heightCm.getText());
                    heightCm.selectAll();
                }
            }
        });

        // Removes the feet label and rewrites the field as the bare integer, or empties it for 0.
        // Text that is not an integer, for example "5.5", is left as typed.
        heightFt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                heightFt.requestFocus();
                Integer intHeightFt;
                if (heightFt.getText() != null) {
                    String heightFtString = heightFt.getText().toString().trim().
                            replace(getString(R.string.unit_feet).toUpperCase(), "").trim();
                    if (!heightFtString.equals("") && !heightFtString.equals(".")) {
                        try {
                            // Feet are parsed as an int here and in getHeightFromInput, so a
                            // decimal feet value fails to parse.
                            intHeightFt = Integer.parseInt(heightFtString);

                            if (intHeightFt != 0) {
                                heightFt.setText(String.valueOf(intHeightFt));
                            } else {
                                heightFt.setText("");
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // The cursor goes to the end even when parsing failed or was skipped.
                    heightFt.setSelection(heightFt.getText().toString().length());
                }
                return false;
            }
        });
        // On losing focus, an empty feet field becomes "0", and the feet label is appended only if
        // it is not already at the end, so it is never doubled.
        heightFt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String heightFtString = heightFt.getText().toString().trim();
                    if (TextUtils.isEmpty(heightFtString)) {
                        heightFtString = "0";
                    }

                    String feetLabel = getString(R.string.unit_feet).toUpperCase();
                    // For example, a field holding "5" becomes "5" followed by a space and the
                    // feet label.
                    if (!heightFtString.endsWith(feetLabel)) {
                        heightFt.setText(heightFtString + " " + feetLabel);
                    }
                } else {
                    heightFt.setText(heightFt.getText());
                    heightFt.selectAll();
                }
            }
        });


        // Works like the feet handler, but inches are parsed as a double, so fractional inches
        // such as 7.5 are kept.
        heightIn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                heightIn.requestFocus();
                Double intHeightIn;
                if (heightIn.getText() != null) {
                    String heightInString = heightIn.getText().toString().trim().
                            replace(getString(R.string.unit_inch).toUpperCase(), "").trim();
                    if (!heightInString.equals("") && !heightInString.equals(".")) {
                        try {
                            // String.valueOf on the Double writes a whole value such as 7 as
                            // "7.0".
                            intHeightIn = Double.parseDouble(heightInString);
                            if (intHeightIn != 0) {
                                heightIn.setText(String.valueOf(intHeightIn));
                            } else {
                                heightIn.setText("");
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    heightIn.setSelection(heightIn.getText().toString().length());
                }

                return false;
            }
        });
        // Only the focus-lost branch exists here: an empty inch field becomes "0", and the label
        // is added if it is missing.
        heightIn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String heightInText = heightIn.getText().toString().trim();
                    if (TextUtils.isEmpty(heightInText)) {
                        heightInText = "0";
                    }

                    String inchLabel = getString(R.string.unit_inch).toUpperCase();
                    if (!heightInText.endsWith(inchLabel)) {
                        heightIn.setText(heightInText + " " + inchLabel);
                    }
                }
            }
        });

        // Switches the height unit to 0 (cm) only if another unit is active. currentHeight is read
        // while the old unit is still set.
        heightUnitCmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("----unit---", heightUnit + "");
                if (heightUnit != 0) {
                    // 当前高度
                    double h = currentHeight();

                    heightUnit = 0;
                    if (listener != null) {
                        listener.onHeightUnitChanged(heightUnit);
                    }

                    updateUnitHighlights();

                    // updateHeightFields rebuilds the visible fields for the new unit and
                    // refreshes lastHeightText; heightValue is then kept in the new shown unit.
                    updateHeightFields(h);
                    heightValue = UnitConverter.distanceToUnit(h, heightUnit);
                    heightCm.requestFocus();
                }

                Analytics.logEvent(activity, "身高体重输入对话框", "切换身高单位-CM");
                CrashReporter.getInstance().logMessage(activity, "身高体重输入对话框-切换身高单位-CM");

            }
        });
        // Same flow as the cm handler, for unit 3 (feet and inches), and it moves focus to the
        // feet field.
        heightUnitInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("----unit---", heightUnit + "");
                if (heightUnit != 3) {
                    double h = currentHeight();
                    heightUnit = 3;
                    if (listener != null) listener.onHeightUnitChanged(heightUnit);

                    updateUnitHighlights();

                    updateHeightFields(h);
                    heightValue = UnitConverter.distanceToUnit(h, heightUnit);
                    heightFt.requestFocus();
                }

                Analytics.logEvent(activity, "身高体重输入对话框", "切换身高单位-IN");
                CrashReporter.getInstance().logMessage(activity, "身高体重输入对话框-切换身高单位-IN");
            }
        });

        // Tells the listener the dialog was cancelled, then closes it. Dismissing this way does
        // not go through onCancel, so onCancelled2 is not sent twice.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelled2();
                }

                Analytics.logEvent(activity, "身高体重输入对话框", "点击CANCEL");
                CrashReporter.getInstance().logMessage(activity, "身高体重输入对话框-点击CANCEL");


                dismissDialog();
            }
        });
        // Validates weight first, then height. On the first value that fails, it shows a toast and
        // returns, leaving the dialog open.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Weight is always re-parsed from the text, while height below comes from
                // currentHeight, which may reuse the stored value.
                double w = getWeightFromInput();
                if (!AchievementUtils.isWeightInRange(w, false)) {
                    Toast.makeText(activity.getApplicationContext(), R.string.rp_weight_invalid,
                            Toast.LENGTH_SHORT).show();

                    Analytics.logEvent(activity, "身高体重输入对话框", "点击NEXT-失败-体重输入不合法");
                    Analytics.logEvent(activity, "体检单", "体重输入-失败-不合法");
                    return;
                }
                // 当前高度
                double h = currentHeight();
                // Both values are passed to AchievementUtils in their returned form, as produced
                // by parseWeight and getHeightFromInput or currentHeight.
                if (!AchievementUtils.isHeightInRange(h, true)) {
                    Toast.makeText(activity.getApplicationContext(), R.string.rp_height_invalid,
                            Toast.LENGTH_SHORT).show();

                    Analytics.logEvent(activity, "身高体重输入对话框", "点击NEXT-失败-身高输入不合法");
                    Analytics.logEvent(activity, "体检单", "身高输入-失败-不合法");
                    return;
                }
                Analytics.logEvent(activity, "体检单", "体重输入-成功");
                Analytics.logEvent(activity, "体检单", "身高输入-成功");

                Analytics.logEvent(activity, "身高体重输入对话框", "点击NEXT-成功");
                CrashReporter.getInstance().logMessage(activity, "身高体重输入对话框-点击NEXT");

                // Both values go to the listener in returned form before the dialog closes.
                if (listener != null) listener.onConfirm(w, h);
                dismissDialog();
            }
        });


        // 更新
        updateUnitHighlights();
    }

    /**
     * Any exception from dismiss is printed and swallowed so the click handler does not crash.
     */
    private void dismissDialog() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always parses the current text, ignoring the stored weightValue.
     */
    private double getWeightFromInput() {
        double w;
        String wtStr = weightEdit.getText().toString().trim();
        w = parseWeight(wtStr);
        return w;
    }

    /**
     * 当前体重，文本未改变时返回保存的数值
     *
     * @return 当前体重
     */
    private double currentWeight() {
        String weightText = weightEdit.getText().toString().trim();
        // lastWeightText starts empty, so before the first unit switch this matches only an empty
        // field and otherwise falls through to parsing.
        if (lastWeightText.compareTo(weightText) == 0) {
            // 文本没有改变
            return UnitConverter.kilogramsToPounds(weightValue, weightUnit);
        } else {
            return parseWeight(weightText);
        }
    }

    /**
     * Clearing focus first makes each focused field's focus-lost listener restore its unit label
     * before the highlights change.
     */
    private void updateUnitHighlights() {
        heightFt.clearFocus();
        heightIn.clearFocus();
        heightCm.clearFocus();
        weightEdit.clearFocus();

        // Weight unit 0 highlights LB and 1 highlights KG; any other value leaves both as they
        // are.
        switch (weightUnit) {
            case 0: {
                // 选择LB
                weightUnitLb.setTextColor(activity.getResources().getColor(R.color.rp_text_color));
                weightUnitLb.setBackgroundResource(R.drawable.rp_bg_unit_selected);

                weightUnitKg.setTextColor(Color.parseColor("#979797"));
                weightUnitKg.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
            }
            break;
            case 1: {
                // 选择KG
                weightUnitKg.setTextColor(activity.getResources().getColor(R.color.rp_text_color));
                weightUnitKg.setBackgroundResource(R.drawable.rp_bg_unit_selected);

                weightUnitLb.setTextColor(Color.parseColor("#979797"));
                weightUnitLb.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
            }
            break;
            default:
                break;
        }


        // Height units 0 and 2 highlight CM, and 1 and 3 highlight IN, although only 3 switches
        // the inputs to feet and inches elsewhere.
        switch (heightUnit) {
            case 0:
            case 2: {
                // 选择CM
                heightUnitCm.setTextColor(activity.getResources().getColor(R.color.rp_text_color));
                heightUnitCm.setBackgroundResource(R.drawable.rp_bg_unit_selected);

                heightUnitIn.setTextColor(Color.parseColor("#979797"));
                heightUnitIn.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
            }
            break;
            case 1:
            case 3: {
                // 选择IN FEET
                heightUnitIn.setTextColor(activity.getResources().getColor(R.color.rp_text_color));
                heightUnitIn.setBackgroundResource(R.drawable.rp_bg_unit_selected);

                heightUnitCm.setTextColor(Color.parseColor("#979797"));
                heightUnitCm.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 从用户的输入中获取高度
     *
     * @return 高度
     */
    private double getHeightFromInput() {
        double h;
        try {
            // Only unit 3 reads the feet and inch fields; every other unit reads the cm field.
            if (heightUnit == 3) {
                // 英尺-英寸
                String heightFtText = heightFt.getText().toString().trim().
                        replace(getString(R.string.unit_feet).toUpperCase(), "").trim();
                // An empty feet field or a lone "." counts as 0, so it does not throw.
                int intHeightFt = Integer.parseInt(heightFtText.equals("") || heightFtText.equals(".") ? "0" : heightFtText);

                String heightInText = heightIn.getText().toString().trim().
                        replace(getString(R.string.unit_inch).toUpperCase(), "").trim();
                double intHeightIn = Double.parseDouble(heightInText.equals("") || heightInText.equals(".") ? "0" : heightInText);

                // Total inches: 5 feet and 7.5 inches give 12*5 + 7.5 = 67.5 before
                // distanceFromUnit.
                h = 12 * intHeightFt + intHeightIn;
            } else {
                String heightCmText = heightCm.getText().toString().trim().
                        replace(getString(R.string.unit_cm).toUpperCase(), "").trim();
                h = Double.parseDouble(heightCmText.equals("") || heightCmText.equals(".") ? "0" : heightCmText);
            }
        } catch (NumberFormatException e) {
            // A parse failure in either field zeroes the whole height, not just that part.
            e.printStackTrace();
            h = 0;
        }

        // The number in the shown unit is turned into the returned form.
        return UnitConverter.distanceFromUnit(h, heightUnit);
    }

    /**
     * 当前高度，文本未改变时返回保存的数值
     *
     * @return 当前高度
     */
    private double currentHeight() {
        String heightTxt;
        if (heightUnit == 3) {
            // The feet and inch texts are joined with no separator, matching how
            // updateHeightFields builds lastHeightText, so unedited fields compare equal.
            heightTxt = heightFt.getText().toString().trim() + heightIn.getText().toString().trim();
        } else {
            heightTxt = heightCm.getText().toString().trim();
        }
        // If the text is unchanged, the stored value is returned, so the 1-decimal display does
        // not add rounding error.
        if (lastHeightText.compareTo(heightTxt) == 0) {
            // 没有改变
            return UnitConverter.distanceFromUnit(heightValue, heightUnit);
        } else {
            return getHeightFromInput();
        }
    }

    /**
     * Looks up every view from the inflated layout; it must run before bindListeners, which uses
     * all of them.
     */
    private void bindViews(View view) {
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        nextButton = (Button) view.findViewById(R.id.btn_next);

        weightEdit = (EditText) view.findViewById(R.id.weight);
        weightUnitKgLayout = (RelativeLayout) view.findViewById(R.id.weight_unit_kg_layout);
        weightUnitKg = (TextView) view.findViewById(R.id.weight_unit_kg);
        weightUnitLbLayout = (RelativeLayout) view.findViewById(R.id.weight_unit_lb_layout);
        weightUnitLb = (TextView) view.findViewById(R.id.weight_unit_lb);

        heightCmLayout = (LinearLayout) view.findViewById(R.id.height_cm_layout);
        heightCm = (EditText) view.findViewById(R.id.height);
        heightInLayout = (LinearLayout) view.findViewById(R.id.height_in_layout);
        heightFt = (EditText) view.findViewById(R.id.ft);
        heightIn = (EditText) view.findViewById(R.id.in);
        heightUnitCmLayout = (RelativeLayout) view.findViewById(R.id.height_unit_cm_layout);
        heightUnitCm = (TextView) view.findViewById(R.id.height_unit_cm);
        heightUnitInLayout = (RelativeLayout) view.findViewById(R.id.height_unit_in_layout);
        heightUnitIn = (TextView) view.findViewById(R.id.height_unit_in);


        weightLabel = view.findViewById(R.id.tv_weight_text);
        weightInputLayout = view.findViewById(R.id.input_weight_layout);
        heightLabel = view.findViewById(R.id.tv_height_text);
        heightInputLayout = view.findViewById(R.id.input_height_layout);
    }

    /**
     * 解析输入的体重文本
     *
     * @param wtText 体重文本
     * @return 体重
     */
    private double parseWeight(String wtText) {
        double w;
        try {
            // Both the kg and lb labels are removed whatever the current unit, so a label left
            // from either unit still parses.
            String weightText = wtText.replace(getString(R.string.unit_kg).toUpperCase(), "")
                    .replace(getString(R.string.lb).toUpperCase(), "").trim();
            // Empty text or a lone "." counts as 0; for example, "70.50" with the kg label parses
            // to 70.5 before conversion.
            w = Double.parseDouble(weightText.equals("") || weightText.equals(".") ? "0" : weightText);
            // The parsed number is turned from the current unit into the returned form used by the
            // NEXT check and the listener.
            w = UnitConverter.kilogramsToPounds(w, weightUnit);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Text that cannot be parsed gives 0, which the NEXT check then judges with
            // isWeightInRange.
            w = 0;
        }
        return w;
    }

    /**
     * Unit 0 maps to the lb label; every other value maps to the kg label.
     */
    private String getWeightUnitLabel(int unit) {
        return getString(unit == 0 ? R.string.lb : R.string.unit_kg)
                .toUpperCase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The order matters: views are bound first, then the unused state hook and the listeners,
        // and only then the window is styled and focus applied.
        View rootView = inflater.inflate(R.layout.dialog_input_weight_height, null);

        bindViews(rootView);

        initState();
        bindListeners();

        // 初始化 dialog 样式
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_material_background_light);
        // The title feature is requested here, while the dialog's content is still unset.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        try {
            // focusField 0 focuses weight, and 1 focuses the feet field in unit 3 or the cm field
            // otherwise. Any other value requests no focus. Failures are printed and ignored.
            if (0 == focusField) {
                if (null != weightEdit) {
                    weightEdit.setSelection(0, weightEdit.getText().length());
                    weightEdit.requestFocus();
                }
            } else if (1 == focusField) {
                if (3 == heightUnit) {
                    if (null != heightFt) {
                        heightFt.setSelection(0, heightFt.getText().length());
                        heightFt.requestFocus();
                    }
                } else {
                    if (null != heightCm) {
                        heightCm.setSelection(0, heightCm.getText().length());
                        heightCm.requestFocus();
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }


    /**
     * Convenience entry that configures mode 0, showing both weight and height.
     */
    public void show2(
            int wtUnit,
            double wtValue,
            int htUnit,
            double htValue,
            Listener listener,
            String nextBtnText) {
        configure(0, wtUnit, wtValue, htUnit, htValue, listener, nextBtnText);
    }

    /**
     * 初始化配置
     *
     * @param mode        显示模式
     * @param weightUnit  体重单位
     * @param weight      体重
     * @param heightUnit  身高单位
     * @param height      身高
     * @param listener    监听者
     * @param nextBtnText 按钮文案
     */
    public void configure(
            int mode,
            int weightUnit,
            double weight,
            int heightUnit,
            double height,
            Listener listener,
            String nextBtnText
    ) {
        // Only stores values; nothing is drawn until onCreateView, so this must be called before
        // the dialog is shown.
        this.weightUnit = weightUnit;
        this.weightValue = weight;

        this.heightUnit = heightUnit;
        // The incoming height is treated as returned form and stored in the shown unit, matching
        // how currentHeight reads heightValue back.
        this.heightValue = UnitConverter.distanceToUnit(height, this.heightUnit);

        this.listener = listener;
        this.mode = mode;
        this.presetText = nextBtnText;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for later use by the listeners.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.rp_v7_alert_dialog_theme);
    }

    /**
     * Must be set before onCreateView, which is the only place it is read.
     */
    public void setFocusField(int field) {
        this.focusField = field;
    }

    /**
     * Takes a returned-form height, resets the layout to cm, and then switches to feet and inches
     * only for unit 3.
     */
    private void updateHeightFields(double h) {
        heightCmLayout.setVisibility(View.VISIBLE);
        heightInLayout.setVisibility(View.GONE);

        if (heightUnit == 3) {
            heightCmLayout.setVisibility(View.GONE);
            heightInLayout.setVisibility(View.VISIBLE);

            // The height is turned into the shown unit, then split into a pair holding an Integer
            // (feet) and a Double (inches); the casts depend on those types.
            Pair feetAndInches =
                    UnitConverter.toFeetAndInches(UnitConverter.distanceToUnit(h, heightUnit));
            int ft = (Integer) feetAndInches.first;
            double in = (Double) feetAndInches.second;

            // ft, in
            String ftText = String.valueOf(ft) + " " + getString(R.string.unit_feet).toUpperCase();
            String inText = String.valueOf(in) + " " + getString(R.string.unit_inch).toUpperCase();
            // The snapshot is the two labelled texts joined, the same shape currentHeight builds
            // when the fields are unedited.
            lastHeightText = ftText + inText;
            heightFt.setText(ftText);
            heightIn.setText(inText);
        } else {
            // For non-feet units the height is shown with 1 decimal and the CM label, and that
            // exact text becomes the unchanged-text snapshot.
            h = UnitConverter.distanceToUnit(h, heightUnit);
            String cmText = UnitConverter.formatDecimal(1, h) + " " + getString(R.string.unit_cm).toUpperCase();
            heightCm.setText(cmText);
            lastHeightText = cmText;
        }
    }

    @Override
    public void onDestroyView() {
        // After this, onCancel and later clicks no longer reach the caller.
        if (listener != null) {
            listener = null;
        }
        super.onDestroyView();

    }

    /**
     * Confirm gets returned-form weight and height; the unit callbacks fire on every actual switch
     * with the new unit code.
     */
    public interface Listener {
        void onConfirm(double wt, double ht);

        void onCancelled2();

        void onWeightUnitChanged(int unit);

        void onHeightUnitChanged(int unit);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled2();
        }
    }
}
