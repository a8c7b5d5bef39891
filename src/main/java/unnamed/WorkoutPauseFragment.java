/*
 * Shows the workout pause screen with end and resume buttons. Each tap hands a result code back
 * through setResult and logs a click event named after the hosting page. A WeakHandler is created
 * in onCreate, and its pending messages are cleared in onDestroy.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.utils.Analytics;

public class WorkoutPauseFragment extends AnchorFragment implements View.OnClickListener, WeakHandler.MessageCallback {
    /**
     * Created in onCreate, so it is null before then.
     */
    WeakHandler<WorkoutPauseFragment> handler = null;
    ImageView endButton;
    ImageView resumeButton;

    private void bindClickListeners(Context ctx) {
        endButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);
    }

    private void prepareView(Context ctx) {}

    @Override
    int getAnchorType() {
        return R.id.gl_pause_top;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getContext();
        View view = inflater.inflate(R.layout.fragment_workout_pause, container, false);
        // findViews must run before bindClickListeners, which dereferences both buttons.
        findViews(view);
        bindClickListeners(ctx);
        prepareView(ctx);
        return view;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void handleMessage2(Message msg) {
        Context ctx = getContext();
        // Messages that arrive after the fragment is detached from its context are dropped.
        if (ctx == null) {
            return;
        }
        int what = msg.what;
    }


    void findViews(View view) {
        endButton = view.findViewById(R.id.iv_end);
        resumeButton = view.findViewById(R.id.iv_resume);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public String getWorkoutName() {
        FragmentActivity activity = getActivity();
        // Hosts other than AdBaseActivity report the fixed name WorkoutContent.
        if (activity instanceof AdBaseActivity) {
            return ((AdBaseActivity)activity).getPageName();
        } else {
            return "WorkoutContent";
        }
    }

    @Override
    public void onClick(View v) {
        String pageName;
        String eventType;
        Context ctx = v.getContext();
        switch (v.getId()) {
            case R.id.iv_end:
                // End reports 4098 with no data; resume reports 4097 with false.
                setResult(4098, null);
                pageName = getWorkoutName();
                eventType = "End";
                break;
            case R.id.iv_resume:
                setResult(4097, false);
                pageName = getWorkoutName();
                eventType = "继续";
                break;
            // Clicks on any other view return before logging, so only the two buttons produce
            // analytics events.
            default:
                return;
        }
        Analytics.logEventSample1WithValue(ctx, "点击", pageName, eventType, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so none reach handleMessage2
        // after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler<>(this);
    }
}
