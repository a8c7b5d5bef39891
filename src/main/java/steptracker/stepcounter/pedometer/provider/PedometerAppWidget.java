/*
 * Shared base for the step-count home-screen widgets, holding the latest step total in one static
 * field read by every subclass. Framework callbacks and the app's status broadcast all end in
 * updateWidget, which reads each widget's reported size and asks the concrete subclass for its
 * views. Subclasses build their layout and call fillViews for the click intent, step text, padding
 * and text size. Each path brings the count up to date before drawing.
 */
package steptracker.stepcounter.pedometer.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.jiu.bjjbstep.R;

import java.util.Arrays;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.DensityUtils;

public abstract class PedometerAppWidget extends AppWidgetProvider {

    private static final String TAG = "PedometerAppWidget";
    /**
     * Static, so every widget subclass and instance shows the same count; set by refreshSteps or
     * by the status broadcast extras.
     */
    static int steps = 0;

    /**
     * The launcher's min and max width and height options for this id go to the subclass's
     * createViews, and the result replaces that widget's views.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, PedometerAppWidget appWidget) {
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int mw = options.getInt(
                AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int mh = options.getInt(
                AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int mxw = options.getInt(
                AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int mxh = options.getInt(
                AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        Log.d(TAG, "updateAppWidget " + appWidgetId
                + ",w " + mw + ",h " + mh + ",W " + mxw + ",H " + mxh);

        RemoteViews views = appWidget.createViews(context, mw, mh, mxw, mxh);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Callers pass min width, min height, max width and max height into textIndex, imgIndex, wentW
     * and wentH in that order; textCount is 3 or 2 in the subclasses.
     */
    static void fillViews(Context context, RemoteViews views, int textIndex, int imgIndex,
                          int wentW, int wentH, int textCount, int imgCount){
        // Request code 5; a tap anywhere on the widget's root layout opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 5, new Intent(context, MainActivity.class), 0);
        views.setOnClickPendingIntent(R.id.app_widget_layout, pendingIntent);
        views.setTextViewText(R.id.tv_steps, steps + "");
        // Example with textIndex 180, imgIndex 110, wentW 300, wentH 200, textCount 3: bottom
        // padding (200-110)*2/3 = 60dp, width-based side (300-180)/3 = 40, cap 180/(3*5) = 12, so
        // side is 12dp.
        int count = (wentH - imgIndex) * 2 / 3;
        int h = (wentW - textIndex) / 3;
        int wentH0 = textIndex / (textCount * 5);
        float side = h > wentH0 ? wentH0 : h;
        views.setViewPadding(R.id.app_widget_layout, DensityUtils.dpToPx(side, context), 0, DensityUtils.dpToPx(side, context), DensityUtils.dpToPx(count, context));
        // Integer division, so a min height of 111 still gives 55sp.
        views.setTextViewTextSize(R.id.tv_steps, TypedValue.COMPLEX_UNIT_SP, imgIndex / 2);
    }

    abstract RemoteViews createViews(Context context, int mw, int mh, int mxw, int mxh);

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        updateWidget(context, appWidgetManager, appWidgetId, this);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled");
        // Runs when the first widget of this class is placed, so the count is loaded before any
        // draw.
        AchievementUtils.getOrInitFirstDate(context);
        refreshSteps(context);
    }

    private void refreshSteps(Context context) {
        // Reloads when no count is held yet or it differs from AchievementUtils.todaySteps, read
        // before refreshTodayStatus runs; an equal non-zero count skips the reload.
        if (steps == 0 || steps != AchievementUtils.todaySteps) {
            AchievementUtils.refreshTodayStatus(context);
            steps = AchievementUtils.todaySteps;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null){return;}
        String lastaction = intent.getAction();
        Log.d(TAG, "onReceive " + lastaction);
        if (lastaction != null) {
            if ("com.jiu.bjjbstep.BROADCAST_STATUS".equals(lastaction)) {
                Bundle extras = intent.getExtras();
                // Null extras leave steps as it was; a bundle without the key sets it to 0.
                restoreSteps(extras);
                if (context == null) return;
                try {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // 更新所有的Widget
                    ComponentName cn = new ComponentName(context.getPackageName(), getClass().getName());
                    // getClass gives the concrete subclass, so only widgets of the type that
                    // received the broadcast are redrawn.
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
                    // onUpdate calls refreshSteps, so the broadcast count survives only when it
                    // equals AchievementUtils.todaySteps; otherwise the reloaded todaySteps
                    // replaces it.
                    onUpdate(context, appWidgetManager, appWidgetIds);
                } catch (Throwable th) {
                    // Failures are logged and swallowed, so a bad broadcast never crashes the
                    // receiver.
                    Analytics.logException(context, TAG + "-receive", th, false);
                }
            } else {
                try {
                    // AppWidgetProvider dispatches the standard widget actions to onUpdate,
                    // onEnabled, onDisabled and onAppWidgetOptionsChanged; any throw there is
                    // printed and dropped.
                    super.onReceive(context, intent);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    private void restoreSteps(Bundle extras) {
        if (extras != null) {
            steps = extras.getInt("bundle_key_steps");
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate " + Arrays.toString(appWidgetIds));
        // Refreshed once before the loop, so every widget id gets the same count.
        refreshSteps(context);
        // 更新所有的Widget
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, this);
        }
    }
}
