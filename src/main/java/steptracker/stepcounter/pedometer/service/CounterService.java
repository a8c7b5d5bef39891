/*
 * Runs a long-lived Android service that counts steps from the hardware step counter or detector,
 * from an accelerometer-based detector, or from a polled software detector, and keeps a per-day
 * UsageTracker record of them. Sensor callbacks and broadcasts feed into a WeakHandler whose
 * message codes run almost all work on the thread that created the service; events from other
 * threads are reposted there as code 257. Raw counter readings pass through processStepDelta and
 * computeHardStep, which keep a persisted baseline, then through applyStepCorrection, and then
 * into handleSteps. handleSteps updates stepData, caches it to preferences at a throttled rate,
 * saves it to the database on a worker thread, and pushes status to the foreground notification
 * and to AchievementUtils. Wake locks, alarm-based alive checks, sensor re-registration after
 * silence, and a screen-off software count that is merged later keep counting going while the
 * device sleeps.
 */
package steptracker.stepcounter.pedometer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Locale;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.SettingActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.CrashLogger;
import steptracker.stepcounter.pedometer.utils.DeviceQuirks;
import steptracker.stepcounter.pedometer.utils.ReminderUtils;
import steptracker.stepcounter.pedometer.utils.ServiceBinder;
import steptracker.stepcounter.pedometer.utils.SpeedUtils;
import steptracker.stepcounter.pedometer.utils.StepDetector;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.StepRateTracker;

import unnamed.AbConfig;
import unnamed.StepInfoStore;
import unnamed.StepInitializer;
import unnamed.StepRecordList;
import unnamed.TimeUtils;
import unnamed.TimestampedPreferences;
import unnamed.UsageTracker;

/**
 * Implements both the sensor listener and the handler callback, so sensor events and queued
 * messages work on the same fields below. The save threads touch only syncLock, destroyed,
 * workerThread, workerPeriodKey, lastSaveTime and handler.
 */
