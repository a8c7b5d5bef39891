/*
 * Ties an achievement screen to its host activity. onAttach captures the host as the callback,
 * onActivityCreated announces the screen's title, and onDetach drops the reference. Back presses
 * and options items go to the host unless a subclass overrides the two hooks to return true.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the achievement screens. The host must implement AchievementCallback; once the host
 * activity exists the fragment sends it event 257 with getTitleRes as the title. Event 258 asks the
 * host to close.
 */
public abstract class AchievementFragment2 extends Fragment {
    protected AchievementCallback callback;

    public abstract int getTitleRes();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach time, not later when the first event would
        // be sent.
        if (context instanceof AchievementCallback) {
            callback = (AchievementCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement AchievementCallback");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (callback != null) {
            callback.onAchievementEvent(new AchievementEvent(257, getTitleRes()));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching. The null
        // check in onActivityCreated relies on this.
        callback = null;
    }

    /** Returns true when the fragment consumed the back press. */
    public boolean handleBackPressed() {
        return false;
    }

    /** Returns true when the fragment handles the options item itself. */
    public boolean interceptOptionsItemSelected() {
        return false;
    }

    public static class AchievementEvent {
        /**
         * The event kind. For event 257 the data is the title resource id, boxed as an Integer.
         */
        public final int type;
        public final Object data;

        public AchievementEvent(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    public interface AchievementCallback {
        void onAchievementEvent(AchievementEvent event);
    }
}
