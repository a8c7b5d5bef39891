/*
 * Keeps shared text-to-speech state in a lazily created singleton and stores in preferences
 * whether TTS may be used.
 */
package unnamed;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TtsManager
{
    private static TtsManager instance;
    public boolean initialized = false;
    public List<TextToSpeech.EngineInfo> engines = new ArrayList<>();
    public JSONArray jsonEngines;
    public int engineIndex;
    public String engineName;
    public boolean ready;

    /**
     * Creates the instance on the first call and returns it afterwards.
     */
    public static TtsManager getInstance() {
        if (instance == null)
            instance = new TtsManager();
        return instance;
    }

    public void setCanUse(Context context, boolean canUse)
    {
        PrefsHelper.putBoolean2(context, "tts_can_use", canUse);
    }

    public boolean canUse(Context context)
    {
        // Needs both the saved flag, read with false as its default, and a non-null tts on this
        // context's ReminderHelper instance.
        return PrefsHelper.getBoolean2(context, "tts_can_use", false) && ReminderHelper.getInstance(context).tts != null;
    }
}
