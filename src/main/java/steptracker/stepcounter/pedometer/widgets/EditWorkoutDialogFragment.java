/*
 * A dialog fragment for editing a workout's distance and calories, with a mile/km toggle.
 * newInstance stores the starting values as arguments. onCreateView inflates and binds the views,
 * copies the arguments and the saved unit into the inputs, then highlights the unit and wires the
 * buttons. Switching unit converts the typed distance in place. Save and Cancel dismiss and notify
 * the listener from setListener, which onDetach clears.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class EditWorkoutDialogFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener {
    private EditText distanceInput;
    private EditText caloriesInput;
    private TextView mileUnitView;
    private TextView kmUnitView;
    private Button saveButton;
    private Button cancelButton;
    private float distance;
    private float calories;
    private EditWorkoutListener listener;
    /**
     * 0 means kilometres and 1 means miles, as onClick sets and converts them.
     */
    private int unitMode;

    /**
     * Empty or non-numeric text yields 0 instead of throwing, so Save always reports a number.
     */
    private float parseInput(EditText input) {
        try {
            return Float.parseFloat(input.getText().toString());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static EditWorkoutDialogFragment newInstance(float distance, float calories) {
        Bundle args = new Bundle();
        args.putFloat("ARG_DISTANCE", distance);
        args.putFloat("ARG_CALORIES", calories);
        EditWorkoutDialogFragment fragment = new EditWorkoutDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after bindViews, because it writes into the inputs. Missing arguments leave both
     * values at 0.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            this.distance = getArguments().getFloat("ARG_DISTANCE", 0f);
            this.calories = getArguments().getFloat("ARG_CALORIES", 0f);
        }
        this.unitMode = AchievementUtils.getUnitType(getContext());
        this.distanceInput.setText(String.valueOf(distance));
        this.caloriesInput.setText(String.valueOf(calories));
    }

    private void setupViews() {
        updateUnitSelection();
        this.mileUnitView.setOnClickListener(this);
        this.kmUnitView.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    /**
     * The selected unit gets wp_blue_1 and the other gets wp_grey_1. Any other unitMode leaves
     * both backgrounds unchanged.
     */
    private void updateUnitSelection() {
        switch (this.unitMode) {
            case 0:
                this.mileUnitView.setBackgroundResource(R.color.wp_grey_1);
                this.kmUnitView.setBackgroundResource(R.color.wp_blue_1);
                break;
            case 1:
                this.mileUnitView.setBackgroundResource(R.color.wp_blue_1);
                this.kmUnitView.setBackgroundResource(R.color.wp_grey_1);
                break;
        }

    }

    private void bindViews(View view) {
        this.distanceInput = (EditText) view.findViewById(R.id.et_distance);
        this.caloriesInput = (EditText) view.findViewById(R.id.et_calories);
        this.mileUnitView = (TextView) view.findViewById(R.id.tv_distance_unit_mile);
        this.kmUnitView = (TextView) view.findViewById(R.id.tv_distance_unit_km);
        this.saveButton = (Button) view.findViewById(R.id.btn_save);
        this.cancelButton = (Button) view.findViewById(R.id.btn_cancel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_workout, null);
        bindViews(view);
        loadArguments();
        setupViews();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            // 1 is Window.FEATURE_NO_TITLE, so the dialog shows no title bar.
            window.requestFeature(1);
        }
        return view;
    }

    public void setListener(EditWorkoutDialogFragment.EditWorkoutListener listener) {
        this.listener = listener;
    }

    /**
     * Dropping the listener stops callbacks to a host that is no longer attached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        setListener(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            // The inputs stay readable after dismiss. These locals carry the edited values, not
            // the distance and calories fields.
            dismiss();
            float distance = parseInput(distanceInput);
            float calories = parseInput(caloriesInput);
            if (listener != null) {
                // Distance is reported in whichever unit is selected at that moment.
                listener.onSaved(distance, calories, this.unitMode);
            }
        } else if (id == R.id.btn_cancel) {
            dismiss();
            if (listener != null) {
                listener.onCancelled();
            }
        } else {
            float value = 0f;
            if (id == R.id.tv_distance_unit_mile) {
                // Tapping the unit that is already selected returns early, so the value is not
                // converted twice.
                if (this.unitMode == 1) {
                    return;
                }
                this.unitMode = 1;
                // For example, with km selected and 10 typed, tapping mile sets mode 1 and writes
                // kmToMiles(10), formatted, back into the input.
                value = StepMetrics.kmToMiles(parseInput(distanceInput));
            } else if ((id == R.id.tv_distance_unit_km) && this.unitMode != 0) {
                this.unitMode = 0;
                value = StepMetrics.milesToKm(parseInput(distanceInput));
            } else {
                return;
            }
            distanceInput.setText(WorkoutUtils.formatDistance(value));
            this.updateUnitSelection();
        }
    }

    public interface EditWorkoutListener {
        void onSaved(float distance, float calories, int unitMode);

        void onCancelled();
    }
}
