/*
 * Shows a lock screen whose one control, the stop-lock image, sends a result of 4100 with false
 * through setResult and logs an unlock click under the host page name. onCreateView binds the view
 * and click listener, onCreate creates the WeakHandler, and onDestroy clears its queued callbacks
 * and messages.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.utils.Analytics;

public class WorkoutLockFragment extends AnchorFragment implements
    View.OnClickListener, WeakHandler.MessageCallback {

  ImageView stopLockView;
  WeakHandler<WorkoutLockFragment> handler = null;

  private void bindListeners(Context context) {
    stopLockView.setOnClickListener(this);
  }

  private void setupViews(Context context) {}

  @Override int getAnchorType() {
    return R.id.gl_pause_top;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final Context context = getContext();
    final View rootView = inflater.inflate(R.layout.fragment_workout_lock, container, false);
    bindViews(rootView);
    bindListeners(context);
    setupViews(context);
    return rootView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new WeakHandler<>(this);
  }

  @Override
  public void handleMessage2(Message msg) {
    if (getContext() == null) {
      return;
    }
    int what = msg.what;
  }

  /**
   * Gives the analytics label: the page name of a hosting AdBaseActivity, or otherwise the fixed
   * "WorkoutContent".
   */
  public String getWorkoutName() {
    android.support.v4.app.FragmentActivity activity = getActivity();
    if (activity instanceof AdBaseActivity) {
      return ((AdBaseActivity) activity).getPageName();
    }
    return "WorkoutContent";
  }

  @Override
  public int getLayoutId() {
    return 0;
  }

  void bindViews(View rootView) {
    stopLockView = (ImageView) rootView.findViewById(R.id.iv_stop_lock);
  }

  @Override
  public String getTitle() {
    return null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onClick(View v) {

    Context context = v.getContext();
    switch (v.getId()) {
      case R.id.iv_stop_lock:
        // Reports the unlock through setResult with code 4100 and the value false.
        setResult(4100, Boolean.valueOf(false));
        Analytics.logEventSample1WithValue(context, "点击", getWorkoutName(), "UnLock", null);
        break;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The handler was created in onCreate; its queued callbacks and messages are cleared here in
    // the matching teardown.
    handler.removeCallbacksAndMessages(null);
  }
}
