/*
 * Speaks text through one TextToSpeech engine per process. speakText queues each text under a
 * generated utterance id and starts the engine if needed. onEngineInit sets the voice language.
 * When the engine is usable, it flushes the queue and calls callback; otherwise it releases the
 * engine and may open an install screen. The progress listener updates the static speaking flag
 * and hands finished ids to their SpeakCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The app's text-to-speech speaker, one per process. It runs the engine stored by TtsManager2
 * ("tts_engine_name") in the stored voice ("tts_voice_tag", else the app's locale), queues text
 * until the engine is ready, and records in "tts_can_use" whether speech works. Requests 1002
 * (engine chosen or installed through the helper screen) and 1003 (voice data installed) come
 * back through onActivityResult and restart the engine.
 */
public class ReminderHelper {

    public interface TtsCallback {
        void onComplete();
    }

    private static ReminderHelper instance;
    /**
     * Static and volatile, because the engine's progress callbacks set it on their own thread
     * while isSpeaking may read it from any thread.
     */
    private static volatile boolean speaking = false;

    private final Context appContext;
    public TextToSpeech tts = null;
    /** While set, a failed start does not prompt the user to install an engine or voice. */
    public boolean initPending = false;
    /** Called once the engine is ready to speak. */
    public TtsCallback callback = null;
    private Class<?> helperClass = null;
    private boolean ready = false;
    /**
     * Pairs of utterance id and text waiting for the engine; guarded by this instance's lock.
     */
    private final List<String[]> queued = new ArrayList<>();
    /**
     * Synchronized, because the progress listener removes entries outside this object's lock.
     */
    private final Map<String, SpeakCallback> speakCallbacks = Collections.synchronizedMap(new HashMap<String, SpeakCallback>());
    private int utteranceCount = 0;

