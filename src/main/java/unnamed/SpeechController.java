/*
 * Hands out a single shared SpeechController, created on the first request; isPlaying is static
 * and always returns false.
 */
package unnamed;

import android.content.Context;

/**
 * The recorded-clip side of the speaker that TtsManager2 drives beside the text-to-speech engine.
 * No part of the app queues a recorded clip, so nothing is ever playing and stopping it has
 * nothing to end.
 */
public class SpeechController {
    private static SpeechController instance;

    /**
     * Synchronized, so that concurrent first calls still create only one instance.
     */
    public static synchronized SpeechController getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechController();
        }
        return instance;
    }

    public static boolean isPlaying() {
        return false;
    }

    public void stop() {
    }

    public void clear() {
    }
}
