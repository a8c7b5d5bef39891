/*
 * Single front end for text-to-speech. init records the log listener and locale, and makes sure an
 * engine name is stored in preferences, detecting one if none is stored. It also gives
 * ReminderHelper the handler class and a completion callback that fires once. The speak overloads
 * turn strings into TextKey values with '/' replaced by '_' and check the global and speaker mute
 * flags. Then they either pass the text to ReminderHelper or, if TtsManager reports the engine
 * unusable, mark initialization pending and stop. The engine choice and the flags persist through
 * PrefsHelper.
 */
package unnamed;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class TtsManager2 {

    private LogListener logListener;

    /**
     * The JVM initializes SingletonHolder once, on the first getInstance call, so exactly one
     * instance is created lazily without explicit locking.
     */
    private static class SingletonHolder {
        private static final TtsManager2 instance = new TtsManager2();
    }

    private TtsManager2() {
    }

    public static TtsManager2 getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * For example, "a/b" becomes "a_b". Null or empty text is returned unchanged.
     */
    private String sanitize(String text) {
        if (!TextUtils.isEmpty(text)) {
            text = text.replace("/", "_");
        }
        return text;
    }

    /**
     * initPending is set before checkDefaultEngine because detectDefaultEngine reads it to decide
     * whether to prompt for an install. The wrapped callback clears itself from ReminderHelper
     * after its first completion, so the caller is notified at most once.
     */
    private synchronized void initInternal(final Context context, Locale locale, Class<?> handler, LogListener listener, final InitCallback callback, boolean pending) {
        getInstance().logListener = listener;
        LocaleUtils.setLocale(context.getApplicationContext(), locale);
        ReminderHelper.getInstance(context).initPending = pending;
        checkDefaultEngine(context);
        ReminderHelper.getInstance(context).setHelperClass(handler);
        ReminderHelper.getInstance(context).callback = new ReminderHelper.TtsCallback() {
            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
                ReminderHelper.getInstance(context).callback = null;
            }
        };
    }

    public static void setRequestAudioFocus(Context context, boolean enableRequestAudioFocus) {
        PrefsHelper.putBoolean2(context, "speaker_enable_request_audio_focus", enableRequestAudioFocus);
    }

    /**
     * Returns true while either ReminderHelper or SpeechController reports that it is producing
     * sound.
     */
    public static boolean isAvailable() {
        return ReminderHelper.isSpeaking() || SpeechController.isPlaying();
    }

    public static boolean isAllSoundMuted(Context context) {
        return PrefsHelper.getBoolean2(context, "all_sound_mute", false);
    }

    /**
     * A stored engine name means an engine was chosen before, so only the checked flag is written
     * again.
     */
    private void checkDefaultEngine(final Context context) {
        String engineName = PrefsHelper.getString2(context, "tts_engine_name", "");
        if (TextUtils.isEmpty(engineName)) {
            detectDefaultEngine(context);
        } else {
            PrefsHelper.putBoolean2(context, "has_checked_default_engine", true);
        }
    }

    /**
     * A temporary TextToSpeech instance is used only to list the installed engines and is then
     * shut down. The list is handed to TtsManager along with a reset index and ready flag. The
     * choice prefers the Google engine, then the Samsung engine, then the first engine in the
     * list. Only the Google and Samsung branches set has_checked_default_engine.
     */
    private void detectDefaultEngine(final Context context) {
        final TextToSpeech tts = new TextToSpeech(context, null);
        final List<TextToSpeech.EngineInfo> engines = tts.getEngines();
        TtsManager.getInstance().engineIndex = 0;
        TtsManager.getInstance().ready = false;
        TtsManager.getInstance().engines = engines;
        tts.shutdown();

        try {
            String tmpName;
            final TextToSpeech.EngineInfo googleEngine = ReminderHelper.findEngine("com.google.android.tts", engines);
            final TextToSpeech.EngineInfo samsungEngine = ReminderHelper.findEngine("com.samsung.SMT", engines);
            if (googleEngine != null) {
                tmpName = "google";
                PrefsHelper.putBoolean2(context, "has_checked_default_engine", true);
                saveEngineInfo(context, googleEngine);
            } else if (samsungEngine != null) {
                tmpName = "samsung";
                PrefsHelper.putBoolean2(context, "has_checked_default_engine", true);
                saveEngineInfo(context, samsungEngine);
            } else if (engines.size() >= 1) {
                // If the lookup returns null, the method returns without logging or saving
                // anything.
                TextToSpeech.EngineInfo useEngine = ReminderHelper.findEngine(engines.get(0).name, engines);
                if (useEngine == null) {
                    return;
                }
                saveEngineInfo(context, useEngine);
                tmpName = tts.getDefaultEngine();
            } else {
                // With no engines at all, an install prompt is shown only if initialization is not
                // marked pending.
                if (!ReminderHelper.getInstance(context).initPending) {
                    ReminderHelper.getInstance(context).promptInstall(context, true);
                }
                tmpName = "无tts引擎";
            }
            // Logs the name of the chosen engine, or a fixed message when there is none.
            log("TTS设置默认引擎", tmpName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shutdown(final Context context) {
        SpeechController.getInstance(context).stop();
        ReminderHelper.getInstance(context).reset();
    }

    public void saveEngineInfo(final Context context, TextToSpeech.EngineInfo engineInfo) {

        if (engineInfo != null) {
            saveEngine(context, engineInfo.name, engineInfo.label);
        }
    }

    public void speak(Context context, TextKey text, boolean beImmediately) {
        speak(context, text, beImmediately, null);
    }

    public void speak(Context context, TextKey text, boolean beImmediately, SpeakCallback callback) {
        speakInternal(context, text, beImmediately, callback, false);
    }

    /**
     * Guard order matters. The all-sound mute cannot be bypassed, while override skips only the
     * speaker mute. A null text is ignored only after both mute checks. When the engine is
     * unusable, initPending is set and ReminderHelper is stopped, so the text is dropped and not
     * queued.
     */
    public void speakInternal(Context context, TextKey text, boolean beImmediately, SpeakCallback callback, boolean override) {
        if (isAllSoundMuted(context)) return;
        if (!override && isSpeakerMuted(context)) return;
        if (text == null) return;
        if (TtsManager.getInstance().canUse(context)) {
            ReminderHelper.getInstance(context).speakText(context, text.getName(), beImmediately, callback);
        } else {
            ReminderHelper.getInstance(context).initPending = true;
            ReminderHelper.getInstance(context).stop();
        }
    }

    public void saveEngine(Context context, String name, String label) {
        log("TTS设置默认引擎", name);
        PrefsHelper.putString2(context, "tts_engine_lable", label);
        PrefsHelper.putString2(context, "tts_engine_name", name);
    }

    public void speak(Context context, String text, boolean beImmediately) {
        speak(context, new TextKey(sanitize(text)), beImmediately);
    }

    /**
     * Unlike the three-argument form, this overload also flushes ReminderHelper after queuing the
     * text.
     */
    public void speak(Context context, String textPrefix, boolean beImmediately, SpeakCallback callback) {
        speak(context, new TextKey(sanitize(textPrefix)), beImmediately, callback);
        ReminderHelper.getInstance(context).flush();
    }

    /**
     * Always passes pending=true and no completion callback, so engine detection during this init
     * never shows the install prompt.
     */
    public synchronized void init(Context context, Locale locale, Class<?> handler, LogListener listener) {
        initInternal(context, locale, handler, listener, null, true);
    }

    public void log(String tag, String msg) {
        if (getInstance().logListener != null) {
            getInstance().logListener.log(tag, msg);
        }
    }

    /**
     * Clears SpeechController, then asks ReminderHelper to speak a single space with beImmediately
     * set. Any exception is printed and ignored.
     */
    public void stopAll(Context context) {
        try {
            SpeechController.getInstance(context).clear();
            ReminderHelper.getInstance(context).speakText(context, " ", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the four-argument String speak, but without the flush.
     */
    public void speak2(Context context, String text, boolean beImmediately, SpeakCallback callback) {
        speak(context, new TextKey(sanitize(text)), beImmediately, callback);
    }

    public interface LogListener {
        void log(String tag, String msg);
    }

    public boolean isSpeakerMuted(Context context) {
        return PrefsHelper.getBoolean2(context, "speaker_mute", false);
    }
}