public class CounterService extends Service
implements SensorEventListener, WeakHandler.MessageCallback {
    /**
     * Carries one candidate step increment through applyStepCorrection, which rewrites steps and
     * durationMs in place. source is the sensor event whose durationMs and confidence fields
     * supply idle time, or null for samples from the polled detector.
     */
    public static class StepSample {

        public long steps;
        public long durationMs;
        public StepDetector.StepEvent source;

        public StepSample(long steps, long durationMs, StepDetector.StepEvent source) {
            this.steps = steps;
            this.durationMs = durationMs;
            this.source = source;
        }
    }


    /**
     * Rebuilds a configuration intent from the stored preferences, using the defaults shown for
     * keys that were never written, so applyIntentConfig can still run when the start intent has
     * no extras. The intent has no key_force_use_soft extra, so applying it selects the default
     * counter.
     */
    private Intent createConfigIntent() {
        Intent intent = new Intent();
        SharedPreferences sharedpreferences = getPreferences();
        intent.putExtra("key_step_stride", sharedpreferences.getFloat("key_step_stride", 68F));
        intent.putExtra("key_step_duration", sharedpreferences.getFloat("key_step_duration", 1.0F));
        intent.putExtra("key_weight", sharedpreferences.getFloat("key_weight", 70F));
        intent.putExtra("key_notification", sharedpreferences.getBoolean("key_notification", true));
        intent.putExtra("key_sensitivity_new", sharedpreferences.getInt("key_sensitivity_new", 2));
        intent.putExtra("key_save_power", sharedpreferences.getInt("key_save_power", AchievementUtils.getStepSensorSupport(this)));
        intent.putExtra("key_goal", sharedpreferences.getInt("key_goal", 6000));
        return intent;
    }

    /**
     * These getters read the live tracker at call time; getSpeedFactor instead returns the value
     * SpeedUtils keeps shared.
     */
    private int getStepCount() {
        return stepData.getSampleCount();
    }

    private int getSeconds() {
        return stepData.getDurationSeconds();
    }

    private double getCalories() {
        return stepData.getTotalScore();
    }

    private double getSpeedFactor() {
        return SpeedUtils.speed;
    }

    /**
     * The date-changed flag lives in preferences so it survives a restart. refreshStepData sets it
     * on a day rollover, and pushStepStatusForced reads and clears it, so only the next status
     * push reports it.
     */
    private boolean isDateChanged() {
        return getPreferences().getBoolean("step_date_changed", false);
    }

    private void setDateChangedFlag(boolean flag) {
        android.content.SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("step_date_changed", flag);
        editor.apply();
    }

    /**
     * Only API 26 and above need a channel. An existing channel with this id is looked up before
     * one is created, and the result is cached in notificationChannel, so later calls do nothing.
     */
    private void ensureNotificationChannel() {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        if (notificationChannel == null) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService("notification");
            }
            if (notificationManager != null) {
                notificationChannel = notificationManager.getNotificationChannel("step_counter_channel");
            }
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("step_counter_channel", getString(R.string.step_counter_channel), 2);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Lazily creates the tap intent that opens MainActivity and the close-button broadcast intent
     * (request code 2), then builds the notification from the live count, goal and score. Returns
     * null when createStepNotification fails.
     */
    private Notification buildForegroundNotification() {
        if (contentIntent == null) {
            contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        }
        if (closeIntent == null) {
            closeIntent = PendingIntent.getBroadcast(this, 2, new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION"), 0);
        }
        ensureNotificationChannel();
        return createStepNotification(this, "step_counter_channel", getStepCount(), goalSteps, getCalories(), contentIntent, closeIntent);
    }

    /**
     * Runs for code 264, which the unexpected-close broadcast queues, and hands the live count and
     * score to AchievementUtils.
     */
    private void updateWidget() {
        AchievementUtils.updateNotification(this, getStepCount(), getCalories(), Boolean.valueOf(true));
    }

    /**
     * Persists Long.MAX_VALUE as the baseline time. Once that value is loaded into hardSaveTime,
     * the next hardware reading fails the nowElapsed > lastTime test in computeHardStep, so the
     * reading only sets a new baseline and counts zero steps. The in-memory hardSaveTime is not
     * changed here.
     */
    private void clearHardSaveTime() {
        android.content.SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong("hard_save_time", 0x7fffffffffffffffL);
        editor.apply();
    }

    /**
     * Reads the baseline fields from preferences only while one of them still holds the negative
     * sentinel set in the constructor; after that first load the in-memory values win. With
     * nothing stored, the baseline time is Long.MAX_VALUE, so the first reading just becomes the
     * baseline, and the learned speed starts at 550 ms per step.
     */
    private void loadHardSaveState() {
        if (hardSaveTime < 0L || hardSaveDateTime < 0L || hardSaveStep < 0 || cacheSaveSpeed < 0.0F) {
            SharedPreferences sharedpreferences = getPreferences();
            hardSaveTime = sharedpreferences.getLong("hard_save_time", 0x7fffffffffffffffL);
            hardSaveDateTime = sharedpreferences.getLong("hard_save_date_time", 0L);
            hardSaveStep = sharedpreferences.getInt("hard_save_step", 0);
            cacheSaveSpeed = sharedpreferences.getFloat("cache_save_speed", 550F);
        }
    }

    /**
     * Static, so it can run before any state exists, as onCreate does with zero counts and null
     * intents. Non-finite calories are shown as 0, and the value is rounded half-up to one
     * decimal, so 7.25 shows as 7.3. Any exception from the builder is logged and null is returned
     * instead of a notification.
     */
    public static Notification createStepNotification(Context context, String channelId, int steps, int goal, double calories, PendingIntent contentIntent, PendingIntent closeIntent) {
        double d;
        int iconRes;

        d = calories;
        if (Double.isInfinite(d) || Double.isNaN(d)) {
            d = 0;
        }
        RemoteViews remoteviews = new RemoteViews(context.getPackageName(), R.layout.widget_notification_2);
        remoteviews.setImageViewResource(R.id.iv_steps, R.drawable.notification_step_counter);
        remoteviews.setImageViewResource(R.id.iv_calories, R.drawable.calorie_counter);
        // The goal is the bar's maximum and the step count its progress, so 3000 steps of a 6000
        // goal fills half the bar.
        remoteviews.setProgressBar(R.id.pb_progress, goal, steps, false);
        // Below API 25 the close button is shown and sends closeIntent. From API 25 on it is
        // removed, which matches applyIntentConfig forcing notifications on at that level.
        if (Build.VERSION.SDK_INT < 25) {
            remoteviews.setImageViewResource(R.id.iv_close, R.drawable.notification_close);
            remoteviews.setOnClickPendingIntent(R.id.iv_close, closeIntent);
            remoteviews.setViewVisibility(R.id.iv_close, 0);
        } else {
            remoteviews.setViewVisibility(R.id.iv_close, 0x8);
        }
        iconRes = R.drawable.ic_notification;

        if (Build.VERSION.SDK_INT >= 21) {
            iconRes = R.drawable.ic_notification_v21;
        }

        remoteviews.setTextViewText(R.id.tv_steps, String.valueOf(steps));

        remoteviews.setTextViewText(R.id.tv_calories, String.valueOf((new BigDecimal(d)).setScale(1, 4).floatValue()));

        try {
            return new NotificationCompat.Builder(context, channelId).setSmallIcon(iconRes).setCustomContentView(remoteviews).setContentIntent(contentIntent).setAutoCancel(false).setPriority(2).setOngoing(true).build();
        } catch (Exception exception) {
            Analytics.logException(context, "getNotification", exception, false);
            return null;
        }
    }

    /**
     * Adds a step increment to the given tracker and decides what to persist. When recordUsage
     * reports no match, the old tracker is saved with a database merge, and today's stored or new
     * tracker takes over, starting with the same increment. A save is forced after 10 minutes
     * without one, or when the hour has changed since the last save. Preference caching is
     * throttled to once per 5 seconds. A code 261 re-check 10 seconds later repeats while the
     * saved and current counts differ. Returns the tracker that now holds today.
     */
    private UsageTracker refreshStepData(boolean force, UsageTracker tracker, int steps, int durationMs) {
        UsageTracker resolvedTracker = tracker;
        long now = System.currentTimeMillis();
        boolean matched = tracker.recordUsage(this, now, steps, durationMs);
        logStatus(tracker.takePendingJson());
        // Example: with the last save at 10:58 and now 11:01, a save is forced because the hour
        // differs, even though only 3 minutes have passed.
        if (!force && (lastSaveTime + 600000L < now || TimeUtils.getHourOfDay(now) != TimeUtils.getHourOfDay(lastSaveTime))) {
            force = true;
        }

        if (!matched) {
            UsageTracker storedTracker = StepInfoStore.findByDate(this, TimeUtils.millisToDayKey(now));
            resolvedTracker = storedTracker == null ? new UsageTracker(this, now) : storedTracker;
            // savedSteps starts from the stored count, so the later 261 check compares against
            // what the database already holds for the new day.
            savedSteps = resolvedTracker.getSampleCount();
            resolvedTracker.recordUsage(this, now, steps, durationMs);
            saveStepData(tracker, true);
            logStatus("save to db for diff day " + tracker.getSampleCount());
            setDateChangedFlag(true);
            if (force) {
                saveStepData(resolvedTracker, true);
                logStatus("save to db forced after diff day " + resolvedTracker.getSampleCount());
                savedSteps = resolvedTracker.getSampleCount();
            }
            // The pending re-check is cancelled because a save was just issued; a new one is
            // scheduled below if the counts still differ.
            handler.removeMessages(261);
        } else if (force) {
            saveStepData(tracker, true);
            logStatus("save to db forced " + tracker.getSampleCount());
            savedSteps = tracker.getSampleCount();
            handler.removeMessages(261);
        }

        // sinceCache can be negative if the wall clock moved back, and Math.abs then treats that
        // as recent.
        long sinceCache = now - lastCacheTime;
        if (matched) {
            if ((steps == 0 || Math.abs(sinceCache) <= 5000L) && !force) {
                if (steps != 0) {
                    boolean hasMessage = handler.hasMessages(294);
                    Log.d("CounterService", "delay cache step " + resolvedTracker.getSampleCount() + " at " + System.currentTimeMillis() + " has Message " + hasMessage);
                    if (!hasMessage) {
                        // Waits only for the rest of the 5-second window. For example, 2000 ms
                        // after the last cache the delay is 3000 ms; a negative gap, or one of
                        // 5000 ms or more, gets the full 5000 ms.
                        long delay = sinceCache > 0L && sinceCache < 5000L ? 5000L - sinceCache : 5000L;
                        handler.sendEmptyMessageDelayed(294, delay);
                    }
                }
            } else {
                cacheStepData(resolvedTracker);
            }
        } else {
            cacheStepData(resolvedTracker);
        }

        currentSteps = resolvedTracker.getSampleCount();
        // arg1 records the count at scheduling time. The 261 case does not read it; it just reruns
        // updateSteps with zero steps, which can force the save once the 10-minute or hour rule
        // applies.
        if (!handler.hasMessages(261) && savedSteps != currentSteps) {
            Message message = Message.obtain();
            message.what = 261;
            message.arg1 = currentSteps;
            handler.sendMessageDelayed(message, 10000L);
            Log.d("CounterService", "start delay check at " + currentSteps);
        }

        return resolvedTracker;
    }

    /**
     * Replaces today's tracker with a fresh one built from the given value, keeps the bonus weight
     * and its time, and saves it without merging with the stored record. The value comes from the
     * reset broadcast's bundle_key_date extra and goes into the same constructor position that
     * setStepsFromIntent fills with a day key. A value of 0 does nothing.
     */
    private void resetSteps(int steps) {
        if (steps == 0) {
            return;
        }
        float bonus = stepData.getBonus();
        long bonusTime = stepData.getBonusTime();
        stepData = new UsageTracker(this, -1L, steps, null);
        stepData.setBonus(bonus, bonusTime);
        stepData.setResetTime(System.currentTimeMillis());
        saveStepData(stepData, false);
        SpeedUtils.reset();
        pushStepStatus(0, 0, 0.0D, 0.0D);
        logStatus("reset Step");
    }

    private void pushStepStatus(int steps, int seconds, double calories, double speed) {
        pushStepStatusForced(steps, seconds, calories, speed, false);
    }

    /**
     * Reads and clears the persisted date-changed flag and refreshes the foreground notification.
     * It then passes on the forceRefresh flag, which a completed save (code 295) sets, and resets
     * that flag.
     */
    private void pushStepStatusForced(int steps, int seconds, double calories, double speed, boolean force) {
        boolean flag = true;
        if (!isDateChanged()) {
            flag = false;
        } else {
            setDateChangedFlag(false);
        }
        refreshForeground(force);
        AchievementUtils.notifyStepStatus(this, steps, seconds, calories, speed, force, flag, forceRefresh);
        forceRefresh = false;
    }

    /**
     * Synchronized so that swapping in the tracker returned by refreshStepData cannot interleave
     * with another synchronized call on this service.
     */
    private synchronized void updateSteps(int steps, int durationMs, boolean force) {
        stepData = refreshStepData(force, stepData, steps, durationMs);
    }

    private void sendEmptyDelayed(int what, long delay) {
        handler.sendEmptyMessageDelayed(what, delay);
    }

    /**
     * Posts code 256, which runs onHardSteps(0, 0) to refresh counts and status. A 256 that is
     * already pending is kept, so repeated requests within the delay collapse into one.
     */
    private void scheduleStepSave(long delay) {
        if (!handler.hasMessages(256)) {
            handler.sendEmptyMessageDelayed(256, delay);
        }
    }

    /**
     * On any failure the cached manager is dropped, so the next call fetches it again. Id 1 is the
     * same id used for startForeground, so this updates the foreground notification.
     */
    private void updateNotification(Notification notification) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService("notification");
        }
        try {
            if (notificationManager != null) {
                notificationManager.notify(1, notification);
            }
        } catch (Throwable throwable) {
            notificationManager = null;
            Analytics.logException(this, "cs_updateNotification", throwable, false);
        }
    }

    /**
     * Runs the full config path with a write-back to preferences. When the force-software switch
     * flipped, it reschedules the frequency check and re-evaluates wake locks, since both depend
     * on sensorType and softMode. The frequency check's 200 ms delay lets the immediate code 278
     * re-registration, posted by applyIntentConfig, run first.
     */
    private void applyConfig(Intent configIntent) {
        boolean wasUsingSoftware;

        wasUsingSoftware = useSoftwareCounter;
        applyIntentConfig(configIntent, true, true);
        if (wasUsingSoftware != useSoftwareCounter) {
            scheduleFreqCheck();
            acquireWakeLock();
        }
    }

    /**
     * Writes the extra only when it differs from the stored value, comparing against 0 when the
     * key is absent, so a 0 extra for a key never written writes nothing. The caller applies the
     * editor once for all keys.
     */
    private void putFloatIfChanged(SharedPreferences prefs, android.content.SharedPreferences.Editor editor, Bundle extras, String key) {
        float value = extras.getFloat(key);
        if (value != prefs.getFloat(key, 0.0F)) {
            editor.putFloat(key, value);
        }
    }

    /**
     * Mirrors a received config bundle into the service preferences, so createConfigIntent can
     * reproduce it after a restart. Runs as code 288 when applyIntentConfig is called with its
     * callback flag set; null extras do nothing.
     */
    private void applyBundleConfig(Bundle extras) {
        if (extras == null) {
            return;
        }
        SharedPreferences preferences = getPreferences();
        android.content.SharedPreferences.Editor editor = preferences.edit();
        putFloatIfChanged(preferences, editor, extras, "key_step_stride");
        putFloatIfChanged(preferences, editor, extras, "key_step_duration");
        putFloatIfChanged(preferences, editor, extras, "key_weight");
        putBooleanIfChanged(preferences, editor, extras, "key_notification");
        putIntIfChanged(preferences, editor, extras, "key_sensitivity_new");
        putIntIfChanged(preferences, editor, extras, "key_save_power");
        putIntIfChanged(preferences, editor, extras, "key_goal");
        editor.apply();
    }

    /**
     * Runs once NotificationKillerService is bound. This service enters the foreground with id 1
     * first. If notifications are disabled, the helper service is also put in the foreground with
     * a notification, and stopForeground(true) is then called on it. The binding is dropped and
     * the connection cleared, so startForegroundNotification creates a new one next time; any
     * failure is only logged.
     */
    private void onKillerConnected(IBinder binder) {
        try {
            Notification notification = buildForegroundNotification();
            if (notification != null) {
                startForeground(1, notification);
                foregroundStarted = true;
            }
            if (!notificationEnabled) {
                NotificationKillerService service = ((NotificationKillerService.LocalBinder) binder).getService();
                if (service != null) {
                    Notification killerNotification = buildForegroundNotification();
                    if (killerNotification != null) {
                        service.startForeground(1, killerNotification);
                    }
                    service.stopForeground(true);
                }
            }
            unbindService(killerConnection);
            killerConnection = null;
        } catch (Exception e) {
            Analytics.logException(this, "processKillerServiceConnected", e, false);
        }
    }

    private void sendDelayed(Message message, long delay) {
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Writes today's tracker and the hardware baseline to preferences as a quick checkpoint,
     * separate from the database save. The baseline is written only when none of its fields holds
     * the negative sentinel, and the speed only when it is positive, so values that were never
     * loaded do not overwrite stored ones. Cancels a queued delayed cache (code 294) and restarts
     * the 5-second throttle used by refreshStepData.
     */
    private void cacheStepData(UsageTracker tracker) {
        handler.removeMessages(294);
        Log.d("CounterService", "cache step " + tracker.getSampleCount() + " at " + System.currentTimeMillis());
        android.content.SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong("step_date", tracker.periodKey);
        editor.putString("step_info_base", tracker.encode());
        editor.putString("step_info", "");
        if (hardSaveTime >= 0L && hardSaveDateTime >= 0L && hardSaveStep >= 0) {
            editor.putLong("hard_save_time", hardSaveTime);
            editor.putLong("hard_save_date_time", hardSaveDateTime);
            editor.putInt("hard_save_step", hardSaveStep);
        }
        if (cacheSaveSpeed > 0.0F) {
            editor.putFloat("cache_save_speed", cacheSaveSpeed);
        }
        editor.apply();
        lastCacheTime = System.currentTimeMillis();
    }

    /**
     * Saves without asking for a 295 payload; one is still sent when the database merge changed
     * the record.
     */
    private void saveStepData(UsageTracker tracker, boolean syncWithDatabase) {
        saveStepDataAsync(tracker, syncWithDatabase, false);
    }

    /**
     * Copies the tracker so the main thread can keep changing stepData while a new thread writes
     * the copy. Each call records its thread as workerThread and its day as workerPeriodKey, and
     * the thread holds syncLock, so the writes run one at a time. With syncWithDatabase, the
     * copy's data is synced into the stored record for that day, and the stored record is written
     * instead when the two differ. Completion is posted as code 295, carrying the written tracker
     * when it changed or notifyAlways is set, and null otherwise.
     */
    private void saveStepDataAsync(UsageTracker tracker, final boolean syncWithDatabase, final boolean notifyAlways) {
        final WeakReference<CounterService> weakRef = new WeakReference<>(this);
        final UsageTracker data = tracker.copy();
        workerPeriodKey = data.periodKey;
        workerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The thread holds only a weak reference, so a service that has been collected
                // skips the save.
                CounterService service = weakRef.get();
                if (service == null) {
                    return;
                }
                synchronized (service.syncLock) {
                    // onDestroy sets destroyed and saves synchronously itself, so save threads
                    // that had not yet taken the lock return without writing.
                    if (destroyed) {
                        return;
                    }
                    // only the most recently started save for a day may write
                    if (Thread.currentThread() != workerThread && data.periodKey == workerPeriodKey) {
                        return;
                    }
                    UsageTracker info = data;
                    boolean changed = false;
                    if (syncWithDatabase) {
                        UsageTracker existing = StepInfoStore.findByDate(service, info.periodKey);
                        if (existing != null) {
                            existing.syncFrom(info);
                            if (!existing.equals(info)) {
                                changed = true;
                                info = existing;
                            }
                        }
                    }

                    StepInfoStore.saveInfo(service, info);
                    // Written here on the save thread and read by the 10-minute rule in
                    // refreshStepData.
                    service.lastSaveTime = System.currentTimeMillis();
                    if (service.handler != null) {
                        UsageTracker payload = (changed || notifyAlways) ? info : null;
                        Message message = Message.obtain(service.handler, 295, payload);
                        message.sendToTarget();
                    }
                }
            }
        });
        workerThread.start();
    }

    /**
     * Returns at once for a non-positive duration. Otherwise it picks a duration band using the 1
     * s and 5 s thresholds and a step band using the 50 and 200 thresholds; for example, 3000 ms
     * with 120 steps falls in the middle band of each.
     */
    private void logSpeedBucket(String tag, String prefix, long durationMs, long steps) {
        if (durationMs <= 0L) {
            return;
        }
        String speedBucket;
        if (durationMs < 1000L) {
            speedBucket = "1s\u5185";
        } else if (durationMs < 5000L) {
            speedBucket = "5s\u5185";
        } else {
            speedBucket = "5s\u4ee5\u4e0a";
        }

        String stepBucket;
        if (steps < 50L) {
            stepBucket = speedBucket + "\u5c0f\u4e8e50\u6b65";
        } else {
            if (steps < 200L) {
                stepBucket = speedBucket + "\u5c0f\u4e8e200\u6b65";
            } else {
                stepBucket = speedBucket + "\u8d85\u8fc7200\u6b65";
            }
        }
    }

    /**
     * Resets the polling counters before init, so the next checkType1Steps or checkSoftSteps
     * measures elapsed time and new steps from this moment, starting from a total of zero. Every
     * call site passes sensitivityLevel - 1 as the level.
     */
    private void initSettingActivity(SettingActivity settingActivity, int level) {
        type1StartTime = SystemClock.elapsedRealtime();
        type1StepCount = 0;
        type1LastTime = type1StartTime;
        settingActivity.init(level);
    }

    /**
     * Labels a sample only when it has more than 10 steps, using the first rule in the order shown
     * that matches. The label and summary are logged whenever the sample has any step, so a sample
     * with 1 to 10 steps is logged with an empty label.
     */
    private void logSoftStepSample(StepRateTracker.StepSample sample) {
        if (sample == null) {
            return;
        }
        String summary = sample.toString();
        String result = "";
        if (sample.stepCount > 10) {
            if (sample.avgDiffFirst < 1.5F || sample.countFirst > sample.countFifth * 10) {
                result = "动作过小过多";
            } else if (sample.countFourth > sample.stepCount && sample.countFourth < sample.stepCount * 2) {
                result = "动作较快";
            } else if (sample.dropCount * 9 > sample.stepCount) {
                result = "步子不完整";
            } else if (sample.countSecond * 9 > sample.stepCount) {
                result = "动作不规律";
            } else if (sample.countThird * 3 > sample.stepCount) {
                result = "超出敏感度";
            } else if (sample.waitCount * 9 > sample.stepCount) {
                result = "采样过快";
            }
        }

        if (sample.stepCount > 0) {
            logStatus(result + "," + summary);
        }
    }

    /**
     * Drops events that have no positive step count and no counter value. Events arriving on any
     * thread other than the one onCreate ran on are reposted as code 257, so dispatchStepEvent
     * always runs on that thread.
     */
    private void handleStepEvent(StepDetector.StepEvent stepEvent) {
        if (stepEvent.steps > 0 || stepEvent.sensorValue >= 0) {
            Thread thread = Thread.currentThread();
            if (mainThread != thread) {
                Message message = Message.obtain(handler, 257, stepEvent);
                message.sendToTarget();
            } else {
                dispatchStepEvent(stepEvent);
            }
        }

    }

    /**
     * Picks the step source in priority order. On API 19+ without the software override, it uses
     * the hardware step counter (type 19) if the device has one, else the step detector (type 18).
     * Otherwise it uses the polled SettingActivity detector when allowed, else the accelerometer
     * (type 1); sensorType becomes 1 for both software paths. Listeners use sampling period 0, and
     * report latency 0 for the step sensors. On hardware sources, device quirks can turn on
     * softMode or the StepCalculator path.
     */
    private void registerSensors(boolean log) {
        SensorManager sensormanager = (SensorManager) getSystemService("sensor");
        logStatus("Start register init " + log);
        if (android.os.Build.VERSION.SDK_INT >= 19 && !useSoftwareCounter) {
            String reg = "";
            if (getPackageManager().hasSystemFeature("android.hardware.sensor.stepcounter")) {
                sensormanager.registerListener(this, sensormanager.getDefaultSensor(19), 0, 0);
                sensorType = 19;
                reg = "Register COUNTER";
                logStatus(reg);
            } else if (getPackageManager().hasSystemFeature("android.hardware.sensor.stepdetector")) {
                sensormanager.registerListener(this, sensormanager.getDefaultSensor(18), 0, 0);
                sensorType = 18;
                reg = "Register DETECTOR";
                logStatus(reg);
            }
        }

        // softMode is recomputed on each registration, so it stays off unless the quirk check
        // below turns it on again.
        softMode = false;
        if (sensorType == 0) {
            if (AchievementUtils.isDeviceAllowed(this) && settingActivity == null && SettingActivity.enabled()) {
                settingActivity = new SettingActivity();
                initSettingActivity(settingActivity, sensitivityLevel - 1);
                checkSoftStep(true);
                logStatus("Register Type1");
            }

            if (settingActivity == null) {
                sensormanager.registerListener(this, sensormanager.getDefaultSensor(1), 0);
                logStatus("Register Type0");
            }

            sensorType = 1;
        } else if (DeviceQuirks.needsSoftLock(this, getPreferences())) {
            softMode = true;
        } else if (DeviceQuirks.isMiMaxType(this, getPreferences())) {
            customCounterActive = true;
        }

        getSoftStepper().setSensorType(sensorType);
    }

    /**
     * Appends the buffer to the crash log, then empties it, when forced, when it is over 4096
     * characters, or when more than 5 seconds have passed since the last flush. Otherwise it keeps
     * the text, ends it with a newline, and arms one code 273 message 5 seconds ahead, which calls
     * back here and flushes by time. For example, a single line logged 1 second after a flush
     * waits about 5 seconds.
     */
    private synchronized void flushLog(boolean force, StringBuilder logBuffer) {
        long now = SystemClock.elapsedRealtime();
        int length = logBuffer.length();
        if (force || length > 4096 || lastLogFlush + 5000L < now) {
            lastLogFlush = now;
            if (length > 0) {
                CrashLogger.getInstance().appendLog(this, logBuffer.toString());
            }
            logBuffer.setLength(0);
            return;
        }
        if (length > 0) {
            int lastIndex = length - 1;
            if (logBuffer.charAt(lastIndex) != '\n') {
                logBuffer.append('\n');
            }
            if (!handler.hasMessages(273)) {
                handler.sendEmptyMessageDelayed(273, 5000L);
            }
        }
    }

    /**
     * Applies a config intent to live state and returns false only when the intent or its extras
     * are null. A non-positive goal falls back to 6000. The weight timestamp extra decides the
     * bonus: a positive value is used as its time, 0 stamps it now, and the absent default of -1
     * leaves the bonus as it is. With callback set, the extras are posted as code 288 so they are
     * written back to preferences.
     */
    private boolean applyIntentConfig(Intent configIntent, boolean callback, boolean logChange) {
        boolean flag = true;
        if (configIntent == null) {
            return false;
        }
        Bundle extras = configIntent.getExtras();
        if (extras == null) {
            return false;
        }
        float stride = extras.getFloat("key_step_stride");
        float duration = extras.getFloat("key_step_duration");
        float weight = extras.getFloat("key_weight");
        long seconds = extras.getLong("bundle_key_weight_ts", -1L);
        goalSteps = extras.getInt("key_goal", 6000);
        if (goalSteps <= 0) {
            goalSteps = 6000;
        }
        StepMetrics stepmetrics = StepMetrics.getInstance(this);
        stepmetrics.updateParams(stride, duration, weight);
        if (stepData != null) {
            stepData.refresh(this);
            if (seconds > 0L) {
                stepData.setBonus(weight, seconds);
            } else if (seconds == 0L) {
                stepData.setBonusNow(weight, false);
            }
        }

        boolean flag1 = notificationEnabled;
        notificationEnabled = extras.getBoolean("key_notification");
        // From API 25 the notification cannot be turned off here: a false setting is replaced by
        // true.
        if (!notificationEnabled && android.os.Build.VERSION.SDK_INT >= 25) {
            notificationEnabled = true;
        }
        if (notificationEnabled != flag1) {
            refreshForeground(true);
        }
        // Maps sensitivity levels 1 to 5 to detector thresholds of 15, 10, 6.66, 2.96 and 1.1; any
        // other value keeps the current threshold. While the polled detector is running, a level
        // change re-initializes it with level - 1, and sensitivityLevel is updated only in that
        // case. Otherwise only the threshold changes.
        int sensorEnum = extras.getInt("key_sensitivity_new");
        float sensitivity = this.sensitivity;
        switch (sensorEnum) {
            default:
                break;

            case 2:
                sensitivity = 10F;
                break;

            case 1:
                sensitivity = 15F;
                break;

            case 3:
                sensitivity = 6.66F;
                break;

            case 4:
                sensitivity = 2.96F;
                break;

            case 5:
                sensitivity = 1.1F;
                break;
        }
        if (settingActivity != null) {
            if (sensitivityLevel != sensorEnum) {
                sensitivityLevel = sensorEnum;
                settingActivity.deInit();
                initSettingActivity(settingActivity, sensitivityLevel - 1);
            }
        } else if (sensitivity != this.sensitivity) {
            this.sensitivity = sensitivity;
        }
        getSoftStepper().setThreshold(this.sensitivity);

        extras.getInt("key_save_power");
        boolean useSoft = extras.getBoolean("key_force_use_soft", false);
        // Switching the software override does three things. It clears the persisted baseline time
        // when a hardware sensor was active, it drops all listeners, and it posts code 278 with
        // false, which re-registers sensors without registering the broadcast receiver again.
        if (useSoft != useSoftwareCounter) {
            useSoftwareCounter = useSoft;
            if (sensorType > 0 && useSoftwareCounter) {
                clearHardSaveTime();
            }
            unregisterSensors();
            Toast.makeText(this, (useSoftwareCounter ? "使用软计步" : "使用默认计步"), Toast.LENGTH_SHORT).show();
            Message message = Message.obtain(handler, 278, (Object)(Boolean)false);
            message.sendToTarget();

        }
        if (callback) {
            Message message = Message.obtain(handler, 288, extras);
            message.sendToTarget();
        }
        return flag;
    }

    /**
     * Reports manufacturer, device and model together with the chosen sensor type, but only when
     * that string differs from the stored one. So a device reports once until its identity string
     * changes.
     */
    private void logDeviceModel(int sensorType) {
        SharedPreferences preferences = getPreferences();
        String info = "\"" + Build.MANUFACTURER + "\" \"" + Build.DEVICE + "\" \"" + Build.MODEL;
        String old = preferences.getString("model_info", "");
        if (!old.equalsIgnoreCase(info)) {
            preferences.edit().putString("model_info", info).apply();
            Analytics.logEventSample10(this, "机型信息", info, "sensor: " + sensorType, null);
        }
    }

    /**
     * Applies an increment to stepData, then pushes the refreshed count, seconds, score and a
     * speed from SpeedUtils. Steps that arrive before initSteps still go into the placeholder
     * tracker made in onCreate, which initSteps later replaces; the log line marks that case.
     */
    private synchronized void handleSteps(int steps, int durationMs, boolean force) {
        int nowSteps;
        int nowDuration;
        double nowCalories;
        double speedFactor;
        if (!initialized && steps != 0) {
            Log.d("CounterService", "lost " + steps + " steps when init");
            logStatus("lost " + steps + " steps when init");
        }
        updateSteps(steps, durationMs, force);
        nowSteps = stepData.getSampleCount();
        nowDuration = stepData.getDurationSeconds();
        nowCalories = stepData.getTotalScore();
        speedFactor = SpeedUtils.computeSpeed(this, steps, durationMs);
        Log.d("TEST", "now steps " + nowSteps + ", seconds " + nowDuration);
        pushStepStatus(nowSteps, nowDuration, nowCalories, speedFactor);
    }

    /**
     * Adds a step amount at a given hour to a given day, all three read from long extras; any
     * missing or negative extra makes it do nothing. Today's record is changed in place, while
     * other days are loaded from the store or created. The result is saved without a database
     * merge.
     */
    private void setStepsFromIntent(Intent intent) {
        long date = intent.getLongExtra("DATE", -1L);
        long hour = intent.getLongExtra("HOUR", -1L);
        long steps = intent.getLongExtra("STEP", -1L);
        if (date >= 0L && hour >= 0L && steps >= 0L) {
            UsageTracker tracker;
            if (date == stepData.periodKey) {
                stepData.addUsage(this, (int) hour, (int) steps);
                tracker = stepData;
            } else {
                tracker = StepInfoStore.findByDate(this, date);
                if (tracker == null) {
                    tracker = new UsageTracker(this, -1L, date, null);
                }
                tracker.addUsage(this, (int) hour, (int) steps);
            }
            saveStepData(tracker, false);
            Toast.makeText(this,
                    String.format(Locale.ENGLISH, "set step %d at %d on %d", Long.valueOf(steps),
                    Long.valueOf(hour), Long.valueOf(date)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same rule as putFloatIfChanged, with false as the default for an absent key.
     */
    private void putBooleanIfChanged(SharedPreferences prefs, SharedPreferences.Editor editor, Bundle extras, String key) {
        boolean value = extras.getBoolean(key);
        if (value != prefs.getBoolean(key, false)) {
            editor.putBoolean(key, value);
        }
    }

    /**
     * Timestamps the text and queues it as code 274 for the separate data log, the same way
     * logStatus handles the status log.
     */
    private void sendUiLog(String text) {
        String message = CrashLogger.getInstance().getTimestamp() + "->" + text;
        Message msg = Message.obtain(handler, 274, message);
        msg.sendToTarget();
    }

    /**
     * Tracks idle time around hardware readings and the two pending-drop states before counting.
     * The event's totalSteps field, which dispatchStepEvent and computeHardStep use as a duration
     * in milliseconds, is added into zeroStepCount across events that report zero steps. The
     * previous zero-step event's value is kept in lastZeroSteps. Both are stored on the event as
     * durationMs and confidence, so applyStepCorrection can add that idle time to an increment
     * that looks too fast.
     */
    private void processStepDelta(StepDetector.StepEvent stepEvent) {
        StepDetector.StepEvent event = stepEvent;
        int steps = event.totalSteps;
        if (tooFastPending || minusPending) {
            zeroStepCount = 0;
            zeroStepTime = 0;
        } else if (event.steps == 0 && event.sensorValue == hardSaveStep && hadSteps) {
            Log.d("NOW_TEST", "reset total to " + steps + " time from " + zeroStepCount);

            zeroStepCount = steps;
            zeroStepTime = 0;
        } else if (event.steps == 0) {
            hadSteps = false;
            zeroStepCount += steps;
            zeroStepTime = 0;
            Log.d("NOW_TEST", "now total zero time " + zeroStepCount + " with this " + steps);

        } else if (event.steps > 0) {
            hadSteps = true;
            ++zeroStepTime;
            if (zeroStepTime > 5) {
                zeroStepCount = 0;
            }

            if (zeroStepCount != 0) {
                zeroStepCount += event.totalSteps;

                Log.d("NOW_TEST", "step total zero time " + zeroStepCount);
            }
        }
        event.durationMs = lastZeroSteps;
        event.confidence = zeroStepCount;

        int detected;
        // A too-fast drop left the baseline at the old value. Once the counter is at or past the
        // value seen at the drop, the baseline jumps to that value, so the dropped steps are never
        // counted later. Example: with a baseline of 1000, a reading of 1500 is dropped, and the
        // next reading of 1505 rebases to 1500 and counts 5.
        if (tooFastPending) {
            if (event.sensorValue >= tooFastStep) {
                logStatus("drop too fast saved " + hardSaveStep + " last " + tooFastStep + " now " + event.sensorValue);

                hardSaveStep = tooFastStep;
                tooFastPending = false;
            }
        }

        // While the counter stays at the lower value that caused a backward drop, the event's
        // steps are forced negative, so computeHardStep keeps returning -1 and keeps the old
        // baseline. Any other value, or reaching the baseline again, clears this state.
        if (minusPending) {
            if (event.sensorValue >= hardSaveStep || event.sensorValue != minusStep) {

                logStatus("step changed, drop minus state, saved:" + hardSaveStep + " last " + minusStep + " now " + event.sensorValue);

                minusPending = false;
            } else {
                event.steps = minusStep - hardSaveStep;
                logStatus("keep to minus, saved " + hardSaveStep + " now " + minusStep);
            }
        }


        if (customCounterActive) {
            StepCalculator calculator = getVirtualCounter();
            detected = calculator.calculateSteps(event, this);
        } else {
            detected = computeHardStep(event);
        }
        if (event.steps == 0) {
            lastZeroSteps = steps;
        } else {
            lastZeroSteps = 0;
        }
        // -2: steps came too fast, -1: counter went backwards
        switch (detected) {

            default:
                // Any positive count clears both pending states; a count of 0 leaves them as they
                // are.
                if (detected > 0) {
                    tooFastPending = false;
                    minusPending = false;
                }
                break;

            case -2:
                if (!tooFastPending) {
                    tooFastPending = true;
                    tooFastStep = event.sensorValue;
                }
                break;

            case -1:
                if (!minusPending) {
                    minusPending = true;
                    minusStep = event.sensorValue;
                }
                break;
        }
    }

    /**
     * Turns a cumulative hardware counter value into an increment against the saved baseline and
     * returns it. It returns -2 when applyStepCorrection rejects the increment, leaving the
     * baseline unchanged, and -1 when the event reports negative steps while the counter did not
     * rise. A counter at or below the baseline, or a baseline time not earlier than now (as after
     * a reboot, or with the Long.MAX_VALUE sentinel), yields 0 and just rebases. In every other
     * case the baseline becomes this reading's elapsed time, wall time and value.
     */
    private int computeHardStep(StepDetector.StepEvent stepEvent) {
        long nowElapsed = SystemClock.elapsedRealtime();
        long nowWall = System.currentTimeMillis();
        long nowDay = TimeUtils.millisToDayKey(nowWall);
        long lastTime = hardSaveTime;
        long lastDate = hardSaveDateTime;
        int lastStep = hardSaveStep;
        long lastDay = TimeUtils.millisToDayKey(lastDate);

        int detected;
        if (nowElapsed > lastTime && stepEvent.sensorValue > lastStep) {
            int steps = stepEvent.sensorValue - lastStep;
            // The event's totalSteps serves as the duration when positive; otherwise the elapsed
            // time since the baseline is used. Example: a baseline of 1000 at 60000 ms and a
            // reading of 1012 at 66000 ms with no duration gives 12 steps in 6000 ms.
            long durationMs = stepEvent.totalSteps;
            if (durationMs <= 0L) {
                durationMs = nowElapsed - lastTime;
            }

            StepSample sample = new StepSample(steps, durationMs, stepEvent);
            if (!applyStepCorrection(sample, "硬件计步")) {
                return -2;
            }

            detected = (int) sample.steps;
            long duration = sample.durationMs;
            boolean handled = true;
            // In softMode, before the screen-off record has been merged, this reading is first
            // compared with the software count. When the software count was larger, it has already
            // replaced stepData, so the hardware increment is not added.
            if (softMode && !screenOffHandled) {
                handled = !mergeScreenOffSteps(detected, (int) duration);
            }

            if (handled) {
                logStatus("step " + detected + ", ms " + duration + ", hard ms " + stepEvent.totalSteps);

                // Steps go to the live tracker when the baseline was taken today, or when stepData
                // still holds the baseline's day. When daysBetweenKeys reports 1, the increment is
                // saved into a tracker for the baseline's own time; at -1 it is counted into the
                // live tracker. Any other gap records nothing, although the baseline still moves.
                if (nowDay == lastDay || stepData.periodKey == lastDay) {
                    onHardSteps(detected, (int) duration);
                } else {
                    int diff = TimeUtils.daysBetweenKeys(lastDay, nowDay);
                    if (diff == 1) {
                        UsageTracker bucket = new UsageTracker(this, lastDate);
                        bucket.recordUsage(this, lastDate, detected, (int) duration);
                        saveStepData(bucket, true);
                    } else if (diff == -1) {
                        onHardSteps(detected, (int) duration);
                    }

                }
            }
        } else {
            int steps = stepEvent.steps;
            if (steps < 0) {
                logStatus("drop " + steps);
                return -1;
            }

            detected = 0;
            onHardSteps(0, 0);
        }

        hardSaveTime = nowElapsed;
        hardSaveDateTime = nowWall;
        hardSaveStep = stepEvent.sensorValue;
        return detected;
    }

    /**
     * Adds software-counted steps to the screen-off record, which stays separate from stepData
     * until mergeScreenOffSteps runs. Each nonzero call moves a code 291 flush to 3 seconds ahead.
     * The record is written to preferences at most once every 3 seconds during a burst, and once
     * more after the burst ends.
     */
    private synchronized void saveScreenOffSteps(int steps, int durationMs) {
        if (screenOffData == null) {
            return;
        }
        long nowWall = System.currentTimeMillis();
        if (steps != 0) {
            screenOffData.recordSteps(this, nowWall, steps, durationMs);
            handler.removeMessages(291);
            handler.sendEmptyMessageDelayed(291, 3000L);
        }

        if (nowWall >= lastScreenOffWrite + 3000L) {
            lastScreenOffWrite = nowWall;
            android.content.SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString("step_info_container", screenOffData.serialize());
            editor.apply();
        }
    }

    /**
     * Same rule as putFloatIfChanged, with 0 as the default for an absent key.
     */
    private void putIntIfChanged(SharedPreferences prefs, SharedPreferences.Editor editor, Bundle extras, String key) {
        int value = extras.getInt(key);
        if (value != prefs.getInt(key, 0)) {
            editor.putInt(key, value);
        }
    }

    /**
     * Until initSteps has run, this only schedules a status refresh (code 256) in 1 second. That
     * refresh comes back here through onHardSteps and pushStepStatus, so the notification waits
     * for the real counts.
     */
    private void refreshForeground(boolean forceStart) {
        if (!initialized) {
            scheduleStepSave(1000L);
        } else {
            startForegroundNotification(forceStart);
        }
    }

    /**
     * Loads the baseline first, so it is in place before processStepDelta runs. A negative counter
     * value marks an event that already holds an increment, which is counted directly with
     * totalSteps as its duration; other events are counter readings.
     */
    private void dispatchStepEvent(StepDetector.StepEvent stepEvent) {
        loadHardSaveState();
        if (stepEvent.sensorValue < 0) {
            onHardSteps(stepEvent.steps, stepEvent.totalSteps);
        } else {
            processStepDelta(stepEvent);
        }
    }

    /**
     * When notifications are enabled, or on API 26 and above, the service goes straight into the
     * foreground and any queued code 297 notification update is dropped. Below 26 with
     * notifications off, it binds NotificationKillerService instead, but only the first time or
     * when forced. Unbinding first drops any earlier binding, and the exception raised when none
     * exists is ignored.
     */
    private void startForegroundNotification(boolean forceStart) {
        if (notificationEnabled || Build.VERSION.SDK_INT >= 26) {
            Notification notification = buildForegroundNotification();
            handler.removeMessages(297);
            startForeground(1, notification);
            foregroundStarted = true;
        } else {
            if (!foregroundStarted || forceStart) {
                if (killerConnection == null) {
                    killerConnection = new KillerServiceConnection();
                }
                try {
                    unbindService(killerConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Intent killerIntent = new Intent(this, NotificationKillerService.class);
                    bindService(killerIntent, killerConnection, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes the binder to onKillerConnected, which unbinds right after connecting, so a
     * disconnect needs no handling.
     */
    class KillerServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onKillerConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Clears the cached idle state so acquireWakeLock reads PowerManager again and adjusts the
     * locks, and the log is flushed at once. On leaving idle it checks whether the sensors went
     * silent and schedules a status refresh in 100 ms.
     */
    private void onIdleStatusChanged() {
        deviceIdle = null;
        acquireWakeLock();
        logStatus("updateIdleStatus " + String.valueOf(((Object) (deviceIdle))));
        flushLog(true, logBuffer);
        if (!deviceIdle) {
            checkReRegister();
            scheduleStepSave(100L);
        }
    }

    private void runTestData(boolean reset) {
    }

    /**
     * screenOn is set to true here and to false in onScreenOn, matching acquireWakeLock, which
     * stores !isInteractive in it, so true means the screen is off. In softMode the screen-off
     * software record starts through code 289.
     */
    private void onScreenOff() {
        Log.d("CounterService", "delayCheckScreenOffSoft  " + softMode);
        previousScreenOn = screenOn;
        screenOn = true;
        if (softMode) {
            handler.sendEmptyMessage(289);
        }
    }

    /**
     * Polls the software detector once, then keeps two repeating timers armed. Code 275 every 400
     * ms polls checkSoftSteps, and code 277 every 1000 ms polls checkType1Steps; each of them
     * re-arms both timers through this method. A timer that is already pending is not added twice.
     */
    private void checkSoftStep(boolean useType1) {
        if (useType1) {
            checkType1Steps();
        } else {
            checkSoftSteps();
        }
        if (!handler.hasMessages(275)) {
            handler.sendEmptyMessageDelayed(275, 0x190L);
        }
        if (!handler.hasMessages(277)) {
            handler.sendEmptyMessageDelayed(277, 0x3e8L);
        }
    }

    /**
     * Waits 500 ms before merging the screen-off software count (code 290). A hardware reading
     * that arrives within that time merges the record first in computeHardStep, using its own
     * increment.
     */
    private void onScreenOn() {
        Log.d("CounterService", "delayCheckScreenOnSoft  " + softMode);
        previousScreenOn = screenOn;
        screenOn = false;
        if (softMode) {
            handler.sendEmptyMessageDelayed(290, 500L);
        }
    }

    /**
     * Registers sensors. Only the call with log true, from onCreate, also reports the device
     * model, restores an unmerged screen-off record from preferences in softMode, and registers
     * the broadcast receiver. The call with false, after a change to the software override, only
     * re-registers sensors.
     */
    private void startCounting(boolean log) {
        registerSensors(log);
        if (log) {
            logDeviceModel(sensorType);
            if (softMode) {
                SharedPreferences preferences = getPreferences();
                // A record persisted before the service stopped is reloaded and marked unmerged,
                // so the next hardware reading or screen event merges it.
                screenOffData = StepRecordList.parse(this, preferences.getString("step_info_container", ""));
                if (screenOffData != null) {
                    screenOffHandled = false;
                }
            }
            // The receiver covers config, data request, reset, pause, unexpected close, set steps,
            // date change, screen on and off, service update and time zone actions, plus idle-mode
            // changes from API 23.
            IntentFilter intentfilter = new IntentFilter("com.jiu.bjjbstep.BROADCAST_CONFIG");
            intentfilter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_REQ_DATA");
            intentfilter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_RESET_DATA");
            intentfilter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_PAUSE_STEP_COUNTER");
            intentfilter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_UNEXPECTED_CLOSE");
            intentfilter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_SET_STEPS");
            intentfilter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_DATE_CHANGED");
            intentfilter.addAction("android.intent.action.SCREEN_OFF");
            intentfilter.addAction("android.intent.action.SCREEN_ON");
            intentfilter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
            intentfilter.addAction("android.intent.action.TIMEZONE_CHANGED");
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                intentfilter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
            }
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                // 4: Context.RECEIVER_NOT_EXPORTED
                registerReceiver(screenReceiver, intentfilter, 4);
            } else {
                // Below 13 a runtime receiver is exported, so only senders holding the app's
                // signature permission (the app itself and the system) reach it.
                registerReceiver(screenReceiver, intentfilter, "com.jiu.bjjbstep.permission.INTERNAL_BROADCAST", null);
            }
        }
    }

    /**
     * Merges any leftover unmerged screen-off record, opens a new one for this screen-off period,
     * and starts the polled detector if none is running, so software steps collect there until the
     * screen comes back.
     */
    private void checkScreenOffSoft() {
        if (softMode) {
            if (screenOffData != null && !screenOffHandled) {
                mergeScreenOffSteps(0, 0);
            }
            Log.d("CounterService", "doCheckScreenOffSoft at " + stepData.getSampleCount());
            screenOffData = new StepRecordList(this, System.currentTimeMillis());
            if (settingActivity == null && SettingActivity.enabled()) {
                settingActivity = new SettingActivity();
                initSettingActivity(settingActivity, sensitivityLevel - 1);
                checkSoftStep(true);
                logStatus("Screen Soft Start");
            }
            screenOffHandled = false;
        }
    }

    /**
     * Merges with zero hardware steps, so any software count above zero replaces stepData with the
     * record's current data.
     */
    private void checkScreenOnSoft() {
        if (softMode && !screenOffHandled) {
            mergeScreenOffSteps(0, 0);
        }
    }

    /**
     * Decides whether to hold an indefinite partial wake lock while the screen is off. The idle
     * and screen states are read lazily from PowerManager, and below API 23 the device counts as
     * not idle. The hard or soft setting applies depending on whether the hardware counter is
     * counting, and the lock is refused while the screen is on or the device is idle. When
     * refused, the long lock is released and, outside idle, a short timed lock is taken if
     * AbConfig gives a positive duration. The locks are static, so they outlive one instance until
     * onDestroy releases them.
     */
    private void acquireWakeLock() {
        PowerManager powermanager = null;
        boolean wakeLockEnabled = false;
        if (deviceIdle == null) {
            powermanager = (PowerManager) getSystemService("power");
            if (powermanager != null) {
                deviceIdle = android.os.Build.VERSION.SDK_INT < 23 ? Boolean.valueOf(false) : Boolean.valueOf(powermanager.isDeviceIdleMode());
                wakeLockEnabled = deviceIdle;
            }
        } else {
            wakeLockEnabled = deviceIdle;
        }
        if (screenOn == null) {
            if (powermanager == null) {
                powermanager = (PowerManager) getSystemService("power");
            }
            if (powermanager != null) {
                screenOn = android.os.Build.VERSION.SDK_INT < 20 ? Boolean.valueOf(!powermanager.isScreenOn()) : Boolean.valueOf(!powermanager.isInteractive());
            }
            if (screenOn == null) {
                screenOn = true;
            }
            if (previousScreenOn == null) {
                previousScreenOn = Boolean.valueOf(!((Boolean) (screenOn)).booleanValue());
            }
        }
        boolean wakeLockEnabled1 = false;
        // Each return to an interactive screen resets the attempt counter.
        if (screenOn == false) {
            wakeAttempts = 0;
        }
        // The hardware setting applies to the step counter (type 19) unless softMode is on with
        // the screen off, which is when the software detector is counting.
        if (sensorType == 19 && (!softMode || screenOn == false)) {
            wakeLockEnabled1 = AchievementUtils.isHardWakelockEnabled(this);
            Log.d("CounterService", "acquireWakeLock hard " + String.valueOf(wakeLockEnabled1));
        } else {
            wakeLockEnabled1 = AchievementUtils.isSoftWakelockEnabled(this);
            Log.d("CounterService", "acquireWakeLock soft " + String.valueOf(wakeLockEnabled1));
        }
        if (wakeLockEnabled1 && screenOn == false) {
            Log.d("CounterService", "drop WakeLock for Interactive");
            wakeLockEnabled1 = false;
        }
        if (wakeLockEnabled1 && wakeLockEnabled) {
            Log.d("CounterService", "drop WakeLock for IDLE");
            wakeLockEnabled1 = false;
        }
        if (!wakeLockEnabled1) {
            try {
                if (screenOffWakeLock != null && screenOffWakeLock.isHeld()) {
                    screenOffWakeLock.release();
                }
            } catch (Exception e) {
                Analytics.logException(this, "acquireWakeLock-1", e, false);
            }
            try {
                if (!wakeLockEnabled && (shortWakeLock == null || !shortWakeLock.isHeld())) {
                    long wakeupDuration = AbConfig.getWakeupWakelockDuration(this);
                    if (wakeupDuration > 0L) {
                        if (powermanager == null) {
                            powermanager = (PowerManager) getSystemService("power");
                        }
                        if (powermanager != null) {
                            shortWakeLock = powermanager.newWakeLock(1, "CounterService:WakeShort");
                            shortWakeLock.acquire(wakeupDuration);
                        }
                    }
                }
            } catch (Exception e1) {
                Analytics.logException(this, "acquireWakeLock-3", e1, false);
            }
            return;
        }
        try {
            if (screenOffWakeLock == null || !screenOffWakeLock.isHeld()) {
                // When the screen was already off at the previous check, the persisted idle wake
                // count is incremented.
                if (previousScreenOn.booleanValue()) {
                    int count = AchievementUtils.incrementIdleWakeCount(this, getPreferences());
                    Log.d("CounterService", "idle try wake count " + count);
                }
                previousScreenOn = screenOn;
                int maxWake = AbConfig.getMaxWakeCount(this);
                Log.d("CounterService", "try screen off wakelock for wakeCount " + wakeAttempts + ", max " + maxWake);
                // At most maxWake + 1 locks are taken per screen-off period. With a maximum of 2,
                // attempts 0, 1 and 2 acquire a lock, and the fourth try returns here.
                if (wakeAttempts > maxWake) {
                    return;
                }
                if (powermanager == null) {
                    powermanager = (PowerManager) getSystemService("power");
                }
                if (powermanager != null) {
                    screenOffWakeLock = powermanager.newWakeLock(1, "CounterService:WakeLong");
                    screenOffWakeLock.acquire();
                    if (screenOn.booleanValue()) {
                        wakeAttempts = wakeAttempts + 1;
                    }
                }
            }
        } catch (Exception e2) {
            Analytics.logException(this, "acquireWakeLock-2", e2, false);
        }
    }

    /**
     * Clearing serviceAlive before stopSelf tells onDestroy that this stop was requested.
     * onDestroy then clears the baseline time and cancels the alive alarms instead of broadcasting
     * an unexpected close.
     */
    private void pauseStepCounter() {
        serviceAlive = false;
        stopSelf();
    }

    /**
     * Polls the detector with the whole seconds since initSettingActivity and the running total.
     * When u's result exceeds that total, the difference is the increment, timed from the previous
     * increment. Returns false only when there is no detector or it is disabled.
     */
    private synchronized boolean checkType1Steps() {
        if (settingActivity == null || !SettingActivity.enabled()) {
            return false;
        }
        long elapsed = (SystemClock.elapsedRealtime() - type1StartTime) / 1000L;
        boolean change = false;
        int delta = (int) settingActivity.u((int) elapsed, type1StepCount) - type1StepCount;
        if (delta > 0) {
            type1StepCount += delta;
            change = true;
        }
        if (change) {
            long now = SystemClock.elapsedRealtime();
            long durationMs = now - type1LastTime;
            logStatus("Type1 Step " + delta + " in " + durationMs);
            StepSample stepSample = new StepSample(delta, durationMs, null);
            // Rejected samples still advance type1LastTime and type1StepCount, so their time and
            // steps are not carried into the next increment. In softMode, accepted steps go to the
            // screen-off record instead of stepData.
            if (applyStepCorrection(stepSample, "软件计步1")) {
                if (softMode) {
                    saveScreenOffSteps((int) stepSample.steps, (int) stepSample.durationMs);
                } else {
                    onHardSteps((int) stepSample.steps, (int) stepSample.durationMs);
                }
            }
            type1LastTime = now;
        }
        return true;
    }

    /**
     * Stops the polled detector, removes this listener from all sensors, and resets sensorType to
     * 0, so registerSensors starts its selection from scratch.
     */
    private void unregisterSensors() {
        if (settingActivity != null) {
            settingActivity.deInit();
            settingActivity = null;
        }
        SensorManager sensormanager = (SensorManager) getSystemService("sensor");
        sensormanager.unregisterListener(this);
        sensorType = 0;
    }

    /**
     * Runs first from onCreate, as code 272. It loads today's record or creates one; a loaded
     * record sets lastSaveTime to now, which delays the 10-minute forced save. It then starts
     * periodic status logging, loads the baseline, and marks the service initialized so the
     * notification can start. After 100 ms (code 296) it saves with a database merge and a forced
     * 295 reply, which refreshes the status.
     */
    private void initSteps() {
        StepInitializer.init(this);
        long now = System.currentTimeMillis();
        long day = TimeUtils.millisToDayKey(now);
        UsageTracker tracker = AchievementUtils.loadDayRecord(this, day);
        if (tracker == null) {
            tracker = new UsageTracker(this, now);
        } else {
            lastSaveTime = now;
        }

        stepData = tracker;
        currentSteps = stepData.getSampleCount();
        logStatus("init steps " + currentSteps + ", " + stepData.toDebugString());
        lastLoggedSteps = currentSteps;
        saveStatusPeriodically();
        loadHardSaveState();
        initialized = true;
        handler.sendEmptyMessageDelayed(296, 100L);
    }

    /**
     * Logs the step count and the screen-off software count only when they have changed, and
     * re-arms itself every 10 minutes through code 276. When that timer is already pending,
     * nothing happens.
     */
    private void saveStatusPeriodically() {
        if (!handler.hasMessages(276)) {
            if (lastLoggedSteps != currentSteps) {
                logStatus("now steps " + currentSteps + ", " + stepData.toDebugString());
                lastLoggedSteps = currentSteps;
            }
            if (softMode && screenOffData != null) {
                int steps = screenOffData.totalSteps();
                if (lastLoggedScreenOff != steps) {
                    logStatus("now screen off soft steps " + steps);
                    lastLoggedScreenOff = steps;
                }
            }

            handler.sendEmptyMessageDelayed(276, 600000L);
        }
    }

    /**
     * Posts code 279 in 20 ms, unless one is already queued; that code schedules the default
     * reminder through ReminderUtils.
     */
    private void scheduleAliveCheck() {
        if (!handler.hasMessages(279)) {
            Message message = Message.obtain();
            message.what = 279;
            handler.sendMessageDelayed(message, 20L);
        }
    }

    private void runAliveCheck() {
        ReminderUtils.scheduleDefaultReminder(this);
    }

    /**
     * Posts code 281 in 200 ms, unless one is already queued; runFreqCheck then decides whether
     * the frequent alive check is needed.
     */
    private void scheduleFreqCheck() {
        if (!handler.hasMessages(281)) {
            Message message = Message.obtain();
            message.what = 281;
            handler.sendMessageDelayed(message, 200L);
        }
    }

    /**
     * Cancels the queued message and the reminder with id 12. It then schedules the reminder again
     * at AchievementUtils's interval, but only if the setting for the current mode allows it,
     * using the same mode test as acquireWakeLock.
     */
    private void runFreqCheck() {
        cancelFreqCheck();
        boolean allow = false;
        if (sensorType == 19 && (!softMode || screenOn == false)) {
            allow = AchievementUtils.isHardFreqCheckEnabled(this);
            Log.d("CounterService", "delayCheckAliveFreq hard " + String.valueOf(allow));
        } else {
            allow = AchievementUtils.isSoftFreqCheckEnabled(this);
            Log.d("CounterService", "delayCheckAliveFreq soft " + String.valueOf(allow));
        }

        if (allow) {
            ReminderUtils.scheduleJobOrAlarm(this, 12, AchievementUtils.getFreqAliveCheckInterval(this));
        }
    }

    private void cancelFreqCheck() {
        handler.removeMessages(281);
        ReminderUtils.cancelReminder(this, 12);
    }

    /**
     * Posts code 280 in 100 ms; runWakeCheck then replaces the reminder with id 11 by one at the
     * alive-check interval.
     */
    private void scheduleWakeCheck() {
        if (!handler.hasMessages(280)) {
            Message message = Message.obtain();
            message.what = 280;
            handler.sendMessageDelayed(message, 100L);
        }
    }

    private void runWakeCheck() {
        cancelWakeCheck();
        ReminderUtils.setReminderAlarm(this, 11, AchievementUtils.getAliveCheckInterval(this));
    }

    private void cancelWakeCheck() {
        handler.removeMessages(280);
        ReminderUtils.cancelReminder(this, 11);
    }

    /**
     * When the last sensor event or screen broadcast is more than 300000 ms (5 minutes) old, this
     * posts an immediate code 293 to re-register sensors. A lastSensorTime of 0 means nothing has
     * been seen yet, and that case is skipped. If the StepCalculator is active, it is told the
     * length of the silent gap first.
     */
    private void checkReRegister() {
        long now = SystemClock.elapsedRealtime();
        if (lastSensorTime != 0L && now - lastSensorTime > 0x493e0L && !handler.hasMessages(293)) {
            if (customCounterActive) {
                StepCalculator calculator = getVirtualCounter();
                long diff = now - lastSensorTime;
                calculator.setMaxInterval(diff);
            }
            logStatus("checkReRegisterListeners at " + stepData.getSampleCount());
            handler.sendEmptyMessageDelayed(293, 0L);
        }
    }

    /**
     * On screen off, a re-registration is queued 500 ms later, replacing any pending one.
     */
    private void scheduleReRegister() {
        handler.removeMessages(293);
        handler.sendEmptyMessageDelayed(293, 500L);
    }

    /**
     * Re-registers only the plain hardware or accelerometer setup; when the polled detector or
     * softMode is active, nothing happens. It calls registerSensors directly rather than
     * startCounting, so the broadcast receiver is left alone.
     */
    private void reRegisterIfIdle() {
        if (settingActivity == null && !softMode) {
            unregisterSensors();
            registerSensors(false);
        }
    }

    /**
     * All queued work arrives here on the handler's thread. Most delayed codes are kept to one
     * pending copy, through hasMessages or removeMessages: 256 status refresh, 261 save re-check,
     * 273 and 274 log flushes, 275 and 277 detector polls, 276 status log, 279 to 281 alarm
     * checks, 291 screen-off write, 293 re-registration, and 294 cache write.
     */
    @Override
    public void handleMessage2(Message message) {
        switch (message.what) {
            case 256:
                onHardSteps(0, 0);
                break;

            case 257:
                if (message.obj instanceof StepDetector.StepEvent) {
                    dispatchStepEvent((StepDetector.StepEvent) message.obj);
                }
                break;

            case 261:
                updateSteps(0, 0, false);
                break;

            // arg1 holds the reset broadcast's long value, truncated to an int.
            case 263:
                resetSteps(message.arg1);
                break;

            case 264:
                updateWidget();
                break;

            case 265:
                onHardSteps(0, 0);
                runAliveCheck();
                break;

            case 272:
                initSteps();
                break;

            case 273:
                if (message.obj instanceof String) {
                    String log = String.valueOf(message.obj);
                    // Separates entries with a newline before appending; flushLog then decides
                    // whether to write now.
                    if (logBuffer.length() == 0 || logBuffer.charAt(logBuffer.length() - 1) != '\n') {
                        logBuffer.append('\n');
                    }
                    logBuffer.append(log);
                }
                flushLog(false, logBuffer);
                break;

            case 274:
                if (message.obj != null) {
                    uiLogBuffer.append(String.valueOf(message.obj));
                }
                long now = SystemClock.elapsedRealtime();
                int length = uiLogBuffer.length();
                // The data log is written when it passes 4096 characters, when 5 seconds have
                // passed since the last write, or when the character before the last one is a
                // newline. Otherwise a newline is added and one re-post is armed.
                if (length > 4096 || uiLastFlush + 5000L < now || (length > 2 && uiLogBuffer.charAt(length - 2) == '\n')) {
                    uiLastFlush = now;
                    CrashLogger.getInstance().appendDataLog(this, uiLogBuffer.toString());
                    uiLogBuffer.setLength(0);
                } else if (length > 0) {
                    uiLogBuffer.append('\n');
                    if (!handler.hasMessages(274)) {
                        handler.sendEmptyMessageDelayed(274, 5000L);
                    }
                }
                break;

            case 275:
                checkSoftStep(false);
                break;

            case 276:
                saveStatusPeriodically();
                break;

            case 277:
                checkSoftStep(true);
                break;

            case 278:
                // A Boolean true runs the full startup path, including the receiver; anything else
                // only registers sensors.
                boolean deferBroadcast = false;
                if (message.obj instanceof Boolean) {
                    deferBroadcast = ((Boolean) message.obj).booleanValue();
                }
                startCounting(deferBroadcast);
                break;

            case 279:
                runAliveCheck();
                break;

            case 280:
                runWakeCheck();
                break;

            case 281:
                runFreqCheck();
                break;

            case 288:
                if (message.obj instanceof Bundle) {
                    applyBundleConfig((Bundle) message.obj);
                }
                break;

            case 289:
                checkScreenOffSoft();
                break;

            case 290:
                checkScreenOnSoft();
                break;

            case 291:
                saveScreenOffSteps(0, 0);
                break;

            case 293:
                reRegisterIfIdle();
                break;

            case 294:
                cacheStepData(stepData);
                break;

            case 295:
                // A saved tracker for today replaces stepData after syncFrom pulls in the live
                // tracker's data. A null payload, or one for another day, leaves stepData as it
                // is. Either way, the next status push is forced.
                if (message.obj instanceof UsageTracker && ((UsageTracker) message.obj).periodKey == stepData.periodKey) {
                    UsageTracker tracker = (UsageTracker) message.obj;
                    tracker.syncFrom(stepData);
                    stepData = tracker;
                }
                forceRefresh = true;
                logStatus(stepData.toDebugString());
                onHardSteps(0, 0);
                break;

            case 296:
                // Startup save: merges with the database and always replies with the result.
                saveStepDataAsync(stepData, true, true);
                break;

            case 297:
                if (message.obj instanceof Notification) {
                    updateNotification((Notification) message.obj);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Queues a timestamped line as code 273, so logBuffer is appended to only in handleMessage2.
     * Null or empty text is ignored.
     */
    protected synchronized void logStatus(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        String message = CrashLogger.getInstance().getTimestamp() + "->" + text;
        Message msg = Message.obtain(handler, 273, message);
        msg.sendToTarget();
    }

    /**
     * Uses the same accounting as checkType1Steps, but takes the total from g() without passing
     * elapsed time. Both methods share type1StepCount and type1LastTime.
     */
    protected synchronized boolean checkSoftSteps() {
        if (settingActivity == null || !SettingActivity.enabled()) {
            return false;
        }
        boolean change = false;
        int delta = (int) settingActivity.g() - type1StepCount;
        if (delta > 0) {
            type1StepCount += delta;
            change = true;
        }
        if (change) {
            long now = SystemClock.elapsedRealtime();
            long durationMs = now - type1LastTime;
            logStatus("Type1 Step " + delta + " in " + durationMs);
            StepSample stepSample = new StepSample(delta, durationMs, null);
            if (applyStepCorrection(stepSample, "软件计步1")) {
                if (softMode) {
                    saveScreenOffSteps((int) stepSample.steps, (int) stepSample.durationMs);
                } else {
                    onHardSteps((int) stepSample.steps, (int) stepSample.durationMs);
                }
            }

            type1LastTime = now;
        }
        return true;
    }

    /**
     * Settles the screen-off software record against a hardware increment. When the software total
     * is strictly larger, stepData becomes the record's view of the live tracker, a status refresh
     * is queued, and true tells computeHardStep to skip its own increment. Either way the
     * persisted copy is removed and the record dropped, so it is merged only once. Example:
     * hardware 120 and software 150 return true; hardware 200 and software 150 keep stepData and
     * return false.
     */
    protected boolean mergeScreenOffSteps(int hardSteps, int hardDuration) {
        if (hardSteps > 0) {
            Log.d("CounterService", "processScreenOffSteps hard step " + hardSteps);
        }
        boolean changed = false;
        if (screenOffData != null) {
            int softSteps = screenOffData.totalSteps();
            String status = "processScreenOffSteps soft step " + softSteps + ", hard " + hardSteps + ", now " + stepData.getSampleCount();
            Log.d("CounterService", status);
            logStatus(status);
            if (hardSteps < softSteps) {
                stepData = screenOffData.getCurrentRecord(this, stepData);
                scheduleStepSave(0L);
                changed = true;
            }
            android.content.SharedPreferences.Editor editor = getPreferences().edit();
            editor.remove("step_info_container");
            editor.apply();
        }
        screenOffHandled = true;
        screenOffData = null;
        return changed;
    }

    /**
     * Checks a step increment, adjusts it in place, and returns false when it is dropped. Idle
     * time recorded before the steps is added to the duration first. A duration over 1500 ms per
     * step is replaced by the step count times the learned speed. A rate above 20 steps per second
     * for more than 20 steps, or above 5 per second for more than 1000 steps, first takes the
     * remaining idle time into the duration. If none remains, the sample becomes 0 steps in 0 ms.
     */
    protected boolean applyStepCorrection(StepSample sample, String source) {
        int zeroMs;
        int zeroSteps;
        SharedPreferences preferences;

        preferences = getPreferences();
        if (sample.source != null) {
            zeroMs = sample.source.durationMs;
            zeroSteps = sample.source.confidence;
        } else {
            zeroMs = 0;
            zeroSteps = 0;
        }
        if (cacheSaveSpeed < 0.0F) {
            cacheSaveSpeed = preferences.getFloat("cache_save_speed", 550.0F);
            logStatus("load cached speed " + cacheSaveSpeed);
        }
        // speed is in milliseconds per step and is capped at 1500 before use.
        float speed = cacheSaveSpeed;
        if (speed > 1500.0F) {
            speed = 1500.0F;
        }
        boolean allowed = true;
        if (zeroMs > 0) {
            Log.d("NOW_TEST", "0 step " + sample.steps + " fallback from " + sample.durationMs + " with " + zeroMs);

            sample.durationMs += zeroMs;
            zeroSteps = zeroSteps - zeroMs;
        }
        // re-check after adding the idle time that preceded the steps
        while (true) {
            // Example: 10 steps over 30000 ms exceeds 15000, so with the default speed the
            // duration becomes 10 x 550 = 5500 ms.
            if (sample.durationMs > sample.steps * 1500L) {
                sample.durationMs = (int) (sample.steps * speed);
                break;
            }
            String fallbackTag;
            if (sample.durationMs <= sample.steps * 50L && sample.steps > 20L) {
                if (zeroSteps <= 0) {
                    logSpeedBucket(source, "每秒大于20步", sample.durationMs, sample.steps);
                    logStatus(source + " Drop step " + sample.steps + " ms " + sample.durationMs);
                    sample.steps = 0L;
                    sample.durationMs = 0L;
                    allowed = false;
                    break;
                }
                sample.durationMs += zeroSteps;
                fallbackTag = "1 step ";
            } else {
                if (sample.durationMs >= sample.steps * 200L || sample.steps <= 1000L) {
                    if (sample.steps < 10L && sample.durationMs > sample.steps * 50L) {
                        // Small, plausible samples adjust the learned speed like an average
                        // weighted by 100 earlier steps. Speed 550 with 5 steps in 3000 ms gives
                        // (55000 + 3000) / 105, about 552.4.
                        speed = (speed * 100.0F + sample.durationMs) * 1.0F / ((sample.steps + 100L));
                        cacheSaveSpeed = speed;
                    }
                    break;
                }
                if (zeroSteps <= 0) {
                    logSpeedBucket(source, "大步数每秒大于5步", sample.durationMs, sample.steps);
                    logStatus(source + " Drop one time steps " + sample.steps + " ms " + sample.durationMs);
                    sample.steps = 0L;
                    sample.durationMs = 0L;
                    allowed = false;
                    // With steps and duration now both 0, the next pass reaches the else branch
                    // and breaks out.
                    continue;
                }
                sample.durationMs += zeroSteps;
                fallbackTag = "2 step ";
            }
            Log.d("NOW_TEST", fallbackTag + sample.steps + " fallback to total as " + sample.durationMs);
            // Idle time can be added only once; the next pass checks the widened duration without
            // it.
            zeroSteps = 0;
        }
        Log.d("NOW_TEST", "cache_save_speed " + speed);
        return allowed;
    }

    /**
     * Returns the service preferences wrapped in TimestampedPreferences and caches them through a
     * static weak reference, so the wrapper is rebuilt if it was collected. The underlying file is
     * named service and is opened from the context that CacheUtils returns.
     */
    protected SharedPreferences getPreferences() {
        SharedPreferences prefs = null;
        if (cachedPreferences != null) {
            prefs = cachedPreferences.get();
        }
        if (prefs == null) {
            Context storageContext = steptracker.stepcounter.pedometer.utils.CacheUtils.getProtectedContext(this, "service");
            SharedPreferences raw = storageContext.getSharedPreferences("service", 0);
            TimestampedPreferences stamped = new TimestampedPreferences(raw, false);
            cachedPreferences = new WeakReference<SharedPreferences>(stamped);
            prefs = stamped;
        }
        return prefs;
    }

    /**
     * Counts an increment without forcing a save. It also cancels a queued code 256, because this
     * call already does the refresh that code would do.
     */
    protected synchronized void onHardSteps(int steps, int durationMs) {
        handler.removeMessages(256);
        handleSteps(steps, durationMs, false);
    }

    /**
     * Created on first use with the current threshold, record flag and sensor type;
     * registerSensors and applyIntentConfig update it later.
     */
    public StepDetector getSoftStepper() {
        if (softStepper == null) {
            softStepper = new StepDetector();
            softStepper.setThreshold(sensitivity);
            softStepper.setRecordValue(hardwareEnabled);
            softStepper.setSensorType(sensorType);
        }
        return softStepper;
    }

    public StepCalculator getVirtualCounter() {
        if (virtualCounter == null) {
            virtualCounter = new StepCalculator();
        }
        return virtualCounter;
    }

    WeakHandler<CounterService> handler;
    private boolean serviceAlive;
    /**
     * currentSteps is today's count after the last update, and savedSteps is the count at the last
     * database save; both are -1 until set. While they differ, the code 261 re-check keeps
     * running.
     */
    int currentSteps;
    int savedSteps;
    UsageTracker stepData;
    StepRecordList screenOffData;
    private boolean initialized;
    boolean notificationEnabled;
    boolean useSoftwareCounter;
    long lastSaveTime;
    boolean forceRefresh;
    private boolean firstStart;
    /**
     * When set, the polled detector counts while the screen is off, and that count is merged with
     * the hardware count when the screen comes back.
     */
    protected boolean softMode;
    private boolean customCounterActive;
    /**
     * Holds true while the screen is off and false while it is interactive; null until
     * acquireWakeLock first reads it.
     */
    private Boolean screenOn;
    private Boolean deviceIdle;
    private Boolean previousScreenOn;
    private int wakeAttempts;
    /**
     * True once the current screen-off record has been merged, so it is not merged twice.
     */
    protected boolean screenOffHandled;
    private long lastStartTime;
    private long lastSensorTime;
    private long lastCacheTime;
    private int goalSteps;
    KillerServiceConnection killerConnection;
    PendingIntent contentIntent;
    PendingIntent closeIntent;
    NotificationChannel notificationChannel;
    float sensitivity;
    int sensitivityLevel;
    private boolean hardwareEnabled;
    /**
     * 0 when no sensor is registered, 18 or 19 for the hardware detector or counter, and 1 for
     * either software source.
     */
    private int sensorType;
    /**
     * Lock object shared by all save threads of this instance.
     */
    private final byte syncLock[] = new byte[0];
    private volatile boolean destroyed;
    /**
     * Hardware baseline: the elapsedRealtime, wall time and counter value of the last reading
     * handled, persisted by cacheStepData. -1 means not loaded yet.
     */
    long hardSaveTime;
    long hardSaveDateTime;
    int hardSaveStep;
    /**
     * Learned milliseconds per step used by applyStepCorrection; -1 means not loaded yet.
     */
    float cacheSaveSpeed;
    /**
     * Pending-drop states from processStepDelta, together with the counter values that started
     * them.
     */
    boolean minusPending;
    boolean tooFastPending;
    int tooFastStep;
    int minusStep;
    /**
     * zeroStepTime counts events with steps since the last zero-step event; zeroStepCount and
     * lastZeroSteps hold the idle totals handed to applyStepCorrection.
     */
    int zeroStepTime;
    int lastZeroSteps;
    int zeroStepCount;
    boolean hadSteps;
    private StepDetector softStepper;
    private StepCalculator virtualCounter;
    private Thread idleThread;
    SettingActivity settingActivity;
    private Thread mainThread;
    BroadcastReceiver screenReceiver;
    /**
     * Running total and timing of the polled detector, reset by initSettingActivity.
     */
    int type1StepCount;
    long type1StartTime;
    long type1LastTime;
    int lastLoggedSteps;
    int lastLoggedScreenOff;
    /**
     * The latest save thread and its day key; save threads read them to skip saves that a newer
     * one has replaced.
     */
    volatile Thread workerThread;
    volatile long workerPeriodKey;
    private NotificationManager notificationManager;
    private boolean foregroundStarted;
    long lastScreenOffWrite;
    volatile boolean stopRequested;
    volatile boolean destroyRequested;
    StringBuilder logBuffer;
    StringBuilder uiLogBuffer;
    long lastLogFlush;
    long uiLastFlush;
    /**
     * Static, so every instance in the process shares one preferences wrapper and one pair of wake
     * locks.
     */
    private static WeakReference<SharedPreferences> cachedPreferences;
    private static PowerManager.WakeLock shortWakeLock;
    private static PowerManager.WakeLock screenOffWakeLock;

    /**
     * Sets sentinels rather than loading anything. The -1 baseline and speed fields make
     * loadHardSaveState and applyStepCorrection read preferences on first use. lastSaveTime and
     * lastCacheTime start at construction time, so the 10-minute and 5-second rules count from
     * then. The receiver maps each action either to a handler code or to a direct call.
     */
    public CounterService() {
        handler = null;
        currentSteps = -1;
        savedSteps = -1;
        stepData = null;
        screenOffData = null;
        initialized = false;
        notificationEnabled = true;
        useSoftwareCounter = false;
        lastSaveTime = System.currentTimeMillis();
        forceRefresh = false;
        firstStart = true;
        softMode = false;
        customCounterActive = false;
        screenOn = null;
        deviceIdle = null;
        previousScreenOn = null;
        wakeAttempts = 0;
        screenOffHandled = false;
        lastStartTime = 0L;
        lastSensorTime = 0L;
        lastCacheTime = System.currentTimeMillis();
        goalSteps = 6000;
        killerConnection = null;
        contentIntent = null;
        closeIntent = null;
        notificationChannel = null;
        sensitivity = 2.96F;
        sensitivityLevel = 2;
        hardwareEnabled = true;
        sensorType = 0;
        destroyed = false;
        hardSaveTime = -1L;
        hardSaveDateTime = -1L;
        hardSaveStep = -1;
        cacheSaveSpeed = -1F;
        minusPending = false;
        tooFastPending = false;
        tooFastStep = 0;
        minusStep = 0;
        zeroStepTime = 0;
        lastZeroSteps = 0;
        zeroStepCount = 0;
        hadSteps = false;
        softStepper = null;
        virtualCounter = null;
        idleThread = null;
        settingActivity = null;
        mainThread = null;
        screenReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d("CounterService", "onReceive " + action);
                if (action == null) {
                    return;
                }
                if ("com.jiu.bjjbstep.BROADCAST_CONFIG".equals(action)) {
                    applyConfig(intent);
                } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_REQ_DATA".equals(action)) {
                    // A data request becomes an immediate status refresh.
                    scheduleStepSave(0L);
                } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_RESET_DATA".equals(action)) {
                    Message message = Message.obtain();
                    message.what = 263;
                    message.arg1 = (int) intent.getLongExtra("bundle_key_date", 0L);
                    sendDelayed(message, 0L);
                } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_PAUSE_STEP_COUNTER".equals(action)) {
                    pauseStepCounter();
                } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_UNEXPECTED_CLOSE".equals(action)) {
                    sendEmptyDelayed(264, 0L);
                } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_SET_STEPS".equals(action)) {
                    setStepsFromIntent(intent);
                } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_DATE_CHANGED".equals(action)) {
                    sendEmptyDelayed(265, 0L);
                } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                    // On screen off: queue a re-registration, start the software record in
                    // softMode, re-evaluate wake locks, and count the broadcast as sensor activity
                    // so the silence check starts again.
                    scheduleReRegister();
                    onScreenOff();
                    acquireWakeLock();
                    lastSensorTime = SystemClock.elapsedRealtime();
                } else if ("android.intent.action.SCREEN_ON".equals(action)) {
                    onScreenOn();
                    acquireWakeLock();
                    lastSensorTime = SystemClock.elapsedRealtime();
                } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_REQ_SERVICE_UPDATE".equals(action)) {
                    // Forces a save of the current counts.
                    updateSteps(0, 0, true);
                } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_RUN_TEST_DATA".equals(action)) {
                    boolean reset = intent.getBooleanExtra("reset", false);
                    runTestData(reset);
                } else if ("android.intent.action.TIMEZONE_CHANGED".equals(action)) {
                    TimeUtils.resetCache();
                } else if ("android.os.action.DEVICE_IDLE_MODE_CHANGED".equals(action)) {
                    onIdleStatusChanged();
                }
            }
        };
        type1StepCount = 0;
        type1StartTime = 0L;
        type1LastTime = 0L;
        lastLoggedSteps = 0;
        lastLoggedScreenOff = 0;
        workerThread = null;
        notificationManager = null;
        foregroundStarted = false;
        lastScreenOffWrite = 0L;
        stopRequested = false;
        destroyRequested = false;
        logBuffer = new StringBuilder(4096);
        uiLogBuffer = new StringBuilder(4096);
        lastLogFlush = 0L;
        uiLastFlush = 0L;
    }



    /**
     * Only logged; accuracy changes do not affect counting.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        logStatus("onAccuracyChanged " + sensor.getType() + ", " + i);
        Log.d("TEST", "onAccuracyChanged " + sensor.getType() + ", " + i);
    }

    /**
     * Each bind returns a new ServiceBinder wrapping this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<CounterService>(this);
    }

    /**
     * Creates the handler and records the main thread before anything posts to them. Code 272
     * (initSteps) is queued before code 278 (startCounting with true), so the saved record is
     * loaded before sensors are registered. On API 26+ the service enters the foreground at once
     * with a zero-count notification that has no tap or close action; refreshForeground replaces
     * it later.
     */
    @Override
    public void onCreate() {
        Analytics.updateForegroundCounts(false, true);
        AbConfig.setOverrideConfig("CounterService");
        super.onCreate();
        Log.d("CounterService", "onCreate");
        handler = new WeakHandler<>(this);
        mainThread = Thread.currentThread();
        stepData = new UsageTracker(this, System.currentTimeMillis());
        handler.sendEmptyMessage(272);
        SpeedUtils.reset();
        Message obtain = Message.obtain(handler, 278, Boolean.valueOf(true));
        obtain.sendToTarget();
        if (Build.VERSION.SDK_INT >= 26) {
            ensureNotificationChannel();
            startForeground(1, createStepNotification(this, "step_counter_channel", 0, 0, 0.0d, null, null));
        }
        scheduleAliveCheck();
        serviceAlive = true;
        firstStart = true;
    }

    /**
     * Marks the instance destroyed, releases both wake locks and clears queued messages, then
     * unregisters the listeners and the receiver. The final count is cached and saved
     * synchronously on this thread, followed by a forced status push. A stop not requested through
     * pauseStepCounter broadcasts the unexpected-close action; a requested stop clears the
     * persisted baseline time and cancels both alive alarms.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (screenOffWakeLock != null && screenOffWakeLock.isHeld()) {
            screenOffWakeLock.release();
            screenOffWakeLock = null;
        }
        if (shortWakeLock != null && shortWakeLock.isHeld()) {
            shortWakeLock.release();
            shortWakeLock = null;
        }
        handler.removeCallbacksAndMessages(null);
        logStatus("onDestroy " + serviceAlive);
        flushLog(true, logBuffer);
        uiLogBuffer.setLength(0);
        unregisterSensors();
        try {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        screenReceiver = null;
        cacheStepData(stepData);
        StepInfoStore.saveInfo(this, stepData);
        pushStepStatusForced(getStepCount(), getSeconds(), getCalories(), getSpeedFactor(), true);
        if (serviceAlive) {
            Intent intent = new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_UNEXPECTED_CLOSE");
            sendBroadcast(intent);
        } else {
            clearHardSaveTime();
            cancelWakeCheck();
            cancelFreqCheck();
        }
        handler.removeCallbacksAndMessages(null);
        Analytics.updateForegroundCounts(false, false);
    }

    /**
     * Passes each raw event to the detector. In accelerometer mode the detector finds steps and
     * rate samples are logged; otherwise the step counter or detector reading is turned into an
     * event. Any event goes to handleStepEvent, and each callback refreshes lastSensorTime for the
     * silence check.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorevent) {
        Sensor sensor = sensorevent.sensor;
        StepDetector stepdetector = getSoftStepper();
        StepDetector.StepEvent stepevent = null;
        if (stepdetector.isAccelMode()) {
            stepevent = stepdetector.detectAccelStep(sensor, sensorevent);
            if (stepevent != null) {
                logStatus("Soft Step:" + stepevent.steps);
                sendUiLog(stepdetector.flushGravityLog(this));
            }
            if (StepRateTracker.isChanged()) {
                StepRateTracker.StepSample laststepsample = StepRateTracker.pollSample();
                logSoftStepSample(laststepsample);
            }
        } else {
            stepevent = stepdetector.processStepCounter(sensor, sensorevent);
            if (stepevent != null) {
                int realSteps = stepdetector.countEventSteps(sensorevent);
                logStatus("Hard Step:" + stepevent.steps + " real:" + realSteps + " stamp " + sensorevent.timestamp / 1000000L);
                Log.d("TEST", "Hard Step:" + stepevent.steps + " real:" + realSteps);
            }
        }
        if (stepevent != null) {
            handleStepEvent(stepevent);
        }
        lastSensorTime = SystemClock.elapsedRealtime();
    }

    /**
     * Runs on every start. On API 26+, a later start with a null intent forces notifications on
     * and re-enters the foreground. The custom action decides which alive alarm to renew:
     * alive_alarm renews the wake check and alive_alarm_freq the frequency check, while the first
     * start renews both. It ends by re-evaluating wake locks, refreshing status and checking for
     * sensor silence.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int serviceStart = super.onStartCommand(intent, flags, startId);
        Log.d("CounterService", "onStartCommand");
        logStatus("onStart CounterService");
        boolean firstRun = firstStart;
        boolean aliveAlarm = true;
        if (!firstRun && intent == null && android.os.Build.VERSION.SDK_INT >= 26) {
            notificationEnabled = true;
            startForegroundNotification(true);
        }

        // On the first start, or with a null intent, the config is applied; applyIntentConfig
        // returns false for a null intent or missing extras, and the config is then rebuilt from
        // preferences without a write-back.
        if ((firstStart || intent == null) && !applyIntentConfig(intent, true, false)) {
            applyIntentConfig(createConfigIntent(), false, false);
        }

        String customAction = null;
        if (intent != null) {
            customAction = intent.getStringExtra("bundle_key_custom_action");
        }

        boolean freqAlarm;
        if (customAction != null) {
            if ("bundle_value_alive_alarm".equals(customAction)) {
                freqAlarm = false;
            } else {
                freqAlarm = "bundle_value_alive_alarm_freq".equals(customAction);
                aliveAlarm = false;
            }
        } else {
            freqAlarm = false;
            aliveAlarm = false;
        }

        if (firstStart) {
            boolean shouldAlive = false;
            if (intent != null) {
                shouldAlive = intent.getBooleanExtra("key_should_alive", false);
            }
            if (shouldAlive) {
                // On the first start, key_should_alive applies the config returned by
                // AchievementUtils.reportDailyKillCount through the full applyConfig path.
                Intent defaultIntent = AchievementUtils.reportDailyKillCount(this, getPreferences());
                applyConfig(defaultIntent);
            }
        }
        if (aliveAlarm || firstStart) {
            scheduleWakeCheck();
        }

        if (freqAlarm || firstStart) {
            scheduleFreqCheck();
        }
        firstStart = false;
        acquireWakeLock();
        scheduleStepSave(0L);
        checkReRegister();
        lastStartTime = SystemClock.elapsedRealtime();
        return serviceStart;
    }



}
