/*
 * Builds a three-field form in code, with no layout file, prefilled with today's day key and the
 * current hour. The button parses all three fields and sends them as long extras in one broadcast
 * limited to this package, then closes the screen. If any field fails to parse, nothing is sent
 * and the screen stays open.
 */
package com.jiu.bjjbstep;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

import unnamed.TimeUtils;

/**
 * Debug screen from the main menu: sets the steps of one hour of a day (yyyyMMdd) through the
 * counter's SET_STEPS broadcast.
 */
public class DebugAddStepActivity extends AppCompatActivity {
    EditText dateInput;
    EditText hourInput;
    EditText stepInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        dateInput = addInput(root, "date yyyyMMdd", String.valueOf(TimeUtils.getTodayKey()));
        hourInput = addInput(root, "hour 0-23", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
        stepInput = addInput(root, "steps", "");
        Button add = new Button(this);
        add.setText(R.string.main_debug_add_steps);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSteps();
            }
        });
        root.addView(add);
        setContentView(root);
    }

    /**
     * Fields are added in call order, so the vertical layout shows date, hour and steps, and the
     * button added after them comes last.
     */
    private EditText addInput(LinearLayout root, String hint, String value) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(value);
        root.addView(input);
        return input;
    }

    /**
     * Parses date, hour and steps in that order; the first field that is empty, not numeric or too
     * large for a long throws NumberFormatException, and nothing is sent.
     */
    void sendSteps() {
        try {
            Intent intent = new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_SET_STEPS");
            // Limiting the broadcast to this app's package keeps the SET_STEPS action away from
            // other apps' receivers.
            intent.setPackage(getPackageName());
            // The values go out as long extras, so a receiver must read them with getLongExtra; an
            // int read would fall back to its default.
            intent.putExtra("DATE", Long.parseLong(dateInput.getText().toString().trim()));
            intent.putExtra("HOUR", Long.parseLong(hourInput.getText().toString().trim()));
            intent.putExtra("STEP", Long.parseLong(stepInput.getText().toString().trim()));
            sendBroadcast(intent);
            finish();
        } catch (NumberFormatException e) {
            // The error shows on the steps field whichever field failed, and the activity stays
            // open for another try.
            stepInput.setError("?");
        }
    }
}
