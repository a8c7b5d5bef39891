/*
 * Runs the screen for one workout session. initData first resolves a TrainingSession from a cached
 * long array, from RouteTracker's current listener, or from a position in today's workout list,
 * and finishes the activity when none matches. It then posts a handler message that starts and
 * binds WorkOutService. It keeps fl_container, fl_cover and fl_music_area in step with the
 * session's masked mode. Fragment results, local broadcasts, handler messages and service
 * callbacks all feed into the same private helpers, which share currentSession, workOutService,
 * dialogRef and the paused flag. The broadcast receiver is registered in onStart and unregistered
 * in onStop, and the service is unbound in onDestroy.
 */
package steptracker.stepcounter.pedometer.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;
import java.util.List;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.service.WorkOutService;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.CacheUtils;
import steptracker.stepcounter.pedometer.utils.CrashLogger;
import steptracker.stepcounter.pedometer.utils.FragmentUtils;
import steptracker.stepcounter.pedometer.utils.RouteTracker;
import steptracker.stepcounter.pedometer.utils.ServiceBinder;
import steptracker.stepcounter.pedometer.utils.TipsUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutDbHelper;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.widgets.CustomAlertDialog;
import steptracker.stepcounter.pedometer.widgets.DrivePermissionContinueDialog;
import steptracker.stepcounter.pedometer.widgets.SkipWarmUpDialog;

import unnamed.AbstractStepTimer;
import unnamed.AudioCueTimeline;
import unnamed.BaseFragment;
import unnamed.CountdownFragment;
import unnamed.DebugFlags;
import unnamed.DebugLog;
import unnamed.EnergyCounter;
import unnamed.ExerciseState;
import unnamed.ExerciseTimer;
import unnamed.InterstitialState;
import unnamed.MusicFragment;
import unnamed.StretchPauseFragment;
import unnamed.StretchRestFragment;
import unnamed.TimeUtils;
import unnamed.TipCard;
import unnamed.TtsManager;
import unnamed.WarmUpFragment;
import unnamed.Workout2;
import unnamed.WorkoutRecord;
import unnamed.WorkoutFragment;
import unnamed.WorkoutLockFragment;
import unnamed.WorkoutPauseFragment;
import unnamed.WorkoutTimer;
import unnamed.TrainingSession;

/**
 * Acts as the click listener, the fragment-result listener, the broadcast action listener and the
 * weak-handler callback at once, so fragments, dialogs and the service reach the activity only
 * through onClick, onResult, onAction and handleMessage2.
 */
