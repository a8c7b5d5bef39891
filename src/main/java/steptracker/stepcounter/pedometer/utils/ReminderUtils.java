/*
 * Schedules reminder broadcasts through AlarmManager and, from Lollipop on, a matching
 * JobScheduler job for CheckJobService, both keyed by an integer type. The type is the
 * PendingIntent request code, and jobIdBase plus the type is the job id, so cancelReminder(type)
 * clears both before anything is rescheduled. scheduleAllReminders cancels and re-arms the daily,
 * workout, water and type-16 reminders from stored preferences. The water delay comes from
 * minutesUntilWaterReminder, which works on HHmm times of day converted to minutes. Scheduling
 * errors are caught and logged, never thrown.
 */
package steptracker.stepcounter.pedometer.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

import steptracker.stepcounter.pedometer.service.CheckJobService;

import unnamed.AbConfig;
import unnamed.TimeUtils;

public class ReminderUtils {
    public static int counter;
    public static int stepType = 1;
    /**
     * Added to each type to form the JobScheduler id, so every type maps to its own job.
     */
    public static int jobIdBase = 110;
    /**
     * Reused output buffer for unpackTimeOfDay: index 0 holds the window start and index 1 the
     * end, both as HHmm.
     */
    private static int[] waterWindow = new int[2];

    public ReminderUtils() {
    }

    /**
     * Returns minutes until the next water reminder: inside the window, the next interval boundary
     * counted from the window start; otherwise, the next window start. Example: window 800-2200,
     * interval 60, now 1030, goal unmet gives startPoint 150 and endPoint 690, so remind is 150 %
     * 60 = 30 and then 60 - 30 = 30. With onlyRemaining set, it returns the minutes since the last
     * boundary, or -1 outside the window.
     */
    public static int minutesUntilWaterReminder(Context context, boolean onlyRemaining) {
        long waterTime = AchievementUtils.getLongPref(context, "key_reminder_water_time", 58984500L);
        long _cupUnit = AchievementUtils.getWaterCupUnit(context, (Long) null);
        float _stepCapOfDay = AchievementUtils.getCalorieForAmount(context, AchievementUtils.getWaterGoal(context, (Long) null), _cupUnit);
        // The goal counts as met once the day's summed amount reaches the goal amount; a met goal
        // moves the reminder to the next window start.
        boolean flag_Cap = AchievementUtils.sumCaloriesOfSegments(context, AchievementUtils.getWaterNowData(context, null), _cupUnit, null) >= _stepCapOfDay;
        waterWindow = AchievementUtils.unpackTimeOfDay(waterTime, waterWindow);
        Calendar now = Calendar.getInstance();
        // Times of day are encoded as HHmm.
        int nowPoint = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        int startPoint;
        int endPoint;
        // Window that crosses midnight, e.g. 2200-600 with now 100: startPoint is 60 - 1320 + 1440
        // = 180 and endPoint is 360 - 60 = 300. An equal start and end also lands here for any
        // time, so the window covers the whole day.
        if (!flag_Cap && waterWindow[0] >= waterWindow[1] && (nowPoint >= waterWindow[0] || nowPoint <= waterWindow[1])) {
            startPoint = toMinutes(nowPoint) - toMinutes(waterWindow[0]);
            if (startPoint < 0) {
                startPoint += 1440;
            }
            endPoint = toMinutes(waterWindow[1]) - toMinutes(nowPoint);
            if (endPoint < 0) {
                endPoint += 1440;
            }
        } else if (!flag_Cap && waterWindow[1] >= waterWindow[0] && nowPoint >= waterWindow[0] && nowPoint <= waterWindow[1]) {
            startPoint = toMinutes(nowPoint) - toMinutes(waterWindow[0]);
            endPoint = toMinutes(waterWindow[1]) - toMinutes(nowPoint);
        } else {
            // Goal met or outside the window: count to the next window start, adding a day if it
            // has already passed; -1 in startPoint marks "not in window".
            endPoint = toMinutes(waterWindow[0]) - toMinutes(nowPoint);
            if (endPoint < 0) {
                endPoint += 1440;
            }
            startPoint = -1;
        }
        int remind;
        if (startPoint >= 0) {
            // Interval in minutes from preferences, default 60.
            int offset = (int) AchievementUtils.getLongPref(context, "key_reminder_water_interval", 60L);
            remind = startPoint % offset;
            if (!onlyRemaining) {
                if (offset - remind <= endPoint) {
                    remind = offset - remind;
                } else {
                    // No boundary fits before the window closes, so wait for the window start on
                    // the next day, which is 1440 - startPoint minutes away.
                    remind = 1440 - startPoint;
                }
            }
        } else if (!onlyRemaining) {
            remind = endPoint;
        } else {
            remind = -1;
        }
        return remind;
    }

