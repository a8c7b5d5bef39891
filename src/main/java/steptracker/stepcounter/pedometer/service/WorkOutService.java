/*
 * Runs a guided walking workout as a foreground service. A handler message loop on the main thread
 * ticks either the main TrainingSession or one of its sub-trackers, chosen from the high bits of
 * getMode(). Each tick refreshes a progress notification and queues spoken or shown cues through
 * WorkoutUtils.showDebugMessage. Fixes from the fused provider callback and from the
 * LocationManager gps provider both reach handleLocation, which feeds the RouteTracker singleton
 * and sets a signal level that drives lost and regained alerts. A background HandlerThread saves
 * records through message 50, log text collects in logBuffer and is flushed about every 5 s, and
 * setSession or a restart restore must install a session before ticks do anything.
 */
package steptracker.stepcounter.pedometer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import steptracker.stepcounter.pedometer.activity.WorkoutActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.TipsUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutDbHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import steptracker.stepcounter.pedometer.utils.PolylineUtils;
import steptracker.stepcounter.pedometer.utils.ServiceBinder;
import steptracker.stepcounter.pedometer.utils.RouteTracker;
import steptracker.stepcounter.pedometer.utils.CrashLogger;
import steptracker.stepcounter.pedometer.utils.CacheUtils;
import steptracker.stepcounter.pedometer.utils.StepMetrics;

import unnamed.TtsManager2;
import unnamed.SpeakCallback;
import unnamed.TimeUtils;
import unnamed.AbstractStepTimer;
import unnamed.ExerciseTimer;
import unnamed.WorkoutRecord;
import unnamed.EnergyCounter;
import unnamed.WorkoutTimer;
import unnamed.AudioCueTimeline;
import unnamed.Workout2;
import unnamed.TrainingSession;

/**
 * Both mainHandler and bgHandler deliver into handleMessage2 through MessageCallback. actReceiver
 * routes registered broadcasts to onAction, and LocationListener receives the platform gps
 * provider's callbacks.
 */