public class WorkoutActivity extends AdBaseActivity
        implements View.OnClickListener, BaseFragment.OnFragmentResultListener,
        ActBroadCastReceiver.ActionListener, WeakHandler.MessageCallback {
    /**
     * Read by initData; onDestroy writes 2 here when the exit was not handled, and a value of 1
     * makes a resumed session go through MSG_WORKOUT_PLAY instead of only starting the service.
     */
    private static final String KEY_CONTINUE = "key_continue";
    private static final String KEY_POS = "key_pos";
    private static final String KEY_TREADMILL_MODE = "key_treadmill";
    private static final String KEY_FROM_WARM_UP = "key_from_warm_up";
    /**
     * Every fragment created here gets this argument set to "1", and initData uses it to find and
     * remove fragments restored from an earlier instance.
     */
    private static final String KEY_IN_WORKOUT = "in_workout";
    private static final String KEY_TYPE = "key_type";
    /**
     * Boolean extra returned for request code 100; true ends the workout through finishWorkout.
     */
    private static final String KEY_EXIT_WORKOUT = "workout_quit_workout";
    /**
     * Boolean extra returned for request code 101; true dismisses the pause overlay through
     * requestFragment(false).
     */
    private static final String KEY_RESUME_WORKOUT = "key_resume_workout";

    /**
     * All eight actions below are added to broadcastFilter in onCreate and dispatched by onAction.
     */
    private static final String ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO =
            "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO";
    private static final String ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO =
            "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO";
    private static final String ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT =
            "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT";
    private static final String ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL =
            "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL";
    private static final String ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE =
            "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE";
    private static final String ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE =
            "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE";
    private static final String ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP =
            "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP";
    private static final String ACTION_LOCAL_BROADCAST_START_EXERCISE =
            "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_START_EXERCISE";

    /**
     * Message codes handled in handleMessage2; MSG_WORKOUT_PLAY falls through to
     * MSG_START_WORK_OUT_SERVICE, so it also starts the service.
     */
    private static final int MSG_BIND_SERVICE = 3;
    private static final int MSG_START_WORK_OUT_SERVICE = 4;
    private static final int MSG_WORKOUT_PLAY = 6;
    private static final int MSG_SHOW_GPS_DIALOG = 9;
    private static final int MSG_FRAGMENT_UPDATE = 10;
    private static final int MSG_SHOW_AD = 11;
    private static final int MSG_UPDATE_PAUSED = 12;

    /**
     * Request code checked in onActivityResult; a negative result from checkGpsResult moves
     * gpsDialogState to 2.
     */
    private static final int RC_CHECK_GPS_SETTING = 12289;

    /**
     * Result codes sent by fragments to onResult; each one fixes the type of resultData, Integer
     * for IGNORE_TOAST and BACKGROUND_CHANGE and Boolean for the others that read it.
     */
    private static final int TYPE_RESULT_IGNORE_TOAST = 256;
    private static final int TYPE_RESULT_BACKGROUND_CHANGE = 4096;
    private static final int TYPE_RESULT_SHOW_PAUSE_PAGE = 4097;
    private static final int TYPE_RESULT_SHOW_EXIT_PAGE = 4098;
    private static final int TYPE_RESULT_STOP = 4099;
    private static final int TYPE_RESULT_SHOW_LOCK_PAGE = 4100;
    private static final int TYPE_RESULT_MUSIC_VISIBILITY = 4101;
    private static final int TYPE_RESULT_PAUSE_CHANGE = 4102;
    private static final int TYPE_RESULT_POST_COUNT_DOWN = 4103;
    private static final int TYPE_RESULT_SHOW_WARM_UP_GUIDE = 4104;

    /**
     * Compared with getMode() & 0xfffff000, which drops the low 12 bits; for example a mode of
     * 0x8003 masks to 0x8000, which is 32768 and so MODE_WARM_UP, while 8192 is 0x2000.
     */
    private static final int MODE_COUNTDOWN = 8192;
    private static final int MODE_WARM_UP = 32768;

    ViewGroup lockParent;
    View lockBackground;
    TextView ttsTextView;
    /**
     * Despite its name this holds the WorkoutLockFragment that showWarmUpPage places in fl_cover
     * as the lock page; onBackPressed and MSG_SHOW_AD check whether it is added.
     */
    WorkoutLockFragment warmUpFragment;
    MusicFragment musicFragment;
    /**
     * Holds the WorkoutFragment shown in fl_container for the default modes; its overlay anchor
     * positions the lock and pause pages.
     */
    WorkoutFragment mapFragment;
    /**
     * Holds the CountdownFragment used in MODE_COUNTDOWN; refreshFragments sets it to null once
     * the map screen replaces it, which also re-enables the pause check at the end of that method.
     */
    CountdownFragment coverFragment;
    /**
     * Holds the WarmUpFragment shown in MODE_WARM_UP when the cue count does not select the
     * stretch rest page.
     */
    WarmUpFragment exerciseFragment;
    /**
     * The warm-up page (exercise or stretch rest) most recently chosen by refreshFragments;
     * onBackPressed consults its toolbar.
     */
    BaseFragment currentFragment;
    private StretchRestFragment stretchRestFragment;
    private StretchPauseFragment stretchPauseFragment;
    /**
     * The plan entry for this session, set by initData before it returns true; finishWorkout reads
     * its data, plan, week, day and time.
     */
    private WorkoutRecord currentWorkout = null;
    /**
     * Set at the end of finishWorkout so that a second call does nothing and so that onResume
     * finishes the activity.
     */
    private boolean finished = false;
    private boolean reservedFlag = false;
    WeakHandler<WorkoutActivity> handler;
    private long lastUpdateTime = -1;
    WorkoutPauseFragment countdownFragment;
    private Bundle savedState = null;
    /**
     * Remembered so that later lock-page toggles in showWarmUpPage keep the music area GONE
     * instead of flipping it back to visible.
     */
    private boolean musicHidden = false;
    IntentFilter broadcastFilter;
    ActBroadCastReceiver<WorkoutActivity> broadcastReceiver = null;

    /**
     * Null until onServiceConnected and again after a disconnect or remote failure, so every
     * caller null-checks it.
     */
    WorkOutService workOutService = null;
    ServiceConnection serviceConnection = null;
    /**
     * True between bindService and a connect or disconnect callback; it stops bindWorkOutService
     * from issuing a second bind while one is pending.
     */
    boolean binding = false;
    TrainingSession currentSession = null;
    /**
     * GPS prompt progress: 0 idle, 1 a settings check was requested, 2 that check was declined so
     * the continue dialog is due, 3 the GPS-off dialog is up; updateGpsState only acts on 0 and 2.
     */
    private int gpsDialogState = 0;
    /**
     * Weak reference to the last dialog shown here, used to avoid stacking dialogs and to hold
     * back the pause overlay while one is showing.
     */
    WeakReference<android.support.v7.app.AlertDialog> dialogRef = null;
    /**
     * Set by finishWorkout; onDestroy then stops the service instead of tagging the intent for
     * continuing.
     */
    boolean exitHandled = false;

    int pendingCount = 0;

    /**
     * Bit set recording binding events (1 bind started, 2 connected, 3 disconnected, 4 binding
     * died, 5 remote call failed); onPause reports it when the service is still missing.
     */
    private int stateMask;
    /**
     * Starts at -1, so the first check in onPause always differs from stateMask, which starts at
     * 0.
     */
    private int lastStateMask = -1;
    int savedPos = -1;

    /**
     * Records a binding event in stateMask; set=true replaces the whole mask with that single bit,
     * while set=false ORs the bit into the existing mask.
     */
    private void setStateBit(int bit, boolean set) {
        // A negative mask, meaning bit 31 is set, freezes all further updates.
        if (stateMask < 0)
            return;
        // Example: with a mask of 0b0110, setStateBit(2, true) leaves 0b0100 and setStateBit(1,
        // false) leaves 0b0110 unchanged because bit 1 is already set.
        stateMask = set ? (1 << bit) : ((1 << bit) | stateMask);
    }

    /**
     * Reopens the screen for an existing session; mark goes into KEY_CONTINUE, and initData treats
     * 1 specially.
     */
    public static void startForContinue(Context context, int mark) {
        Intent intent = new Intent(context, WorkoutActivity.class);
        intent.putExtra(KEY_CONTINUE, mark);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as a service or receiver.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        AchievementUtils.startActivitySafe(context, intent);
    }

    /**
     * pos indexes WorkoutUtils.getTodayWorkouts in initData, and an out-of-range index makes the
     * activity finish; forceWarmUp true skips refreshMode on the new session.
     */
    public static void startAtPosition(Context context, int pos, boolean treadMill,
                                       boolean forceWarmUp) {
        Intent intent = new Intent(context, WorkoutActivity.class);
        intent.putExtra(KEY_POS, pos);
        intent.putExtra(KEY_TREADMILL_MODE, treadMill);
        intent.putExtra(KEY_FROM_WARM_UP, forceWarmUp);
        AchievementUtils.startActivitySafe(context, intent);
    }

    /**
     * Applies a pause change from a fragment; without a bound service it re-posts itself after one
     * second, and removing pending MSG_UPDATE_PAUSED first means only the latest requested state
     * is retried.
     */
    private void setPaused(boolean pause) {
        if (currentSession == null)
            return;
        if (workOutService == null) {
            handler.removeMessages(MSG_UPDATE_PAUSED);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_UPDATE_PAUSED, pause), 1000);
        } else {
            AbstractStepTimer stepTimer = currentSession.getActiveTracker();
            // EnergyCounter trackers take a separate path: pausing calls advance(true), and
            // resuming calls pauseAndGetSteps and then passes getAudioTracker the current time
            // minus the timeline's elapsed time.
            if (stepTimer instanceof EnergyCounter) {
                EnergyCounter counter = (EnergyCounter) stepTimer;
                if (pause) {
                    counter.advance(true);
                } else {
                    counter.pauseAndGetSteps();
                    long now = SystemClock.elapsedRealtime();
                    // Example: now = 50,000 ms and elapsed = 12,000 ms gives 38,000 passed to
                    // getAudioTracker.
                    long last = currentSession.getAudioTracker(0L).getElapsedMillis();
                    currentSession.getAudioTracker(now - last);
                }
            } else {
                // Other trackers advance only when the session's canMove allows the requested
                // state.
                if (currentSession.canMove(pause)) {
                    currentSession.advance(pause);
                }
            }
            // Runs after either branch so the service picks up the changed session state.
            workOutService.refreshWorkout();
        }
    }

    /**
     * Ends the workout; processWorkout selects the result handling and startResult forces
     * quitting, stops the service and sets RouteTracker debug mode.
     */
    private void finishWorkout(boolean processWorkout, boolean startResult) {
        DebugLog.logDebug("finishWorkout mFinished=" + finished + " isPause=" + paused
                + " showResult=" + processWorkout);
        if (finished) {
            return;
        }

        // Without startResult, quitting follows the paused flag; for example
        // finishWorkoutQuiet(true) while paused gives quit=false, so no share page opens and the
        // activity stays, but finished and exitHandled are still set.
        boolean quit = !paused;
        if (startResult) {
            quit = true;
            RouteTracker.setDebugMode(true);
        }
        if (workOutService != null) {
            // The service processes the workout only when both flags are true, the path taken from
            // the exit page when no time remains.
            workOutService.refreshWorkoutState(processWorkout && startResult);
            if (startResult) {
                workOutService.stopWorkout();
            }
        }
        CacheUtils.workoutScreenLocked(this, false);
        CacheUtils.keyMapShowing(this, false);
        // The share page is considered when the result is not processed or the activity is
        // quitting.
        if (!processWorkout || quit) {
            ExerciseState.getInstance(this).onExerciseFinished(this);
            // initData sets currentWorkout on every path that returns true, so this dereference
            // relies on the activity having passed initData.
            Workout2 route = currentWorkout.getData();
            if (route == null || (route.timeSeconds == 0 && !route.done)) {
                // 数据都没
            } else {
                // Reached only when the route has some recorded time or is marked done.
                WorkoutUtils.markGuideShown(this);
                ShareActivity.launch(this, currentWorkout.getPlan(),
                        currentWorkout.getWeek(), currentWorkout.getDay(),
                        currentWorkout.getTime(), processWorkout, true);
            }
        }
        // Set before finish so onDestroy, which runs after finish, sees it and stops the service.
        exitHandled = true;
        if (quit) {
            finish();
        }
        finished = true;
    }

    /**
     * Skips the current audio cue; once the timeline reports no remaining cues it moves the
     * session on with the current time and rebuilds the fragments for the new mode.
     */
    private void updateWorkoutPause(boolean fromMark) {
        if (currentSession == null) {
            return;
        }
        AudioCueTimeline cueTimeline = currentSession.getAudioTracker(0L);
        if (cueTimeline != null) {
            cueTimeline.skipCue(fromMark);
            if (cueTimeline.getRemaining() <= 0) {
                currentSession.getPaceTracker(SystemClock.elapsedRealtime());
                refreshFragments();
            }
        }
    }

    /**
     * Shows or removes the lock page in fl_cover and sets visibilities: locked hides the music
     * area and ad as INVISIBLE and shows the dark cover; unlocked shows both and hides the cover;
     * musicHidden turns the music area GONE in both cases and the ad GONE while locked.
     */
    private void showWarmUpPage(boolean showLock) {
        int coverVisibility = showLock ? View.VISIBLE : View.INVISIBLE;

        int musicAreaVisibility = musicHidden ? View.GONE
                : (showLock ? View.INVISIBLE : View.VISIBLE);
        int adContainerVisibility = showLock ? (musicHidden ? View.GONE : View.INVISIBLE)
                : View.VISIBLE;

        if (musicFragment != null) {
            musicFragment.setMusicAreaVisibility(musicAreaVisibility);
        }
        if (adContainer != null) {
            adContainer.setVisibility(adContainerVisibility);
        }
        // Created once and reused across lock toggles; the KEY_IN_WORKOUT tag lets initData
        // discard it after recreation.
        if (warmUpFragment == null) {
            warmUpFragment = new WorkoutLockFragment();
            warmUpFragment.putStringArg(KEY_IN_WORKOUT, "1");
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (showLock) {
            if (mapFragment != null) {
                // Aligns the lock page with the map fragment's overlay anchor.
                float anchorPos = mapFragment.getOverlayAnchorY();
                warmUpFragment.setAnchorPos(anchorPos);
            }
            transaction.replace(R.id.fl_cover, warmUpFragment);
        } else {
            if (mapFragment != null) {
                // Leaving the lock page also clears the map fragment's own locked state.
                mapFragment.setScreenLocked(false, true);
            }
            FragmentUtils
                    .removeFragmentById(fragmentManager, transaction, R.id.fl_cover);
        }
        // commitAllowingStateLoss lets this run after onSaveInstanceState without throwing, unlike
        // showWorkoutFragments, which skips instead.
        transaction.commitAllowingStateLoss();
        lockBackground.setVisibility(coverVisibility);
    }

    /**
     * Only the debug TTS view is wired here, and onResume shows it only when DebugFlags.enabled is
     * set and TTS is initialized.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_test_tts:
                if (workOutService != null) {
                    workOutService.announceWorkoutInfo(4);
                }
                break;
        }
    }

    private void bindViews() {
        lockBackground = findViewById(R.id.v_lock_bg);
        // The parent view is what TYPE_RESULT_BACKGROUND_CHANGE recolors.
        lockParent = (ViewGroup) lockBackground.getParent();
        // adContainer must be bound here before setupViews hides it.
        adContainer = (LinearLayout) findViewById(R.id.ad_layout);
        ttsTextView = (TextView) findViewById(R.id.iv_test_tts);
    }

    /**
     * The local flag is true when the active tracker is running or absent, and the service hears
     * about the change only when that flag equals fromUser.
     */
    private void notifyServiceState(boolean fromUser) {
        boolean paused = !isServicePaused();
        if (workOutService != null) {
            AbstractStepTimer timer = null;
            if (currentSession != null) {
                timer = currentSession.getActiveTracker();
            }
            // Example: requestFragment(true) with a running tracker gives flag true == fromUser,
            // so onSessionStateChanged(timer, true) runs; with the tracker already paused the flag
            // is false and nothing is sent.
            if (paused == fromUser) {
                workOutService.onSessionStateChanged(timer, paused);
            }
        }
    }

    private void setupViews() {
        ttsTextView.setOnClickListener(this);
        // Kept hidden until MSG_SHOW_AD fires three seconds after onCreate.
        adContainer.setVisibility(View.GONE);
    }

    /**
     * Informs the service first, then posts the overlay change so it runs on a later loop pass
     * instead of inside the fragment's own callback.
     */
    private void requestFragment(boolean show) {
        notifyServiceState(show);
        Message msg = handler.obtainMessage(MSG_FRAGMENT_UPDATE, show);
        msg.sendToTarget();
    }

    /**
     * Places the pause overlay in fl_cover when show is true, or removes it and restarts an added
     * countdown when false.
     */
    private void showWorkoutFragments(boolean show) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A plain commit after onSaveInstanceState would throw, so the update is dropped.
        if (fragmentManager.isStateSaved()) {
            return;
        }
        // Cancels any queued MSG_FRAGMENT_UPDATE so an older request cannot undo this one.
        handler.removeMessages(MSG_FRAGMENT_UPDATE);
        if (countdownFragment == null) {
            countdownFragment = new WorkoutPauseFragment();
            countdownFragment.putStringArg(KEY_IN_WORKOUT, "1");
        }
        if (stretchPauseFragment == null) {
            stretchPauseFragment = new StretchPauseFragment();
            stretchPauseFragment.putStringArg(KEY_IN_WORKOUT, "1");
        }
        BaseFragment targetFragment = null;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The map screen gets WorkoutPauseFragment; if the warm-up fragment is also added, the
        // stretch pause page assigned next wins.
        if (mapFragment != null && mapFragment.isAdded()) {
            mapFragment.setPauseMode(show);
            if (show) {
                float anchorPos = mapFragment.getOverlayAnchorY();
                countdownFragment.setAnchorPos(anchorPos);
                targetFragment = countdownFragment;
            }
        }
        if (exerciseFragment != null && exerciseFragment.isAdded()) {
            exerciseFragment.setTimerVisible(show);
            if (show) {
                stretchPauseFragment.setWorkoutFrom(currentSession);
                targetFragment = stretchPauseFragment;
            }
        }
        if (!show && coverFragment != null && coverFragment.isAdded()) {
            coverFragment.startCountdown();
        }

        if (show) {
            // When neither screen fragment is added, the masked session mode chooses between the
            // stretch pause page for MODE_WARM_UP and the workout pause page otherwise.
            if (targetFragment == null && currentSession != null) {
                int mode = currentSession.getMode() & 0xfffff000;
                if (mode == MODE_WARM_UP) {
                    stretchPauseFragment.setWorkoutFrom(currentSession);
                    targetFragment = stretchPauseFragment;
                } else {
                    if (mapFragment != null) {
                        float anchorPos = mapFragment.getOverlayAnchorY();
                        countdownFragment.setAnchorPos(anchorPos);
                    }
                    targetFragment = countdownFragment;
                }
            }
            if (targetFragment != null) {
                transaction.replace(R.id.fl_cover, targetFragment);
            }
        } else {
            FragmentUtils.removeFragmentById(fragmentManager, transaction, R.id.fl_cover);
        }
        transaction.commit();
    }

    /**
     * Returns true when a service is already bound or a bind is pending, and false after starting
     * a new bind whose result arrives in onServiceConnected.
     */
    private boolean bindWorkOutService() {
        if (workOutService == null && !binding) {
            setStateBit(1, false);
            binding = true;
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    setStateBit(3, false);
                    binding = false;
                    workOutService = null;
                    // A null connection means onDestroy already unbound, so no rebind is queued.
                    if (serviceConnection == null) {
                        return;
                    }
                    // Avoids queuing several rebinds when callbacks repeat; MSG_BIND_SERVICE leads
                    // back here through bindAndSync.
                    if (!handler.hasMessages(MSG_BIND_SERVICE)) {
                        handler.sendEmptyMessage(MSG_BIND_SERVICE);
                    }
                }

                @Override
                public void onBindingDied(ComponentName name) {
                    setStateBit(4, false);
                    binding = false;
                    workOutService = null;
                    if (serviceConnection != null) {
                        // Releases the dead connection before rebinding; the new bind replaces
                        // serviceConnection with a fresh object.
                        unbindService(serviceConnection);
                        if (!handler.hasMessages(MSG_BIND_SERVICE)) {
                            handler.sendEmptyMessage(MSG_BIND_SERVICE);
                        }
                    }
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // setStateBit with true replaces the mask with bit 2 alone, so earlier failure
                    // bits are dropped once a connection succeeds.
                    setStateBit(2, true);
                    binding = false;
                    ServiceBinder b = (ServiceBinder) service;
                    workOutService = (WorkOutService) b.getService();
                    syncService();
                }
            };
            Intent intent = new Intent(this, WorkOutService.class);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            return false;
        }
        return true;
    }

    /**
     * Asks the bound service to check location; does nothing while unbound.
     */
    private void syncService() {
        if (workOutService != null) {
            workOutService.checkLocation();
        }
    }

    /**
     * Passes startResult=false, so the service is not stopped and whether the activity quits
     * depends on the paused flag.
     */
    private void finishWorkoutQuiet(boolean showResult) {
        finishWorkout(showResult, false);
    }

    /**
     * Tracks GPS in the map fragment and may prompt the user; GPS counts as off in treadmill mode
     * or while the session is paused.
     */
    private void updateGpsState() {
        boolean gpsEnabled = !WorkoutUtils.isTreadmillMode(this);
        if (currentSession != null) {
            gpsEnabled &= !currentSession.isPaused();
        }
        int signalQuality = 0;
        if (workOutService != null && gpsEnabled) {
            signalQuality = workOutService.getSignalState();
            // A negative signal while not paused starts the prompt flow unless keepScreenOn is
            // already true, which the GPS dialogs set when dismissed.
            if (signalQuality < 0 && !paused) {
                if (WorkoutUtils.keepScreenOn) {
                    gpsDialogState = 0;
                    return;
                }
                boolean dialogShowing = false;
                if (dialogRef != null) {
                    android.support.v7.app.AlertDialog dialog = dialogRef.get();
                    if (dialog != null) {
                        dialogShowing = dialog.isShowing();
                    }
                }
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                // Prompts only when no dialog is showing and the GPS provider is actually
                // disabled.
                if (!dialogShowing && locationManager != null &&
                        !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    switch (gpsDialogState) {
                        case 0:
                            gpsDialogState = 1;
                            // checkLocationSettings receives the handler and MSG_SHOW_GPS_DIALOG,
                            // which leads to showGpsDialog.
                            WorkoutUtils.checkLocationSettings(this, handler, MSG_SHOW_GPS_DIALOG);
                            break;
                        // State 2 comes from a declined settings check in onActivityResult; the
                        // continue dialog then answers with ALLOW or CANCEL broadcasts.
                        case 2:
                            gpsDialogState = 0;
                            android.support.v7.app.AlertDialog dialog = new DrivePermissionContinueDialog(
                                    this, false, ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE,
                                    true,
                                    ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE);
                            dialog.show();
                            dialogRef = new WeakReference<>(dialog);
                            break;
                    }
                }
            } else {
                // A non-negative signal resets the flow so a later loss starts again from the
                // settings check.
                gpsDialogState = 0;
            }
        }
        if (mapFragment != null) {
            // signalQuality stays 0 when the service is unbound or GPS counts as off.
            mapFragment.onGpsStateChanged(gpsEnabled, signalQuality);
        }
    }

    /**
     * State 3 keeps updateGpsState from stacking prompts; both the button and cancel set
     * keepScreenOn, which stops further prompts.
     */
    private void showGpsDialog() {
        gpsDialogState = 3;
        CustomAlertDialog dialog = WorkoutUtils
                .showGpsOffDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WorkoutUtils.keepScreenOn = true;
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        WorkoutUtils.keepScreenOn = true;
                    }
                });
        dialogRef = new WeakReference<>(dialog);
    }

    /**
     * Binds and hands the session to the service unless a started session has no time left.
     */
    private void bindAndSync() {
        if (!currentSession.isStarted() ||
                (currentSession.isStarted() && currentSession.getRemainingTotalSeconds() > 0)) {
            bindWorkOutService();
            if (workOutService != null) {
                try {
                    // Compares by reference, so the service receives the session again only when
                    // it holds a different object.
                    if (workOutService.getWorkout() != currentSession) {
                        workOutService.setSession(currentWorkout, currentSession);
                    }
                } catch (Exception e) {
                    CrashLogger.getInstance().appendLog(this, "service remote failed");
                    setStateBit(5, false);
                    workOutService = null;
                }
            }
            // Polls every 500 ms until the bind completes; while a bind is pending
            // bindWorkOutService returns without binding again.
            if (workOutService == null) {
                handler.removeMessages(MSG_BIND_SERVICE);
                handler.sendEmptyMessageDelayed(MSG_BIND_SERVICE, 500);
            }
        }
    }

    /**
     * Runs on MSG_WORKOUT_PLAY: a paused tracker is resumed and the overlay removed, a tracker
     * that has not started is started, and a running one is left alone.
     */
    private void toggleWorkoutPause() {
        AbstractStepTimer stepTimer = null;
        if (currentSession != null) {
            stepTimer = currentSession.getActiveTracker();
        }
        if (stepTimer == null) {
            return;
        }
        if (stepTimer.isPaused()) {
            stepTimer.resumeAndGetSteps();
            showWorkoutFragments(false);
            boolean[] soundSettings = WorkoutUtils.getSoundSettings(this, 2);
            // When the first of the returned sound settings is off, a tip text is handed to
            // showDebugMessage.
            if (!soundSettings[0]) {
                String text = TipsUtils.getTip(this, -1, 8);
                WorkoutUtils.showDebugMessage(this, text, false, null);
            }
        } else if (!stepTimer.isStarted()) {
            // Audio cue timelines start through the session with both clocks; other trackers get a
            // new base time and reset, then a local broadcast makes onAction rebuild the
            // fragments.
            if (stepTimer instanceof AudioCueTimeline) {
                currentSession.startAt(SystemClock.elapsedRealtime(), System.currentTimeMillis());
            } else {
                currentSession.setBaseTime(System.currentTimeMillis());
                currentSession.applyStartTime();
                stepTimer.reset(SystemClock.elapsedRealtime());

                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                broadcastManager.sendBroadcast(new Intent(ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO));
            }
        }
    }

    /**
     * Applies only to audio cue timelines; it informs the service as if paused and replaces any
     * open dialog with the skip dialog, whose buttons come back as START_EXERCISE or
     * CONTINUE_WARM_UP broadcasts.
     */
    private void showWarmUpDialog() {
        if (currentSession == null) {
            return;
        }
        AbstractStepTimer timer = currentSession.getActiveTracker();
        if (!(timer instanceof AudioCueTimeline)) {
            return;
        }
        notifyServiceState(true);
        if (dialogRef != null) {
            android.support.v7.app.AlertDialog dialog = dialogRef.get();
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialogRef = null;
            }
        }
        android.support.v7.app.AlertDialog dialog = new SkipWarmUpDialog(this, false,
                ACTION_LOCAL_BROADCAST_START_EXERCISE, false,
                ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP);
        dialog.show();
        dialogRef = new WeakReference<>(dialog);
    }

    /**
     * Moves an audio cue session on with the current time and lets the service refresh; other
     * trackers are ignored.
     */
    private void startExercise() {
        if (currentSession == null) {
            return;
        }
        AbstractStepTimer timer = currentSession.getActiveTracker();
        if (!(timer instanceof AudioCueTimeline)) {
            return;
        }
        currentSession.getSplitTracker(SystemClock.elapsedRealtime());
        if (workOutService != null) {
            workOutService.refreshWorkout();
        }
    }

    /**
     * Reports the active tracker's pause state, and false when there is no session or tracker.
     */
    private boolean isServicePaused() {
        AbstractStepTimer timer = null;
        if (currentSession != null) {
            timer = currentSession.getActiveTracker();
        }
        if (timer != null) {
            return timer.isPaused();
        }
        return false;
    }

    @Override
    public String getPageName() {
        return "训练界面";
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case MSG_FRAGMENT_UPDATE:
                // The instanceof check drops messages whose payload is not a Boolean instead of
                // throwing.
                if (msg.obj instanceof Boolean) {
                    boolean changePause = (Boolean) msg.obj;
                    showWorkoutFragments(changePause);
                }
                break;
            case MSG_BIND_SERVICE:
                bindAndSync();
                break;
            case MSG_SHOW_GPS_DIALOG:
                showGpsDialog();
                break;
            case MSG_WORKOUT_PLAY:
                toggleWorkoutPause();
                // falls through to start the service as well
            case MSG_START_WORK_OUT_SERVICE:
                startWorkOutService();
                break;
            case MSG_SHOW_AD:
                // The ad container is shown only when the lock page is not added, since the lock
                // page hides it.
                if (adContainer != null) {
                    if (warmUpFragment == null || !warmUpFragment.isAdded()) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case MSG_UPDATE_PAUSED:
                if (msg.obj instanceof Boolean) {
                    boolean isPaused = (Boolean) msg.obj;
                    setPaused(isPaused);
                }
                break;
        }
    }

    /**
     * Pauses the timers before opening the exit page; type 1 is passed when no time remains, and
     * the answer arrives in onActivityResult with code 100.
     */
    private void showExitPage() {
        currentSession.pauseTimers();
        Intent intent;
        boolean done = currentSession.getRemainingTotalSeconds() <= 0;
        if (!done) {
            intent = new Intent(this, ExitWorkoutActivity.class);
        } else {
            intent = new Intent(this, ExitWorkoutActivity.class);
            intent.putExtra(KEY_TYPE, 1);
        }
        startActivityForResult(intent, 100);
    }

    @Override
    public void onResult(BaseFragment.FragmentResult result) {
        // Each cast below assumes the fragment sent the payload type for that code; any other type
        // throws ClassCastException.
        switch (result.resultCode) {
            case TYPE_RESULT_SHOW_PAUSE_PAGE:
                boolean show = (Boolean) result.resultData;
                requestFragment(show);
                break;
            case TYPE_RESULT_IGNORE_TOAST:
                int code = (Integer) result.resultData;
                // A refresh is requested only for codes of zero or less.
                if (code <= 0) {
                    if (workOutService != null) {
                        workOutService.refreshWorkout();
                    }
                }
                break;
            case TYPE_RESULT_STOP:
                finishWorkoutQuiet(true);
                break;
            case TYPE_RESULT_PAUSE_CHANGE:
                boolean paused = (Boolean) result.resultData;
                setPaused(paused);
                break;
            case TYPE_RESULT_SHOW_LOCK_PAGE:
                boolean lockVisible = (Boolean) result.resultData;
                showWarmUpPage(lockVisible);
                break;
            case TYPE_RESULT_SHOW_EXIT_PAGE:
                showExitPage();
                break;
            case TYPE_RESULT_POST_COUNT_DOWN:
                boolean b = (Boolean) result.resultData;
                updateWorkoutPause(b);
                break;
            case TYPE_RESULT_BACKGROUND_CHANGE:
                int res = (Integer) result.resultData;
                lockParent.setBackgroundResource(res);
                break;
            case TYPE_RESULT_SHOW_WARM_UP_GUIDE:
                showWarmUpDialog();
                break;
            case TYPE_RESULT_MUSIC_VISIBILITY:
                boolean hidden = (Boolean) result.resultData;
                setMusicHidden(hidden);
                break;
        }
    }

    /**
     * Stores the flag so later showWarmUpPage calls honour it, and updates the music area right
     * away.
     */
    private void setMusicHidden(boolean hidden) {
        musicHidden = hidden;
        int visibility = hidden ? View.GONE : View.VISIBLE;
        if (musicFragment != null) {
            musicFragment.setMusicAreaVisibility(visibility);
        }
    }

    private void startWorkOutService() {
        // The service is started as well as bound, so it keeps running after the activity unbinds
        // until stopWorkout is called.
        startService(new Intent(this, WorkOutService.class));
        bindAndSync();
        syncService();
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        WorkOutService.dispatchLocation(this, locationManager, null);
        // Step counting is started only when shouldAlive reports false.
        if (!AchievementUtils.shouldAlive(this)) {
            AchievementUtils.startCounting(this);
        }
    }

    /**
     * Rebuilds the fragments for the session's masked mode, then shows the pause overlay if
     * needed; it skips everything once the fragment manager state is saved.
     */
    private void refreshFragments() {
        if (currentSession == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.isStateSaved()) {
            return;
        }
        AbstractStepTimer timer = currentSession.getActiveTracker();
        int mode = currentSession.getMode();
        mode &= 0xfffff000;
        switch (mode) {
            default:
                // The default branch covers mode 0 and any masked mode other than the two
                // constants, and shows the map screen with or without music.
                if (mapFragment == null) {
                    mapFragment = new WorkoutFragment();
                    mapFragment.putStringArg(KEY_IN_WORKOUT, "1");
                }
                if (musicFragment == null) {
                    musicFragment = new MusicFragment();
                    musicFragment.putStringArg(KEY_IN_WORKOUT, "1");
                }
                FragmentTransaction musicTransaction = null;
                // Mode 0 adds the music area; any other default-branch mode removes whatever sits
                // in fl_music_area.
                if (mode == 0) {
                    if (!(musicFragment.isAdded())) {
                        musicTransaction = FragmentUtils
                                .getOrBeginTransaction(fragmentManager, null);
                        musicTransaction.replace(R.id.fl_music_area, musicFragment);
                    }
                } else {
                    musicTransaction = FragmentUtils.removeFragmentById(fragmentManager, null,
                            R.id.fl_music_area);
                }
                // On the first attach the map receives the session and replaces fl_container, any
                // cover is removed, and the countdown reference is cleared.
                if (!mapFragment.isAdded()) {
                    mapFragment.setWorkout(currentSession, true);
                    // musicTransaction is reassigned to the returned transaction below, so only
                    // that one is committed.
                    FragmentTransaction transaction = FragmentUtils
                            .getOrBeginTransaction(fragmentManager, musicTransaction);
                    transaction.replace(R.id.fl_container, mapFragment);
                    transaction = FragmentUtils
                            .removeFragmentById(fragmentManager, transaction, R.id.fl_cover);
                    if (coverFragment != null) {
                        coverFragment = null;
                    }
                    musicTransaction = transaction;
                    // Non-zero default modes keep the screen on, while mode 0 lets it sleep.
                    if (mode != 0) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
                if (musicTransaction != null) {
                    musicTransaction.commit();
                }
                break;
            case MODE_COUNTDOWN:
                if (coverFragment == null) {
                    coverFragment = new CountdownFragment();
                    // The cast assumes the active tracker is an ExerciseTimer while in countdown
                    // mode.
                    coverFragment.setWorkoutTimer((ExerciseTimer) timer);
                    coverFragment.putStringArg(KEY_IN_WORKOUT, "1");
                }
                if (!coverFragment.isAdded()) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fl_cover, coverFragment);
                    // Clearing the container and the fragment references means each screen is
                    // rebuilt fresh after the countdown.
                    FragmentUtils.removeFragmentById(fragmentManager, transaction, R.id.fl_container);
                    if (exerciseFragment != null) {
                        exerciseFragment = null;
                    }
                    if (stretchRestFragment != null) {
                        stretchRestFragment = null;
                    }
                    if (stretchPauseFragment != null) {
                        stretchPauseFragment = null;
                    }
                    if (mapFragment != null) {
                        mapFragment = null;
                    }
                    transaction.commit();
                }
                break;
            case MODE_WARM_UP:
                if (exerciseFragment == null) {
                    exerciseFragment = new WarmUpFragment();
                    exerciseFragment.putStringArg(KEY_IN_WORKOUT, "1");
                }
                if (stretchRestFragment == null) {
                    stretchRestFragment = new StretchRestFragment();
                    stretchRestFragment.putStringArg(KEY_IN_WORKOUT, "1");
                }
                AudioCueTimeline timeline = currentSession.getAudioTracker(0L);
                // Every third cue picks the stretch rest page: counts 2, 5 and 8 give stretch
                // rest, while 0, 1, 3 and 4 give the exercise page.
                boolean stretchCue = timeline.getCount() % 3 == 2;
                currentFragment = stretchCue ? stretchRestFragment : exerciseFragment;
                if (!currentFragment.isAdded()) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if (currentFragment instanceof WarmUpFragment) {
                        exerciseFragment.setWorkoutFromSet(currentSession, true);
                    } else if (currentFragment instanceof StretchRestFragment) {
                        stretchRestFragment.setWorkoutFrom(currentSession, true);
                    }
                    transaction.replace(R.id.fl_container, currentFragment);
                    transaction.commit();
                } else {
                    if (currentFragment instanceof WarmUpFragment) {
                        exerciseFragment.resumeWorkout(this);
                    } else if (currentFragment instanceof StretchRestFragment) {
                        stretchRestFragment.onWorkoutUpdated(this);
                    }
                }
                break;
        }
        boolean showing = false;
        if (dialogRef != null) {
            android.support.v7.app.AlertDialog dialog = dialogRef.get();
            if (dialog != null) {
                showing = dialog.isShowing();
            }
        }
        // The overlay appears when the tracker is paused, no dialog is showing, the paused flag is
        // false and no countdown cover is active.
        if (!showing && timer.isPaused() && !paused && coverFragment == null) {
            showWorkoutFragments(true);
        }
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        if (ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO.equals(action) ||
                ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT.equals(action)) {
            refreshFragments();
        } else if (ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO.equals(action) ||
                ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE.equals(action)) {
            // ALLOW comes from the continue dialog and reruns the check with gpsDialogState
            // already reset to 0.
            updateGpsState();
        } else if (ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL.equals(action)) {
            InterstitialState adState = InterstitialState.load(this);
            if (adState.isAvailable()) {
                adState.show(this);
            }
        } else if (ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE.equals(action)) {
            // Declining the continue dialog stops further GPS prompts for this flag's lifetime.
            WorkoutUtils.keepScreenOn = true;
        } else if (ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP.equals(action)) {
            if (currentSession != null) {
                AbstractStepTimer timer = currentSession.getActiveTracker();
                if (timer instanceof AudioCueTimeline) {
                    // Pairs with notifyServiceState(true) in showWarmUpDialog when the user keeps
                    // warming up.
                    notifyServiceState(false);
                }
            }
        } else if (ACTION_LOCAL_BROADCAST_START_EXERCISE.equals(action)) {
            startExercise();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A copy of the saved bundle is kept in savedState.
            savedState = new Bundle(savedInstanceState);
        }
        // Created before initData because initData posts messages to it.
        handler = new WeakHandler<>(this);
        // initData has already called finish when it returns false, so the layout and receiver are
        // skipped; onStart then finds a null receiver and does nothing.
        if (!initData()) {
            return;
        }
        TipsUtils.clearShownTypes();
        setContentView(R.layout.activity_workout);
        bindViews();
        setupViews();
        handler.sendEmptyMessageDelayed(MSG_SHOW_AD, 3000);
        broadcastReceiver = new ActBroadCastReceiver<>(this);
        broadcastFilter = new IntentFilter(ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO);
        broadcastFilter.addAction(ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO);
        broadcastFilter.addAction(ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT);
        broadcastFilter.addAction(ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL);
        broadcastFilter.addAction(ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE);
        broadcastFilter.addAction(ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE);
        broadcastFilter.addAction(ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP);
        broadcastFilter.addAction(ACTION_LOCAL_BROADCAST_START_EXERCISE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only logs; getIntent keeps returning the original intent because setIntent is not
        // called.
        CrashLogger.getInstance().appendLog(this, "WorkOut onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        // A handled exit stops the service; otherwise the intent is tagged with continue mark 2.
        if (exitHandled) {
            if (workOutService != null) {
                workOutService.stopWorkout();
            }
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                intent.putExtra(KEY_CONTINUE, 2);
                setIntent(intent);
            }
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            // Clearing the connection makes a late onServiceDisconnected return without queuing a
            // rebind.
            serviceConnection = null;
        }
        musicFragment = null;
        coverFragment = null;
        exerciseFragment = null;
        mapFragment = null;
        // Drops queued binds, retries and ad messages so none run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A workout finished while in the background closes the screen on return.
        if (finished) {
            finish();
            return;
        }
        if (DebugFlags.enabled && TtsManager.getInstance().initialized) {
            ttsTextView.setVisibility(View.VISIBLE);
        } else {
            ttsTextView.setVisibility(View.INVISIBLE);
        }
        // Routes the hardware volume keys to the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        syncService();
        if (currentSession == null) {
            return;
        }
        // The looping setting is reread so changes made elsewhere apply on return.
        currentSession.setLooping(WorkoutUtils.keepTrackDone(this, null));
        refreshFragments();
        // A countdown interrupted by leaving the screen is restarted.
        if (coverFragment != null && coverFragment.isAdded()) {
            coverFragment.startCountdown();
            if (workOutService != null) {
                workOutService.refreshWorkout();
            }
        }
    }

    @Override
    protected void onPause() {
        // If a started session has run more than 500 ms with no bound service, the binding history
        // is sent to analytics once for each distinct mask.
        if (workOutService == null && currentSession != null &&
                currentSession.isStarted() && currentSession.getActiveTracker() != null) {

            if (currentSession.getActiveTracker().getElapsedMillis() > 500) {
                if (stateMask != lastStateMask) {
                    lastStateMask = stateMask;
                    Analytics.logEvent(this, "异常统计", "service状态",
                            String.valueOf(stateMask));
                }
            }
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Debug mode is enabled while visible and disabled in onStop.
        RouteTracker.setDebugMode(true);
        if (broadcastReceiver != null && broadcastFilter != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.registerReceiver(broadcastReceiver, broadcastFilter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        RouteTracker.setDebugMode(false);
        // Skipped when the session is its own active tracker.
        if (currentSession != null && currentSession.getActiveTracker() != currentSession) {
            notifyServiceState(true);
        }
        if (broadcastReceiver != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Back is ignored while the lock page is shown or a fragment reports a custom toolbar;
     * otherwise a running workout opens the exit page and a paused one has its overlay dismissed.
     */
    @Override
    public void onBackPressed() {
        boolean showLock = warmUpFragment != null && warmUpFragment.isAdded();
        if (showLock) {
            return;
        }
        if (mapFragment != null && mapFragment.isAdded() && mapFragment.hasCustomToolbar()) {
            return;
        }

        if (currentFragment != null && currentFragment.isAdded() && currentFragment.hasCustomToolbar()) {
            return;
        }
        if (!isServicePaused()) {
            showExitPage();
        } else {
            requestFragment(false);
        }
    }

    /**
     * Resolves the session and plan entry, returning false after finish when none is found; on
     * success it registers the session, clears stale tagged fragments, posts the start message and
     * builds the fragments.
     */
    private boolean initData() {
        boolean resumedSession = false;
        Intent intent = getIntent();
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("WorkOut initData ");
        // A cached array where index 0 is the session start time and indexes 0 to 3 are passed to
        // TrainingSession.start.
        long[] session = CacheUtils.getCachedSession(this);
        logBuilder.append(", found cache:");
        logBuilder.append(session != null);
        TrainingSession sessionListener = RouteTracker.getInstance().getListener();
        logBuilder.append(", exist session:");
        logBuilder.append(sessionListener != null);
        boolean foundSession = session != null || sessionListener != null;
        int pos = -1;
        int mark = 0;
        boolean forceWarmUp = false;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                pos = bundle.getInt(KEY_POS, -1);
                mark = bundle.getInt(KEY_CONTINUE, 0);
                forceWarmUp = bundle.getBoolean(KEY_FROM_WARM_UP, false);
                logBuilder.append(", pos:").append(pos);
                logBuilder.append(", mark:").append(mark);
                logBuilder.append(", fromWarmUp:").append(forceWarmUp);
            }
        }
        // True means no session has been resolved yet; it is logged as quitMark and leads to
        // finish.
        boolean continueMode = true;
        if (foundSession) {
            long workoutSession;
            if (session != null) {
                workoutSession = session[0];
                if (sessionListener != null) {
                    logBuilder.append(", cache match session:");
                    // When both sources exist they must share the same start time, otherwise the
                    // listener is dropped and the cache wins.
                    if (sessionListener.getStartTime() != workoutSession) {
                        sessionListener = null;
                    }
                    logBuilder.append(sessionListener != null);
                }
            } else {
                workoutSession = sessionListener.getStartTime();
            }
            WorkoutRecord workout = WorkoutDbHelper.getWorkout(this, workoutSession);
            logBuilder.append(", found workOut:").append(workout != null);
            if (workout != null) {
                List<WorkoutRecord> workouts = WorkoutUtils.getWorkouts(this, workout.getPlan());
                continueMode = true;
                // Picks the plan entry with the same week and day as the stored record and gives
                // it the session's start time.
                for (WorkoutRecord item : workouts) {
                    if (item.getWeek() != workout.getWeek() ||
                            item.getDay() != workout.getDay()) {
                        continue;
                    }
                    currentWorkout = item.copy();
                    currentWorkout.setTime(workoutSession);
                    continueMode = false;
                    resumedSession = true;
                    break;
                }
                logBuilder.append(", match workOut:").append(!continueMode);
                if (currentWorkout != null && !continueMode) {
                    // A live listener is reused with RouteTracker's snapshot; otherwise the
                    // session is rebuilt from the cache, marked paused and the route restored from
                    // the record's data.
                    if (sessionListener != null) {
                        currentWorkout.setData(RouteTracker.getInstance().toSnapshot());
                        currentSession = sessionListener;
                    } else {
                        currentWorkout.setData(workout.getData());
                        WorkoutTimer timer = new WorkoutTimer(
                                WorkoutUtils.loadExerciseList(this));
                        currentSession = TrainingSession.start(session[0], session[1], session[2],
                                session[3], currentWorkout, timer);
                        currentSession.setLooping(WorkoutUtils.keepTrackDone(this, null));
                        currentSession.paused(true);
                        if (currentSession.getActiveTracker() == currentSession) {
                            currentSession.getSplitTracker(SystemClock.elapsedRealtime());
                        }
                        RouteTracker.fromSnapshot(currentWorkout.getData());
                    }
                }
            } else {
                // A cached session with no stored record is cleared, so the intent position is
                // tried next.
                CacheUtils.clearWorkoutDone(this);
                continueMode = true;
            }
        }
        // A new session comes from the intent only when nothing was resumed and the position is in
        // range.
        if (continueMode && pos >= 0) {
            List<WorkoutRecord> todayWorkouts = WorkoutUtils.getTodayWorkouts(this);
            if (pos < todayWorkouts.size()) {
                continueMode = false;
                currentWorkout = todayWorkouts.get(pos).copy();
                currentSession = new TrainingSession(currentWorkout);
                CacheUtils.workoutScreenLocked(this, false);
                CacheUtils.keyMapShowing(this, false);
                WorkoutTimer timer = new WorkoutTimer(WorkoutUtils.loadExerciseList(this));
                currentSession.setLooping(WorkoutUtils.keepTrackDone(this, null));
                currentSession.initTrackers(timer);
                if (!forceWarmUp) {
                    currentSession.refreshMode();
                }
                WorkoutUtils.notifyWorkoutResult(this, currentWorkout, "开始");
            }
        }
        logBuilder.append(", quitMark:").append(continueMode);
        CrashLogger.getInstance().appendLog(this, logBuilder.toString());
        if (continueMode) {
            finish();
            return false;
        }

        boolean firstWorkout = CacheUtils.initFirstWorkoutStatus(this);
        if (firstWorkout) {
            Analytics.logEvent(this, "新用户", "运动",
                    WorkoutUtils.getWorkoutNumber(currentWorkout));
        }

        RouteTracker.getInstance().setListener(currentSession);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment manager restores fragments after recreation, so ones tagged "1" are removed
        // to let refreshFragments create new ones bound to this session.
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                String flag = ((BaseFragment) fragment).getStringArg(KEY_IN_WORKOUT);
                if ("1".equals(flag)) {
                    transaction.remove(fragment);
                }
            }
        }
        // Example: startForContinue with mark 1 on a resumed session posts MSG_WORKOUT_PLAY, which
        // resumes the paused tracker before starting the service; other marks only start the
        // service.
        if (resumedSession && mark != 1) {
            handler.sendEmptyMessage(MSG_START_WORK_OUT_SERVICE);
        } else {
            handler.sendEmptyMessage(MSG_WORKOUT_PLAY);
        }
        // Committed before refreshFragments, which begins its own transactions.
        transaction.commit();
        refreshFragments();
        WorkoutUtils.cancelStepAlarm(this);
        CacheUtils.setLastWalkDate(this, TimeUtils.getTodayKey());
        if (currentWorkout != null) {
            TipCard.markShown(this, currentWorkout.getPlan());
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // Read before the result is handled; showExitPage paused the timers on the way
                // out.
                boolean resumeMode = isServicePaused();
                if (data != null) {
                    boolean quit = data
                            .getBooleanExtra(KEY_EXIT_WORKOUT, false);
                    if (quit) {
                        // A started session with no remaining time is finished with result
                        // processing; any other quit finishes without it; both pass
                        // startResult=true, so the service stops.
                        if (currentSession.isStarted() &&
                                currentSession.getRemainingTotalSeconds() <= 0) {
                            finishWorkout(true, true);
                        } else {
                            finishWorkout(false, true);
                        }
                        break;
                    }
                }
                // Returning without quitting dismisses the pause overlay through
                // requestFragment(false).
                if (resumeMode) {
                    requestFragment(false);
                }
                break;
            case RC_CHECK_GPS_SETTING:
                int res = WorkoutUtils.checkGpsResult(requestCode, resultCode, data);
                if (res < 0) {
                    gpsDialogState = 2;
                }
                break;
            case 101:
                if (data != null) {
                    // A true extra dismisses the pause overlay in the same way as returning from
                    // the exit page.
                    boolean keepMode = data.getBooleanExtra(KEY_RESUME_WORKOUT, false);
                    if (keepMode) {
                        requestFragment(false);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }
}
