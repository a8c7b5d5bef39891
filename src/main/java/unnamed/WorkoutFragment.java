/*
 * Drives the screen of a running step workout. It reads the active tracker of a TrainingSession
 * (either the session itself or its ready-phase EnergyCounter) and updates the countdown, segment
 * progress, distance, pace, calories and elapsed time, and it switches between a plain layout and
 * a map layout. Timing goes through a WeakHandler. Message 0 refreshes and re-posts itself every
 * 1000 ms while isTicking is set, message 1 inflates the map stub after 50 ms, and message 2
 * reapplies the pause or lock state after 100 ms. Button, lock and map actions are reported upward
 * through setResult codes. setWorkout must be called before the view is created, because refreshes
 * dereference the workout.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.Group;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.CacheUtils;
import steptracker.stepcounter.pedometer.utils.DensityUtils;
import steptracker.stepcounter.pedometer.utils.RouteTracker;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.utils.ViewHelper;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.view.LoadingDrawable;
import steptracker.stepcounter.pedometer.view.LocationLiveTrackerView;
import steptracker.stepcounter.pedometer.view.ProgressRectFrameLayout;
import steptracker.stepcounter.pedometer.view.ProgressSegmentView;

/**
 * Acts as its own click listener, broadcast-action listener and handler callback, so view taps,
 * local broadcasts and delayed messages all come back into this one instance.
 */
public class WorkoutFragment extends BaseFragment implements View.OnClickListener, ActBroadCastReceiver.ActionListener, WeakHandler.MessageCallback {

    /**
     * Filled by findViews from the inflated layout; totalProgressText, prevWorkoutView and
     * nextWorkoutView are looked up inside rectProgress rather than the root view.
     */
    ProgressSegmentView segmentProgress;
    ImageView gpsSignalView;
    TextView gpsText;
    TextView timeLeftText;
    ImageView settingsView;
    ProgressRectFrameLayout rectProgress;
    TextView workoutStatusText;
    TextView timeText;
    TextView totalProgressText;
    ImageView prevWorkoutView;
    ImageView nextWorkoutView;
    TextView speedValue;
    TextView speedLabel;
    TextView distanceValue;
    TextView distanceLabel;
    TextView calorieValue;
    TextView calorieLabel;
    TextView timeValue;
    TextView timeLabel;
    View separator1;
    View separator2;
    View separator3;
    ImageView pauseView;
    ImageView lockView;
    ImageView mapRippleView;
    ImageView mapView;
    ImageView mapLocateView;
    ImageView mapCloseView;
    ImageView mapPauseView;
    ImageView mapLockView;
    ImageView mapSatelliteView;
    TextView skipView;
    TextView fakeTotalProgressView;
    Group noMapGroup;
    ViewStub mapStub;

    /**
     * Parallel arrays indexed by the step code from getStepCode (0 warm-up, 1 walking, 2 fast
     * walk, 3 cool-down); the name goes to workoutStatusText and the icon is sent with result
     * 4096.
     */
    int[] workoutStateIcons;
    String[] workoutStateNames;

    int colorDimmed, colorWhite;      // white_50, white
    int colorWarmCool;                // wp_lock_progress_warm_cool
    int colorWalk;                    // wp_lock_progress_walk
    int colorWalkFast;                // wp_lock_progress_walk_fast
    int colorRed;                     // wp_red_1
    int colorWhite20;                 // white_20 (used in updateGpsSignal)

    /**
     * Set to SystemClock.elapsedRealtime on every refresh that gets past the isStarted check.
     */
    private long lastTickTime;
    /**
     * Created in onCreate, before onCreateView posts messages 0, 1 and 2; it removes all of them
     * in onDestroyView.
     */
    private WeakHandler<WorkoutFragment> handler = null;
    private ActBroadCastReceiver<WorkoutFragment> broadcastReceiver = null;
    /**
     * Only created while the map button has never been clicked, so every use of it is
     * null-guarded.
     */
    LoadingDrawable rippleDrawable = null;
    /**
     * inflateMapView fills at most one of these two from mapStub, depending on treadmill mode;
     * applyMapLayout picks which controls to toggle by which one is non-null.
     */
    LocationLiveTrackerView liveTrackerView = null;          // common_gps_live.xml
    View noGpsView = null;                      // common_no_gps.xml

    private TrainingSession workout = null;
    private boolean isLocked = false;
    private boolean isMapShown = false;
    /**
     * Holds the last non-negative level passed to updateGpsSignal; a negative level later falls
     * back on it.
     */
    int gpsSignalLevel = 0;                     // 0-3 gps level
    int lastGpsSignalLevel = -1;                // last applied gps level
    /**
     * Three states: -1 means a zero speed is shown at once, 0 means the speed was last non-zero,
     * and a positive value is the time the current zero streak began.
     */
    private long zeroSpeedSince = -1;           // when the speed first read zero; negative until then
    /**
     * Also decides in onGpsStateChanged whether the ripple hint may run; once set, the ripple is
     * only finished.
     */
    boolean mapEnabled = false;                 // whether the map button has been clicked
    private boolean isSatelliteMode = false;    // satellite map toggle
    private Bundle savedState = null;           // saved instance state for map view
    private boolean useImperialUnits = false;
    /**
     * shouldAutoStart and isTicking both come from setWorkout's autoStart; only isTicking is
     * cleared later, by the update broadcast.
     */
    private boolean shouldAutoStart = false;    // should be started immediately
    private boolean isTicking = false;

    @Override
    public int getLayoutId() {
        // onCreateView inflates fragment_workout_normal itself, so no layout id is supplied here.
        return 0;
    }

