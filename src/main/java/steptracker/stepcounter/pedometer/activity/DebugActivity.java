/*
 * Debug screen for browsing spoken tips by index. The label shows the tip key with its number, and
 * the edit box shows the tip text for that index. Prev and next step through 0 to maxIndex with
 * wrap-around, and a picker jumps straight to an index. Reload refetches the text, and say passes
 * the edit box contents to WorkoutUtils.showDebugMessage. The last index said is passed back into
 * TipsUtils.getTip, together with the current index, on every refresh.
 */
package steptracker.stepcounter.pedometer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.Locale;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.utils.DebugDialogs;
import steptracker.stepcounter.pedometer.utils.TipsUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class DebugActivity extends AdBaseActivity implements View.OnClickListener {

    TextView indexView;
    EditText valueEdit;

    int ttsIndex = 0;
    /**
     * Starts at -1 and changes only in speakCurrent, where it takes the index just said.
     */
    int lastSpokenIndex = -1;
    /**
     * Upper bound for the prev/next wrap-around. The picker takes its range from
     * TipsUtils.TIP_KEYS instead.
     */
    int maxIndex = 27;

    @Override
    public String getPageName() {
        return "Debug";
    }

    /**
     * The picked position becomes the current index and both views are refreshed. The position is
     * not checked against maxIndex.
     */
    private void showPicker(View anchorView, String[] items, int initIndex) {
        DebugDialogs.showDropDownList(this, anchorView, items,
                initIndex, new DebugDialogs.ItemPickListener() {
                    @Override
                    public void onItemPick(int position) {
                        ttsIndex = position;
                        refreshTtsViews();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        initViews();
        updateTtsViews();
    }

    private void initViews() {
        indexView = (TextView) findViewById(R.id.tv_tts_index);
        valueEdit = (EditText) findViewById(R.id.tv_tts_value);
    }

    /**
     * Produces the same result as refreshTtsViews, and fills both views once at startup.
     */
    private void updateTtsViews() { //文本
        indexView.setText(String.format(Locale.getDefault(), "%s %d",
                TipsUtils.getTipKey(ttsIndex), ttsIndex));
        valueEdit.setText(TipsUtils.getTip(DebugActivity.this, lastSpokenIndex, ttsIndex));
    }

    /**
     * Speaks the edit box text rather than the stored tip, so manual edits are heard. The index is
     * then recorded as last spoken.
     */
    private void speakCurrent() {
        WorkoutUtils.showDebugMessage(this, valueEdit.getText().toString(), false, null);
        lastSpokenIndex = ttsIndex;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_tts_index:
                showPicker(indexView, TipsUtils.TIP_KEYS, ttsIndex);
                break;
            // Example: prev from 0 wraps to 27, and next from 27 wraps back to 0.
            case R.id.btn_prev_tts:
                ttsIndex--;
                if (ttsIndex < 0) {
                    ttsIndex = maxIndex;
                }
                refreshTtsViews();
                break;
            // Refetches the tip text, discarding any edits, without changing the index label.
            case R.id.btn_reload_tts:
                valueEdit.setText(TipsUtils.getTip(DebugActivity.this, lastSpokenIndex, ttsIndex));
                break;
            case R.id.btn_say_tts:
                speakCurrent();
                break;
            case R.id.btn_next_tts:
                ttsIndex++;
                if (ttsIndex > maxIndex) {
                    ttsIndex = 0;
                }
                refreshTtsViews();
                break;
            default:
                break;
        }
    }

    private void refreshTtsViews() {
        indexView.setText(String.format(Locale.getDefault(), "%s %d",
                TipsUtils.getTipKey(ttsIndex), ttsIndex));
        valueEdit.setText(TipsUtils.getTip(DebugActivity.this, lastSpokenIndex, ttsIndex));
    }
}
