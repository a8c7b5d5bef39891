/*
 * Shows the rating dialog through RateDialogManager, passing two callbacks. Each callback holds
 * only a weak reference to the context and does nothing once that context is gone. LogCallback
 * forwards the dialog's events and errors to Analytics, and RateCallback reacts to how the dialog
 * closed.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

import unnamed.RateActionListener;
import unnamed.RateDialogManager;
import unnamed.RateTracker;

public class RatingHelper {

  public static void requestRating(Context context) {
    // A new manager and new callbacks are built for each request, so separate dialogs share no
    // state here.
    new RateDialogManager()
      .showRate(context, new RateCallback(context), new LogCallback(context));
  }

  static class LogCallback implements RateTracker {
    final WeakReference<Context> contextRef;

    public LogCallback(Context context) {
      this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void trackEvent(String action, String subAction, String param, Long score) {
      Context context = contextRef.get();
      if (context == null) return;
      Analytics.logEventDefaultWithValue(context, action, subAction, param, score);
    }

    @Override
    public void trackError(String action, Throwable t, boolean onlyInTest) {
      Context context = contextRef.get();
      if (context == null) return;
      Analytics.logException(context, action, t, onlyInTest);
    }
  }

  static class RateCallback implements RateActionListener {
    final WeakReference<Context> contextRef;

    public RateCallback(Context context) {
      this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void onRated() {
      Context context = contextRef.get();
      if (context == null) return;

      // Rating, sending feedback and empty feedback all set the open-times counter to 8 before
      // broadcasting. Cancel only broadcasts and leaves the counter untouched, so listeners get
      // the same rate-closed action for every outcome.
      AchievementUtils.setOpenTimes(context, 8);
      LocalBroadcastManager.getInstance(context)
        .sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_RATE_CLOSED"));
    }

    @Override
    public void onFeedbackSent() {
      Context context = contextRef.get();
      if (context == null) return;

      AchievementUtils.setOpenTimes(context, 8);
      LocalBroadcastManager.getInstance(context)
        .sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_RATE_CLOSED"));
    }

    @Override
    public void onFeedbackEmpty() {
      Context context = contextRef.get();
      if (context == null) return;

      AchievementUtils.setOpenTimes(context, 8);
      LocalBroadcastManager.getInstance(context)
        .sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_RATE_CLOSED"));
    }

    @Override
    public void onCancel() {
      Context context = contextRef.get();
      if (context == null) return;

      LocalBroadcastManager.getInstance(context)
        .sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_RATE_CLOSED"));
    }
  }
}