    @Override
    public String getTitle() {
        return null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        View view = inflater.inflate(R.layout.fragment_workout_normal, container, false);
        // Read once per view creation from WorkoutUtils; the refresh path chooses units through
        // AchievementUtils.getUnitType instead.
        useImperialUnits = WorkoutUtils.isEnabled(context, false);

        // Kept because the map view is created later by message 1, and its onCreate needs this
        // bundle.
        savedState = savedInstanceState;
        // Order matters: views must exist before loadColorsAndLabels restores isLocked and
        // isMapShown, and before bindListenersAndInit calls applyMapLayout, which reads both views
        // and colors.
        findViews(view);
        loadColorsAndLabels(context);
        bindListenersAndInit(context);

        // The receiver and filter are registered in onResume, so both must exist before the
        // fragment resumes.
        broadcastReceiver = new ActBroadCastReceiver<>(this);
        updateFilter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");

        if (shouldAutoStart) {
            // The first tick refreshes once, and the refresh re-posts message 0 every second while
            // isTicking stays true.
            handler.sendEmptyMessage(0);
        }

        // Inflate the map view shortly after creation
        handler.sendEmptyMessageDelayed(1, 50);
        // Then apply the pause / lock state
        handler.sendEmptyMessageDelayed(2, 100);

        return view;
    }

    /**
     * Uses the host activity's page name when getActivity() is an AdBaseActivity, otherwise a fixed name.
     */
    public String getPageName() {
        FragmentActivity activity = getActivity();
        if (activity instanceof AdBaseActivity) {
            return ((AdBaseActivity) activity).getPageName();
        }
        return "WorkoutContent";
    }