    private ReminderHelper(Context context) {
        // Falls back to the given context when it has no application context, so the singleton
        // keeps a long-lived context where one exists.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ReminderHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderHelper(context);
        }
        return instance;
    }

    /** The screen that lets the user pick or install an engine (TTSConfigActivity). */
    public void setHelperClass(Class<?> helperClass) {
        this.helperClass = helperClass;
    }

    /** Drops queued text and any engine of an earlier start. */
    public void init(Context context) {
        reset();
    }

    /** Starts the stored engine unless one runs already. */
    public void start(Context context) {
        // An engine object already exists, whether still initialising or ready, so a second call
        // does not create a rival engine.
        if (tts != null) {
            return;
        }
        ready = false;
        String engine = PrefsHelper.getString2(context, "tts_engine_name", "");
        TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                onEngineInit(status);
            }
        };
        // An empty stored name leaves the choice to the system's default engine.
        tts = TextUtils.isEmpty(engine) ? new TextToSpeech(appContext, listener)
                : new TextToSpeech(appContext, listener, engine);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                speaking = true;
            }

            @Override
            public void onDone(String utteranceId) {
                speaking = false;
                // remove makes each callback fire at most once per utterance id.
                SpeakCallback cb = speakCallbacks.remove(utteranceId);
                if (cb != null) {
                    cb.onResult(utteranceId);
                }
            }

            @Override
            public void onError(String utteranceId) {
                speaking = false;
                speakCallbacks.remove(utteranceId);
            }
        });
    }

    private void onEngineInit(int status) {
        boolean usable = false;
        // tts is checked as well, since release may have run before this callback arrived.
        if (status == TextToSpeech.SUCCESS && tts != null) {
            int result = tts.setLanguage(LocaleUtils.localeFromString(appContext, getVoiceTag(appContext)));
            // LANG_MISSING_DATA means voice data must be installed, and LANG_NOT_SUPPORTED means
            // the engine lacks the language. Either makes the engine unusable; any other code,
            // including country or variant fallbacks, counts as usable.
            usable = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
            if (!usable && !initPending) {
                promptInstall(appContext, false);
            }
        } else if (!initPending) {
            // A failed init points to a missing or broken engine, so the helper screen is offered
            // (noEngine true).
            promptInstall(appContext, true);
        }
        // The outcome is recorded in both directions, so a later success clears an earlier
        // failure.
        TtsManager.getInstance().setCanUse(appContext, usable);
        TtsManager.getInstance().ready = usable;
        initPending = false;
        if (!usable) {
            // A failed engine is shut down. initPending is then set, so the next automatic start
            // fails quietly instead of prompting again; prepareTts clears it.
            release();
            initPending = true;
            return;
        }
        ready = true;
        // Text queued while the engine was starting is spoken first, and only then is callback
        // told the engine is ready.
        flush();
        if (callback != null) {
            callback.onComplete();
        }
    }

    /** Restarts the engine after it changed; a failure now prompts for an install. */
    public void prepareTts(Context context) {
        // release must come first, because start returns early while tts is set.
        release();
        initPending = false;
        start(context);
    }

    public void speakText(Context context, String text, boolean immediately) {
        speakText(context, text, immediately, null);
    }

    /**
     * Immediate text drops what is queued or being spoken. Before the engine is ready the text
     * waits, and the engine is started.
     */
    public synchronized void speakText(Context context, String text, boolean immediately, SpeakCallback speakCallback) {
        // stop is sent only to a ready engine. Before that point, clearing queued alone is enough
        // to drop the earlier text.
        if (immediately) {
            queued.clear();
            if (tts != null && ready) {
                tts.stop();
            }
        }
        String id = "utterance_" + (++utteranceCount);
        if (speakCallback != null) {
            speakCallbacks.put(id, speakCallback);
        }
        queued.add(new String[]{id, text});
        // With no engine, the text waits for the flush in onEngineInit. With an engine still
        // starting, it simply waits. With a ready engine, it is handed over now.
        if (tts == null) {
            start(context);
        } else if (ready) {
            flush();
        }
    }

    /** Hands the queued text to the engine once it is ready. */
    public synchronized void flush() {
        if (tts == null || !ready || queued.isEmpty()) {
            return;
        }
        if (PrefsHelper.getBoolean2(appContext, "speaker_enable_request_audio_focus", false)) {
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
            }
        }
        for (String[] item : queued) {
            Bundle params = new Bundle();
            params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, item[0]);
            // QUEUE_ADD keeps the order of the queued texts and lets each follow whatever the
            // engine is already speaking. The id goes both into the bundle and into the argument,
            // so progress events carry it.
            tts.speak(item[1], TextToSpeech.QUEUE_ADD, params, item[0]);
        }
        queued.clear();
    }

    public synchronized void stop() {
        queued.clear();
        // Pending callbacks are dropped too, so none fires for text cut off here.
        speakCallbacks.clear();
        speaking = false;
        if (tts != null) {
            tts.stop();
        }
    }

    /** Shuts the engine down; the next start or speakText starts it again. */
    public synchronized void release() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        ready = false;
        speaking = false;
    }

    public void reload() {
        start(appContext);
    }

    public void reset() {
        stop();
        release();
    }

    /** Speaks the tip at once (the TTS test). */
    public void showTip(String tip) {
        speakText(appContext, tip, true);
    }

    /**
     * Lists the engine's voices (the default first); a choice is stored before the listener is
     * told.
     */
    public void showVoiceDialog(final Context context, final DialogInterface.OnClickListener listener) {
        final List<String> tags = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        // An empty tag stands for the default voice, matching the empty default of getVoiceTag.
        tags.add("");
        names.add(context.getString(com.jiu.bjjbstep.R.string.default_text));
        // The engine's languages are listed only when it is ready and on API 21 or later, where
        // getAvailableLanguages exists; otherwise only the default is offered.
        if (tts != null && ready && Build.VERSION.SDK_INT >= 21) {
            Set<Locale> locales = tts.getAvailableLanguages();
            if (locales != null) {
                for (Locale l : locales) {
                    // Tags join language and country with a dash: en and US give "en-US", and a
                    // locale without a country gives just "en".
                    tags.add(TextUtils.isEmpty(l.getCountry()) ? l.getLanguage() : l.getLanguage() + "-" + l.getCountry());
                    names.add(l.getDisplayName());
                }
            }
        }
        new AlertDialog.Builder(context)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tag is written synchronously, so the listener already reads the new
                        // tag.
                        PrefsHelper.putStringSync(context, "tts_voice_tag", tags.get(which));
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                })
                .show();
    }

    /**
     * Without an engine the helper screen opens to pick or download one (request 1002); with
     * missing voice data the engine's installer opens (request 1003).
     */
    public void promptInstall(Context context, boolean noEngine) {
        Intent intent;
        int request;
        // Without a helperClass set, even a missing engine falls back to the voice data installer.
        if (noEngine && helperClass != null) {
            intent = new Intent(context, helperClass);
            request = 1002;
        } else {
            intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            request = 1003;
        }
        try {
            // Only an Activity can start for a result. Other contexts need the new-task flag and
            // get no result back, so onActivityResult is not reached for them.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, request);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002 || requestCode == 1003) {
            release();
            // initPending is set so that a restart which still fails after the user returns does
            // not reopen the same screen.
            initPending = true;
            start(activity);
        }
    }

    public static TextToSpeech.EngineInfo findEngine(String name, List<TextToSpeech.EngineInfo> engines) {
        if (engines != null && name != null) {
            for (TextToSpeech.EngineInfo engine : engines) {
                if (name.equals(engine.name)) {
                    return engine;
                }
            }
        }
        return null;
    }

    public static boolean isSpeaking() {
        return speaking;
    }

    public static String getEngineName(Context context) {
        // The stored label is preferred for display; without one, the engine's package name is
        // shown.
        String label = PrefsHelper.getString2(context, "tts_engine_lable", "");
        return TextUtils.isEmpty(label) ? PrefsHelper.getString2(context, "tts_engine_name", "") : label;
    }

    public static String getVoiceTag(Context context) {
        return PrefsHelper.getString2(context, "tts_voice_tag", "");
    }

    /** After a language change the voice follows the new app language. */
    public static void reschedule(Context context) {
        PrefsHelper.putStringSync(context, "tts_voice_tag", "");
    }

    public static void openEngineDownload(Context context) {
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.tts")));
    }

    public static void openVoiceDownload(Context context) {
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        String engine = PrefsHelper.getString2(context, "tts_engine_name", "");
        if (!TextUtils.isEmpty(engine)) {
            // With a stored engine, that engine's installer opens; otherwise the system chooses.
            intent.setPackage(engine);
        }
        open(context, intent);
    }

    public static void openSystemTtsSettings(Context context) {
        open(context, new Intent("com.android.settings.TTS_SETTINGS"));
    }

    private static void open(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
