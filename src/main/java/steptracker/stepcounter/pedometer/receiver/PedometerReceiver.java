/*
 * Routes system and app-sent broadcasts to reminder scheduling, notification taps and
 * step-counting restarts. onReceive hands every intent to the static handleAction. handleAction
 * first deals with boot, time-zone, tap and snooze actions, then decodes alarm jobs by their
 * integer type, and finally restarts counting and re-arms the periodic alarm. Locals set inside
 * the alarm switch (period, type, alive tag, frequent flag) carry the decision to the shared tail
 * of the method, so the switch has to run before that tail.
 */
package steptracker.stepcounter.pedometer.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

import steptracker.stepcounter.pedometer.service.NotificationService;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.ReminderUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

import unnamed.TimeUtils;

public class PedometerReceiver extends BroadcastReceiver {

    public PedometerReceiver() {
    }

    // This method is called when the BroadcastReceiver is receiving an Intent broadcast.
    @Override
    public void onReceive( Context context,  Intent originalIntent) {
        handleAction(context, originalIntent);
    }

    /**
     * 处理广播事件
     */
    public static void handleAction(Context context,  Intent originalIntent) {
        // Static, so other code can run the same dispatch without a receiver instance. shouldAlive
        // is read once below, so every branch works from the same value.
        String action = originalIntent.getAction();
        // A null action becomes an empty string, which matches no branch, so such an intent only
        // reaches the counting tail.
        if (action == null) action = "";
        boolean shouldAlive = AchievementUtils.shouldAlive(context);
        // These stay at their defaults unless an alarm-job case sets them; with shouldSchedule
        // false, nothing is re-armed at the end.
        boolean shouldSchedule = false;
        long reminderPeriod = 0L;
        int reminderType = 0;
        String aliveAlarmValue = null;
        boolean isFreqAlarm = false;


        //开机启动、时区改变
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            // re-schedule
            ReminderUtils.scheduleAllReminders(context);
            // Scheduled alarms are lost on reboot, and clock-based times move with the zone, so
            // both reminder sets are scheduled again here.
            ReminderUtils.scheduleDefaultReminder(context);

            if(shouldAlive) {
                AchievementUtils.refreshTodayStatus(context);
            }
        } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_REMINDER".equals(action)) {
            // 点击提醒通知
            if(!shouldAlive){
                // Taps open the app only when counting is not kept alive; otherwise the only work
                // done is the counting restart in the tail.
                NotificationService.openFromReminder(context);
            }
        } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_GOAL".equals(action)) {
            // 点击达标
            if(!shouldAlive) {
                NotificationService.openFromNotification(context, "点击达标");
            }
        }  else if ("com.jiu.bjjbstep.ACTION_BROADCAST_CLICK_NEW_RECORD".equals(action)) {
            // 点击新纪录
            if(!shouldAlive) {
                NotificationService.openFromNotification(context, "点击新纪录");
            }
        }  else if ("com.jiu.bjjbstep.ACTION_BROADCAST_SNOOZE_REMINDER_WATER".equals(action)) {
            // 点击稍后提醒
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // The cancel is skipped when the system returns no notification manager.
                manager.cancel(8);
            }

            // Re-arms reminder type 21 five minutes out (5 × 60,000 = 300,000 ms). The early
            // return skips the log, the alarm-job switch and the counting restart.
            ReminderUtils.setReminderAlarm(context, 21, DateUtils.MINUTE_IN_MILLIS * 5);
            return;
        }

        Log.d("PedometerReceiver", "onReceive " + action +
                ", should alive " + shouldAlive +",pid: " + android.os.Process.myPid());

        //闹钟广播
        if ("com.jiu.bjjbstep.ACTION_BROADCAST_ALARM_JOB".equals(action)) {
            // A missing extra yields type 0, which falls to default but is still passed to
            // cancelReminder below.
            reminderType = originalIntent.getIntExtra("type", 0);
            // Each fired reminder's schedule is cleared after it is handled. The periodic types
            // are re-armed only afterwards, in the tail, so that order keeps the new alarm from
            // being cancelled.
            boolean cancel = true;
            boolean rescheduleAll = false;
            switch (reminderType) {
                // The delay is tomorrow's start minus now; if tomorrow starts at midnight, at
                // 23:00 this is 3,600,000 ms.
                case 10:
                    //reset at midnight
                    reminderPeriod = TimeUtils.getTomorrowStartMillis() - System.currentTimeMillis();
                    // setPackage limits delivery of the day-change broadcast to this app's
                    // package.
                    context.sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_DATE_CHANGED")
                            .setPackage("com.jiu.bjjbstep"));

                    // Today's status is refreshed here only when not alive; on the alive path the
                    // tail restarts counting instead.
                    if(!shouldAlive) {
                        AchievementUtils.refreshTodayStatus(context);
                    }
                    // The daily reset re-arms itself only while counting is kept alive.
                    shouldSchedule = shouldAlive;
                    break;

                case 11:
                    reminderPeriod = AchievementUtils.getAliveCheckInterval(context);
                    // Passed to startCountingWithAction in the tail; it stays null for every type
                    // except 11 and 12.
                    aliveAlarmValue = "bundle_value_alive_alarm";
                    shouldSchedule = shouldAlive;
                    break;

                case 12:
                    reminderPeriod = AchievementUtils.getFreqAliveCheckInterval(context);
                    aliveAlarmValue = "bundle_value_alive_alarm_freq";
                    shouldSchedule = shouldAlive;
                    // Makes the tail use scheduleJobOrAlarm instead of setReminderAlarm.
                    isFreqAlarm = true;
                    break;

                case 15:
                    AchievementUtils.onScheduledAlarm(context);
                    break;

                case 16:
                    // Deferred until after cancelReminder, so the fresh schedule is not cleared by
                    // the cancel for this type.
                    rescheduleAll = true;
                    break;

                case 17:
                case 18:
                case 19:
                    AchievementUtils.showAlarmNotification(context, false);
                    break;

                case 20:
                    // schedule next day
                    ReminderUtils.scheduleWaterReminder(context);
                    AchievementUtils.handleReminderAction(context, "com.jiu.bjjbstep.ACTION_BROADCAST_SHOW_REMINDER_WATER");
                    // Keeps the water reminder just scheduled for the next day from being removed
                    // by the cancel below.
                    cancel = false;
                    break;

                case 21:
                    AchievementUtils.handleReminderAction(context, "com.jiu.bjjbstep.ACTION_BROADCAST_SNOOZE_REMINDER_WATER");
                    break;

                case 27:
                    //steps alarm
                    WorkoutUtils.updateStepAlarm(context);
                    break;

                default:
                    break;
            }

            if (cancel) {
                ReminderUtils.cancelReminder(context, reminderType);
            }
            if (rescheduleAll) {
                ReminderUtils.scheduleAllReminders(context);
            }
        }

        // Runs for every action that got this far, not only alarm jobs, and passes the alive tag
        // set by case 11 or 12.
        if (shouldAlive) {
            //开启步数计数
            AchievementUtils.startCountingWithAction(context, aliveAlarmValue);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)) {
            // When counting is not kept alive, a boot still records the last start date, with
            // false.
            AchievementUtils.saveLastStartDate(context, false);
        }

        //下次开始定时提醒
        if (shouldSchedule) {
            // Frequent checks go through scheduleJobOrAlarm; the other periodic types use
            // setReminderAlarm with the computed period.
            if (!isFreqAlarm) {
                ReminderUtils.setReminderAlarm(context, reminderType, reminderPeriod);
            } else {
                ReminderUtils.scheduleJobOrAlarm(context, reminderType, reminderPeriod);
            }
        }
    }
}