    private IntentFilter updateFilter;
    @Override
    public void onAction(Context context, String action, Intent intent) {
        // A workout-info broadcast stops the self-posted tick loop and does a single refresh;
        // isTicking is only set again by setWorkout.
        if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)) {
            if (isTicking) {
                isTicking = false;
                handler.removeMessages(0);
            }
            refreshWorkoutData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen here, because onCreateView runs after onCreate and posts messages to this
        // handler right away.
        handler = new WeakHandler<>(this);
    }

    @Override
    public void handleMessage2(Message msg) {
        Context context = getContext();
        // Every message is dropped while the fragment has no context, so no view work happens
        // after detaching.
        if (context == null) return;
        switch (msg.what) {
            case 0: {
                refreshWorkoutData();
                break;
            }
            // Inflates the map placeholder once; inflateMapView ignores later calls.
            case 1:
                inflateMapView(context);
                break;
            case 2:
                // While the tracker is paused, this goes through notifyListener(true). Only when it
                // is not paused is a stored lock reapplied, and then without storing it again.
                if (this.workout != null && workout.getActiveTracker().isPaused()) {
                    notifyListener(true);
                    break;
                }
                if (isLocked) {
                    setScreenLocked(true, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Call before onCreateView: the auto-start tick and the segment durations are only set up
     * there when a workout is already present.
     */
    public void setWorkout(TrainingSession workout, boolean autoStart) {
        this.workout = workout;
        this.shouldAutoStart = autoStart;
        this.isTicking = autoStart;
    }

    /**
     * shouldPause starts as the opposite of the tracker's pause state, and on a mismatch the
     * caller's wish wins. For example, with the tracker already paused and activePause true,
     * shouldPause is false, the mismatch is logged, and shouldPause becomes true. Result 4097 is
     * still sent and the lock branch is skipped.
     */
    public void notifyListener(boolean activePause) {
        boolean shouldPause = !this.workout.getActiveTracker().isPaused();
        if (activePause != shouldPause) {
            Log.e("ContentFragment", "want pause " + activePause + " when should " + shouldPause);
            shouldPause = activePause;
        }

        if (activePause) {
            setResult(4097, true);
        }

        // Only when not pausing is a stored lock reapplied, with store false so isLocked stays as
        // it is.
        if (!shouldPause) {
            if (isLocked){
                setScreenLocked(true, false);
            }
        }
    }

    private void findViews(View view) {
        Context context = getContext();
        segmentProgress = view.findViewById(R.id.ps_progress);
        gpsSignalView = view.findViewById(R.id.iv_gps_signal);
        gpsText = view.findViewById(R.id.tv_gps);
        timeLeftText = view.findViewById(R.id.tv_time_left);
        settingsView = view.findViewById(R.id.iv_settings);
        rectProgress = view.findViewById(R.id.prl_progress);
        workoutStatusText = view.findViewById(R.id.tv_workout_status);
        timeText = view.findViewById(R.id.tv_time);
        totalProgressText = rectProgress.findViewById(R.id.tv_total_progress);
        prevWorkoutView = rectProgress.findViewById(R.id.iv_pre_workout);
        nextWorkoutView = rectProgress.findViewById(R.id.iv_nxt_workout);
        speedValue = view.findViewById(R.id.data_speed);
        speedLabel = view.findViewById(R.id.tv_label_speed);
        distanceValue = view.findViewById(R.id.data_distance);
        distanceLabel = view.findViewById(R.id.tv_label_distance);
        calorieValue = view.findViewById(R.id.data_calorie);
        calorieLabel = view.findViewById(R.id.tv_label_kcal);
        timeValue = view.findViewById(R.id.data_time);
        timeLabel = view.findViewById(R.id.tv_label_time);
        separator1 = view.findViewById(R.id.separator_1);
        separator2 = view.findViewById(R.id.separator_2);
        separator3 = view.findViewById(R.id.separator_3);
        pauseView = view.findViewById(R.id.iv_pause);
        lockView = view.findViewById(R.id.iv_lock);
        mapRippleView = view.findViewById(R.id.iv_map_ripple);
        mapView = view.findViewById(R.id.iv_map);

        // Treadmill mode hides the map buttons, enlarges the lock button to 86 dp, and records
        // GONE through setTagIfChanged; the later visibility checks on these views compare against
        // that recorded state.
        if (WorkoutUtils.isTreadmillMode(context)) {
            mapRippleView.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
            lockView.getLayoutParams().width = DensityUtils.dpToPx(86.0F, context);
            lockView.getLayoutParams().height = DensityUtils.dpToPx(86.0F, context);
            ViewHelper.setTagIfChanged(mapRippleView, View.GONE, true);
            ViewHelper.setTagIfChanged(mapView, View.GONE, true);
        }
        skipView = view.findViewById(R.id.tv_skip);
        mapLocateView = view.findViewById(R.id.iv_map_locate);
        mapCloseView = view.findViewById(R.id.iv_map_close);
        mapPauseView = view.findViewById(R.id.iv_map_pause);
        mapLockView = view.findViewById(R.id.iv_map_lock);
        mapSatelliteView = view.findViewById(R.id.iv_map_satellite);
        fakeTotalProgressView = view.findViewById(R.id.tv_fake_total_progress);

        // A layout group toggled as a whole by applyMapLayout together with the no-map controls.
        noMapGroup = view.findViewById(R.id.cg_no_map);

        // Not inflated here; message 1 inflates it after 50 ms through inflateMapView.
        mapStub = view.findViewById(R.id.lt_map);
    }

    private void loadColorsAndLabels(Context context) {
        colorDimmed = ContextCompat.getColor(context, R.color.white_50);
        colorWhite = ContextCompat.getColor(context, R.color.white);
        colorWarmCool = ContextCompat.getColor(context, R.color.wp_lock_progress_warm_cool);
        colorWalk = ContextCompat.getColor(context, R.color.wp_lock_progress_walk);
        colorWalkFast = ContextCompat.getColor(context, R.color.wp_lock_progress_walk_fast);
        colorRed = ContextCompat.getColor(context, R.color.wp_red_1);
        colorWhite20 = ContextCompat.getColor(context, R.color.white_20);

        // Restore the stored map / lock state
        mapEnabled = WorkoutUtils.keyMapClicked(context, null);
        isLocked = CacheUtils.workoutScreenLocked(context, null);
        isMapShown = CacheUtils.keyMapShowing(context, null);

        String walkNormal = getString(R.string.walk_normal);
        // Plan type 3 swaps the label for step code 1 to walking_type; every other plan uses
        // walk_normal.
        String walking = WorkoutUtils.getPlanTypeValue(context, false) == 3 ? getString(R.string.walking_type) : walkNormal;
        workoutStateNames = new String[]{getString(R.string.warm_up), walking, getString(R.string.walk_fast), getString(R.string.cool_down)};
        workoutStateIcons = new int[]{R.drawable.bg_count_down, R.drawable.bg_count_down, R.drawable.bg_count_down, R.drawable.bg_workout};
    }

    private void bindListenersAndInit(Context context) {
        settingsView.setOnClickListener(this);
        prevWorkoutView.setOnClickListener(this);
        nextWorkoutView.setOnClickListener(this);
        pauseView.setOnClickListener(this);
        lockView.setOnClickListener(this);
        mapView.setOnClickListener(this);
        mapLocateView.setOnClickListener(this);
        mapCloseView.setOnClickListener(this);
        mapPauseView.setOnClickListener(this);
        mapLockView.setOnClickListener(this);
        mapSatelliteView.setOnClickListener(this);
        skipView.setOnClickListener(this);

        // The ripple hint is drawn behind the map button only until the first map click stores
        // keyMapClicked as true.
        if (mapRippleView != null && !WorkoutUtils.keyMapClicked(context, null)) {
            // Ripple hint on the map button until it has been clicked once
            float rippleWidth = DensityUtils.dpToPx(50.0F, context);
            float rippleHeight = DensityUtils.dpToPx(30.0F, context);
            rippleDrawable = new LoadingDrawable(rippleWidth, rippleHeight);
            mapRippleView.setBackground(rippleDrawable);
        }

        // Starts in the no-map, unlocked-controls layout; steady false leaves the restored
        // isMapShown untouched.
        applyMapLayout(false, false, false);

        // Apply font
        WorkoutUtils.applyRegularFont(workoutStatusText, true);
        WorkoutUtils.applyRegularFont(timeText, false);
        WorkoutUtils.applyRegularFont(totalProgressText, false);
        WorkoutUtils.applyRegularFont(distanceValue, false);
        WorkoutUtils.applyRegularFont(speedValue, false);
        WorkoutUtils.applyRegularFont(calorieValue, false);
        WorkoutUtils.applyRegularFont(timeValue, false);

        // Segment lengths come from the session's durations; this is skipped when setWorkout has
        // not been called yet.
        if (workout != null) {
            segmentProgress.setSegments(workout.getDurations());
        }

        if (skipView != null) {
            skipView.setText(context.getString(R.string.skip));
        }
        // Set initial values before first workout data update
        String zero = String.format(WorkoutUtils.getCurrentLocale(), "%d", 0);
        distanceValue.setText(zero);
        speedValue.setText(zero);
        calorieValue.setText(zero);
        timeValue.setText(WorkoutUtils.formatDuration(0, false));
        gpsSignalView.setImageResource(R.drawable.gps_signal_0);
        gpsText.setTextColor(ContextCompat.getColor(context, R.color.white_20));
    }

    // ── View inflation ─────────────────────────────────────────────────────────

    private void inflateMapView(Context context) {
        if (mapStub == null || liveTrackerView != null || noGpsView != null)
            return;

        if (!WorkoutUtils.isTreadmillMode(context)) {
            mapStub.setLayoutResource(R.layout.common_gps_live);
            // The live tracker starts hidden and is taken through onCreate and onStart with the
            // saved bundle, then its stored route is loaded before the map is first shown.
            liveTrackerView = (LocationLiveTrackerView) mapStub.inflate();
            if (liveTrackerView != null) {
                liveTrackerView.setVisibility(View.GONE);
                liveTrackerView.onCreate(savedState);
                liveTrackerView.onStart();
                liveTrackerView.loadSavedRoute(liveTrackerView.getContext());
            }
        } else {
            mapStub.setLayoutResource(R.layout.common_no_gps);
            noGpsView = mapStub.inflate();
            if (noGpsView != null) {
                noGpsView.setVisibility(View.GONE);
            }
        }
    }

    // ── Speed / distance / calorie text color ──────────────────────────────────

    private void applySpeedColors(int colorMode) {
        int distColor = colorWhite;
        int calColor = colorWhite;
        switch (colorMode) {
            case 1: distColor = colorDimmed; break; // treadmill
            case 2: distColor = colorDimmed; calColor = colorDimmed; break; // ready
        }
        distanceValue.setTextColor(distColor);
        if (distColor == colorDimmed) {
            speedValue.setText(WorkoutUtils.formatDuration(0, false));
        }
        speedValue.setTextColor(distColor);
        distanceLabel.setTextColor(distColor);
        speedLabel.setTextColor(distColor);
        calorieValue.setTextColor(calColor);
        calorieLabel.setTextColor(calColor);
    }

    // ── Skip workout ───────────────────────────────────────────────────────────

    private void skipWorkout(boolean forward) {
        setResult(4102, forward); // true if forward, false if previous
        refreshWorkoutData(); // update UI immediately
    }

    // ── Timer ticks every second while running ─────────────────────────────────

    private boolean isWorkoutPaused() {
        return this.workout.getActiveTracker().isPaused();
    }

    /**
     * Every return before the final reschedule also ends the tick loop for that run: no context, a
     * tracker that has not started, a finished non-looping session (which sends result 4099), or
     * an unknown tracker type.
     */
    private void refreshWorkoutData() {
        Context context = getContext();

        if (context == null) return;
        AbstractStepTimer timer = workout.getActiveTracker();
        if (!timer.isStarted()) {
            return;
        }

        long time = SystemClock.elapsedRealtime();
        this.lastTickTime = time;

        // The tracker state is advanced to now before getCount is read, so count and elapsed
        // values reflect this tick.
        timer.updateState(time);

        int count = timer.getCount();
        RouteTracker route = RouteTracker.getInstance();

        // The timer is either a TrainingSession or an EnergyCounter (ready phase)
        float distance = 0f; float speed = 0f;
        int left = 0; int stateType = 0; int elapsed = 0; long stepX10 = 0;

        if (timer instanceof TrainingSession) {
            int totalLeft = ((TrainingSession) timer).getRemainingTotalSeconds();
            // With no time left and no looping, the fragment reports 4099 and draws nothing more;
            // a looping session keeps rendering.
            if (totalLeft <= 0 && !workout.isLooping()) {
                setResult(4099, null);
                return;
            }

            // The tenths value feeds the calorie calculation below.
            stepX10 = ((TrainingSession) timer).getDistanceTenths();
            left = ((TrainingSession) timer).getDuration(count);
            elapsed = ((TrainingSession) timer).getElapsedSeconds2();
            // The route total is scaled by 1/1000 into the unit that formatDistance shows next to
            // unit_km or unit_miles.
            distance = route.getTotalDistance() / 1000.0F;
            speed = route.getSpeed();

            int index = ((TrainingSession) timer).getStepCode(count);
            // A negative step code leaves the status text and icon as they were.
            if (index >= 0) {
                workoutStatusText.setText(workoutStateNames[index]);
                setResult(4096, workoutStateIcons[index]);
            }
            String remaining = String.format(WorkoutUtils.getCurrentLocale(), "%s - %s",
                    context.getString(R.string.time_left), WorkoutUtils.formatDuration(totalLeft, false));
            timeLeftText.setText(remaining);

            // Previous workout button is hidden on the first step
            int preWorkoutVisibility = count == 0 ? View.INVISIBLE : View.VISIBLE;
            // When the check form (false) returns false, the apply form (true) runs; every paired
            // setTagIfChanged call in this method follows the same pattern.
            if (!ViewHelper.setTagIfChanged(prevWorkoutView, preWorkoutVisibility, false)) {
                ViewHelper.setTagIfChanged(prevWorkoutView, preWorkoutVisibility, true);
            }

            // Show GPS widget (signal icon + text) when running
            if (!ViewHelper.setTagIfChanged(gpsSignalView, View.VISIBLE, false)) {
                ViewHelper.setTagIfChanged(gpsSignalView, View.VISIBLE, true);
            }
            if (!ViewHelper.setTagIfChanged(gpsText, View.VISIBLE, false)) {
                ViewHelper.setTagIfChanged(gpsText, View.VISIBLE, true);
            }

        } else if (timer instanceof EnergyCounter) {
            stateType = 1;
            left = ((EnergyCounter) timer).getTimeoutSeconds();
            workoutStatusText.setText(R.string.td_ready);

            // The ready-phase progress text is fixed at 4/4 rather than derived from the tracker.
            int remaining = 4;
            String time2 = String.format(WorkoutUtils.getCurrentLocale(), "%s %d/%d", context.getString(R.string.warm_up), remaining, remaining);
            timeLeftText.setText(time2);

            // Hide GPS widget (icon + text) during the ready phase
            if (!ViewHelper.setTagIfChanged(gpsSignalView, View.INVISIBLE, false)) {
                ViewHelper.setTagIfChanged(gpsSignalView, View.INVISIBLE, true);
            }
            if (!ViewHelper.setTagIfChanged(gpsText, View.INVISIBLE, false)) {
                ViewHelper.setTagIfChanged(gpsText, View.INVISIBLE, true);
            }
        } else {
            return;
        }

        // Recolored on every tick so a step change during a lock gets its step color.
        updateProgressColor(isLocked);

        // Common rendering across both timer types
        float second = timer.getElapsedMillis() * 0.001f;
        timeText.setText(WorkoutUtils.formatDuration((int) (left - second), false));

        int progress1 = View.GONE;
        int progress2 = View.VISIBLE;

        int remaining;
        if (stateType == 1) {
            segmentProgress.setVisibility(View.INVISIBLE);

            String readyHint = context.getString(R.string.next_start_walking);
            // For example, a width of 500 px gives 400 px. Resizing only happens when the hint
            // text changes and the width is known, which avoids re-measuring each tick; a width of
            // 0 before layout leaves the text blank.
            int wd4_5 = rectProgress.getWidth() * 4 / 5;
            if (!readyHint.equals(totalProgressText.getText().toString())
                && wd4_5 != 0) {
                totalProgressText.setTextSize(20);
                ViewHelper.shrinkTextToFit(totalProgressText, readyHint, 4, wd4_5, 0);
            }

            if (wd4_5 != 0)
                totalProgressText.setText(R.string.next_start_walking);
            else totalProgressText.setText("");
            totalProgressText.setAllCaps(false);
            progress1 = View.VISIBLE;
            progress2 = View.GONE;
        } else {
            // For example, count 2 gives "3/…". The numerator is clamped to workout.maxSteps so it
            // cannot pass the step total after the last step.
            remaining = count + 1;
            if (remaining > workout.maxSteps) {
                remaining = workout.maxSteps;
            }

            segmentProgress.setActive(count, (int) second);
            segmentProgress.setVisibility(View.VISIBLE);
            String progress = String.format(WorkoutUtils.getCurrentLocale(), "%d/%d", remaining, timer.maxSteps);
            totalProgressText.setAllCaps(true);
            totalProgressText.setText(progress);
        }

        // The skip button shows only in the ready phase and lock shows only outside it; the skip
        // text is fitted to 80 only when the skip button is switched to visible.
        if (!ViewHelper.setTagIfChanged(skipView, progress1, false)) {
            ViewHelper.setTagIfChanged(skipView, progress1, true);
            if (progress1 == View.VISIBLE) {
                String text = getString(R.string.skip);
                skipView.setTextSize(16);
                ViewHelper.fitTextToWidth(skipView, text, 4, 80);
            }
        }
        if (!ViewHelper.setTagIfChanged(lockView, progress2, false)) {
            ViewHelper.setTagIfChanged(lockView, progress2, true);
        }

        // Treadmill mode never shows the map buttons, so their visibility is left alone.
        boolean isTreadmill = WorkoutUtils.isTreadmillMode(context);
        if (!isTreadmill) {
            if (!ViewHelper.setTagIfChanged(mapView, progress2, false)) {
                ViewHelper.setTagIfChanged(mapView, progress2, true);
            }
            if (!ViewHelper.setTagIfChanged(mapRippleView, progress2, false)) {
                ViewHelper.setTagIfChanged(mapRippleView, progress2, true);
            }
        }

        // For example, 30 s into a 120 s step gives 0.25; a zero length shows the bar as full
        // instead of dividing by zero.
        if (left != 0) rectProgress.setProgressPercent(1f * second / left);
        else rectProgress.setProgressPercent(1f);

        // Metric/imperial conversion
        int unitType = AchievementUtils.getUnitType(context);
        float displayDistance = distance;
        float displayWeight = AchievementUtils.getWeightValue(context);

        String unitName; String unitNameLonger;
        // Any unitType other than 0 switches the labels to miles and converts distance and weight
        // with StepMetrics before display and the calorie calculation.
        if (unitType != 0) {
            displayDistance = StepMetrics.kmToMiles(distance);
            displayWeight = StepMetrics.lbToKg(displayWeight);
            unitName = context.getString(R.string.unit_miles);
            unitNameLonger = context.getString(R.string.unit_min_miles);
        } else {
            unitName = context.getString(R.string.unit_km);
            unitNameLonger = context.getString(R.string.unit_min_km);
        }
        speedLabel.setText(unitNameLonger);
        distanceLabel.setText(unitName);

        // Update speed row; a zero speed is only shown after it has lasted 2 seconds
        String speedText;

        // For example, moving at t=10 000 sets zeroSpeedSince to 0. A zero at 11 000 records 11
        // 000 and keeps the old pace, a zero at 12 000 still keeps it, and a zero at 14 000 (past
        // 13 000) shows the zero pace. While zeroSpeedSince is -1, zeros show at once.
        if (speed != 0f || (zeroSpeedSince > 0 && time > zeroSpeedSince + 2000)
                || zeroSpeedSince < 0) {

            if (speed != 0f) {
                zeroSpeedSince = 0;
            }

            float pace = WorkoutUtils.paceValue(speed, unitType);
            speedText = WorkoutUtils.formatDuration((int) pace, false);
            speedValue.setText(speedText);
        } else if (zeroSpeedSince == 0) {
            zeroSpeedSince = SystemClock.elapsedRealtime();
        }

        int colorMode = 0;

        // Ready phase gives mode 2 and a treadmill gives mode 1; otherwise mode 0.
        if (stateType == 1) {
            colorMode = 2;
        } else {
            if (isTreadmill) colorMode = 1;
        }

        String distanceText = WorkoutUtils.formatDistance(displayDistance);
        distanceValue.setText(distanceText);
        // Runs after the pace text is set, so in modes 1 and 2 its zero duration replaces the pace
        // just written.
        applySpeedColors(colorMode);

        // Calories
        float kcal = WorkoutUtils.calcEnergy(stepX10, displayWeight);
        // Rounded half-up to one decimal before formatting; for example, 12.36 becomes 12.4.
        BigDecimal bigDecimal = new BigDecimal(kcal).setScale(1, RoundingMode.HALF_UP);
        kcal = bigDecimal.floatValue();
        String kcalText = String.format(WorkoutUtils.getCurrentLocale(), "%.1f", kcal);
        calorieValue.setText(kcalText);
        String timeText = WorkoutUtils.formatDuration(elapsed, false);
        timeValue.setText(timeText);

        // Records the step index drawn by this refresh.
        lastSegmentIndex = count;
        // Removing first keeps a single pending tick even when a refresh was triggered outside the
        // loop, such as by a skip or onStart.
        if (isTicking) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    int lastSegmentIndex = -1;

    // ── Lock colors — progress bar ────────────────────────────────────────────

    private void updateProgressColor(boolean isLocked) {
        // Stays -1 when unlocked, when no workout is set, or for a step code outside 0–3.
        int progressColor = -1;

        if (isLocked && workout != null) {
            int count = workout.getCount();
            int code = workout.getStepCode(count);

            // Progress bar fill color by step type
            switch (code) {
                case 0: case 3:
                    progressColor = colorWarmCool;
                    break;
                case 1:
                    progressColor = colorWalk;
                    break;
                case 2:
                    progressColor = colorWalkFast;
                    break;
            }
        }
        if (rectProgress != null)
            rectProgress.setProgressColor(progressColor);
    }

    /**
     * When steady is true, the requested map state is kept in isMapShown for later lock and pause
     * calls and for persisting. A true second argument lets the map toolbar buttons follow the
     * content visibility and hides the route view; a false one makes the toolbar invisible and
     * shows the route.
     */
    private void applyMapLayout(boolean mapEnabled, boolean locked, boolean steady) {
        if (steady) this.isMapShown = mapEnabled;

        int contentVisibility;
        if (mapEnabled) contentVisibility = View.VISIBLE;
        else contentVisibility = liveTrackerView == null ? View.GONE : View.INVISIBLE;

        int guiMapVisibility;
        if (locked) guiMapVisibility = contentVisibility;
        else guiMapVisibility = View.INVISIBLE;

        int mapOnlyVisibility = mapEnabled ? View.VISIBLE : View.GONE;

        int guiFixVisibility;
        guiFixVisibility = mapEnabled ? View.GONE : View.VISIBLE;

        Resources res = getResources();

        // Map mode uses the small text sizes and content height so the metrics row fits under the
        // map; sizes are applied in pixels from dimens.
        int timeTextRes = mapEnabled ? R.dimen.tv_time_text_size_small : R.dimen.tv_time_text_size;
        int valueTextSizeRes = mapEnabled ? R.dimen.wp_value_text_size_small : R.dimen.wp_value_text_size;
        int contentHeightRes = mapEnabled ? R.dimen.wp_content_height_small : R.dimen.wp_content_height;
        float titleTextSize = res.getDimension(timeTextRes);
        float mediumTextSize = res.getDimension(valueTextSizeRes);
        int contentHeight = res.getDimensionPixelSize(contentHeightRes);

        mapLocateView.setVisibility(guiMapVisibility);
        mapSatelliteView.setVisibility(guiMapVisibility);
        mapCloseView.setVisibility(guiMapVisibility);
        mapPauseView.setVisibility(guiMapVisibility);
        mapLockView.setVisibility(guiMapVisibility);

        if (liveTrackerView != null) {
            liveTrackerView.setVisibility(contentVisibility);

            separator1.setVisibility(guiFixVisibility);
            speedValue.setVisibility(guiFixVisibility);
            speedLabel.setVisibility(guiFixVisibility);

            separator2.setVisibility(guiFixVisibility);
            calorieValue.setVisibility(guiFixVisibility);
            calorieLabel.setVisibility(guiFixVisibility);

            if (locked) liveTrackerView.hideRouteView();
            else liveTrackerView.showRouteView();
        } else if (noGpsView != null) {
            noGpsView.setVisibility(contentVisibility);

            mapLocateView.setVisibility(View.GONE);
            mapSatelliteView.setVisibility(View.GONE);
            distanceValue.setVisibility(guiFixVisibility);
            distanceLabel.setVisibility(guiFixVisibility);

            separator1.setVisibility(guiFixVisibility);
            speedValue.setVisibility(guiFixVisibility);
            speedLabel.setVisibility(guiFixVisibility);

            separator2.setVisibility(guiFixVisibility);
        }

        separator3.setVisibility(contentVisibility);

        timeValue.setVisibility(mapOnlyVisibility);
        timeLabel.setVisibility(mapOnlyVisibility);

        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        speedValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
        distanceValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
        calorieValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
        timeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
        separator1.getLayoutParams().height = contentHeight;
        separator2.getLayoutParams().height = contentHeight;
        separator3.getLayoutParams().height = contentHeight;

        fakeTotalProgressView.setVisibility(mapEnabled ? View.GONE : View.INVISIBLE);

        // Controls of the workout screen without map
        if (ViewHelper.setTagIfChanged(gpsSignalView, View.VISIBLE, false)) {
            gpsSignalView.setVisibility(guiFixVisibility);
        }
        if (ViewHelper.setTagIfChanged(gpsText, View.VISIBLE, false)) {
            gpsText.setVisibility(guiFixVisibility);
        }
        timeLeftText.setVisibility(guiFixVisibility);
        settingsView.setVisibility(guiFixVisibility);
        noMapGroup.setVisibility(guiFixVisibility);
        rectProgress.setVisibility(guiFixVisibility);
        if (ViewHelper.setTagIfChanged(lockView, View.VISIBLE, false)) {
            lockView.setVisibility(guiFixVisibility);
        }
        pauseView.setVisibility(guiFixVisibility);
        if (ViewHelper.setTagIfChanged(mapView, View.VISIBLE, false)) {
            mapView.setVisibility(guiFixVisibility);
        }
        if (ViewHelper.setTagIfChanged(mapRippleView, View.VISIBLE, false)) {
            mapRippleView.setVisibility(guiFixVisibility);
        }

        // Reports result 4101 with the map state on every layout change.
        setResult(4101, mapEnabled);
    }

    @Override
    public boolean hasCustomToolbar() {
        // Close the map first when it is open
        if (mapCloseView != null && mapCloseView.getVisibility() == View.VISIBLE) {
            applyMapLayout(false, false, true);
            return true;
        }
        return super.hasCustomToolbar();
    }

    // Returns the Y position of the pause button (or of the map pause button
    // while the map is shown), or a fallback value when it is not available.
    public float getOverlayAnchorY() {
        // map hidden — use the pause button center
        if (pauseView != null && !isMapShown) return pauseView.getY() + pauseView.getHeight() / 2;
        // map shown — use the map pause button
        if (mapPauseView != null && isMapShown) {
            float h = liveTrackerView != null ? liveTrackerView.getHeight() : 0;
            return h == 0 ? 0.8f : mapPauseView.getY() + mapPauseView.getHeight() * 0.4f;
        }
        return 0.75f;
    }

    /**
     * Pausing hides the pause, lock, map and skip buttons, and so does an open map; the trailing
     * refresh redraws the numbers for the new state.
     */
    public void setPauseMode(boolean paused) {
        int value = paused ? View.INVISIBLE : View.VISIBLE;
        applyMapLayout(this.isMapShown, !paused, false);

        int value2 = this.isMapShown ? View.INVISIBLE : value;
        pauseView.setVisibility(value2);
        if (ViewHelper.setTagIfChanged(lockView, View.VISIBLE, false))
            lockView.setVisibility(value2);
        if (ViewHelper.setTagIfChanged(mapView, View.VISIBLE, false))
            mapView.setVisibility(value2);
        if (ViewHelper.setTagIfChanged(mapRippleView, View.VISIBLE, false))
            mapRippleView.setVisibility(value2);
        if (ViewHelper.setTagIfChanged(skipView, View.VISIBLE, false))
            skipView.setVisibility(value2);

        refreshWorkoutData();
    }

    /**
     * Ignored unless resumed. When searching, a level of 0 or below, or a map that was already
     * clicked, finishes the ripple cycle; any positive level before the first map click starts it.
     */
    public void onGpsStateChanged(boolean searching, int detectLevel) {
        if (!isResumed()) return;

        if (searching) {
            if (detectLevel >= 0) {
                updateGpsSignal(searching, detectLevel);
            }

            if (detectLevel <= 0 || mapEnabled) {
                if (rippleDrawable != null) {
                    rippleDrawable.finishCycle();
                }
            } else {
                if (rippleDrawable != null) {
                    rippleDrawable.start();
                }
            }
        } else {
            updateGpsSignal(searching, 0);
        }
    }

    /**
     * A negative level keeps the stored one: a stored level above 0 draws as 1, otherwise the
     * stored value is drawn. For example, stored 3 and received -1 draw the level-1 icon in red.
     * Levels 2 and 3 are white and others are red, and not searching always shows the grey level-0
     * icon.
     */
    void updateGpsSignal(boolean searching, int receivedLevel) {
        if (receivedLevel >= 0) {
            gpsSignalLevel = receivedLevel;
        } else if (gpsSignalLevel > 0) {
            receivedLevel = 1;
        } else {
            receivedLevel = gpsSignalLevel;
        }

        int finalColor = colorRed;
        int drawable;
        switch (receivedLevel) {
            case 1: drawable = R.drawable.gps_signal_1; break;
            case 2: drawable = R.drawable.gps_signal_2; finalColor = colorWhite; break;
            case 3: drawable = R.drawable.gps_signal_3; finalColor = colorWhite; break;
            default: drawable = R.drawable.gps_signal_0; break;
        }
        lastGpsSignalLevel = gpsSignalLevel;

        if (searching) {
            gpsSignalView.setImageResource(drawable);
            gpsText.setTextColor(finalColor);
        } else {
            gpsSignalView.setImageResource(R.drawable.gps_signal_0);
            gpsText.setTextColor(colorWhite20);
        }
    }

    /**
     * With store false the lock is only redrawn, which is how handler message 2 and notifyListener
     * reapply a persisted lock without rewriting it.
     */
    public void setScreenLocked(boolean isLocked, boolean store) {
        if (store) this.isLocked = isLocked;

        int visibility = isLocked ? View.INVISIBLE : View.VISIBLE;
        applyMapLayout(this.isMapShown, !isLocked, false);

        if (ViewHelper.setTagIfChanged(prevWorkoutView, View.VISIBLE, false))
            prevWorkoutView.setVisibility(visibility);
        nextWorkoutView.setVisibility(visibility);
        // An open map hides settings even when unlocked, because the map toolbar replaces those
        // controls.
        if (this.isMapShown) visibility = View.INVISIBLE;
        settingsView.setVisibility(visibility);

        // While paused, the action buttons stay invisible regardless of lock, matching what
        // setPauseMode shows.
        if (!isWorkoutPaused()) {
            pauseView.setVisibility(visibility);
            if (ViewHelper.setTagIfChanged(lockView, View.VISIBLE, false))
                lockView.setVisibility(visibility);
            if (ViewHelper.setTagIfChanged(mapView, View.VISIBLE, false))
                mapView.setVisibility(visibility);
            if (ViewHelper.setTagIfChanged(mapRippleView, View.VISIBLE, false))
                mapRippleView.setVisibility(visibility);
            if (ViewHelper.setTagIfChanged(mapCloseView, View.VISIBLE, false))
                mapCloseView.setVisibility(visibility);
            if (ViewHelper.setTagIfChanged(mapLockView, View.VISIBLE, false))
                mapLockView.setVisibility(visibility);

        } else {
            pauseView.setVisibility(View.INVISIBLE);
            if (ViewHelper.setTagIfChanged(lockView, View.VISIBLE, false))
                lockView.setVisibility(View.INVISIBLE);
            if (ViewHelper.setTagIfChanged(mapView, View.VISIBLE, false))
                mapView.setVisibility(View.INVISIBLE);
            if (ViewHelper.setTagIfChanged(mapRippleView, View.VISIBLE, false))
                mapRippleView.setVisibility(View.INVISIBLE);
            if (ViewHelper.setTagIfChanged(mapCloseView, View.VISIBLE, false))
                mapCloseView.setVisibility(View.INVISIBLE);
            if (ViewHelper.setTagIfChanged(mapLockView, View.VISIBLE, false))
                mapLockView.setVisibility(View.INVISIBLE);
        }

        // Uses the argument rather than the field, so an unstored lock still gets its progress
        // color.
        updateProgressColor(isLocked);

        // Only locking sends result 4100; unlocking sends nothing here.
        if (isLocked) setResult(4100, true);
    }

    // ── Map lifecycle ──────────────────────────

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded so the map view can release memory with the fragment.
        if (liveTrackerView != null) liveTrackerView.onLowMemory();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting shares onPageShown with external page switches, restarting the map and
        // redrawing at once.
        onPageShown();
    }

    public void onPageShown() {
        if (liveTrackerView != null) {
            liveTrackerView.onStart();
        }
        // Reschedules the tick only if isTicking is still set.
        refreshWorkoutData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        // Registration waits for both the receiver and filter from onCreateView and for a context,
        // so an early resume does not crash.
        if (broadcastReceiver != null && updateFilter != null && context != null) {
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(broadcastReceiver, updateFilter);
        }
        if (liveTrackerView != null) {
            // Drawing is re-enabled and the route reloaded before the map view resumes.
            liveTrackerView.setShouldSkipDraw(false);
            liveTrackerView.refreshRoute();
            liveTrackerView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view's state goes into the same bundle that onCreateView later hands back
        // through savedState.
        if (liveTrackerView != null) liveTrackerView.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        Context context = getContext();
        // Unregistered here so broadcasts arriving while paused cannot stop the tick loop.
        if (broadcastReceiver != null && context != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        if (liveTrackerView != null) {
            liveTrackerView.setShouldSkipDraw(true);
            liveTrackerView.onPause();
        }
    }

    public void onPageHidden() {

        Context context = getContext();
        // Lock and map flags are persisted only while the workout itself reports not locked;
        // loadColorsAndLabels reads them back.
        if (context != null && workout != null && !workout.isLocked()) {
            CacheUtils.workoutScreenLocked(context, this.isLocked);
            CacheUtils.keyMapShowing(context, this.isMapShown);
        }

        if (liveTrackerView != null) liveTrackerView.onStop();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hiding on stop mirrors onStart calling onPageShown.
        onPageHidden();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling both views lets inflateMapView run again for a new view hierarchy.
        if (liveTrackerView != null) {
            liveTrackerView.onDestroy();
            liveTrackerView = null;
        }
        noGpsView = null;
        // Drops pending ticks and delayed map or lock messages so nothing touches the destroyed
        // views.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        String label = "";
        int viewId = view.getId();

        // Each handled button sets a label for the analytics event at the end; the satellite
        // toggle and unknown ids return without logging.
        switch (viewId) {
            case R.id.iv_settings:
                ContainerActivity.startContainer(context, 2, true);
                label = "设置";
                break;
            case R.id.iv_pause:
                notifyListener(true);
                label = "暂停";
                break;
            case R.id.iv_pre_workout:
                skipWorkout(false);
                label = "上一训练";
                break;
            case R.id.iv_nxt_workout:
                skipWorkout(true);
                label = "下一训练";
                break;
            // Both lock buttons fall through to the same stored lock.
            case R.id.iv_lock:
                // Lock button in bottom bar - lock the screen
            case R.id.iv_map_lock:
                // Lock button in map toolbar - lock the screen
                setScreenLocked(true, true);
                label = "Lock";
                break;

            case R.id.tv_skip:
                skipWorkout(true);  // skip to next
                label = "跳过Ready";
                break;

            // ── MAP BUTTONS ────────────────────────────────────────────────────
            case R.id.iv_map:
                // Opening the map stores isMapShown, marks the map as clicked for good, and stops
                // the ripple hint.
                applyMapLayout(true, true, true);

                mapEnabled = true;
                WorkoutUtils.keyMapClicked(context, true);
                if (rippleDrawable != null) {
                    rippleDrawable.stop();
                }
                label = "地图";
                break;
            case R.id.iv_map_close:
                applyMapLayout(false, false, true);
                label = "关闭地图";
                break;
            case R.id.iv_map_locate:
                if (liveTrackerView != null) liveTrackerView.resumeFollowing();
                label = "定位";
                break;
            case R.id.iv_map_satellite:
                if (liveTrackerView != null) {
                    isSatelliteMode = !isSatelliteMode;
                    liveTrackerView.setSatelliteEnabled(isSatelliteMode);
                    // The icon shows the mode a tap would switch to.
                    int imgRes = isSatelliteMode ? R.drawable.ic_workout_map_normal : R.drawable.ic_workout_map_satellite;
                    mapSatelliteView.setImageResource(imgRes);
                }
                return; // no analytics for toggle between map types
            case R.id.iv_map_pause:
                notifyListener(true);
                label = "暂停";
                break;
            default:
                return;
        }

        Analytics.logEventSample1WithValue(context, "点击", getPageName(), label, null);
    }
}
