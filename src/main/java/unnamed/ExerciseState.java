/*
 * Keeps one process-wide instance whose static fields mirror values in PreferenceStore. The
 * constructor loads them once, on the first getInstance call, and later contexts passed to
 * getInstance are ignored. setExerciseCount and setVideoAdWatched write both the field and the
 * store. setSubscribeType changes only memory, so a new process reads the stored subscribe type
 * again.
 */
package unnamed;

import android.content.Context;

public class ExerciseState {

    private static ExerciseState instance;
    private static int subscribeType;
    private static int exerciseCount;
    private static boolean premiumDialogShown;
    private static boolean videoAdWatched;

    private ExerciseState(Context context) {
        exerciseCount = PreferenceStore.getInstance(context).getInt(KEY_FINISH_EXERCISE_COUNT, 0);
        subscribeType = PreferenceStore.getInstance(context).getInt(KEY_SUBSCRIBE_TYPE, 0);
        premiumDialogShown = PreferenceStore.getInstance(context).getBoolean(KEY_PREMIUM_DIALOG_SHOWN, false);
        videoAdWatched = PreferenceStore.getInstance(context).getBoolean(KEY_VIDEO_AD_WATCHED, false);
    }

    public static ExerciseState getInstance(Context context) {
        if (instance == null) {
            instance = new ExerciseState(context);
        }
        return instance;
    }

    private void setExerciseCount(Context context, int count) {
        ExerciseState.exerciseCount = count;
        PreferenceStore.getInstance(context).putInt(KEY_FINISH_EXERCISE_COUNT, exerciseCount);
    }

    public static void setVideoAdWatched(Context context, boolean videoAdWatched) {
        ExerciseState.videoAdWatched = videoAdWatched;
        PreferenceStore.getInstance(context).putBoolean(KEY_VIDEO_AD_WATCHED, ExerciseState.videoAdWatched);
    }

    public void setSubscribeType(int subscribeType) {
        ExerciseState.subscribeType = subscribeType;
    }

    /**
     * Any nonzero subscribe type counts as subscribed.
     */
    public boolean isSubscribed() {
        return subscribeType != 0;
    }

    public void recordInstallTime(Context context) {
        long installTime = PreferenceStore.getInstance(context).getLong(KEY_INSTALL_TIME, 0L);
        // A stored 0 or a missing key means no time is recorded yet, so the first call's
        // wall-clock milliseconds are kept and later calls leave them alone.
        if (installTime == 0L) {
            PreferenceStore.getInstance(context).putLong(KEY_INSTALL_TIME, System.currentTimeMillis());
        }
    }

    public void onExerciseFinished(Context context) {
        DebugLog.logDebug("finishExercise");
        setVideoAdWatched(context, false);
        // Adds to the in-memory count loaded by the constructor, so the stored value becomes that
        // count plus one.
        setExerciseCount(context, exerciseCount + 1);
    }

    private static final String KEY_INSTALL_TIME = "pref_key_app_install_time";
    private static final String KEY_FINISH_EXERCISE_COUNT = "pref_key_finish_exercise_count";
    private static final String KEY_SUBSCRIBE_TYPE = "pref_key_subscribe_type";
    private static final String KEY_PREMIUM_DIALOG_SHOWN = "pref_key_is_show_exercise_premium_dialog";
    private static final String KEY_VIDEO_AD_WATCHED = "pref_key_is_watched_video_ad";
}
