/*
 * Runs as a started Android service that turns step updates into notifications: the persistent
 * step counter, goal reached, new record, near-goal, achievement, next-day return, daily report
 * and water reminders. Step data arrives as status broadcasts handled in onAction and as start
 * intents handled in onStartCommand, and both feed updateNotifications, which caches the latest
 * steps and calories in fields that togglePause and the config broadcast reuse. A WeakHandler
 * retries StepHistoryManager initialization every second through message 200 until it succeeds.
 * The running flag, cleared only by stopIfDisabled, lets onDestroy tell a requested stop from an
 * unexpected one, and alarmTriggered keeps an alarm-started service from stopping itself.
 */
package steptracker.stepcounter.pedometer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import java.util.Calendar;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.receiver.PedometerReceiver;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import steptracker.stepcounter.pedometer.utils.ReminderUtils;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.TypefaceCache;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

import unnamed.Achievement;
import unnamed.AbConfig;
import unnamed.StepHistoryManager;
import unnamed.StepInfoStore;
import unnamed.TimeUtils;
import unnamed.UsageTracker;

/**
 * Implements the receiver's ActionListener and the WeakHandler's MessageCallback so that
 * broadcasts and delayed messages both come back into this instance on the main thread.
 */
public class NotificationService extends Service implements
        ActBroadCastReceiver.ActionListener, WeakHandler.MessageCallback {
    /**
     * Last steps and calories passed to updateNotifications; compared against new values to skip
     * redundant refreshes and reused by togglePause and the config broadcast.
     */
    int steps;
    double calories;
    /**
     * Set true in onCreate and cleared only in stopIfDisabled; once false, onStartCommand ignores
     * commands, and while true, onDestroy reports an unexpected close.
     */
    boolean running;
    NotificationManager notificationManager = null;
    ActBroadCastReceiver<NotificationService> statusReceiver = null;
    /**
     * Created lazily on the first counter notification and reused by every later one.
     */
    PendingIntent mainPendingIntent = null;
    PedometerReceiver pedometerReceiver = null;
    PendingIntent guideClosePendingIntent = null;
    /**
     * elapsedRealtime of the last updateNotifications call; a refresh is forced once more than 500
     * ms have passed, even if steps and calories are unchanged.
     */
    long lastUpdateTime = 0;
    WeakHandler<NotificationService> handler = null;
    /**
     * Set by any alarm or reminder start action and never reset, so for the rest of this service's
     * life onStartCommand skips the stopIfDisabled check.
     */
    boolean alarmTriggered = false;
    /**
     * On API 26+, holds the counter channel after the first lookup or creation so later refreshes
     * skip the lookup.
     */
    NotificationChannel counterChannel = null;
    /**
     * Tracks whether a near-goal notification was posted while isNearlyGoalUpdate is on, so it can
     * be cancelled once getNearGoalRemaining returns null.
     */
    private boolean waterReminderShown = false;

    /**
     * Returns null, so clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Analytics.updateForegroundCounts(false, true);
        super.onCreate();
        // Created before the receivers are registered because onAction and the retry path both
        // post to it.
        handler = new WeakHandler<NotificationService>(this);
        Log.d("MyNotificationService", "onCreate");
        LanguageUtils.applyLanguage(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        statusReceiver = new ActBroadCastReceiver<NotificationService>(this);
        IntentFilter filter = new IntentFilter("com.jiu.bjjbstep.BROADCAST_STATUS");
        filter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_START_PAUSE");
        filter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION");
        filter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_UNEXPECTED_CLOSE");
        filter.addAction("com.jiu.bjjbstep.BROADCAST_CONFIG");
        filter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_LANGUAGE_CHANGED");
        filter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_CHECK_CLOSE_NOTIFY");
        filter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_ALARM_TYPE1");
        filter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_ALARM_TYPE2");
        filter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_REMINDER");
        filter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_GOAL");
        filter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_NEW_RECORD");
        // From Android 13 the receiver is registered as not exported, so only this app's own
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // As in CounterService: only the app and the system may send these below 13.
            registerReceiver(statusReceiver, filter, "com.jiu.bjjbstep.permission.INTERNAL_BROADCAST", null);
        }
        // From API 26 most of these implicit system broadcasts are not delivered to manifest
        // receivers, so PedometerReceiver is registered at runtime for as long as this service
        // lives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pedometerReceiver = new PedometerReceiver();
            IntentFilter filter2 = new IntentFilter();
            filter2.addAction(Intent.ACTION_USER_PRESENT);
            filter2.addAction(Intent.ACTION_BATTERY_LOW);
            filter2.addAction(Intent.ACTION_BATTERY_OKAY);
            filter2.addAction(Intent.ACTION_SCREEN_ON);
            filter2.addAction(Intent.ACTION_SCREEN_OFF);
            filter2.addAction(Intent.ACTION_POWER_CONNECTED);
            filter2.addAction(Intent.ACTION_POWER_DISCONNECTED);
            registerReceiver(pedometerReceiver, filter2);
        }
        running = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending retry messages so StepHistoryManager initialization is not attempted after
        // the service is gone.
        handler.removeCallbacksAndMessages(null);
        Log.d("MyNotificationService", "onDestroy");
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
        if (pedometerReceiver != null) {
            unregisterReceiver(pedometerReceiver);
            pedometerReceiver = null;
        }
        // Runs before notificationManager is nulled, because cancelCounterNotification skips the
        // cancel once the manager is null.
        cancelCounterNotification();
        notificationManager = null;
        // 非主动停止时通知外部服务被意外关闭
        if (running) {
            sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_UNEXPECTED_CLOSE"));
        }
        Analytics.updateForegroundCounts(false, false);
    }

    private void handleLanguageChanged() {
        LanguageUtils.applyLanguage(this);
    }

    /**
     * Logs a click event and opens MainActivity in a new task, which is needed when starting an
     * activity from a service context.
     */
    private void openAppFromAlarm(int type) {
        Analytics.logEventSample1WithValue(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", "\u70b9\u51fb\u6b21\u65e5\u62c9\u6d3b", null);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AchievementUtils.startActivitySafe(this, intent);
    }

    /**
     * Runs the goal, record, near-goal, achievement and badge checks on every call, even when the
     * counter notification is off, then caches the values and posts counter notification id 1.
     * When counterRunning is true it returns before posting id 1, so the persistent notification
     * is built here only for the config broadcast or for start intents whose counter_is_quit extra
     * is true or absent. Fixed ids used in this class: 1 counter, 2 goal, 3 record, 6 next-day, 7
     * report, 8 water, 22 near-goal.
     */
    private void updateNotifications(int steps, double calories, boolean counterRunning) {
        lastUpdateTime = SystemClock.elapsedRealtime();
        // 达标检测(无论通知是否启用都继续)
        if (AchievementUtils.checkGoalReached(this, steps, "_source_notification") > 0) {
            Intent intent = new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_GOAL_ACHIEVED");
            intent.setPackage("com.jiu.bjjbstep");
            sendBroadcast(intent);
            intent = new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_GOAL");
            intent.setPackage("com.jiu.bjjbstep");
            PendingIntent clickAchievementPendingIntent = PendingIntent.getBroadcast(this,
                    3, intent, 0);
            // The helper gets the current shared channel field and its result is stored back in
            // that field, which is passed in again on the next call.
            WorkoutUtils.workoutChannel = WorkoutUtils.createRecordChannel(this, WorkoutUtils.workoutChannel,
                    "step_record_channel", WorkoutUtils.NO_VIBRATE_PATTERN);
            Notification notification = new NotificationCompat.Builder(this, "step_record_channel")
                    .setSmallIcon(R.drawable.notification_star)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification_goal_reached))
                    .setAutoCancel(true)
                    .setVibrate(WorkoutUtils.NO_VIBRATE_PATTERN)
                    .setContentIntent(clickAchievementPendingIntent)
                    .build();
            notificationManager.notify(2, notification);
            Analytics.logEventSample1WithValue(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", "\u663e\u793a\u8fbe\u6807", null);
        }     // 新纪录检测(无论通知是否启用都继续)
        // A true result means a new maximum; in-app screens are told through a local broadcast and
        // notification id 3 is posted.
        if (AchievementUtils.updateMaxRecord(this, steps, "_source_notification")) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_NEW_RECORD"));
            Intent intent = new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_NEW_RECORD");
            intent.setPackage("com.jiu.bjjbstep");
            PendingIntent clickAchievementPendingIntent = PendingIntent.getBroadcast(this,
                    4, intent, 0);
            WorkoutUtils.debugChannel = WorkoutUtils.createNotifyChannel(this, WorkoutUtils.debugChannel, "step_notify_channel");
            Notification notification = new NotificationCompat.Builder(this, "step_notify_channel")
                    .setSmallIcon(R.drawable.notification_new_record)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification_new_record))
                    .setAutoCancel(true)
                    .setContentIntent(clickAchievementPendingIntent)
                    .build();
            notificationManager.notify(3, notification);
            Analytics.logEventSample1WithValue(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", "\u663e\u793a\u65b0\u7eaa\u5f55", null);
        }
        // 即将达标提示(无论通知是否启用都继续)
        Integer remainingSteps = AchievementUtils.getNearGoalRemaining(this, steps);
        if (AbConfig.isNearlyGoalUpdate(this)) {
            if (remainingSteps != null) {
                if (remainingSteps > 0) {
                    waterReminderShown = true;
                    showNearlyGoalNotification(remainingSteps.intValue(), 1);
                } else if (remainingSteps < 0) {
                    showNearlyGoalNotification(-remainingSteps.intValue(), 0);
                } else
                    showNearlyGoalNotification(0, -1);
            } else if (waterReminderShown){
                waterReminderShown = false;
                showNearlyGoalNotification(0, -1);
            }
        } else {
            // With the update mode off, only positive remaining counts post a notice and nothing
            // is ever cancelled here.
            if (remainingSteps != null && remainingSteps.intValue() > 0) {
                showNearlyGoalNotification(remainingSteps.intValue(), 1);
            }
        }
        // 成就提示通知
        if (AbConfig.isNewAchievement(this)) {
            // Each achievement whose shouldShow returns true is announced at its currentLevel.
            for (Achievement a : Achievement.getAll(this)) {
                if (a.shouldShow(this, "_source_notification")) {
                    showAchievementNotification(a, a.currentLevel);
                }
            }
        }
        AchievementUtils.updateBadgeState(this, steps, calories);
        if (AchievementUtils.isBadgeChecked(this)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        }
        // Cached after all checks and before the enabled check, so togglePause and the config
        // broadcast reuse them even when the counter notification is hidden.
        this.steps = steps;
        this.calories = calories;
        // With the counter notification disabled, id 1 is removed and nothing further is posted.
        if (!AchievementUtils.isNotificationEnabled(this)) {
            cancelCounterNotification();
            return;
        }
        if (counterRunning) {
            return;
        }
        if (mainPendingIntent == null)
            mainPendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, MainActivity.class), 0);
        if (guideClosePendingIntent == null) {
            Intent intent2 = new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION");
            guideClosePendingIntent = PendingIntent.getBroadcast(this, 2, intent2, 0);
        }
        // On API 26+ the channel is looked up first and created with low importance only when
        // missing, so the ongoing counter does not make sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (counterChannel == null) {
                counterChannel = notificationManager.getNotificationChannel("step_counter_channel");
                if (counterChannel == null) {
                    counterChannel = new NotificationChannel("step_counter_channel",
                            getString(R.string.step_counter_channel),
                            NotificationManager.IMPORTANCE_LOW);
                    notificationManager.createNotificationChannel(counterChannel);
                }
            }
        }
        // CounterService builds the notification; a null result means nothing is posted.
        Notification notification = CounterService.createStepNotification(this,
                "step_counter_channel", steps, AchievementUtils.getGoal(this),
                calories, mainPendingIntent, guideClosePendingIntent);
        if (notification != null)
            notificationManager.notify(1, notification);
    }

    /**
     * countToGoal selects the case: above zero posts on the alarm channel with sound and
     * vibration, zero posts on the quiet notify channel, below zero cancels id 22. The allowance
     * check comes first, so a disallowed call neither posts nor cancels.
     */
    private void showNearlyGoalNotification(int remainingSteps, int countToGoal) {
        if (!AchievementUtils.isNearGoalAllowed(this)) {
            return;
        }
        if (countToGoal < 0) {
            // 清除即将达标通知
            notificationManager.cancel(22);
            return;
        }
        Intent nearGoalIntent = new Intent(this, MainActivity.class);
        nearGoalIntent.setPackage("com.jiu.bjjbstep");
        // Reason 256 marks near-goal launches; water uses 513 and 514 and achievements use
        // type|0x400, which always has bit 0x400 set and so never equals these.
        nearGoalIntent.putExtra("bundle_key_reason", 256);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                22, nearGoalIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        int smallIconId = R.drawable.ic_notification;
        // API 21+ uses the v21 small icon; older versions use the default one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIconId = R.drawable.ic_notification_v21;
        }
        java.text.DateFormat format = TimeUtils.getTimeOfDayFormat(this);
        String msTimeStr = format.format(Calendar.getInstance().getTime());
        String msStr = String.valueOf(remainingSteps);
        // The plural form is chosen from remainingSteps; for 350, "350" is located in the text and
        // a bold span covers those 3 characters. If the translated text formats the number
        // differently, indexOf gives -1 and the plain text is shown.
        String fullMsg = getResources().getQuantityString(R.plurals.p_steps_to_reach_goal, remainingSteps, msStr);
        CharSequence msgToShow = fullMsg;
        int msIndex = fullMsg.indexOf(msStr);
        if (msIndex>=0) {
            SpannableString ss1=new SpannableString(msgToShow);
            ss1.setSpan(new TextAppearanceSpan(
                            getString(R.string.roboto_regular),
                            Typeface.BOLD, -1, null, null),
                    msIndex, msIndex + msStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msgToShow = ss1;
        }
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_nearly_goal);
        contentView.setTextViewText(R.id.tv_time, msTimeStr);
        contentView.setTextViewText(R.id.tv_content, msgToShow);
        String channelId = "step_notify_channel";
        // An alerting notice uses the alarm channel, created with the vibration pattern; a quiet
        // one uses the notify channel.
        if (countToGoal > 0) {
            channelId = "step_alarm_channel";
            WorkoutUtils.stepAlarmChannel = WorkoutUtils.createAlarmChannel(this, WorkoutUtils.stepAlarmChannel, channelId, WorkoutUtils.VIBRATE_PATTERN);
        } else {
            WorkoutUtils.debugChannel = WorkoutUtils.createNotifyChannel(this, WorkoutUtils.debugChannel, channelId);
        }
        NotificationCompat.Builder bd =  new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(smallIconId)
                .setContent(contentView)
                .setAutoCancel(true)
                .setPriority(2)
                .setContentIntent(pendingIntent);
        if (countToGoal > 0) {
            // setDefaults(1) is DEFAULT_SOUND, so only the alerting case plays the default sound
            // and vibrates; setPriority(2) above is PRIORITY_MAX.
            bd.setDefaults(1)
                    .setVibrate(WorkoutUtils.VIBRATE_PATTERN);
        }
        Notification notification = bd.build();
        notificationManager.notify(22, notification);
        Analytics.logEventSample1WithValue(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", "\u663e\u793a\u5373\u5c06\u8fbe\u6807", null);
    }

    /**
     * 从提醒广播启动MainActivity（带 key_from_reminder）
     */
    public static void openFromReminder(Context context) {
        // Logs the reminder click and opens MainActivity with key_from_reminder;
        // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an activity.
        Analytics.logEventSample1WithValue(context, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", "\u70b9\u51fb\u63d0\u9192", null);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("key_from_reminder", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AchievementUtils.startActivitySafe(context, intent);
    }

    /**
     * 从通知启动MainActivity（点击达标或新纪录时带 bundle_key_click_goal，不带 key_from_reminder）
     */
    public static void openFromNotification(Context context, String analyticsLabel) {
        Analytics.logEventSample1WithValue(context, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", analyticsLabel, null);
        Intent intent = new Intent(context, MainActivity.class);
        // Only the goal and new-record labels add bundle_key_click_goal; any other label,
        // including null, just opens MainActivity.
        if (analyticsLabel != null && ("\u70b9\u51fb\u8fbe\u6807".equals(analyticsLabel) || "\u70b9\u51fb\u65b0\u7eaa\u5f55".equals(analyticsLabel))) {
            intent.putExtra("bundle_key_click_goal", true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AchievementUtils.startActivitySafe(context, intent);
    }

    private void showAchievementNotification(Achievement achievement, int toLevel) {
        int type = achievement.getType();
        // Every achievement id has bit 0x20 set, for example type 2 gives 34, and none of the
        // fixed ids 1, 2, 3, 6, 7, 8 or 22 do, so they never collide. Each type keeps its own
        // notification and PendingIntent request code.
        final int notificationId = type | 0x20;
        Intent intent = new Intent(this, MainActivity.class);
        intent.setPackage("com.jiu.bjjbstep");
        intent.putExtra("bundle_key_reason",
                type | 0x400);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int smallIconId = R.drawable.ic_notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIconId = R.drawable.ic_notification_v21;
        }
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.notification_get_achievement);
        CharSequence msgToShow = achievement.progressText(this, toLevel);
        contentView.setTextViewText(R.id.tv_content, msgToShow);
        // 文本过宽时按比例缩小字号，最小 8sp
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float inch = metrics.density * 160;
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(TypefaceCache.getInstance().getRobotoRegular());
        textPaint.setTextSize(16 * metrics.scaledDensity);
        float strWidth = textPaint.measureText(String.valueOf(msgToShow));
        if (strWidth > 2 * inch) {
            float textSize = 16 * inch * 2 / strWidth;
            if (textSize < 8) textSize = 8;
            contentView.setTextViewTextSize(R.id.tv_content, TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        // 时间显示为徽章文本
        String msTimeStr = getString(R.string.new_badge);
        contentView.setTextViewText(R.id.tv_time, msTimeStr);
        // The badge label gets the same treatment at 14sp against one inch: at density 2 a 400 px
        // label becomes 14*320/400 = 11.2sp.
        textPaint.setTextSize(14 * metrics.scaledDensity);
        strWidth = textPaint.measureText(msTimeStr);
        if (strWidth > inch) {
            float textSize = 14 * inch / strWidth;
            if (textSize < 8) textSize = 8;
            contentView.setTextViewTextSize(R.id.tv_time, TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        // If the achievement cannot set its icons for this level, nothing is posted and no
        // analytics event is logged.
        if (!achievement.setRemoteIcons(this,
                contentView, R.id.iv_bg, R.id.iv_fg, toLevel)) {
            return;
        }
        // Posted on the silent alarm channel but still given the vibration pattern and maximum
        // priority.
        WorkoutUtils.silentAlarmChannel = WorkoutUtils.createSilentAlarmChannel(
                this, WorkoutUtils.silentAlarmChannel, "step_alarm_silent_channel", WorkoutUtils.VIBRATE_PATTERN);
        Notification notification = new NotificationCompat.Builder(this,
                "step_alarm_silent_channel")
                .setSmallIcon(smallIconId)
                .setContent(contentView)
                .setAutoCancel(true)
                .setPriority(2)
                .setVibrate(WorkoutUtils.VIBRATE_PATTERN)
                .setContentIntent(pendingIntent)
                .build();
        notificationManager.notify(notificationId, notification);
        Analytics.logEventSample1WithValue(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", "\u663e\u793a\u6210\u5c31" + type + "," + achievement.currentLevel, null);
    }

    /**
     * setFlags replaces any earlier flags; the optional action lets MainActivity tell a guide
     * launch (ACTION_SHOW_NOTIFICATION) from a plain one.
     */
    private void openMainActivity(String action) {
        Intent intent = new Intent(this, MainActivity.class);
        if (action != null) {
            intent.setAction(action);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AchievementUtils.startActivitySafe(this, intent);
    }

    /**
     * key_need_pull_alive works as a one-shot latch: once true, nothing is ever shown again. In
     * normal mode the latch is set before the day check, so only the first alarm decides: if the
     * first date was Monday, a Tuesday alarm (offset 1) shows it, while a Wednesday alarm (offset
     * 2) sets the latch and shows nothing. Test mode skips both the date check and the latch.
     */
    private void showPullAliveNotification(boolean isTest) {
        if (AchievementUtils.isBooleanPrefTrue(this, "key_need_pull_alive")) {
            return;
        }
        if (!isTest) {
            long firstTime = AchievementUtils.getOrInitFirstDate(this);
            int daysOffset = TimeUtils.daysBetweenKeys(firstTime, TimeUtils.getTodayKey());
            AchievementUtils.putBooleanPrefSafe(this, "key_need_pull_alive", true);
            if (daysOffset != 1)
                return;
        }
        String text = getString(R.string.notification_1);
        Intent intent = new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_ALARM_TYPE1");
        PendingIntent clickAlarmPendingIntent = PendingIntent.getBroadcast(this,
                7, intent, 0);
        WorkoutUtils.stepAlarmChannel = WorkoutUtils.createAlarmChannel(this, WorkoutUtils.stepAlarmChannel, "step_alarm_channel", WorkoutUtils.VIBRATE_PATTERN);
        Notification notification = new NotificationCompat.Builder(this, "step_alarm_channel")
                .setSmallIcon(R.drawable.notification_alarm_tip)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setDefaults(1)
                .setVibrate(WorkoutUtils.VIBRATE_PATTERN)
                .setAutoCancel(true)
                .setContentIntent(clickAlarmPendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .build();
        // Posted as id 6 with big text style so the full message shows when expanded; the click
        // goes back as the ALARM_TYPE1 broadcast handled in onAction.
        notificationManager.notify(6, notification);
        Analytics.logEventSample1WithValue(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", "\u663e\u793a\u6b21\u65e5\u62c9\u6d3b", null);
    }

    /**
     * Gated in order: water tracking on, water reminder switch on (default off), a non-negative
     * time left before the reminder, and today's intake below the goal.
     */
    private void showWaterReminder(boolean countSnoozeTimes) {
        if (!AchievementUtils.getOrSetWaterTracker(this, (Boolean) null)) {
            return;
        }
        boolean isReminderOn = AchievementUtils.getBooleanPref(this,
                "key_reminder_water_switch", false);
        if (!isReminderOn)
            return;
        int secondsLeft = ReminderUtils.minutesUntilWaterReminder(this, true);
        Log.e("TEST-Reminder", "last water time "+secondsLeft);
        if (secondsLeft<0) {
            return;
        }
        // A scheduled show (countSnoozeTimes true) is dropped when more than 5 units remain before
        // the reminder time; the snooze path skips this check.
        if (countSnoozeTimes && secondsLeft > 5) {
            return;
        }
        long today = AchievementUtils.getWaterCupUnit(this, null);
        float goalToday = AchievementUtils.getCalorieForAmount(this,
                AchievementUtils.getWaterGoal(this, null), today);
        if (AchievementUtils.sumCaloriesOfSegments(this,
                AchievementUtils.getWaterNowData(this, null), today, null) >= goalToday)
            return;
        // The body opens MainActivity with reason 513 and the drink button with 514, using request
        // codes 10 and 11 so the two PendingIntents stay separate.
        Intent intent2 = new Intent(this, MainActivity.class);
        intent2.putExtra("bundle_key_reason", 513);
        int notificationId = 10;
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                notificationId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        int smallIconId = R.drawable.ic_notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIconId = R.drawable.ic_notification_v21;
        }
        Intent drinkWaterIntent = new Intent(intent2);
        drinkWaterIntent.putExtra("bundle_key_reason", 514);
        // The snooze button sends the snooze action as a package-limited broadcast; onStartCommand
        // handles the same action when it arrives as a start intent and reposts without the time
        // window.
        Intent snoozeIntent = new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_SNOOZE_REMINDER_WATER");
        snoozeIntent.setPackage("com.jiu.bjjbstep");
        PendingIntent drinkPendingIntent = PendingIntent.getActivity(this, 11,
                drinkWaterIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(this, 12,
                snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The collapsed view shows time, title and message; the expanded view adds the drink and
        // snooze buttons.
        RemoteViews contentView = new RemoteViews("com.jiu.bjjbstep",
                R.layout.notification_water_small_layout);
        RemoteViews bigContentView = new RemoteViews("com.jiu.bjjbstep",
                R.layout.notification_water_layout);
        java.text.DateFormat format = TimeUtils.getTimeOfDayFormat(this);
        String msTimeStr = format.format(Calendar.getInstance().getTime());
        String msgResult = getString(R.string.app_name);
        String msWaterReminderStr = getString(R.string.water_reminder_msg);
        String snoozeStr = getString(R.string.snooze);
        String drinkStr = getString(R.string.drink);

        contentView.setTextViewText(R.id.tv_time, msTimeStr);
        contentView.setTextViewText(R.id.tv_title, msgResult);
        contentView.setTextViewText(R.id.tv_content, msWaterReminderStr);
        bigContentView.setTextViewText(R.id.tv_time, msTimeStr);
        bigContentView.setTextViewText(R.id.tv_title, msgResult);
        bigContentView.setTextViewText(R.id.tv_content, msWaterReminderStr);
        bigContentView.setTextViewText(R.id.tv_action_drink, drinkStr);
        bigContentView.setTextViewText(R.id.tv_action_snooze, snoozeStr);
        bigContentView.setOnClickPendingIntent(R.id.tv_action_drink, drinkPendingIntent);
        bigContentView.setOnClickPendingIntent(R.id.tv_action_snooze, snoozePendingIntent);
        WorkoutUtils.stepAlarmChannel = WorkoutUtils.createAlarmChannel(this, WorkoutUtils.stepAlarmChannel,
                "step_alarm_channel", WorkoutUtils.VIBRATE_PATTERN);
        // setOnlyAlertOnce keeps a repost of id 8 from sounding again while it is still shown, and
        // visibility -1 (VISIBILITY_SECRET) hides it from the lock screen.
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(
                this, "step_alarm_channel")
                .setSmallIcon(smallIconId)
                .setCustomContentView(contentView)
                .setCustomBigContentView(bigContentView)
                .setDefaults(1)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setVisibility(-1)
                .setPriority(2)
                .setVibrate(WorkoutUtils.VIBRATE_PATTERN)
                .setContentIntent(contentIntent);
        notificationManager.notify(8, notiBuilder.build());
        Analytics.logEventSample1WithValue(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", "\u663e\u793a\u559d\u6c34\u63d0\u9192", null);
    }

    /**
     * Clears running before stopSelf so onDestroy does not report an unexpected close; returns
     * true when the service is stopping.
     */
    private boolean stopIfDisabled() {
        if (!AchievementUtils.shouldAlive(this)) {
            running = false;
            stopSelf();
            return true;
        }
        return false;
    }

    /**
     * Posts the daily report (id 7) only when the reminder switch is on (default on) and today's
     * weekday bit is set in key_reminder_day.
     */
    private void showReminderNotification() {
        boolean isSwitchOn = AchievementUtils.getBooleanPref(
                this, "key_reminder_switch", true);
        if (!isSwitchOn)
            return;
        // The default mask is 127 (binary 1111111); zero means no day is selected and returns
        // before any weekday check.
        long days = AchievementUtils.getLongPref(this, "key_reminder_day",
                127L);
        if (days == 0) return;
        Calendar alarmDate = Calendar.getInstance();
        int checkWeekDay = alarmDate.get(Calendar.DAY_OF_WEEK);
        if (!AchievementUtils.isWeekdayBitSet(this, checkWeekDay, days))
            return;
        Intent intent = new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_REMINDER");
        intent.setPackage("com.jiu.bjjbstep");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                0x8, intent, 0);
        int smallIconId = R.drawable.ic_notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIconId = R.drawable.ic_notification_v21;
        }
        RemoteViews contentView;
        // Reads yesterday's record; a missing record shows 0.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        UsageTracker dayRecord = StepInfoStore.findByDate(this, TimeUtils.toDayKey(calendar));
        String msStr = AchievementUtils.formatCalories(this,
                (double) (dayRecord != null ? dayRecord.getSampleCount() : 0));
        // index marks where the number starts, just after the label and one space, so the 1.25x
        // size span enlarges only the number.
        StringBuilder sb = new StringBuilder(getString(R.string.yesterday_steps));
        sb.append(' ');
        int index = sb.length();
        sb.append(msStr);
        int msIndex2 = sb.length();
        msStr = sb.toString();
        SpannableString ss = new SpannableString(msStr);
        ss.setSpan(new RelativeSizeSpan(1.25f), index, msIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView = new RemoteViews(getPackageName(), R.layout.notification_report_layout);
        contentView.setTextViewText(R.id.report_noti_title_tv, getString(R.string.check_report));
        contentView.setTextViewText(R.id.report_noti_content_tv, ss);
        WorkoutUtils.stepAlarmChannel = WorkoutUtils.createAlarmChannel(this, WorkoutUtils.stepAlarmChannel, "step_alarm_channel", WorkoutUtils.VIBRATE_PATTERN);
        Notification notification = new NotificationCompat.Builder(this, "step_alarm_channel")
                .setSmallIcon(smallIconId)
                .setContent(contentView)
                .setDefaults(1)
                .setAutoCancel(true)
                .setPriority(2)
                .setVibrate(WorkoutUtils.VIBRATE_PATTERN)
                .setContentIntent(pendingIntent)
                .build();
        notificationManager.notify(7, notification);
        Analytics.logEventSample1WithValue(this, "\u70b9\u51fb", "\u901a\u77e5\u670d\u52a1", "\u663e\u793a\u63d0\u9192", null);
    }

    /**
     * If counting is running it is stopped; otherwise counting starts, MainActivity opens and the
     * checks run with counterRunning true, so id 1 is not reposted here. A notification button
     * press (isFromService false) first collapses the system dialogs.
     */
    private void togglePause(boolean isFromService) {
        if (AchievementUtils.isCountServiceRunning(this)) {
            AchievementUtils.stopCounting(this);
        } else {
            if (!isFromService) {
                Intent closeBarIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                sendBroadcast(closeBarIntent);
            }
            AchievementUtils.startCounting(this);
            openMainActivity(null);
            updateNotifications(steps, calories, true);
        }
    }

    /**
     * Guarded because onDestroy nulls the manager after its own cancel.
     */
    private void cancelCounterNotification() {
        if (notificationManager != null)
            notificationManager.cancel(1);
    }

    /**
     * Collapses the notification shade and opens MainActivity with ACTION_SHOW_NOTIFICATION.
     */
    private void showNotificationFromGuide() {
        Intent closeBarIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(closeBarIntent);
        openMainActivity("ACTION_SHOW_NOTIFICATION");
    }

    /**
     * Restarts counting after an unexpected close only while shouldAlive allows the service to
     * live.
     */
    private void startSensorListener() {
        Log.d("MyNotificationService", "startSensorListenerService");
        if (AchievementUtils.shouldAlive(this)) {
            AchievementUtils.startCounting(this);
        }
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        // A status broadcast without extras is ignored; other actions do not read the bundle.
        Bundle bundle = intent.getExtras();
        Log.d("MyNotificationService", "onReceive " + action);
        if ("com.jiu.bjjbstep.BROADCAST_STATUS".equals(action)) {
            if (bundle == null)
                return;
            int steps = bundle.getInt("bundle_key_steps", 0);
            int seconds = bundle.getInt("bundle_key_seconds", 0);
            double calories = bundle.getDouble("bundle_key_calorie", 0);
            double speed = bundle.getDouble("bundle_key_now_speed", 0);
            // Publishes the latest values into AchievementUtils static fields for other screens;
            // cachedFirstOfWeek is 1 once the goal is met, so with goal 6000, 6500 steps gives 1.
            AchievementUtils.todaySteps = steps;
            AchievementUtils.todaySeconds = seconds;
            AchievementUtils.todayCalories = calories;
            AchievementUtils.todaySpeed = speed;
            StepMetrics metrics = StepMetrics.getInstance(context);
            AchievementUtils.cachedWeight = metrics.stepsToDistance(steps);
            AchievementUtils.cachedFirstOfWeek = steps >= AchievementUtils.getGoal(context) ? 1 : 0;
            long today = TimeUtils.getTodayKey();
            boolean needInit = false;
            // History is reloaded when the day key has changed since the last load or the
            // in-memory records are empty.
            if (AchievementUtils.lastLoadedDate != today) {
                AchievementUtils.lastLoadedDate = today;
                needInit = true;
            }
            else {
                if (StepHistoryManager.getRecords().size()==0) {
                    needInit = true;
                }
            }
            // Refreshes when steps or calories changed or more than 500 ms passed; identical
            // values 300 ms later are skipped, 600 ms later they refresh. counterRunning true
            // leaves notification id 1 alone.
            if (this.steps != steps || this.calories != calories ||
                    SystemClock.elapsedRealtime() > lastUpdateTime + 500) {
                updateNotifications(steps, calories, true);
            }
            if (AbConfig.isNewAchievement(context)) {
                Achievement.refreshAll(context);
            }
            boolean dbChanged = bundle.getBoolean("bundle_key_db_changed", false);
            // A false result from updateCurrent asks for a retry, and so does a failed initialize
            // below.
            boolean needRetry = !StepHistoryManager.getInstance(this).updateCurrent(this, this.steps, seconds, speed, this.calories, dbChanged);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_STEP_UPDATE"));
            boolean dateChanged = bundle.getBoolean("bundle_key_date_changed", false);
            if (dateChanged) {
                AchievementUtils.resetWeekRecordDate(context);
            }
            if (dateChanged || needInit) {
                needRetry = !StepHistoryManager.getInstance(context).initialize(context, handler);
            }
            // Schedules message 200 after one second only if none is queued, so repeated failures
            // never stack retry loops.
            if (needRetry && !handler.hasMessages(200)) {
                handler.sendEmptyMessageDelayed(200, 1000);
            }
        }
        // 开始或暂停动作
        else if ("com.jiu.bjjbstep.ACTION_BROADCAST_START_PAUSE".equals(action)) {
            togglePause(false);
        }
        // 引导关闭
        else if ("com.jiu.bjjbstep.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION".equals(action)) {
            showNotificationFromGuide();
        }
        // 服务被意外关闭
        else if ("com.jiu.bjjbstep.ACTION_BROADCAST_UNEXPECTED_CLOSE".equals(action)) {
            startSensorListener();
        }
        else if ("com.jiu.bjjbstep.BROADCAST_CONFIG".equals(action)) {
            updateNotifications(steps, calories, false);
        } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_LANGUAGE_CHANGED".equals(action)) {
            handleLanguageChanged();
        } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_CHECK_CLOSE_NOTIFY".equals(action)) {
            stopIfDisabled();
        } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_ALARM_TYPE1".equals(action)) {
            openAppFromAlarm(1);
        } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_ALARM_TYPE2".equals(action)) {
            openAppFromAlarm(2);
        } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_REMINDER".equals(action)) {
            openFromReminder(this);
        } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_GOAL".equals(action)) {
            openFromNotification(this, "\u70b9\u51fb\u8fbe\u6807");
        } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_NEW_RECORD".equals(action)) {
            openFromNotification(this, "\u70b9\u51fb\u65b0\u7eaa\u5f55");
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        switch(msg.what) {
            // Retries initialization and reschedules itself every second until initialize returns
            // true.
            case 200:
                boolean result = StepHistoryManager.getInstance(this).initialize(this, handler);
                if (!result) {
                    handler.sendEmptyMessageDelayed(200, 1000);
                }
                break;
            case 1000:
                // Rebroadcasts the step update locally so in-app screens refresh.
                Intent intent4 = new Intent("ACTION_LOCAL_BROADCAST_STEP_UPDATE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent4);
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super gives the default start mode; the intent is null when the system restarts a sticky
        // service, which skips straight to the stop check.
        int result = super.onStartCommand(intent, flags, startId);
        // After stopIfDisabled has cleared running, commands are ignored even if the service is
        // started again before it is destroyed.
        if (!running) return result;
        Log.d("MyNotificationService", "onStartCommand");
        if (intent != null) {
            String action = intent.getAction();
            // Step extras take priority over the action. A counter_is_quit of false makes
            // counterRunning true; true or absent makes it false, and then the refresh always runs
            // and posts id 1.
            if (intent.hasExtra("bundle_key_steps") && intent.hasExtra("bundle_key_calorie")) {
                int steps = intent.getIntExtra("bundle_key_steps", 0);
                double calories = intent.getDoubleExtra("bundle_key_calorie", 0);
                Boolean isCounterQuitTest = false;
                if (intent.hasExtra("bundle_key_counter_is_quit"))
                    isCounterQuitTest = !(intent.getBooleanExtra("bundle_key_counter_is_quit", true));
                if (this.steps != steps || this.calories != calories ||
                        SystemClock.elapsedRealtime() > lastUpdateTime + 500
                        || !isCounterQuitTest)
                    updateNotifications(steps, calories, isCounterQuitTest);
            }
            // 开始或暂停动作
            else if ("com.jiu.bjjbstep.ACTION_BROADCAST_START_PAUSE".equals(action)) {
                // Reloads today's totals into the cached fields first so togglePause refreshes
                // with current values.
                AchievementUtils.refreshTodayStatus(this);
                steps = AchievementUtils.todaySteps;
                calories = AchievementUtils.todayCalories;
                togglePause(true);
            }
            // 收到闹钟（闹钟已经触发，保证不退出服务）
            else if ("com.jiu.bjjbstep.ACTION_BROADCAST_SHOW_ALARM".equals(action)) {
                // Alarm-driven actions set alarmTriggered so this start does not end in
                // stopIfDisabled.
                alarmTriggered = true;
                showPullAliveNotification(intent.getBooleanExtra("key_alarm_test", false));
            } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_SHOW_REMINDER".equals(action)) {
                alarmTriggered = true;
                showReminderNotification();
            } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_SHOW_REMINDER_WATER".equals(action)) {   // 喝水提醒通知
                alarmTriggered = true;
                showWaterReminder(true);
            } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_SNOOZE_REMINDER_WATER".equals(action)) {   // 喝水提醒通知
                alarmTriggered = true;
                showWaterReminder(false);
            } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_SHOW_ACHIEVEMENT".equals(action)) {   // 成就通知
                int type = intent.getIntExtra("type", -1);
                int level = intent.getIntExtra("value", -1);
                // The -1 defaults mean missing extras; the notice is shown only with both type and
                // level present and non-negative and a known achievement.
                if (type>=0 && level>=0) {
                    Achievement a = Achievement.getAchievement(this, type);
                    if (a != null) {
                        showAchievementNotification(a, level);
                    }
                }
            }
        }
        // Only starts with no alarm seen check whether the service should stay alive, stopping it
        // if not.
        if (!alarmTriggered) {
            stopIfDisabled();
        }
        return result;
    }
}