    /**
     * Every type uses the same action, package and extra key, so PendingIntents for different
     * types differ only by the request code that callers set to the type.
     */
    public static Intent createReminderIntent(int jobId) {
        Intent intent = new Intent();
        intent.setPackage("com.jiu.bjjbstep");
        intent.setAction("com.jiu.bjjbstep.ACTION_BROADCAST_ALARM_JOB");
        intent.putExtra("type", jobId);
        return intent;
    }


    public static void scheduleDefaultReminder(Context context) {
        cancelReminder(context, 10);
        // Type 10 fires at the start of tomorrow; the delay is measured from now.
        setReminderAlarm(context, 10, TimeUtils.getTomorrowStartMillis() - System.currentTimeMillis());
    }

    public static void cancelReminder(Context context, int type) {
        cancelAlarm(context, type);
        cancelJob(context, type);
    }


    public static void setReminderAlarm(Context context, int type, long time) {
        // time is a delay in milliseconds, not an absolute time.
        Log.i("ReminderUtils", "setAlarm type=" + type + " delay=" + time / 1000L + "s");
        Intent intent = createReminderIntent(type);
        // Request code equals type, so cancelAlarm rebuilds an equal PendingIntent and can cancel
        // it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, intent, 0);

        long delay = System.currentTimeMillis()+time;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            // Clears the pending alarm and job of this type first, so each type has at most one of
            // each pending.
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancelJob(context, type);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Exact delivery that is also allowed in idle mode from M on; older versions use a
                // plain wakeup alarm.
                alarmManager.setExactAndAllowWhileIdle(0, delay, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, delay, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A job with the same delay and a 30 s deadline window is scheduled as well, so one
        // reminder type has both an alarm and a job pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ComponentName serviceName = new ComponentName(context, CheckJobService.class);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo jobInfo = new JobInfo.Builder(jobIdBase + type, serviceName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .setMinimumLatency(time)
                    .setOverrideDeadline(time + 30*1000)
                    .build();
            try {
                jobScheduler.schedule(jobInfo);
            } catch (Exception e) {
                Analytics.logException(context, "ReminderUtils-1", e, false);
                e.printStackTrace();
            }

        }

    }

    /**
     * Arms only the next occurrence of a weekday-masked daily reminder. It returns early if the
     * switch preference is off or the day mask is 0. If today's time has passed, it targets the
     * same time tomorrow when isWeekdayBitSet accepts dayOfWeek + 1; otherwise it targets today
     * when today's bit is set.
     */
    public static void scheduleDailyReminder(Context context, String enable, boolean first, String reminderDay, long defaultDay, String reminderTime, int defaultTime, int type) {
        boolean receive = AchievementUtils.getBooleanPref(context, enable, first);
        if (!receive) {
            return;
        }
        long day = AchievementUtils.getLongPref(context, reminderDay, defaultDay);
        if (day == 0L) {
            return;
        }
        long time = AchievementUtils.getLongPref(context, reminderTime, (long) defaultTime);
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // The stored time is HHmm, e.g. the default 830 gives hour 8 and minute 30.
        int hour = (int) (time / 100L);
        int minute = (int) (time % 100L);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        long delay = calendar.getTimeInMillis();
        long current = System.currentTimeMillis();
        if (delay < current) {
            if (AchievementUtils.isWeekdayBitSet(context, dayOfWeek + 1, day)) {
                setReminderAlarm(context,type, TimeUtils.addDays(calendar, 1) - current);
            }
        } else {
            if (AchievementUtils.isWeekdayBitSet(context, dayOfWeek, day)) {
                setReminderAlarm(context, type, delay - current);
            }
        }

    }