public class WorkOutService extends Service implements LocationListener, ActBroadCastReceiver.ActionListener,
        WeakHandler.MessageCallback {
    /**
     * Last AchievementUtils.todaySteps value that tickStepWorkout saw. The value -1 means none
     * yet, so the first tick adopts the current total without adding steps. Because the field is
     * static, it outlives one service instance within the process.
     */
    private static int lastStepCount = -1;
    ServiceBinder<WorkOutService> binder = null;
    WeakHandler<WorkOutService> mainHandler = null;
    HandlerThread bgThread = null;
    WeakHandler<WorkOutService> bgHandler = null;
    ActBroadCastReceiver<WorkOutService> actReceiver = null;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * Session being run. It is installed by setSession and set to null by finishWorkout, and every
     * tick method reads it.
     */
    private TrainingSession workout = null;
    /**
     * Snapshot of workout taken at the previous main-container tick. Alerts in decideAlertType and
     * announceZoneChange fire only when a value crosses a threshold between this snapshot and the
     * live state.
     */
    private TrainingSession workoutCopy = null;
    /**
     * Previous-tick copies for the three sub-tracker modes, made lazily by tickStep, tickGps and
     * tickDistance. Each tick compares against its copy before refreshing it.
     */
    private AudioCueTimeline stepSession = null;
    private ExerciseTimer gpsSession = null;
    private EnergyCounter distanceSession = null;
    /**
     * Record that finishWorkout saves. setSession stamps it with the session start time, and
     * RouteTracker gets it as the map listener.
     */
    private WorkoutRecord currentRecord = null;
    private LocationManager locationManager;
    private NotificationManager notificationManager = null;
    private AudioManager audioManager = null;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Newline-joined log entries waiting for flushLogBuffer, which passes them to CrashLogger and
     * empties the buffer.
     */
    private StringBuilder logBuffer = new StringBuilder(4096);
    /**
     * Voice milestone intervals in minutes and in distance units, plus the unit type they were
     * read with. Starting at -1 makes the first updateTargets call see a change and set the
     * indexes.
     */
    private int minuteGoal = -1;
    private int distanceGoal = -1;
    private int unitSystem = -1;
    /**
     * Metres per distance unit for distance milestones: 1000 for metric, and milesToKm(1) times
     * 1000 for any other unit type.
     */
    private float unitScale = 1000.0f;
    private boolean googleAvailable = false;
    boolean selfStopped = false;
    boolean googleLocationOn = false;
    boolean gpsLocationOn = false;
    /**
     * Last level passed to setSignalLevel. It is -1 before any fix and after location is switched
     * off; otherwise 0 means no signal and 1 to 3 rise with fix accuracy.
     */
    private int signalState = -1;
    /**
     * Level in force at the end of the last handleSignalTransition. Rises from below 1 and drops
     * from above 0 are measured against this value.
     */
    private int lastAnnounceState = -1;
    /**
     * elapsedRealtime stamps. Each of the lost and regained alerts is limited to once per 60 s,
     * and a regained alert waits at least 10 s after the last lost alert.
     */
    private long lastSignalAlertTime = 0;
    private long lastStatusAlertTime = 0;
    /**
     * Time of the first fix after location was requested. A loss reported within 10 s of it is put
     * off rather than announced.
     */
    private long signalRecoverTime = 0;
    /**
     * Set when location is requested or the gps provider is enabled, so the first good fix
     * afterwards only stamps signalRecoverTime and gives no regained alert.
     */
    private boolean pendingSignalRecover = false;
    /**
     * Milestone counters. An alert fires when progress reaches (index + 1) times the goal, and
     * updateTargets sets them to Integer.MAX_VALUE when their goal is 0.
     */
    int minuteIndex = 0;
    int distanceIndex = 0;
    /**
     * Time of the last spoken summary (announceWorkoutInfo case 4). isWithinCooldown measures from
     * it.
     */
    long lastManualReportTime = 0;
    /**
     * Time of the last saveWorkoutTimer call, so refreshWorkoutState saves at most once every 5 s.
     */
    private long lastUpdateTime = 0;
    private Vibrator vibrator = null;
    /**
     * Notification titles indexed by step code, built on the first main-container tick. Entry 1
     * depends on walkingMode.
     */
    private String[] phaseLabels = null;
    /**
     * True when the plan type value is 3. It switches decideAlertType, announceZoneChange and the
     * signal alerts to their walking variants.
     */
    private boolean walkingMode;
    private SoundPool soundPool = null;
    float volume = 0.7f;
    private int soundId = 0;
    /**
     * One plus the workout-day count from WorkoutDbHelper. It is computed once, on the first tick
     * after the session has started; 0 means not yet computed.
     */
    private int sessionCount;
    /**
     * Milliseconds until the next tick message. Each tick method sets it before
     * refreshWorkoutState uses it.
     */
    private int refreshDelay = 1000;
    /**
     * Stats captured in queueWorkoutSave so that logWorkoutStats still has numbers after
     * finishWorkout has cleared workout.
     */
    long[] cachedStepCounts = null;

    /**
     * Called on every main-container tick with the previous index i, the new index i2 and walking
     * mode z, and does nothing unless the index changed. On a change it vibrates for 500 ms,
     * except in walking mode, then picks the text to show and, for some steps, a follow-up line
     * that the SpeakCallback queues 10 s later.
     */
    private void announceZoneChange(int i, int i2, boolean z) {
        if (i2 == i) {
            return;
        }
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null && !z) {
            if (Build.VERSION.SDK_INT >= 26) {
                // An amplitude of -1 is VibrationEffect.DEFAULT_AMPLITUDE. Before API 26 the plain
                // millisecond overload is used.
                vibrator.vibrate(VibrationEffect.createOneShot(500, -1));
            } else {
                vibrator.vibrate(500);
            }
        }
        // Throughout this class, index 0 true blocks every cue, and indexes 1 and 2 each switch on
        // a separate group of prompts.
        boolean[] soundSettings = WorkoutUtils.getSoundSettings(this, 2);
        final int stepCode = workout.getStepCode(i);
        int stepCode2 = workout.getStepCode(i2);
        int duration = workout.getDuration(i2);
        String tip = TipsUtils.getTip(this, stepCode, stepCode2);
        SpeakCallback speakCallback = null;
        // A new step code of 0 or below keeps the plain transition tip and gets no follow-up.
        if (stepCode2 > 0) {
            // The one-argument paused call is used both as a query (null) and as a setter (false).
            // A set flag is consumed here, which leaves the transition tip unchanged and adds no
            // follow-up.
            if (workout.paused(null)) {
                workout.paused(false);
            } else {
                final String tip2 = TipsUtils.getTip(this, -1, 22);
                // In walking mode with template 22 available, the tip becomes a session-number
                // message. A locked session returns here with no vibration change undone and
                // nothing shown.
                if (z && !TextUtils.isEmpty(tip2)) {
                    if (workout.isLocked()) {
                        return;
                    }
                    // The first session uses template 26. Later sessions format template 22 with
                    // the count, and appendSuffix is applied only when the language tag is "en".
                    if (sessionCount == 1) {
                        tip = TipsUtils.getTip(this, -1, 26);
                    } else {
                        String str = String.valueOf(sessionCount);
                        if ("en".equals(LanguageUtils.getCurrentLanguageTag(this))) {
                            str = WorkoutUtils.appendSuffix(str);
                        }
                        tip = String.format(Locale.getDefault(), tip2, str);
                    }
                    // The shown text is blanked unless cues are on and index 2 is set. The
                    // callback checks the same condition before queuing template 23.
                    if (soundSettings[0] || !soundSettings[2]) {
                        tip = "";
                    }
                    final String tip3 = TipsUtils.getTip(this, -1, 23);
                    speakCallback = new SpeakCallback() {
                        @Override
                        public void onResult(String result) {
                            if (!soundSettings[0] && soundSettings[2]) {
                                queueSpeech(tip3, false, false, 10000);
                            }
                        }
                    };
                } else {
                    // Formats template 16 with the tip and the step's whole minutes; integer
                    // division turns duration 330 into "5".
                    if (!soundSettings[0] && soundSettings[1]) {
                        tip = String.format(Locale.getDefault(),
                                TipsUtils.getTip(this, -1, 16), tip, String.valueOf(duration / 60));
                    } else {
                        tip = "";
                    }
                    // Only step codes 1, 2 and 3 get a follow-up, using templates 18, 19 and 20.
                    int i3 = -1;
                    switch (stepCode2) {
                        case 1:
                            i3 = 18;
                            break;
                        case 2:
                            i3 = 19;
                            break;
                        case 3:
                            i3 = 20;
                            break;
                    }
                    if (i3 > 0) {
                        final String tip4 = TipsUtils.getTip(this, -1, i3);
                        speakCallback = new SpeakCallback() {
                            @Override
                            public void onResult(String result) {
                                if (!soundSettings[0] && soundSettings[2]) {
                                    queueSpeech(tip4, false, false, 10000);
                                }
                            }
                        };
                    }
                }
            }
        }
        StringBuilder newLogBuilder = WorkoutUtils.createLogBuilder("");
        // The flag is true only when the new index is positive.
        if (i2 > 0) {
            WorkoutUtils.showDebugMessage(this, tip, true, newLogBuilder, speakCallback);
        } else {
            WorkoutUtils.showDebugMessage(this, tip, false, newLogBuilder, speakCallback);
        }
        appendLog(newLogBuilder.toString());
    }

    /**
     * The playback volume is the music stream's current level as a fraction of its maximum, so 6
     * of 15 gives 0.4. The first call only starts loading the clip, and the load-complete listener
     * stores the sample id and plays it. Later calls replay from the stored soundId.
     */
    private void playWhistleSound(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            this.volume = ((float) audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC)) / audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        if (this.soundPool == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                // Content type 2 is AudioAttributes.CONTENT_TYPE_MUSIC. Up to 7 streams may play
                // at once.
                this.soundPool = new SoundPool.Builder().setMaxStreams(7)
                        .setAudioAttributes(
                                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                                        .setContentType(2).build())
                        .build();
            } else {
                this.soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
            }
        }
        // A soundId of 0 means the clip has not been loaded yet.
        if (this.soundId == 0) {
            this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                    WorkOutService.this.soundId = i;
                    Log.d("ResultActivity", "sound play return " + soundPool
                            .play(i, WorkOutService.this.volume, WorkOutService.this.volume, 1, 0,
                                    1.0f));
                }
            });
            this.soundPool.load(context, R.raw.td_whistle, 1);
            return;
        }
        Log.d("ResultActivity", "sound play again return " + this.soundPool
                .play(this.soundId, this.volume, this.volume, 1, 0, 1.0f));
    }

    /**
     * Hands a fix to RouteTracker.setLastFix. When location is null, it uses the last known gps
     * fix, then the last known network fix. setLastFix is called even when no fix was found, but
     * the update broadcast is sent only when one was. Without fine-location permission (0 is
     * PERMISSION_GRANTED) it returns at once.
     */
    public static void dispatchLocation(Context context, LocationManager locationManager,
            Location location) {
        try {
            if (android.support.v4.content.ContextCompat
                    .checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                return;
            }
            if (locationManager != null) {
                if (location == null) {
                    location = locationManager.getLastKnownLocation("gps");
                }
                if (location == null) {
                    location = locationManager.getLastKnownLocation("network");
                }
            }
            RouteTracker.getInstance().setLastFix(location);
            if (location != null) {
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                        "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE"));
            }
        } catch (SecurityException e2) {
            e2.printStackTrace();
        }
    }

    private void handleTestGps(Intent intent) {
    }


    /**
     * Passes one fix to RouteTracker with a flag telling whether the session is recording. The
     * return value re-arms a 3 s message-3 timer that calls updateDummySpeed. Fixes carrying
     * altitude also set the signal level from accuracy.
     */
    private void handleLocation(Location location) {
        float f = 1.0f;
        // Coordinates go through WorkoutUtils.getPart before they reach the log text.
        StringBuilder newLogBuilder = WorkoutUtils.createLogBuilder(String.format(Locale.getDefault(),
                "service %s: (%f, %f, %.0f, %.0f, %.2f)", location.getProvider(),
                Double.valueOf(WorkoutUtils.getPart(location.getLatitude())),
                Double.valueOf(WorkoutUtils.getPart(location.getLongitude())),
                Float.valueOf(location.getAccuracy()),
                Double.valueOf(location.getAltitude()), Float.valueOf(location.getSpeed())));
        // The flag passed to RouteTracker is true only when the workout is started and isPaused()
        // is false. This is the same condition under which checkLocation requests updates.
        if (this.workout == null || !this.workout.isStarted()) {
            f = 0.0f;
        } else if (this.workout.isPaused()) {
            f = 0.0f;
        }
        int onLocation = RouteTracker.getInstance().onLocation(location, f > 0.0f, newLogBuilder);
        // A result of 0 or below leaves any pending timer at its deadline. A positive result
        // pushes the deadline back to 3 s from now, so updateDummySpeed runs only after 3 s with
        // no such fix.
        if (onLocation <= 0) {
            if (!this.mainHandler.hasMessages(3)) {
                this.mainHandler.sendEmptyMessageDelayed(3, 3000);
            }
        } else {
            this.mainHandler.removeMessages(3);
            this.mainHandler.sendEmptyMessageDelayed(3, 3000);
        }
        appendLog(newLogBuilder.toString());
        // Accuracy of 30 m or better gives level 3, under 100 m gives 2, and anything worse gives
        // 1; for example, 45 m gives 2. Fixes without altitude leave the level unchanged.
        if (location.hasAltitude()) {
            float accuracy = location.getAccuracy();
            if (accuracy <= 30.0f) {
                setSignalLevel(3);
            } else if (accuracy < 100.0f) {
                setSignalLevel(2);
            } else {
                setSignalLevel(1);
            }
        }
    }


    /**
     * Runs on the background thread for message 50. It saves the record through WorkoutDbHelper,
     * then builds a log line from the live stats, or the cached stats, or four zeros. The line
     * reaches logBuffer on the main thread through message 101.
     */
    private void logWorkoutStats(WorkoutRecord workoutRecord) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        StringBuilder newLogBuilder = WorkoutUtils.createLogBuilder("");
        WorkoutDbHelper
                .saveWorkout(this, workoutRecord.getPlan(), workoutRecord.getWeek(),
                        workoutRecord.getDay(), workoutRecord.getTime(),
                        workoutRecord.getData());
        long[] stats2 =
                this.workout != null ? this.workout.getStats() : this.cachedStepCounts != null ?
                        this.cachedStepCounts : new long[4];
        newLogBuilder.append(String.format(Locale.getDefault(),
                "C ST(%d,%d,%d,%d), I(%f,%d,%f), C %d", Long.valueOf(stats2[0]),
                Long.valueOf(stats2[1]), Long.valueOf(stats2[2]), Long.valueOf(stats2[3]),
                Float.valueOf(this.currentRecord.getDistance()),
                Integer.valueOf((int) this.currentRecord.getSteps()),
                Float.valueOf(this.currentRecord.getSpeed()),
                Integer.valueOf((int) (SystemClock.elapsedRealtime() - elapsedRealtime))));
        sendStatusText(newLogBuilder.toString());
    }


    /**
     * Passes (progress − 4) s minus 500 ms to shiftTime, so progress 10 gives 5500.
     */
    private void seekStepSession(AudioCueTimeline workoutItem) {
        workoutItem.shiftTime((((((int) workoutItem.getProgress()) - 3) - 1) * 1000) - 500);
    }


    /**
     * diffFrom compares the current and previous containers. Two values credit one sample to the
     * current step code. Four values split elements 0 and 2 to the current step code and elements
     * 1 and 3 to the previous copy's step code. Any other length adds nothing, and f is body
     * weight in kg.
     */
    private void accumulateDistance(TrainingSession workoutContainer,
            TrainingSession workoutContainer2,
            float f) {
        float[] diffFrom = workoutContainer.diffFrom(workoutContainer2);
        RouteTracker instance = RouteTracker.getInstance();
        if (diffFrom.length == 2) {
            addDistanceSample(instance, workoutContainer.getStepCode(workoutContainer.getCount()), diffFrom[0],
                diffFrom[1], f);
        } else if (diffFrom.length == 4) {
            addDistanceSample(instance, workoutContainer.getStepCode(workoutContainer.getCount()), diffFrom[0],
                diffFrom[2], f);
            addDistanceSample(instance, workoutContainer2.getStepCode(workoutContainer2.getCount()), diffFrom[1],
                diffFrom[3], f);
        }
    }

    /**
     * Adds distance to the step code's bearing bin, and adds calcEnergy of the truncated time plus
     * weight to its speed bin. Negative step codes are skipped.
     */
    private void addDistanceSample(RouteTracker instance, int stepCode, float distance, float timeTenths,
            float weightKg) {
        if (stepCode >= 0) {
            instance.setBearingBin(stepCode, instance.getBearingBin(stepCode) + distance);
            instance.setSpeedBin(stepCode, instance.getSpeedBin(stepCode) + WorkoutUtils.calcEnergy((long) timeTenths, weightKg));
        }
    }


    /**
     * Picks at most one announcement per tick by comparing current state (first container) with
     * the previous tick (second container), and the first matching rule wins. Walking mode z
     * enables rule 8 and disables rules 2 and 6. updateTargets runs first so that milestone
     * indexes follow any settings change.
     */
    private void decideAlertType(TrainingSession workoutContainer,
            TrainingSession workoutContainer2, boolean z) {
        int remainingTotalSeconds = workoutContainer.getRemainingTotalSeconds();
        int segmentRemainingSeconds = workoutContainer.getSegmentRemainingSeconds();
        int elapsedSeconds = workoutContainer.getElapsedSeconds();
        int activeSeconds = workoutContainer.getActiveSeconds();
        int remainingTotalSeconds2 = workoutContainer2.getRemainingTotalSeconds();
        int segmentRemainingSeconds2 = workoutContainer2.getSegmentRemainingSeconds();
        int elapsedSeconds2 = workoutContainer2.getElapsedSeconds();
        int n = 0;
        updateTargets(z);
        RouteTracker instance = RouteTracker.getInstance();
        // Halfway point of the whole session, so totalSeconds 1800 gives 900.
        int i = workoutContainer.totalSeconds / 2;
        int n2 = segmentRemainingSeconds + elapsedSeconds;
        // Halfway point of the current segment, used only for segments longer than 300 s; a 600 s
        // segment gives 300.
        int n3 = (n2 > 300) ? n2 / 2 : 0;
        // True on the step before the last, outside walking mode.
        boolean b = !z && workoutContainer.getCount() == workoutContainer.maxSteps - 2;
        // The total just reached 0. Rule 3 applies when earlier sessions exist and rule 7 on the
        // first session.
        if (remainingTotalSeconds <= 0 && remainingTotalSeconds2 > 0) {
            if (this.sessionCount > 1) {
                n = 3;
            } else {
                n = 7;
            }
        }
        else if (b && segmentRemainingSeconds <= 30 && segmentRemainingSeconds2 > 30) {
            n = 2;
        }
        else if (remainingTotalSeconds <= i && remainingTotalSeconds2 > i) {
            // The whole-session halfway point was just crossed. It is skipped if the segment ends
            // within 10 s.
            if (segmentRemainingSeconds > 10) {
                n = 1;
            }
        }
        else if (this.minuteGoal > 0 && activeSeconds >= (this.minuteIndex + 1) * 60 * this.minuteGoal) {
            if (!TtsManager2.isAvailable() && segmentRemainingSeconds > 10) {
                this.minuteIndex = activeSeconds / (this.minuteGoal * 60);
                if (!isWithinCooldown()) {
                    n = 4;
                }
            }
        }
        else if (this.distanceGoal > 0 && instance.getTotalDistance() >= (this.distanceIndex + 1) * this.unitScale * this.distanceGoal) {
            if (!TtsManager2.isAvailable() && segmentRemainingSeconds > 10) {
                this.distanceIndex = (int) (instance.getTotalDistance() / (this.unitScale * this.distanceGoal));
                if (!isWithinCooldown()) {
                    n = 4;
                }
            }
        }
        else if (segmentRemainingSeconds <= 5  && segmentRemainingSeconds > 0  && segmentRemainingSeconds != segmentRemainingSeconds2) {
            n = 5;
        }
        else if (!z && n3 > 0  && elapsedSeconds2 < n3 && elapsedSeconds >= n3) {
            n = 6;
        }
        else if (z && elapsedSeconds2 < 120L  && elapsedSeconds >= 120L) {
            n = 8;
        }
        boolean[] soundSettings = WorkoutUtils.getSoundSettings(this, 2);
        // Rule 8 requires index 2 and every other rule requires index 1. With no rule matched, n
        // stays 0 and announceWorkoutInfo logs nothing.
        if (!soundSettings[0]) {
            if ((n == 8  && soundSettings[2])
                    || (n != 8  && soundSettings[1])) {
                announceWorkoutInfo(n);
            }
        }
    }

    /**
     * Handles message 5 built by queueSpeech. Anything other than a String is ignored, and arg1
     * and arg2 are turned back into the two flags.
     */
    private void speakMessage(Object obj, int i, int i2) {

        if (obj instanceof String ) {
            String str = (String) obj;
            StringBuilder newLogBuilder = WorkoutUtils.createLogBuilder("");
            WorkoutUtils
                    .showDebugMessage(this, str, i == 1 , i2 == 1 , newLogBuilder);
            appendLog(newLogBuilder.toString());
        }
    }

    private void speakText(String str, boolean z) {
        speakTextQueued(str, z, false);
    }

    /**
     * A 10 ms delay still sends the text through the main handler queue, so a later interrupting
     * call can remove it.
     */
    private void speakTextQueued(String str, boolean z, boolean z2) {
        queueSpeech(str, z, z2, 10);
    }

    /**
     * Queues text as message 5 after j ms. When z is true, speech still waiting in the queue is
     * dropped first so that the new line replaces it.
     */
    private void queueSpeech(String str, boolean z, boolean z2, long j) {
        if (z) {
            this.mainHandler.removeMessages(5);
        }
        Message obtain = Message.obtain();
        obtain.what = 5;
        obtain.arg1 = z ? 1 : 0;
        obtain.arg2 = z2 ? 1 : 0;
        obtain.obj = str;
        this.mainHandler.sendMessageDelayed(obtain, j);
    }

    /**
     * Drives the main container for one tick. workoutCopy holds the state from the previous tick,
     * and every alert below fires on a crossing between the copy and the current state. The return
     * value is !isPaused() read before any finish, and refreshWorkoutState schedules another tick
     * only when it is true.
     */
    private boolean tickStepWorkout(long j, boolean z) {
        if (this.workoutCopy == null) {
            // Made lazily so the first tick compares the container against itself.
            this.workoutCopy = this.workout.copy();
        }
        int updateState = this.workout.updateState(j);
        int count = this.workoutCopy.getCount();
        int segmentRemainingSeconds = this.workout.getSegmentRemainingSeconds();
        int elapsedSeconds = this.workout.getElapsedSeconds();
        // Fraction of the segment done; 90 s elapsed with 30 s left gives 0.75. It is 0 when both
        // are zero, which avoids dividing by zero.
        float f = (segmentRemainingSeconds > 0 || elapsedSeconds > 0) ? (((float) elapsedSeconds) * 1.0f) / (elapsedSeconds + segmentRemainingSeconds) : 0.0f;
        int stepCode = this.workout.getStepCode(updateState);
        String str = "- " + WorkoutUtils.formatDuration(segmentRemainingSeconds, false);
        RouteTracker instance = RouteTracker.getInstance();
        int unitType = AchievementUtils.getUnitType(this);
        // The tracker's version value holds the step total shown in the notification. It is read,
        // increased by the new steps and written back.
        int version = instance.getVersion();
        if (this.lastStepCount < 0) {
            this.lastStepCount = AchievementUtils.todaySteps;
        }
        // Add the steps counted since the last tick; a small total below the last one means the counter was reset
        if (AchievementUtils.todaySteps >= this.lastStepCount) {
            version += AchievementUtils.todaySteps - this.lastStepCount;
        } else if (AchievementUtils.todaySteps < 20) {
            version += AchievementUtils.todaySteps;
        }
        this.lastStepCount = AchievementUtils.todaySteps;
        instance.setVersion(version);
        String valueOf = String.valueOf(version);
        float weightValue = AchievementUtils.getWeightValue(this);
        // The stored weight is converted from pounds whenever the unit type is not 0.
        if (unitType != 0) {
            weightValue = StepMetrics.lbToKg(weightValue);
        }
        float f2 = weightValue;
        // Counted once per service, and only after the session has started, so that getStartTime
        // is meaningful.
        if (this.sessionCount == 0 && this.workout.isStarted()) {
            this.sessionCount = WorkoutDbHelper.countWorkoutDays(this, WorkoutUtils.getPlanGoalValue(this), this.workout.getStartTime()) + 1;
        }
        accumulateDistance(this.workout, this.workoutCopy, f2);
        WorkoutUtils.debugChannel = WorkoutUtils.createNotifyChannel(this, WorkoutUtils.debugChannel, "step_notify_channel");
        if (this.phaseLabels == null) {
            String string = getString(R.string.walk_normal);
            if (this.walkingMode) {
                string = getString(R.string.walking_type);
            }
            this.phaseLabels = new String[]{getString(R.string.warm_up), string, getString(R.string.walk_fast), getString(R.string.cool_down)};
        }
        // Step codes outside the label table use the last label. The progress bar gets f, and the
        // final flag tells whether the session is running.
        Notification buildProgressNotification = WorkoutUtils.buildProgressNotification(this, "step_notify_channel", (stepCode < 0 || stepCode >= this.phaseLabels.length) ? this.phaseLabels[this.phaseLabels.length - 1] : this.phaseLabels[stepCode], str, valueOf, f, !this.workout.isPaused());
        // startForeground is repeated each tick with id 23, so the service stays in the foreground
        // with the latest progress.
        startForeground(23, buildProgressNotification);
        if (this.notificationManager != null) {
            this.notificationManager.notify(23, buildProgressNotification);
        }
        announceZoneChange(count, updateState, this.walkingMode);
        // Sent once, on the tick that enters the last step.
        if (count != updateState && updateState == this.workout.maxSteps - 1) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL"));
        }
        decideAlertType(this.workout, this.workoutCopy, this.walkingMode);
        // Refreshed after all comparisons, so the next tick measures crossings from this tick.
        this.workoutCopy.copyFrom(this.workout);
        boolean z2 = !this.workout.isPaused();
        // When time runs out, auto-pause is set. The session finishes unless it is looping, but a
        // true z finishes even a looping session.
        if (this.workout.getRemainingTotalSeconds() <= 0) {
            instance.setAutoPause(true);
            if (!this.workout.isLooping() || z) {
                finishWorkout(false);
            }
        }
        this.refreshDelay = 1000;
        return z2;
    }

    /**
     * Counts down the split timer and speaks 3, 2 and 1 near each whole-second boundary. The copy
     * changes only when a number is spoken, so each number is spoken once.
     */
    private boolean tickGps(ExerciseTimer exerciseTimer, long j) {
        if (this.gpsSession == null) {
            this.gpsSession = exerciseTimer.copy();
        }
        int lastSeconds = Math.round(this.gpsSession.getRemainingMillis() * 0.001f);
        exerciseTimer.updateState(j);
        int remaining = (int) exerciseTimer.getRemainingMillis();
        int seconds = Math.round(remaining * 0.001f);
        // Distance from the nearest whole second, between −500 and 499 ms; for example, 2950 ms
        // remaining gives seconds 3 and offset −50, which passes the under-200 test.
        int millisOffset = remaining - seconds * 1000;
        if (lastSeconds != seconds && seconds != 0 && millisOffset < 200 && seconds < 4) {
            String str = String.valueOf(seconds);
            StringBuilder newLogBuilder = WorkoutUtils.createLogBuilder("");
            WorkoutUtils.showDebugMessage(this, str, true, seconds > 0, newLogBuilder);
            appendLog(newLogBuilder.toString());
            this.gpsSession.copyFrom(exerciseTimer);
        }
        // The next tick is aimed at the following whole-second boundary. An offset of −50 gives a
        // 950 ms delay and +150 gives 150 ms, and 500 ms is the fallback.
        this.refreshDelay = 500;
        if (millisOffset <= 0) {
            if (millisOffset > -1000) {
                millisOffset += 1000;
                this.refreshDelay = millisOffset;
            }
        } else {
            this.refreshDelay = millisOffset;
        }
        // Once isFull() is true, one of two things happens. If paused(null) is true and the
        // container is started and paused, it goes through resumeAndGetSteps; otherwise it moves
        // on with nextSegment. Location requests are then re-evaluated.
        boolean z = !exerciseTimer.isFull();
        if (!z) {
            if (this.workout.paused(null) && this.workout.isStarted() && this.workout.isPaused()) {
                this.workout.resumeAndGetSteps();
            } else {
                this.workout.reset(j);
            }
            checkLocation();
        }
        // A paused timer always yields false here.
        return exerciseTimer.isPaused() ? false : z;
    }

    /**
     * Ticks the distance sub-tracker. Template 17 is spoken when the step index changes to 0. When
     * the counter is full, workout.getSplitTracker is called with the tick time.
     */
    private boolean tickDistance(EnergyCounter energyCounter, long j) {
        if (distanceSession == null) {
            distanceSession = energyCounter.copy();
        }
        int count = distanceSession.getCount();
        int updateState = energyCounter.updateState(j);
        if (count != updateState && updateState == 0) {
            boolean[] soundSettings = WorkoutUtils.getSoundSettings(this, 2);
            if (!soundSettings[0] && soundSettings[1]) {
                speakText(TipsUtils.getTip(this, -1, 17), true);
            }
        }
        refreshDelay = 1000;
        boolean z = !energyCounter.isFull();
        distanceSession.copyFrom(energyCounter);
        if (!z) {
            workout.getSplitTracker(j);
        }
        return energyCounter.isPaused() ? false : z;
    }

    /**
     * Ticks the audio-cue sub-tracker, whose steps cycle in groups of three by count % 3. A new
     * step 0 speaks the ready line and then seeks the tracker, step 1 stops speech and plays the
     * whistle, and step 2 speaks a coach tip. Once nothing remains, workout.getPaceTracker is
     * called with the tick time.
     */
    private boolean tickStep(AudioCueTimeline workoutItem, long j) {
        if (stepSession == null) {
            stepSession = workoutItem.copy();
        }
        boolean[] soundSettings = WorkoutUtils.getSoundSettings(this, 1);
        boolean z = true;
        workoutItem.updateState(j);
        if (workoutItem.getRemaining() > 0) {
            int count = workoutItem.getCount();
            int count2 = stepSession.getCount();
            long segmentOffset = workoutItem.getSegmentOffset();
            long segmentOffset2 = stepSession.getSegmentOffset();
            if (count2 != count) {
                // These steps run only on the tick where the step index changes.
                int i2 = count % 3;
                if (i2 == 0) {
                    // The ready line is spoken blank when cues are off or index 1 is clear, so the
                    // seek callback still runs.
                    String string = (soundSettings[0] || !soundSettings[1]) ? "" : getString(R.string.td_ready_to_go);
                    TtsManager2.getInstance().speak2(this, string, true, new SpeakCallback() {
                        @Override
                        public void onResult(String message) {
                            if (workout != null) {
                                AudioCueTimeline item = workout.getAudioTracker(0L);
                                if (item != null) {
                                    seekStepSession(item);
                                }
                            }
                        }
                    });
                } else if (i2 == 1) {
                    TtsManager2.getInstance().stopAll(this);
                    if (!soundSettings[0]) {
                        playWhistleSound(this);
                    }
                } else if (!soundSettings[0] && soundSettings[1]) {
                    speakText(WorkoutUtils.getCoachTip(this, count, workoutItem.getCueDuration(), workoutItem.getCurrentText()), true);
                }
            } else {
                // Within a step, phase 0 counts down by progress and phase 1 by seconds left.
                // Phase 2 keeps both at 0, so it never counts down.
                int i3 = count % 3;
                int i4 = 0;
                int i5 = 0;
                if (i3 == 0) {
                    i4 = (int) workoutItem.getProgress();
                    i5 = (int) stepSession.getProgress();
                } else if (i3 == 1) {
                    i4 = workoutItem.getSecondsLeft();
                    i5 = stepSession.getSecondsLeft();
                }
                if (i3 == 1) {
                    // In phase 1, crossing 1500 ms into the segment speaks the coach tip, and
                    // crossing 8500 ms speaks a cue text picked by pickCueText.
                    if (segmentOffset <= 1500 || segmentOffset2 >= 1500) {
                        if (segmentOffset > 8500 && segmentOffset2 < 8500 && !soundSettings[0]
                                && soundSettings[2]) {
                            speakText(workoutItem.pickCueText(), false);
                        }
                    } else if (!soundSettings[0] && soundSettings[1]) {
                        speakText(WorkoutUtils.getCoachTip(this, count, workoutItem.getCueDuration(), workoutItem.getCurrentText()), true);
                    }
                } else if (i3 == 0 && i4 > 4) {
                    if (!TtsManager2.isAvailable()) {
                        seekStepSession(workoutItem);
                    }
                }
                // Numbers 1 to 3 are spoken once each, when the countdown value changes.
                if (i4 != i5) {
                    if (i4 == 1 || i4 == 2 || i4 == 3) {
                        if (!soundSettings[0] && soundSettings[1]) {
                            TtsManager2.getInstance().speak(this,
                                    String.valueOf(i4), true);
                        }
                    }
                }
            }
        } else {
            z = false;
        }
        // The next tick comes after one cue duration.
        refreshDelay = workoutItem.getCueDuration();
        stepSession.copyFrom(workoutItem);
        if (!z) {
            workout.getPaceTracker(j);
        }
        return workoutItem.isPaused() ? false : z;
    }

    /**
     * Stores the raw level, but handleSignalTransition receives 0 in place of -1. The GPS info
     * broadcast lets the UI read getSignalState.
     */
    private void setSignalLevel(int i) {
        Log.d("WorkOutService", "old signal " + this.signalState + ", to " + i + ", last say "
                + this.lastAnnounceState);
        this.signalState = i;
        if (this.signalState < 0) {
            i = 0;
        }
        handleSignalTransition(i);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO"));
    }

    /**
     * Posts text as message 101 so that appendLog runs on the main thread, even when the caller is
     * the background thread.
     */
    private void sendStatusText(String str) {
        this.mainHandler.obtainMessage(101, str).sendToTarget();
    }

    /**
     * Level 1 is PARTIAL_WAKE_LOCK, acquired with no timeout. A new lock is made only when none is
     * held, and release happens only when one is held.
     */
    private void setWakeLockHeld(boolean z) {
        ensureSystemServices();
        if (z) {
            if (this.wakeLock == null || !this.wakeLock.isHeld()) {
                this.wakeLock = this.powerManager.newWakeLock(1, "WalkPlan:WorkOutService");
                this.wakeLock.acquire();
            }
        } else if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }

    /**
     * Setting lastAnnounceState first means the following setSignalLevel sees no change and gives
     * no alert. State 0 also arms pendingSignalRecover, so the first good fix is silent.
     */
    private void setAnnounceState(int i) {
        this.lastAnnounceState = i;
        if (i == 0) {
            this.pendingSignalRecover = true;
        }
        setSignalLevel(i);
    }

    /**
     * Ends the session. Work is done only if the active tracker has started. A finished session
     * (total time used up) is marked done, gets a done notification (id 25, skipped in debug mode)
     * and is always saved; an unfinished one is saved only when z is true. In every case workout
     * is cleared and the service stops itself at most once.
     */
    private void finishWorkout(boolean z) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        CacheUtils.clearWorkoutDone(this);
        WorkoutUtils.cancelReminder(this);
        if (this.workout != null && this.workout.getActiveTracker().isStarted()) {
            boolean z2 = true;
            if (this.workout.isStarted() && this.workout.getRemainingTotalSeconds() <= 0) {
                RouteTracker.getInstance().setAutoPause(true);
                CacheUtils.setLastDoneDate(this, TimeUtils.millisToDayKey(this.currentRecord.getTime()));
                CacheUtils.markWorkoutDone(this, this.currentRecord.getPlan(),
                        this.currentRecord.getWeek(),
                        this.currentRecord.getDay(), this.currentRecord.getTime());
                // Passes one fixed label for this completed path; the other branch passes a
                // different label.
                WorkoutUtils.notifyWorkoutResult(this, this.currentRecord, "完成");
                if (!RouteTracker.isDebugMode()) {
                    ensureSystemServices();
                    if (this.notificationManager != null) {
                        WorkoutUtils.workoutChannel = WorkoutUtils.createRecordChannel(
                                this, WorkoutUtils.workoutChannel, "step_record_channel",
                                WorkoutUtils.NO_VIBRATE_PATTERN);
                        Notification buildDoneNotification = WorkoutUtils
                                .buildDoneNotification(this, "step_record_channel",
                                        WorkoutUtils.NO_VIBRATE_PATTERN);
                        this.notificationManager.notify(25, buildDoneNotification);
                    }
                }
            } else {
                WorkoutUtils.notifyWorkoutResult(this, this.currentRecord, "跳出");
                if (!z) {
                    z2 = false;
                }
            }
            if (z2) {
                // Drops any pending background save so that it cannot write after the final
                // record.
                if (this.bgHandler.hasMessages(50)) {
                    this.bgHandler.removeMessages(50);
                }
                Workout2 snapshot = RouteTracker.getInstance().toSnapshot();
                if (snapshot.points != null) {
                    // The route points are simplified with a tolerance of 1.0 before they are
                    // stored.
                    snapshot.points =
                            PolylineUtils.simplifyPath(snapshot.points, 1.0, snapshot.routeMetrics);
                }
                this.currentRecord.setData(snapshot);
                // A snapshot with no time that is not marked done updates only the record keyed by
                // plan, week, day and time. Anything else goes through the full save.
                if (snapshot.timeSeconds == 0 && !snapshot.done) {
                    WorkoutDbHelper.updateWorkoutRecord(this, this.currentRecord.getPlan(),
                            this.currentRecord.getWeek(),
                            this.currentRecord.getDay(), this.currentRecord.getTime());
                } else {
                    WorkoutUtils.saveWorkout(this, this.currentRecord);
                }
                stopForeground(true);
                appendLog(WorkoutUtils.createLogBuilder(String.format(Locale.getDefault(),
                        "service finish workout(%d,%d,%d) ts: %d, info(%f,%d,%f), cost %d",
                        Integer.valueOf(this.currentRecord.getPlan()),
                        Integer.valueOf(this.currentRecord.getWeek()),
                        Integer.valueOf(this.currentRecord.getDay()),
                        Long.valueOf(this.currentRecord.getTime()),
                        Float.valueOf(this.currentRecord.getDistance()),
                        Integer.valueOf((int) this.currentRecord.getSteps()),
                        Float.valueOf(this.currentRecord.getSpeed()),
                        Integer.valueOf((int) (SystemClock.elapsedRealtime() - elapsedRealtime)))).toString());
            }
        }
        this.workout = null;
        this.workoutCopy = null;
        if (!this.selfStopped) {
            this.selfStopped = true;
            stopSelf();
        }
    }


    /**
     * Turns level changes into announcements, and only while the main container itself is the
     * active tracker. i2 is 1 for a rise from below 1, 0 for a drop to 0 from above 0, and -1 for
     * no alert. Returning early from the deferral branches leaves lastAnnounceState unchanged, so
     * a later message-1 re-check still sees the same change.
     */
    private void handleSignalTransition(int i) {
        if (this.workout != null && this.workout.getActiveTracker() != this.workout) {
            return;
        }
        int i2;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (i >= 1 && this.lastAnnounceState < 1) {
            // After a re-request, the first rise only stamps signalRecoverTime and stays silent.
            if (!this.pendingSignalRecover) {
                i2 = 1;
            } else {
                this.signalRecoverTime = elapsedRealtime;
                this.pendingSignalRecover = false;
                i2 = -1;
            }
        } else if (i == 0 && this.lastAnnounceState > 0) {
            // A loss within 10 s of recovery is put off. For example, recovery at 100000 and loss
            // at 104000 schedule message 1 after 6000 ms, which calls this method again with the
            // current signalState.
            long delay = (this.signalRecoverTime + 10000) - elapsedRealtime;
            if (delay > 0) {
                if (!this.mainHandler.hasMessages(1)) {
                    this.mainHandler.sendEmptyMessageDelayed(1, delay);
                }
                return;
            }
            i2 = 0;
        } else {
            i2 = -1;
        }
        boolean[] soundSettings = WorkoutUtils.getSoundSettings(this, 2);
        // Outside a started, unfinished session with isPaused() false, no alert is given and any
        // deferred re-check is cancelled.
        if (this.workout == null || !this.workout.isStarted()
                || this.workout.getRemainingTotalSeconds() <= 0
                || this.workout.isPaused()) {
            if (this.mainHandler.hasMessages(1)) {
                this.mainHandler.removeMessages(1);
            }
        } else if (i2 == 0) {
            // The lost alert (template 9) is given at most once per 60 s. It is shown only outside
            // walking mode with cues on and index 1 set, and the log line is written either way.
            if (this.lastSignalAlertTime == 0
                    || elapsedRealtime > this.lastSignalAlertTime + 60000) {
                this.lastSignalAlertTime = elapsedRealtime;
                String tip = TipsUtils.getTip(this, -1, 9);
                StringBuilder newLogBuilder = WorkoutUtils.createLogBuilder("");
                if (!walkingMode && !soundSettings[0] && soundSettings[1]) {
                    WorkoutUtils.showDebugMessage(this, tip, false, newLogBuilder);
                }
                appendLog(newLogBuilder.toString());
            }
        } else if (i2 == 1) {
            if (this.lastStatusAlertTime == 0
                    || elapsedRealtime > this.lastStatusAlertTime + 60000) {
                // The regained alert (template 10) waits until 10 s after the last lost alert,
                // using message 1 for the rest of the wait.
                long j = (this.lastSignalAlertTime + 10000) - elapsedRealtime;
                if (j > 0) {
                    if (!this.mainHandler.hasMessages(1)) {
                        this.mainHandler.sendEmptyMessageDelayed(1, j);
                        return;
                    }
                    return;
                }
                this.lastStatusAlertTime = elapsedRealtime;
                String tip = TipsUtils.getTip(this, -1, 10);
                StringBuilder newLogBuilder2 = WorkoutUtils.createLogBuilder("");
                if (!walkingMode && !soundSettings[0] && soundSettings[1]) {
                    WorkoutUtils.showDebugMessage(this, tip, false, newLogBuilder2);
                }
                appendLog(newLogBuilder2.toString());
            }
        }
        this.lastAnnounceState = i;
    }

    /**
     * Rereads the voice intervals and unit type. Only when any of them changed are both milestone
     * indexes set to current progress, so milestones already passed are not announced; for
     * example, goal 5 and 780 active seconds give index 2, with the next milestone at 900. It
     * reads this.workout, so a session must be set first.
     */
    private void updateTargets(boolean z) {
        int voiceTimeInterval = WorkoutUtils.getVoiceTimeInterval(this, z);
        int voiceDistanceInterval = WorkoutUtils.getVoiceDistanceInterval(this, z);
        int unitType = AchievementUtils.getUnitType(this);
        if (voiceTimeInterval != this.minuteGoal || voiceDistanceInterval != this.distanceGoal
                || unitType != this.unitSystem) {
            this.minuteGoal = voiceTimeInterval;
            this.distanceGoal = voiceDistanceInterval;
            this.unitSystem = unitType;
            this.minuteIndex = Integer.MAX_VALUE;
            this.distanceIndex = Integer.MAX_VALUE;
            if (this.minuteGoal != 0) {
                this.minuteIndex = this.workout.getActiveSeconds() / (this.minuteGoal * 60);
            }
            if (this.distanceGoal != 0) {
                if (this.unitSystem == 0) {
                    this.unitScale = 1000.0f;
                } else {
                    // Any unit type other than 0 counts distance in miles, about 1609 m each.
                    this.unitScale = StepMetrics.milesToKm(1.0f) * 1000.0f;
                }
                this.distanceIndex = (int) (RouteTracker.getInstance().getTotalDistance() / (this.unitScale * this.distanceGoal));
            }
        }
    }

    private void ensureSystemServices() {
        if (this.notificationManager == null) {
            this.notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (this.powerManager == null) {
            this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }
    }

    /**
     * The cooldown is 30 s when the time interval is 1 minute and 60 s otherwise, measured from
     * the last spoken summary.
     */
    private boolean isWithinCooldown() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int i = this.minuteGoal == 1 ? 30 : 60;
        return elapsedRealtime < this.lastManualReportTime + (i * 1000);
    }

    /**
     * Called at most every 5 s from refreshWorkoutState. It caches the session stats, puts the
     * current route snapshot on the record, and queues a copy of the record for the background
     * save.
     */
    private void saveWorkoutTimer() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        StringBuilder newLogBuilder = WorkoutUtils.createLogBuilder("");
        CacheUtils.cacheSession(this, this.workout.getStats(), newLogBuilder);
        this.currentRecord.setData(RouteTracker.getInstance().toSnapshot());
        queueWorkoutSave(this, this.currentRecord.copy());
        sendStatusText(newLogBuilder.append("C ST-U C ")
                .append((int) (SystemClock.elapsedRealtime() - elapsedRealtime)).toString());
    }

    /**
     * Restores a session after the system restarts the service with a null intent.
     * cachedSession[0] serves both as the id for the lookup and as the first argument to
     * TrainingSession.start. The restored container is paused. With no cache, no matching record
     * or no matching plan entry, only the log line is written.
     */
    private void loadWorkoutData() {
        StringBuilder newLogBuilder = WorkoutUtils.createLogBuilder("");
        newLogBuilder.append("service load data:");
        long[] cachedSession = CacheUtils.getCachedSession(this);
        newLogBuilder.append(Arrays.toString(cachedSession));
        if (cachedSession != null) {
            // The first cached value is the record id used for the lookup.
            WorkoutRecord findWorkoutById = WorkoutDbHelper.getWorkout(this, cachedSession[0]);
            if (findWorkoutById != null) {
                newLogBuilder.append(", found workout");
                WorkoutTimer workoutProgress =
                        new WorkoutTimer(WorkoutUtils.loadExerciseList(this));
                // Looks in the plan's workout list for the entry with the same week and day, and
                // builds on a copy of it with the saved time and data.
                Iterator<WorkoutRecord> it = WorkoutUtils.getWorkouts(this, findWorkoutById.getPlan()).iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    WorkoutRecord next = it.next();
                    if (next.getWeek() == findWorkoutById.getWeek()
                            && next.getDay() == findWorkoutById.getDay()) {
                        WorkoutRecord copy = next.copy();
                        copy.setTime(findWorkoutById.getTime());
                        copy.setData(findWorkoutById.getData());
                        TrainingSession start = TrainingSession.start(cachedSession[0],
                                cachedSession[1], cachedSession[2], cachedSession[3], copy, workoutProgress);
                        // Looping follows the keepTrackDone setting.
                        start.setLooping(WorkoutUtils.keepTrackDone(this, null));
                        // The route tracker is restored from saved data before the session is
                        // resumed and installed, so the first tick sees the restored distance.
                        RouteTracker.fromSnapshot(copy.getData());
                        start.resumeAndGetSteps();
                        setSession(copy, start);
                        newLogBuilder.append(", found session");
                        break;
                    }
                }
            }
        }
        appendLog(newLogBuilder.toString());
    }

    /**
     * Runs for message 100, scheduled by appendLog, and does nothing when the buffer is empty.
     */
    private void flushLogBuffer() {
        if (this.logBuffer.length() > 0) {
            CrashLogger.getInstance().appendLog(this, this.logBuffer.toString());
            this.logBuffer.setLength(0);
        }
    }

    /**
     * Starts fused location updates once, until checkLocation turns them off. With permission it
     * asks for high-accuracy fixes (priority 100) every 1000 ms, fastest 500 ms. A failed request
     * clears googleLocationOn later, on the task's callback.
     */
    private void requestGoogleLocation() {
        Log.d("WorkOutService", "setGoogleLocation");
        if (!this.googleLocationOn) {
            if (android.support.v4.app.ActivityCompat
                    .checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                if (this.locationCallback == null) {
                    this.locationCallback = new LocationUpdateCallback(this);
                }
                if (this.fusedLocationClient == null) {
                    this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                }
                LocationRequest request = LocationRequest.create();
                request.setInterval(1000L);
                request.setFastestInterval(500L);
                request.setPriority(100);
                this.fusedLocationClient
                        .requestLocationUpdates(request, this.locationCallback, null)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                WorkOutService.this.googleLocationOn = false;
                            }
                        });
            }
            // Runs whenever a client exists, even one made by an earlier call. The last fix is
            // dispatched, state 0 arms the silent-recovery path, and the flag is set before the
            // request's result is known.
            if (this.fusedLocationClient != null) {
                this.fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                WorkOutService.dispatchLocation(WorkOutService.this, WorkOutService.this.locationManager, location);
                            }
                        });
                setAnnounceState(0);
                this.googleLocationOn = true;
                appendLog(
                        WorkoutUtils.createLogBuilder("service request google location update").toString());
            }
        }
    }

    /**
     * Requests gps updates every 1000 ms or 1 m once, and dispatches any last known fix first. The
     * flag and the state reset apply only when the gps provider is enabled; exceptions are printed
     * and the flag stays off.
     */
    private void requestDefaultLocation() {
        Log.d("WorkOutService", "setDefaultLocation");
        if (!this.gpsLocationOn && this.locationManager != null) {
            try {
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(this,
                        "android.permission.ACCESS_FINE_LOCATION") == 0) {
                    dispatchLocation(this, this.locationManager, null);
                    if (this.locationManager.isProviderEnabled("gps")) {
                        this.locationManager.requestLocationUpdates("gps",
                                1000L, 1.0f, this);
                        setAnnounceState(0);
                        this.gpsLocationOn = true;
                        appendLog(WorkoutUtils.createLogBuilder("service request gps location update").toString());
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void broadcastIfChanged() {
        // consumeDirty tells whether the tracker changed, and the update broadcast is sent only
        // then.
        if (RouteTracker.getInstance().consumeDirty(true)) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE"));
        }
    }

    private void startWorkoutActivity() {
        try {
            WorkoutActivity.startForContinue(this, 2);
        } catch (Exception e) {
            Analytics.logException(this, "startWorkOut", e, false);
        }
    }

    /**
     * Toggles the pause state of whichever tracker the mode selects, pausing a running one and
     * resuming a paused one, then tells listeners. For other modes, the main container is used
     * only once it has started.
     */
    private void notifyPendingWorkout() {
        if (this.workout != null) {
            AbstractStepTimer splitTracker;
            // Masking with -4096 clears the low 12 bits, so mode 8195 becomes 8192.
            int mode = this.workout.getMode() & -4096;
            if (mode == 8192) {
                splitTracker = this.workout.getSplitTracker(0L);
            } else if (mode == 16384) {
                splitTracker = this.workout.getPaceTracker(0L);
            } else if (mode == 32768) {
                splitTracker = this.workout.getAudioTracker(0L);
            } else {
                splitTracker = this.workout.isStarted() ? this.workout : null;
            }
            if (splitTracker != null) {
                onSessionStateChanged(splitTracker, !splitTracker.isPaused());
                android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT"));
            }
        }
    }

    public void refreshWorkout() {
        refreshWorkoutState(false);
    }

    /**
     * Shows or speaks one prompt for an alert code from decideAlertType. The codes select
     * templates 4, 5, 6, 21, 25 and 24, the spoken remaining seconds (5), or a summary (4). Any
     * other code logs nothing.
     */
    public void announceWorkoutInfo(int i) {
        StringBuilder newLogBuilder = WorkoutUtils.createLogBuilder("");
        switch (i) {
            case 1:
                WorkoutUtils.showDebugMessage(this, TipsUtils.getTip(this, -1, 4), false,
                        newLogBuilder);
                break;
            case 2:
                WorkoutUtils.showDebugMessage(this, TipsUtils.getTip(this, -1, 5), false,
                        newLogBuilder);
                break;
            case 3:
                WorkoutUtils.showDebugMessage(this, TipsUtils.getTip(this, -1, 6), true, newLogBuilder);
                break;
            case 4:
                if (this.workout != null) {
                    int elapsedSeconds2 = this.workout.getElapsedSeconds2();
                    RouteTracker instance = RouteTracker.getInstance();
                    int unitType = AchievementUtils.getUnitType(this);
                    long distanceTenths = this.workout.getDistanceTenths();
                    float weightValue = AchievementUtils.getWeightValue(this);
                    if (unitType != 0) {
                        weightValue = StepMetrics.lbToKg(weightValue);
                    }
                    // The energy figure is rounded half-up to one decimal, so 12.36 becomes 12.4.
                    BigDecimal bigDecimal = new BigDecimal(WorkoutUtils.calcEnergy(distanceTenths, weightValue));
                    WorkoutUtils.appendSummary(this, unitType, elapsedSeconds2, instance.getTotalDistance(), bigDecimal.setScale(1, RoundingMode.HALF_UP).floatValue(), newLogBuilder);
                    // Starts the cooldown checked by isWithinCooldown.
                    this.lastManualReportTime = SystemClock.elapsedRealtime();
                    break;
                }
                break;
            case 5:
                if (this.workout != null) {
                    String str = String.valueOf(this.workout.getSegmentRemainingSeconds());
                    WorkoutUtils.showDebugMessage(this, str, true, newLogBuilder);
                    break;
                }
                break;
            case 6:
                WorkoutUtils.showDebugMessage(this, TipsUtils.getTip(this, -1, 21), false,
                        newLogBuilder);
                break;
            case 7:
                String str = TipsUtils.getTip(this, -1, 25);
                WorkoutUtils.showDebugMessage(this, str, true, newLogBuilder);
                break;
            case 8:
                WorkoutUtils.showDebugMessage(this, TipsUtils.getTip(this, -1, 24), false,
                        newLogBuilder);
                break;
        }
        appendLog(newLogBuilder.toString());
    }

    /**
     * Debounces saves: a pending message 50 is replaced by a new one due in 100 ms, so rapid calls
     * end in one save of the latest record. The current stats are cached for logWorkoutStats.
     */
    public void queueWorkoutSave(Context context, WorkoutRecord workoutRecord) {
        if (this.bgHandler.hasMessages(50)) {
            this.bgHandler.removeMessages(50);
        }
        if (this.workout != null) {
            this.cachedStepCounts = this.workout.getStats();
        }
        Message obtainMessage = this.bgHandler.obtainMessage(50, workoutRecord);
        this.bgHandler.sendMessageDelayed(obtainMessage, 100);
        WorkoutUtils.updateDailyStamp(context, workoutRecord.getPlan(), 0L);
    }

    @Override
    public void onAction(Context context, String str, Intent intent) {
        if ("com.jiu.bjjbstep.ACTION_BROADCAST_NOTIFY_WORKOUT".equals(str)) {
            notifyPendingWorkout();
        } else if ("android.media.VOLUME_CHANGED_ACTION".equals(str)) {
            // A missing stream type defaults to 3 (music), which is ignored. Only ring (2) and
            // alarm (4) changes are handled.
            int intExtra = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 3);
            if (intExtra == 2 || intExtra == 4) {
                int intExtra2 = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", -1);
                int intExtra3 = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
                if (intExtra2 >= 0 && intExtra3 >= 0) {
                    int streamMaxVolume = this.audioManager.getStreamMaxVolume(intExtra);
                    int streamMaxVolume2 = this.audioManager.getStreamMaxVolume(3);
                    // Mirrors the change onto the music stream in proportion. Ring max 7, music
                    // max 15, ring from 3 to 4 and music at 8 give 8 + 15/7 = 10.14, truncated to
                    // 10, then kept within 0 and the maximum.
                    int streamVolume = (int) (this.audioManager.getStreamVolume(3) + (((intExtra3 - intExtra2) * 1.0f) / streamMaxVolume * streamMaxVolume2));
                    if (streamVolume > streamMaxVolume2) {
                        streamVolume = streamMaxVolume2;
                    } else if (streamVolume < 0) {
                        streamVolume = 0;
                    }
                    try {
                        this.audioManager.setStreamVolume(3, streamVolume, 0);
                    } catch (Exception e) {
                        Analytics.logException(context, "processVolumeChange", e, false);
                    }
                }
            }
        } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_BRING_UP_WORKOUT".equals(str)) {
            startWorkoutActivity();
        } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_TEST_GPS".equals(str)) {
            handleTestGps(intent);
        } else if ("android.location.PROVIDERS_CHANGED".equals(str)) {
            // Handled through message 4 so that checkLocation runs from the main handler.
            this.mainHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Messages 0 to 5, 100 and 101 come from mainHandler. Message 50 comes from bgHandler, so
     * logWorkoutStats runs on the background thread.
     */
    @Override
    public void handleMessage2(Message message) {
        switch (message.what) {
            case 0:
                refreshWorkout();
                return;
            case 1:
                handleSignalTransition(this.signalState);
                return;
            case 2:
                loadWorkoutData();
                return;
            case 3:
                StringBuilder newLogBuilder = WorkoutUtils.createLogBuilder("checkLocation");
                RouteTracker.getInstance().updateDummySpeed(newLogBuilder);
                appendLog(newLogBuilder.toString());
                return;
            case 4:
                checkLocation();
                return;
            case 5:
                speakMessage(message.obj, message.arg1, message.arg2);
                return;
            case 50:
                if (message.obj instanceof WorkoutRecord) {
                    logWorkoutStats((WorkoutRecord) message.obj);
                }
                return;
            case 100:
                flushLogBuffer();
                return;
            case 101:
                if (message.obj instanceof String) {
                    appendLog((String) message.obj);
                    return;
                }
                return;
            default:
        }
    }

    /**
     * z true pauses the tracker and picks template 7; z false resumes it, clears keepScreenOn and
     * picks template 8. Location requests follow the new state, queued speech is cancelled before
     * the tip, and removing message 0 before re-posting it 20 ms later keeps a single tick loop.
     */
    public void onSessionStateChanged(AbstractStepTimer abstractStepTimer, boolean z) {
        if (abstractStepTimer != null) {
            this.mainHandler.removeMessages(0);
            int i;
            if (z) {
                abstractStepTimer.pauseAndGetSteps();
                i = 7;
            } else {
                WorkoutUtils.keepScreenOn = false;
                abstractStepTimer.resumeAndGetSteps();
                i = 8;
            }
            String tip = TipsUtils.getTip(this, -1, i);
            checkLocation();
            if (tip != null) {
                this.mainHandler.removeMessages(5);
                boolean[] soundSettings = WorkoutUtils.getSoundSettings(this,
                        abstractStepTimer instanceof AudioCueTimeline ? 1 : 2);
                if (!soundSettings[0]) {
                    speakText(tip, false);
                }
            }
            this.mainHandler.sendEmptyMessageDelayed(0, 20);
        }
    }

    /**
     * Installs the record and container, takes a fresh previous-tick copy and stamps the record
     * with the session start time. It then sets walking mode from plan type 3 and milestone
     * targets, and starts the tick loop at once.
     */
    public void setSession(WorkoutRecord workoutRecord, TrainingSession workoutContainer) {
        Locale locale = Locale.getDefault();
        Object[] objArr = new Object[11];
        objArr[0] = Integer.valueOf(workoutRecord.getPlan());
        objArr[1] = workoutRecord.getWeek();
        objArr[2] = workoutRecord.getDay();
        objArr[3] = workoutContainer.getStartTime();
        objArr[4] = workoutContainer.getCount();
        objArr[5] = workoutContainer.getElapsedSeconds();
        objArr[6] = workoutContainer.getDistanceTenths();
        objArr[7] = workoutRecord.getTime();
        objArr[8] = workoutRecord.getDistance();
        objArr[9] = (int) workoutRecord.getSteps();
        objArr[10] = workoutRecord.getSpeed();
        appendLog(WorkoutUtils.createLogBuilder(String.format(locale,
                "service setSession workout(%d, %d, %d) status(%d,%d,%d,%d), info(%d,%f,%d,%f)",
                objArr)).toString());
        this.currentRecord = workoutRecord;
        this.workout = workoutContainer;
        this.workoutCopy = this.workout.copy();
        this.currentRecord.setTime(this.workout.getStartTime());
        RouteTracker.getInstance().setMapListener(this.currentRecord);
        this.walkingMode = WorkoutUtils.getPlanTypeValue(this, false) == 3;
        updateTargets(this.walkingMode);
        refreshWorkout();
    }

    public void appendLog(String str) {
        // An entry starting with "LOG_AT:" is kept only if it is longer than 21 characters, the
        // length of that prefix plus 13 digits and a newline. Any other non-empty entry is kept.
        boolean startsWith = str.startsWith("LOG_AT:");
        if ((startsWith && str.length() > "LOG_AT:1520123456789\n".length()) || (!startsWith
                && str.length() > 0)) {
            if (this.logBuffer.length() > 0) {
                this.logBuffer.append("\n");
            }
            this.logBuffer.append(str);
        }
        // A flush is scheduled only when none is pending, so the buffer is written at most about
        // every 5 s.
        if (!this.mainHandler.hasMessages(100)) {
            this.mainHandler.sendEmptyMessageDelayed(100, 5000);
        }
    }

    /**
     * Runs one tick and schedules the next. Removing message 0 first keeps one loop alive; the
     * mode's high bits choose the tick method, with the main container for anything other than
     * 8192, 16384 or 32768. z is passed only to the main-container tick, where it forces a finish.
     */
    public void refreshWorkoutState(boolean z) {
        this.mainHandler.removeMessages(0);
        boolean z2;
        if (this.workout != null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            int mode = this.workout.getMode();
            int i = mode & -4096;
            if (i == 8192) {
                z2 = tickGps(this.workout.getSplitTracker(0L), elapsedRealtime);
            } else if (i == 16384) {
                z2 = tickDistance(this.workout.getPaceTracker(0L), elapsedRealtime);
            } else if (i != 32768) {
                z2 = tickStepWorkout(elapsedRealtime, z);
            } else {
                z2 = tickStep(this.workout.getAudioTracker(0L), elapsedRealtime);
            }
            // The workout is checked again because a tick may have finished and cleared it.
            if (!(this.workout == null || elapsedRealtime < this.lastUpdateTime + 5000)) {
                saveWorkoutTimer();
                this.lastUpdateTime = elapsedRealtime;
            }
            // A tracker that stopped but changed the mode during the tick has handed over to
            // another tracker. Listeners are told and the loop keeps going.
            if (!(z2 || this.workout == null || mode == this.workout.getMode())) {
                android.support.v4.content.LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT"));
                z2 = true;
            }
            android.support.v4.content.LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO"));
        } else {
            z2 = false;
        }
        // Runs even when workout is null, so the tracker gets null once the session is gone.
        RouteTracker.getInstance().setListener(this.workout);
        if (z2) {
            this.mainHandler.sendEmptyMessageDelayed(0, (long) this.refreshDelay);
        }
    }

    /**
     * A user stop, which saves the session even when it is not complete.
     */
    public void stopWorkout() {
        finishWorkout(true);
    }

    public TrainingSession getWorkout() {
        return this.workout;
    }

    /**
     * Location is requested only outside treadmill mode while the main container is the active
     * tracker, started, and isPaused() is false; otherwise both sources are removed. While a
     * sub-tracker is active it returns without touching the signal state.
     */
    public void checkLocation() {
        Log.d("WorkOutService", "checkLocation");
        boolean d2 = WorkoutUtils.isTreadmillMode(this);
        int i = 1;
        boolean z = !d2;
        if (this.workout != null) {
            if (this.workout.getActiveTracker() != this.workout) {
                return;
            }
            // The non-short-circuit & gives the same result as && for these booleans.
            if (z & (this.workout.isStarted() && !this.workout.isPaused())) {
                if (this.locationManager == null) {
                    this.locationManager =
                            (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                }
                if (this.googleAvailable) {
                    requestGoogleLocation();
                }
                requestDefaultLocation();
                // Returns with the signal state untouched unless neither source turned on,
                // keepScreenOn is false and the gps provider is disabled; in that case it falls
                // through to reset the state to -1.
                if (this.googleLocationOn || this.gpsLocationOn || WorkoutUtils.keepScreenOn
                        || this.locationManager == null || this.locationManager
                        .isProviderEnabled("gps")) {
                    return;
                }
            } else {
                // The logged value is a bit mask: 1 means gps updates were removed and 2 means
                // fused updates were removed.
                if (this.gpsLocationOn) {
                    if (this.locationManager != null) {
                        this.locationManager.removeUpdates(this);
                    } else {
                        i = 0;
                    }
                    this.gpsLocationOn = false;
                } else {
                    i = 0;
                }
                if (this.googleLocationOn) {
                    if (this.fusedLocationClient != null && this.locationCallback != null) {
                        this.fusedLocationClient.removeLocationUpdates(this.locationCallback);
                        i |= 2;
                    }
                    this.googleLocationOn = false;
                }
                appendLog(WorkoutUtils.createLogBuilder("service remove location updates ").append(i).toString());
            }
            setAnnounceState(-1);
        }
    }

    public int getSignalState() {
        return this.signalState;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        Analytics.updateForegroundCounts(false, true);
        LanguageUtils.applyLanguage(this);
        super.onCreate();
        // 0 is ConnectionResult.SUCCESS. Without Play services only the platform gps provider is
        // used.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0) {
            this.googleAvailable = true;
        }
        this.binder = new ServiceBinder<>(this);
        this.mainHandler = new WeakHandler<>(this);
        this.actReceiver = new ActBroadCastReceiver<>(this);
        // Priority 10 is THREAD_PRIORITY_BACKGROUND. bgHandler is made after start(), because
        // getLooper needs the running thread.
        this.bgThread = new HandlerThread("bg-thread", 10);
        this.bgThread.start();
        IntentFilter intentFilter = new IntentFilter("com.jiu.bjjbstep.ACTION_BROADCAST_NOTIFY_WORKOUT");
        intentFilter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_BRING_UP_WORKOUT");
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        intentFilter.addAction("android.location.PROVIDERS_CHANGED");
        registerReceiver(this.actReceiver, intentFilter);
        ensureSystemServices();
        this.bgHandler = new WeakHandler<>(this, this.bgThread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setWakeLockHeld(false);
        stopForeground(true);
        flushLogBuffer();
        if (this.soundPool != null) {
            this.soundPool.release();
            this.soundPool = null;
        }
        // Both queues are emptied before the thread quits, so no pending save, tick or flush runs
        // after teardown.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.bgHandler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= 18) {
            this.bgThread.quitSafely();
        } else {
            this.bgThread.quit();
        }
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
        if (!(this.fusedLocationClient == null || this.locationCallback == null)) {
            this.fusedLocationClient.removeLocationUpdates(this.locationCallback);
            // Clearing the callback also makes any late callback from it ignore itself, through
            // the identity check.
            this.locationCallback = null;
        }
        if (this.actReceiver != null) {
            unregisterReceiver(this.actReceiver);
            this.actReceiver = null;
        }
        Analytics.updateForegroundCounts(false, false);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is recorded as source B, and it is handled only if LocationStepTracker then
        // reports source B in use. A change broadcast is still checked either way.
        if (LocationStepTracker.getInstance().recordSourceB(location).isSourceB()) {
            handleLocation(location);
        }
        broadcastIfChanged();
    }

    @Override
    public void onProviderDisabled(String str) {
        if (LocationStepTracker.getInstance().isSourceB()) {
            appendLog(WorkoutUtils.createLogBuilder(str).append(" disabled").toString());
            if ("gps".equals(str)) {
                // Disabling gps sets the state to -1 with no alert, and enabling it sets state 0,
                // which arms the silent first recovery.
                setAnnounceState(-1);
            }
        }
    }

    @Override
    public void onProviderEnabled(String str) {
        if (LocationStepTracker.getInstance().isSourceB()) {
            appendLog(WorkoutUtils.createLogBuilder(str).append(" enabled").toString());
            if ("gps".equals(str)) {
                setAnnounceState(0);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        super.onStartCommand(intent, i, i2);
        // Every start takes the wake lock. A null intent means the system restarted the service,
        // because 1 is START_STICKY, so the session is restored through message 2.
        setWakeLockHeld(true);
        if (intent == null) {
            this.mainHandler.sendEmptyMessage(2);
            appendLog(WorkoutUtils.createLogBuilder("service restart from system").toString());
        }
        return 1;
    }

    @Override
    public void onStatusChanged(String str, int i, Bundle bundle) {
        if (LocationStepTracker.getInstance().isSourceB()) {
            appendLog(WorkoutUtils.createLogBuilder(str).append(" status ").append(i).toString());
            if ("gps".equals(str)) {
                int i2 = 0;
                switch (i) {
                    // Provider status 0 and 1 (out of service, temporarily unavailable) give level
                    // 0, status 2 (available) gives level 1, and any other value is ignored.
                    case 0:
                    case 1:
                        break;
                    case 2:
                        i2 = 1;
                        break;
                    default:
                        return;
                }
                setSignalLevel(i2);
            }
        }
    }

    /**
     * Fused-location callback. A weak reference keeps it from holding the service alive. Each
     * event is ignored unless this object is still the service's current callback.
     */
    static class LocationUpdateCallback extends LocationCallback {
        final WeakReference<WorkOutService> serviceRef;

        public LocationUpdateCallback(WorkOutService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            WorkOutService service = this.serviceRef.get();
            if (service != null && service.locationCallback == this) {
                Log.i("WorkOutService", "isLocationAvailable = " + locationAvailability.isLocationAvailable());
                // Loss of availability sets level 0 only while source A is the one in use.
                if (!locationAvailability.isLocationAvailable() && LocationStepTracker.getInstance().isSourceA()) {
                    service.setSignalLevel(0);
                }
            }
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult != null) {
                WorkOutService service = this.serviceRef.get();
                if (service != null && service.locationCallback == this) {
                    for (Location location : locationResult.getLocations()) {
                        // Each fix in the batch is recorded as source A and handled only while
                        // source A is in use. One change broadcast check follows the whole batch.
                        if (LocationStepTracker.getInstance().recordSourceA(location).isSourceA()) {
                            service.handleLocation(location);
                        }
                    }
                    service.broadcastIfChanged();
                }
            }
        }
    }


}
