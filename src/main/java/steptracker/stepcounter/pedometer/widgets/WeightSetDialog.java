/*
 * Shows a dialog for entering a body weight for a chosen day, in kilograms or pounds. loadData
 * builds the weight views first and the date picker second, and both read selectedDate, which the
 * public constructor sets to the current time. Moving the date with the month arrows or the picker
 * updates selectedDate, the month label and the stored weight shown for that day. Every text
 * change is checked against AchievementUtils' range for the current unit, which enables or
 * disables the confirm button captured when the dialog is shown. Confirm builds a WeightRecord for
 * the start of the selected day and passes it to the WeightDialogListener.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jiu.bjjbstep.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.UnitConverter;
import steptracker.stepcounter.pedometer.view.HorizontalDatePicker;

import unnamed.DateAdapter;
import unnamed.StepInfoStore;
import unnamed.TimeUtils;
import unnamed.WeightRecord;

public class WeightSetDialog extends BaseDialog {

    /**
     * Callbacks to the owner: a saved weight, a tap on the unit label (reported with the selected
     * date), a unit switch with the new unitType value, and a cancel from the negative button or
     * the cancel listener.
     */
    public interface WeightDialogListener {
        void onWeightSaved(WeightRecord weight);

        void onDateSelected(Date date);

        void onUnitChanged(int newUnit);

        void onCancelled();
    }

    private TextView kgText;
    private TextView lbText;
    private RelativeLayout kgLayout;
    private RelativeLayout lbLayout;
    private TextInputLayout weightInputLayout;
    private EditText weightEdit;
    private TextView weightUnitLabel;

    private boolean initialized = true;

    private WeightDialogListener listener;

    /**
     * Bounds for the month arrows, set in initDatePicker: two years before and four days after the
     * moment the picker is built.
     */
    private Date minDate;
    private Date maxDate;

    private Date selectedDate;

    /**
     * Dialog unit code: 1 means kilograms and 0 means pounds, as used by isLbUnit,
     * updateUnitButtons and the unit click handlers.
     */
    private int unitType;

    private OnConfirmListener confirmListener;
    private Button confirmButton;
    private ImageView preMonthButton;
    private ImageView nextMonthButton;
    private TextView monthText;
    /**
     * Built in a field initializer, which runs after the super constructor, so getContext() is
     * already available here.
     */
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMM, yyyy", getContext().getResources().getConfiguration().locale);
    private HorizontalDatePicker datePicker;
    /**
     * Text written into the field by the last unit switch; currentWeightValue compares against it
     * to tell whether the user has edited since.
     */
    private String lastText = "";
    private Context context;
    /**
     * Weight converted into the new unit at the last unit switch, kept unformatted so a later
     * switch back does not start from the rounded text.
     */
    private double weightValue;

    /**
     * Only reached through the public constructor, which fills in the unit, listener and selected
     * date.
     */
    private WeightSetDialog(Context context) {
        super(context);
        this.context = context;
    }

    public WeightSetDialog(Context context, WeightDialogListener listener) {
        this(context);
        this.unitType = unitFromSettings(context);
        this.listener = listener;
        // selectedDate must be non-null before loadData, because updateWeightText and
        // updateMonthText both read it.
        selectedDate = Calendar.getInstance().getTime();
    }

    /**
     * Removes the upper-cased kg and lb unit strings from the text, parses what remains and
     * converts it with UnitConverter for the current unitType. Input that cannot be parsed prints
     * the stack trace and yields 0.
     */
    private double parseWeight(String input) {
        double baseWeight = 0;
        try {
            String text = input.replace(context.getString(R.string.unit_kg).toUpperCase(), "").replace(context.getString(R.string.lb).toUpperCase(), "").trim();
            // An empty string or a lone "." is parsed as 0 instead of throwing.
            boolean empty = text.equals("") || text.equals(".") ? true : false;
            baseWeight = UnitConverter.kilogramsToPounds(Double.parseDouble(empty ? "0" : text), unitType);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return baseWeight;
    }

    /**
     * Default is metric system
     * 0 is metric system
     */
    private int unitFromSettings(Context context) {
        int unit = 1;

        int unitType = AchievementUtils.getWeightUnitType(context);
        // A settings value of 0 maps to dialog unit 1 (kilograms), and any other value maps to 0
        // (pounds).
        if (unitType == 0) {
            unit = 1;//KG
        } else {
            unit = 0;//LB
        }
        return unit;
    }

    /**
     * Shows or clears the range error and enables the confirm button to match. The value is
     * checked in the unit currently shown. Because confirmButton is accessed without a check, this
     * must only run after onShow has stored the button.
     */
    private boolean validateInput(double inputWeight) {
        boolean isValid = false;
        if (isOutOfRange(inputWeight)) {
            weightInputLayout.setError(getContext().getString(R.string.number_invalid));
            weightEdit.requestFocus();
            isValid = false;
            confirmButton.setEnabled(false);
        } else {
            weightInputLayout.setError("");
            isValid = true;
            confirmButton.setEnabled(true);
        }
        return isValid;
    }

    private void applyUnit(Context context, int i) {
    }

    /**
     * Passes true as the second argument when the current unit is kilograms, so the range that
     * applies follows the selected unit.
     */
    private boolean isOutOfRange(double inputWeight) {
        return !AchievementUtils.isWeightInRange(inputWeight, !isLbUnit());
    }

    private boolean isLbUnit() {
        return unitType == 0;
    }

    /**
     * Wires the month arrows and the picker to selectedDate, then sets the picker's range. Setting
     * the selected date last fires the change listener, which can refresh the weight text.
     */
    private void initDatePicker() {
        LinearLayout monthLayout = (LinearLayout) findViewById(R.id.month_layout);
        datePicker = (HorizontalDatePicker) findViewById(R.id.weight_date_picker);
        monthLayout.setVisibility(View.VISIBLE);
        datePicker.setVisibility(View.VISIBLE);
        preMonthButton = (ImageView) findViewById(R.id.pre_month_btn);
        nextMonthButton = (ImageView) findViewById(R.id.next_month_btn);
        monthText = (TextView) findViewById(R.id.month_text);
        preMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(selectedDate);
                cal.add(Calendar.MONTH, -1);
                if (cal.getTime().before(minDate)) {
                    return;
                }
                // The picker's listener takes the new date: the field, the month text and the weight.
                datePicker.setSelectedDate(cal.getTime());
            }
        });
        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(selectedDate);
                cal.add(Calendar.MONTH, 1);
                if (cal.getTime().after(maxDate)) {
                    return;
                }
                // The picker's listener takes the new date: the field, the month text and the weight.
                datePicker.setSelectedDate(cal.getTime());
            }
        });
        datePicker.setSelectedDateChangeListener(new DateAdapter.DateChangeListener() {
            @Override
            public void onDateChanged(Date date, Date selectedDate) {
                // Compares references, not calendar values, so any new Date object from the picker
                // counts as a change.
                if (WeightSetDialog.this.selectedDate != selectedDate) {
                    WeightSetDialog.this.selectedDate = selectedDate;
                    updateMonthText();
                    refreshWeight();
                }
            }
        });
        // Runs before minDate and maxDate are set, because it only reads selectedDate and the
        // current time.
        updateMonthText();

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -2);
        minDate = calendar.getTime();

        // The arrows may reach four days ahead, but the picker's own maximum is set to now just
        // below, so later days should not be selectable from the strip.
        calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 4);
        maxDate = calendar.getTime();

        datePicker.setDateRange(minDate, maxDate);
        datePicker.setMaxDate(Calendar.getInstance().getTime());

        datePicker.setSelectedDate(selectedDate);
    }

    private void updateMonthText() {
        String currentMonth = monthFormat.format(selectedDate);
        monthText.setText(currentMonth);
        // The forward arrow is disabled once the selected date is later than the current moment.
        // It is re-enabled on any date at or before now.
        nextMonthButton.setEnabled(selectedDate.after(Calendar.getInstance().getTime()) ? false : true);
    }

    private void updateWeightText() {

        // Looks up the weight stored for the start of the selected day and converts it with
        // lbToKgPrecise when the unit is kilograms, so the text matches the unit buttons.
        double weight = StepInfoStore.getWeightLbByDate(context, TimeUtils.startOfDayMillis(selectedDate.getTime()));

        if (!isLbUnit()) {
            weight = StepMetrics.lbToKgPrecise(weight);
        }

        // setText fires the TextWatcher, which validates the loaded value and updates the confirm
        // button.
        weightEdit.setText(AchievementUtils.formatValue(weight));

        weightInputLayout.setError("");
        // Selecting the whole text means the first key typed replaces the loaded weight.
        Selection.selectAll(weightEdit.getText());
    }


    private void initWeightViews() {
        kgLayout = (RelativeLayout) findViewById(R.id.weight_unit_kg_layout);
        kgText = (TextView) findViewById(R.id.weight_unit_kg);

        lbLayout = (RelativeLayout) findViewById(R.id.weight_unit_lb_layout);
        lbText = (TextView) findViewById(R.id.weight_unit_lb);

        weightInputLayout = (TextInputLayout) findViewById(R.id.weight_input_layout);
        weightEdit = weightInputLayout.getEditText();

        weightUnitLabel = (TextView) findViewById(R.id.weightUnit);

        // The initial setting value is shown first, then immediately replaced by the stored weight
        // for selectedDate in updateWeightText.
        double initWeight = Double.valueOf(AchievementUtils.getWeightValue(context));
        weightEdit.setText(AchievementUtils.formatValue(initWeight));
        // Each touch clears the field and asks for the soft keyboard. Failures from the input
        // service are ignored.
        weightEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    weightEdit.requestFocus();
                    weightEdit.setText("");
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(weightEdit, 0);
                } catch (Exception ignored) {
                }
                // Returning false lets the EditText still handle the touch normally, for example
                // to place the cursor.
                return false;
            }
        });
        updateWeightText();
        updateUnitButtons();

        kgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (unitType != 1) {
                    // Read before unitType changes, so the value is taken in the old unit. For
                    // example, unchanged text from a previous switch reuses weightValue rather
                    // than reparsing the rounded text.
                    double baseWeight = currentWeightValue();
                    unitType = 1;
                    applyUnit(context,unitType);
                    if (listener != null) listener.onUnitChanged(unitType);
                    // The old-unit value is converted for the new unitType, then formatted. The
                    // raw result is kept in weightValue and the formatted text in lastText, so the
                    // next switch can detect an unedited field.
                    weightValue = UnitConverter.poundsToKilograms(baseWeight, unitType);
                    String text = AchievementUtils.formatValue(weightValue);
                    weightEdit.setText(text);
                    weightEdit.selectAll();
                    lastText = text;
                    updateUnitButtons();
                }
                // Logged on every tap, including a tap on the unit that is already selected.
                Analytics.logEvent(context, "WeightSetDialog", "切换体重单位", "KG");
            }
        });

        lbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (unitType != 0) {
                    double baseWeight = currentWeightValue();
                    unitType = 0;
                    applyUnit(context, unitType);
                    if (listener != null) listener.onUnitChanged(unitType);
                    weightValue = UnitConverter.poundsToKilograms(baseWeight, unitType);
                    String text = AchievementUtils.formatValue(weightValue);
                    weightEdit.setText(text);
                    lastText = text;
                    weightEdit.selectAll();
                    updateUnitButtons();
                }
                Analytics.logEvent(context, "WeightSetDialog", "切换体重单位", "LB");
            }
        });

        // Tapping the unit label closes the dialog and reports selectedDate to the listener, not a
        // weight.
        weightUnitLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
                dismiss();
                if (listener != null) {
                    listener.onDateSelected(selectedDate);
                }
            }
        });


        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                weightInputLayout.setError("");
                // Blank text and exactly "0" are rejected at once with an error and a disabled
                // confirm button. Other text goes on to parsing and the range check.
                if (!s.toString().trim().equals("") && !s.toString().trim().equals("0")) {
                    if (confirmButton != null)
                        confirmButton.setEnabled(true);

                    String text = s.toString().trim();
                    if (text.equals("")) return;
                    // A leading or trailing dot removes every dot, so "72." is checked as 72 and
                    // ".5" as 5.
                    if (text.indexOf(".") != -1 && (text.endsWith(".") || text.startsWith("."))) {
                        text = text.replace(".", "");
                        if (text == "")
                            return;
                    }

                    double enteredWeight = 0;
                    try {
                        enteredWeight = Double.valueOf(text);
                    } catch (Exception e) {
                        // Text that does not parse, such as "1.2.3", is validated as 0 so the
                        // range error is shown.
                        validateInput(0);
                        return;
                    }
                    double inputWeight = 0;
                    if (isLbUnit()) {
                        inputWeight = StepMetrics.lbToKgPrecise(enteredWeight);
                    } else {
                        inputWeight = enteredWeight;
                    }
                    // The number is checked as entered, in the unit currently shown.
                    validateInput(enteredWeight);
                } else {
                    weightInputLayout.setError(getContext().getString(R.string.number_invalid));
                    if (confirmButton != null)
                        confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        };

        weightEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Hides the keyboard for whichever view has focus. If nothing has focus, the exception is
     * swallowed.
     */
    private void hideKeyboard() {
        try {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception ignored) {
        }
    }

    /**
     * Parses and validates the text the same way the TextWatcher does, returning early with a
     * toast or an error on bad input, then closes the dialog and reports the weight.
     */
    private void saveWeight() {
        String text = weightEdit.getText().toString().trim();
        if (text.equals("")) {
            Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.weightnotnull), Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (text.indexOf(".") != -1 && (text.endsWith(".") || text.startsWith("."))) {
                text = text.replace(".", "");
                if (text == "") {
                    weightInputLayout.setError(getContext().getString(R.string.number_invalid));
                    weightEdit.requestFocus();
                    return;
                }
            }
            double enter = 0;
            try {
                enter = Double.valueOf(text);
            } catch (Exception e) {
                weightInputLayout.setError(getContext().getString(R.string.number_invalid));
                weightEdit.requestFocus();
                return;
            }
            boolean ok = validateInput(enter);
            if (!ok) return;

            // In the pound unit the value goes through StepMetrics.lbToKgPrecise before the record
            // is built; in kilograms it is passed on as entered.
            double impWeight = isLbUnit() ? StepMetrics.lbToKgPrecise(enter) : enter;
            dismiss();
            if (listener != null) {
                // The time is cut to the start of the selected day, so every save for the same day
                // carries the same timestamp. The record's first argument is passed as 0.
                long wtTime = TimeUtils.startOfDayMillis(selectedDate.getTime());
                listener.onWeightSaved(new WeightRecord(0, impWeight, wtTime));
            }
        }
    }


    private void checkInput() {
        String text = weightEdit.getText().toString().trim();
        if (!text.equals("")) {
            if (text.indexOf(".") != -1 && (text.endsWith(".") || text.startsWith("."))) {
                text = text.replace(".", "");
                if (text == "")
                    return;
            }
            double enter = 0;
            try {
                enter = Double.valueOf(text);
            } catch (Exception e) {
                return;
            }
            double enterImp = enter;
            if (isLbUnit()) {
                enterImp = StepMetrics.lbToKgPrecise(enter);
            }
            if (isOutOfRange(enter)) {
            }
        }
    }

    /**
     * Colours and backgrounds the two unit labels to show which unitType is active. Values other
     * than 0 or 1 leave them unchanged.
     */
    private void updateUnitButtons() {
        switch (unitType) {
            case 0:
                lbText.setTextColor(Color.parseColor("#FFFFFF"));
                lbText.setBackgroundResource(R.drawable.rp_bg_unit_selected);
                kgText.setTextColor(Color.parseColor("#979797"));
                kgText.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
                break;
            case 1:
                kgText.setTextColor(Color.parseColor("#FFFFFF"));
                kgText.setBackgroundResource(R.drawable.rp_bg_unit_selected);
                lbText.setTextColor(Color.parseColor("#979797"));
                lbText.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
                break;
            default:
                break;
        }
    }

    /**
     * If the field still holds exactly the text written by the last unit switch, the unrounded
     * weightValue is converted back with UnitConverter. Otherwise the typed text is parsed.
     */
    private double currentWeightValue() {
        String text = weightEdit.getText().toString().trim();
        if (lastText.compareTo(text) == 0) {
            return UnitConverter.kilogramsToPounds(weightValue,unitType);
        } else {
            return parseWeight(text);
        }
    }

    /**
     * Registers the dialog buttons and the show and cancel listeners. confirmButton can only be
     * captured in onShow, after the dialog has created its buttons.
     */
    @Override
    void setupViews() {
        setButton(
                BUTTON_POSITIVE,
                getContext().getString(R.string.btn_confirm_save),
                new OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        // Order matters: the keyboard is hidden before saveWeight may dismiss the
                        // dialog, and confirmListener runs after the save attempt, even when
                        // validation failed.
                        checkInput();
                        hideKeyboard();
                        saveWeight();
                        if (confirmListener != null) {
                            confirmListener.onConfirm();
                        }
                    }
                });
        setButton(
                BUTTON_NEGATIVE,
                getContext().getString(R.string.btn_cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        if (listener != null) {
                            listener.onCancelled();
                        }
                    }
                });


        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Until this runs confirmButton is null, which is why the TextWatcher checks for
                // null.
                confirmButton = getButton
                        (BUTTON_POSITIVE);

                // Posted to the next message loop turn so focus, selection and the keyboard
                // request happen after the dialog window is actually shown.
                new Handler().post(new Runnable() {
                    public void run() {
                        try {
                            weightEdit.requestFocus();
                            Selection.selectAll(weightEdit.getText());
                            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(weightEdit, 0);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideKeyboard();
                // The owner is told of the cancel on a later turn of the message loop, after the
                // cancel handling has returned.
                new Handler().post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onCancelled();
                        }
                    }
                });
            }
        });

    }

    /**
     * Weight views must be created before the date picker, because the picker's change listener
     * calls refreshWeight, which writes into weightEdit.
     */
    @Override
    void loadData() {
        initWeightViews();
        initDatePicker();
    }

    @Override
    int getLayoutId() {
        return R.layout.weight_dialog;
    }


    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Reloads the stored weight for the current selectedDate into the field in the current unit.
     */
    public void refreshWeight() {
        updateWeightText();
    }


}