    /**
     * Converts HHmm to minutes since midnight, e.g. 2215 gives 22 * 60 + 15 = 1335.
     */
    public static int toMinutes(int timeOfDay) {
        return timeOfDay / 100 * 60 + timeOfDay % 100;
    }

    /**
     * Types 15, 27 and 16 are cancelled first, so a disabled switch leaves nothing pending; type
     * 27 is re-armed only when isIapEnabled is true, and water type 20 is handled inside
     * scheduleWaterReminder.
     */
    public static void scheduleAllReminders(Context context) {
        cancelReminder(context, 15);
        cancelReminder(context, 27);
        cancelReminder(context, 16);
        scheduleDailyReminder(context, "key_reminder_switch", true, "key_reminder_day", 127L, "key_reminder_time", 830, 15);
        if (AbConfig.isIapEnabled(context)) {
            scheduleDailyReminder(context, "key_reminder_workout_switch", false, "key_reminder_workout_day", 127L, "key_reminder_workout_time", 1830, 27);
        }

        scheduleWaterReminder(context);
        // Type 16 is re-armed every time, with a fixed delay.
        setReminderAlarm(context, 16, 0x5265c00L);
    }

    /**
     * From Lollipop on, uses a job window of delay - 5 s (only when delay exceeds 5 s) to delay +
     * 5 s, e.g. 60000 gives latency 55000 and deadline 65000; earlier versions use a non-wakeup
     * RTC alarm at now + delay.
     */
    public static void scheduleJobOrAlarm(Context context, int type, long delay) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelJob(context, type);
            long minimumLatency = delay;
            if (delay > 5000L) {
                minimumLatency = delay - 5000L;
            }
            ComponentName jobService = new ComponentName(context, CheckJobService.class);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo jobInfo = new JobInfo.Builder(jobIdBase + type, jobService)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .setMinimumLatency(minimumLatency)
                    .setOverrideDeadline(delay + 5000).build();
            try {
                jobScheduler.schedule(jobInfo);
            } catch (Exception e) {
                Analytics.logException(context, "ReminderUtils-2", e, false);
                e.printStackTrace();
            }
        } else {
            long system = System.currentTimeMillis();
            Intent intent = createReminderIntent(type);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            long nowtime = system + delay;

            try {
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                alarmManager.set(AlarmManager.RTC, nowtime, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void scheduleWaterReminder(Context context) {
        // Always cancels type 20 first, so a disabled tracker or switch leaves no water reminder
        // pending.
        cancelReminder(context, 20);

        long nextDelay;
        if (AchievementUtils.getOrSetWaterTracker(context, (Boolean) null)) {
            boolean isFree = AchievementUtils.getBooleanPref(context, "key_reminder_water_switch", false);
            if (!isFree) {
                return;
            }

            int nextTime = minutesUntilWaterReminder(context, false);
            Log.e("TEST-Reminder", "next water time " + nextTime);
            Calendar calendar = Calendar.getInstance();
            // Seconds are zeroed on the target time, so the delay can be up to 59 s shorter than
            // nextTime minutes.
            calendar.add(Calendar.MINUTE, nextTime);
            calendar.set(Calendar.SECOND, 0);
            nextDelay = calendar.getTimeInMillis() - System.currentTimeMillis();
            setReminderAlarm(context, 20, nextDelay);
        }
    }

    public static void cancelAlarm(Context context, int type) {
        try {
            Intent intent = createReminderIntent(type);
            // Must match setReminderAlarm's PendingIntent (same intent, same request code, same
            // flags) for the cancel to hit.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelJob(Context context, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Job ids are jobIdBase + type, the same as in both scheduling methods.
                jobScheduler.cancel(jobIdBase + type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
