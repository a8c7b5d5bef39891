/*
 * Lists the installed text-to-speech engines by label, followed by one download row, in a ListView
 * built in code. Rows are added in engine order, so a row position maps straight to the engines
 * index, and positions past the engines open the download. Choosing an engine saves it and
 * releases the current ReminderHelper speaker. It then either reopens the TTS settings page
 * (container type 3) or reloads the speaker here.
 */
package steptracker.stepcounter.pedometer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jiu.bjjbstep.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ReminderHelper;
import unnamed.TtsManager2;

/**
 * Picks the text-to-speech engine: lists the installed engines and a row to download one. A pick
 * is stored and the speaker restarts with it; opened from the TTS settings page, that page opens
 * again to test the new engine.
 */
public class TTSConfigActivity extends AppCompatActivity {
    static final String KEY_FROM_TTS_SETTINGS = "key_from_tts_settings";

    List<TextToSpeech.EngineInfo> engines = new ArrayList<>();

    public static void start(Context context, boolean fromTtsSettings) {
        Intent intent = new Intent(context, TTSConfigActivity.class);
        intent.putExtra(KEY_FROM_TTS_SETTINGS, fromTtsSettings);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.main_tts_engines);
        // This instance is made only to read the installed engines and is shut down straight
        // after.
        TextToSpeech tts = new TextToSpeech(this, null);
        engines = tts.getEngines();
        tts.shutdown();
        List<String> rows = new ArrayList<>();
        for (TextToSpeech.EngineInfo engine : engines) {
            rows.add(engine.label);
        }
        rows.add(getString(R.string.main_download_tts));
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(position);
            }
        });
        setContentView(list);
    }

    void choose(int position) {
        // The last row, at index engines.size(), is the download row; e.g. with two engines it is
        // position 2, and the screen stays open.
        if (position >= engines.size()) {
            ReminderHelper.openEngineDownload(this);
            return;
        }
        TextToSpeech.EngineInfo engine = engines.get(position);
        TtsManager2.getInstance().saveEngine(this, engine.name, engine.label);
        // The speaker is released in both branches; this screen reloads it itself only when it was
        // not opened from the settings page.
        ReminderHelper.getInstance(this).release();
        if (getIntent().getBooleanExtra(KEY_FROM_TTS_SETTINGS, false)) {
            ContainerActivity.startContainer(this, 3, true);
        } else {
            ReminderHelper.getInstance(this).reload();
        }
        // RESULT_OK tells a caller that started this screen for a result that an engine was
        // picked.
        setResult(RESULT_OK);
        finish();
    }
}
