/*
 * Shows today's step count, distance, calories and walking time, and starts or pauses the step
 * counter. onCreateView binds the views and registers StatusReceiver, then setupListeners wires
 * the clicks and calls loadStepData, which may start counting and finishes in notifyListener to
 * style the running or paused state. Later values arrive as StatusReceiver broadcasts that
 * overwrite the steps, seconds, calories and nowSpeed fields and redraw through updateStepValues.
 * A StepAnimator counts the shown number up towards the new total, and a ResumeCheck runnable
 * keeps rescheduling itself while step changes keep arriving, which keeps the circle animation in
 * step with the counter. displaySteps is stored on pause and read back on resume and in
 * loadStepData.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.jiu.bjjbstep.R;

import java.math.BigDecimal;

import me.itangqi.waveloadingview.WaveLoadingView;

import steptracker.stepcounter.pedometer.InstructionsActivity;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.CrashLogger;
import steptracker.stepcounter.pedometer.utils.IssueChecker;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import steptracker.stepcounter.pedometer.utils.StepMetrics;
import steptracker.stepcounter.pedometer.view.LoadingDrawable;

/**
 * Also listens to its own inner tab bar: selecting or reselecting a tab passes the tab's position
 * to setResult with the code 6; unselecting does nothing.
 */
public class TodayFragment extends StepFragment implements TabLayout.OnTabSelectedListener {

    TextView startButtonLabel;
    TextView stepCountText;
    TextView stepGoalText;
    TextView pauseText;
    TextView stepLabelText;
    TextView distanceText;
    TextView calorieText;
    TextView walkingTimeText;
    TextView distanceLabel;
    TextView walkingTimeLabel;
    TextView calorieLabel;
    View distanceLayout;
    View calorieLayout;
    View walkingTimeLayout;
    WaveLoadingView waveView;
    ImageView circleImage;
    LoadingDrawable circleDrawable;
    StatusReceiver statusReceiver;
    ResumeCheck resumeCheck;
    View rootView;
    View pauseCover;
    View stepLayout;
    View dataLayout;
    View startButton;
    TabLayout tabLayout;
    FloatingActionButton startIapButton;
    /**
     * Local copy of whether counting is on; set from the service check, from user clicks and from
     * broadcasts, and read by the animation and resume-check logic.
     */
    boolean counterRunning = false;
    /**
     * Wall-clock milliseconds of the last broadcast that changed steps; scheduleResumeCheck treats
     * anything older than 1500 ms as stale.
     */
    long lastStepUpdateTime = 0;
    /**
     * Number currently on screen, which can trail steps while a StepAnimator is counting up; a
     * negative stored value means none was saved.
     */
    int displaySteps;
    int steps = 0;
    int seconds = 0;
    double calories = 0, nowSpeed = 0;
    StepAnimator stepAnimator = null;
    /**
     * Default goal until loadStepData reads the saved one; updateStepValues divides by it for the
     * wave progress.
     */
    int stepGoal = 1000;
    /**
     * Set from AbConfig.isIapEnabled in onCreateView, before adjustLayoutForScreen reads it to
     * choose between the start button and the floating button.
     */
    boolean useCompactLayout;

    /**
     * Sets the bottom holder height only when the "value_mark" argument is nonzero, the host is
     * MainActivity and its listener reports a nonzero height; it runs at creation and again on
     * each height-change broadcast.
     */
    private void applyValueMark(View view, Activity activity) {
        if (getIntArg("value_mark", 0) != 0) {
            if(activity instanceof MainActivity) {
                BottomAdLayoutListener adListener = ((MainActivity) activity).layoutChangeListener;
                if(adListener != null && adListener.getAdHeight() != 0) {
                    BottomAdLayoutListener.setAdHolderHeight(view, adListener.getAdHeight());
                }
            }
        }
    }

    /**
     * Sets the text, then shrinks the font until the text fits the view's current width; it never
     * makes the font larger again.
     */
    private void fitTextToWidth(final TextView textView, final String text) {
        final TextPaint tp = textView.getPaint();
        int width = textView.getWidth();
        textView.setText(text);
        // A width of 0 means the view has not been laid out yet, so the fit is retried after
        // layout with whatever text the view holds by then.
        if (width == 0) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    CharSequence currentText = textView.getText();
                    if (currentText != null) {
                        fitTextToWidth(textView, currentText.toString());
                    } else {
                        fitTextToWidth(textView, text);
                    }
                }
            });
            return;
        }
        // Each pass scales the size by width over measured width; e.g. a 250 px wide text in a 200
        // px view at 40 px gives 40*200/250 = 32 px, and then the text is measured again.
        while (true) {
            float textWidth = tp.measureText(text);
            if (width >= textWidth) {
                break;
            } else {
                float textSize = textView.getTextSize();
                float ts = textSize * (width) / textWidth;
                // Forces at least a 1 px step so that rounding cannot leave the loop stuck on
                // almost the same size.
                if(textSize - ts < 1) {
                    ts = textSize - 1;
                }
                // Stops below 10 px even if the text still overflows, which leaves the size at its
                // last value of 10 px or more.
                if (ts < 10) break;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
            }
        }
    }

    /**
     * Sends the local show-fix-issue broadcast only when IssueChecker reports an issue that is not
     * yet handled; the flag is written first, so callers that check "key_fix_issue_showed" don't
     * trigger it again.
     */
    private void broadcastShowFixIssue() {
        FragmentActivity activity = getActivity();
        if (activity != null && IssueChecker.getInstance(activity).hasIssue(activity, true)) {
            if (!IssueChecker.getInstance(activity).isIssueHandled()) {
                AchievementUtils.putBooleanPrefSafe(activity, "key_fix_issue_showed", true);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_SHOW_FIX_ISSUE"));
            }
        }
    }

    private void adjustLayoutForScreen() {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int slot = 20;
        // shrink the top holder on short screens
        if (displayMetrics.heightPixels / displayMetrics.density < 580) {
            // Example: 1600 px high at density 3 is about 533 dp, under 580, so the holder loses
            // its vertical weight and is fixed at 20*3 = 60 px.
            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayout constraintLayout = (ConstraintLayout) circleImage.getParent();
            constraintSet.clone(constraintLayout);
            constraintSet.setVerticalWeight(R.id.v_holder_0, 0f);
            constraintSet.constrainHeight(R.id.v_holder_0, (int) (slot * displayMetrics.density));
            constraintSet.applyTo(constraintLayout);
        }

        int visibility = View.VISIBLE;
        int startFabVisibility = View.INVISIBLE;
        final float withMargin = 1.78125f;

        // Example: 1080x1920 gives 1.777, below 1.78125, so in compact mode the start button and
        // its label are hidden (GONE) and the floating button is shown; otherwise the floating
        // button stays INVISIBLE and keeps its space.
        float windowRatio = displayMetrics.heightPixels * 1.0f / displayMetrics.widthPixels;
        if (windowRatio < withMargin) {
            if (useCompactLayout) {
                startFabVisibility = View.VISIBLE;
            }
            if (useCompactLayout) {
                visibility = View.GONE;
            }
        }
        startIapButton.setVisibility(startFabVisibility);
        startButton.setVisibility(visibility);
        startButtonLabel.setVisibility(visibility);
    }

    /**
     * Redraws the step number. An animator still inside its duration first runs one frame so
     * displaySteps catches up, and is then cancelled and replaced.
     */
    private void updateStepDisplay() {
        boolean stepAnimationRunning = false;
        if (stepAnimator != null && !stepAnimator.isFinished()) {
            stepAnimator.run();
            stepAnimationRunning = true;
        }
        cancelStepAnimation();
        int diff = steps - displaySteps;
        // A count that dropped or stayed the same, or grew by one with no animation running, is
        // shown at once; any larger rise starts a 1000 ms count-up with 30 ms frames from the
        // current displayed value.
        if (diff <= 0 || (!stepAnimationRunning && diff == 1)) {
            displaySteps = steps;
            stepCountText.setText(String.valueOf(displaySteps));
            stepLabelText.setText(LanguageUtils.getStepsLabel(getActivity(), displaySteps));
        } else {
            stepAnimator = new StepAnimator(30, displaySteps, 1000);
            stepLabelText.postDelayed(stepAnimator, stepAnimator.getInterval());
        }
    }

    /**
     * The animator reposts itself on stepLabelText, so its callbacks are removed from that view
     * before the field is cleared.
     */
    private void cancelStepAnimation() {
        if (stepAnimator != null) {
            stepLabelText.removeCallbacks(stepAnimator);
            stepAnimator = null;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.drawable.ic_today;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        Activity activity = getActivity();
        view = inflater.inflate(R.layout.frag_today, container, false);

        bindViews(view);

        IntentFilter filter = new IntentFilter("com.jiu.bjjbstep.BROADCAST_STATUS");
        filter.addAction("com.jiu.bjjbstep.BROADCAST_CONFIG");
        filter.addAction("com.jiu.bjjbstep.BROADCAST_EXTRA_CONFIG");
        filter.addAction("com.jiu.bjjbstep.BROADCAST_CONFIG_UNIT_TYPE_CHANGE");
        filter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_START_PAUSE");
        filter.addAction("com.jiu.bjjbstep.ACTION_BROADCAST_AD_HEIGHT_CHANGED");
        statusReceiver = new StatusReceiver();

        if (activity != null) {
            useCompactLayout = AbConfig.isIapEnabled(activity);
            activity.registerReceiver(statusReceiver, filter);
            setupListeners(activity);
            applyValueMark(view, activity);
        }

        adjustLayoutForScreen();
        requestStepData();

        return view;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        setResult(6, tab.getPosition());
    }

    @Override
    public String getTitle() {
        return "Today界面";
    }

    /**
     * Refreshes the values (with the wave animation flag set) before restyling, and returns after
     * that refresh if there is no activity.
     */
    void notifyListener(boolean running) {
        updateStepValues(true);
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }

        int resId = R.string.pause;
        int drawableRes = R.drawable.ic_pause;
        // Running: hides the pause cover, starts the wave and schedules an immediate resume check.
        // Stopped: shows the cover, ends the wave, cancels the resume check and stops the circle.
        if (running) {
            pauseCover.setVisibility(View.INVISIBLE);
            stepCountText.setAlpha(1);
            startButton.setBackgroundResource(R.drawable.selector_main_pause);
            startIapButton.setColorNormalResId(R.color.white_20);
            startIapButton.setColorPressedResId(R.color.white_20);
            waveView.setWaveColor(ContextCompat.getColor(activity, R.color.today_wave));
            pauseText.setVisibility(View.INVISIBLE);
            waveView.startAnimation();
            scheduleResumeCheck(true);
        } else {
            pauseCover.setVisibility(View.VISIBLE);
            startButton.setBackgroundResource(R.drawable.selector_main_start);
            startIapButton.setColorNormalResId(R.color.green);
            startIapButton.setColorPressedResId(R.color.green);
            waveView.setWaveColor(ContextCompat.getColor(activity, R.color.today_wave));
            // The label reads "start" only while the counter has not been started in this process
            // and checkAndMarkStartToday returns true; in every other stopped case it reads
            // "resume" and the paused text is shown.
            if (!AchievementUtils.counterStarted && AchievementUtils.checkAndMarkStartToday(activity, false)) {
                // not started yet
                resId = R.string.start;
                pauseText.setVisibility(View.INVISIBLE);
            } else {
                // started. but stopped
                pauseText.setVisibility(View.VISIBLE);
                resId = R.string.resume;
            }
            drawableRes = R.drawable.ic_start;
            waveView.endAnimation();
            cancelResumeCheck();
            stopAnimation();
        }
        startButtonLabel.setText(resId);
        // Relative compound drawables exist only from API 17, so older devices use the absolute
        // left position.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            startButtonLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableRes, 0, 0, 0);
        } else {
            startButtonLabel.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        }
        startIapButton.setImageResource(drawableRes);
    }

    /**
     * Unit type 0 selects kilometres and any other value miles; updateStepValues converts the
     * distance with the same test.
     */
    void updateUnitLabels() {
        int type = AchievementUtils.getUnitType(getActivity());
        if (type == 0) {
            distanceLabel.setText(getString(R.string.unit_km));
        } else {
            distanceLabel.setText(getString(R.string.unit_miles));
        }

        fitTextToWidth(walkingTimeLabel, getString(R.string.walking_time));
        calorieLabel.setText(getString(R.string.unit_kcal));
    }

    /**
     * Reloads the goal and today's totals. The stored displayed count is used unless it is
     * negative, in which case the display jumps straight to the real count.
     */
    void loadStepData() {
        FragmentActivity activity = getActivity();
        stepGoal = AchievementUtils.getGoal(activity);
        stepGoalText.setText(getString(R.string.goal_with_value, String.valueOf(stepGoal)));
        AchievementUtils.refreshTodayStatus(activity);
        displaySteps = AchievementUtils.getDisplaySteps(activity);
        steps = AchievementUtils.todaySteps;
        if (displaySteps < 0) {
            displaySteps = steps;
        }
        seconds = AchievementUtils.todaySeconds;
        calories = AchievementUtils.todayCalories;
        nowSpeed = AchievementUtils.todaySpeed;

        counterRunning = AchievementUtils.isCountServiceRunning(activity);
        boolean hasConfig = AchievementUtils.shouldAlive(activity);
        boolean isFirstTime = AchievementUtils.shouldShowProfile(activity);
        boolean notStarted = AchievementUtils.checkAndMarkStartToday(activity, !isFirstTime);
        CrashLogger.getInstance().appendLog(activity, "service started:" + counterRunning + ", should start:" + hasConfig + " show profile:" + isFirstTime);
        // Counting is started automatically only when the service is not running, no profile is
        // pending, and either today has not started yet or shouldAlive is true.
        if (!isFirstTime && !counterRunning) {
            if (notStarted || hasConfig) {
                boolean started = AchievementUtils.counterStarted;
                AchievementUtils.startCounting(activity);
                counterRunning = true;
                // The fix-issue prompt needs shouldAlive true, counting not already started in
                // this process, and the prompt flag not yet set.
                if (hasConfig && !started && !AchievementUtils.isBooleanPrefTrue(activity, "key_fix_issue_showed")) {
                    broadcastShowFixIssue();
                }
            }
        }

        notifyListener(counterRunning);
    }

    /**
     * Sends a data request only while counting is on; unlike the click notices, this goes out as a
     * global broadcast.
     */
    void requestStepData() {
        if (counterRunning && getActivity() != null) {
            getActivity().sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_REQ_DATA"));
        }
    }

    void cancelResumeCheck() {
        if (resumeCheck != null) {
            stepLayout.removeCallbacks(resumeCheck);
            resumeCheck = null;
        }
    }

    /**
     * Called from onDestroyView so the views no longer hold the anonymous listeners, each of which
     * refers to this fragment.
     */
    void clearClickListeners() {
        startButton.setOnClickListener(null);
        startIapButton.setOnClickListener(null);
        waveView.setOnClickListener(null);
        stepLayout.setOnClickListener(null);
        calorieLayout.setOnClickListener(null);
        distanceLayout.setOnClickListener(null);
        walkingTimeLayout.setOnClickListener(null);
    }

    /**
     * Local broadcast sent after each user action on this screen.
     */
    void broadcastActionClicked() {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_ACTION_CLICKED"));
        }
    }

    /**
     * These three wrappers check for null because circleDrawable is created only in
     * setupListeners.
     */
    void startAnimation() {
        if (circleDrawable != null) {
            circleDrawable.start();
        }
    }

    void stopAnimation() {
        if (circleDrawable != null) {
            circleDrawable.stop();
        }
    }

    void pauseAnimation() {
        if (circleDrawable != null) {
            circleDrawable.finishCycle();
        }
    }

    @Override
    public int getLayoutId() {
        return R.string.today;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Besides looking up the views, it upper-cases the paused text and drops the data values to 18
     * sp on screens 480 px wide or less.
     */
    void bindViews(View view) {
        rootView = view;
        pauseCover = view.findViewById(R.id.v_pause_cover);
        stepLayout = view.findViewById(R.id.step_layout);
        dataLayout = view.findViewById(R.id.data_layout);
        startButton = view.findViewById(R.id.btn_start);
        startIapButton = view.findViewById(R.id.btn_start_iap);
        startButtonLabel = view.findViewById(R.id.tv_start);
        stepCountText = view.findViewById(R.id.step_count);
        stepLabelText = view.findViewById(R.id.step_text);
        stepGoalText = view.findViewById(R.id.step_goal);
        calorieText = view.findViewById(R.id.data_calorie);
        distanceText = view.findViewById(R.id.data_distance);
        distanceLabel = view.findViewById(R.id.tv_label_distance);
        walkingTimeLabel = view.findViewById(R.id.tv_label_walking_time);
        calorieLabel = view.findViewById(R.id.tv_label_kcal);
        walkingTimeText = view.findViewById(R.id.data_walking_time);
        waveView = view.findViewById(R.id.waveLoadingView);
        circleImage = view.findViewById(R.id.circle_animation);
        pauseText = view.findViewById(R.id.pause_text);
        pauseText.setText(getString(R.string.paused).toUpperCase());
        distanceLayout = view.findViewById(R.id.distance_layout);
        calorieLayout = view.findViewById(R.id.calorie_layout);
        walkingTimeLayout = view.findViewById(R.id.walking_time_layout);
        tabLayout = view.findViewById(R.id.tab_layout);

        int width = getResources().getDisplayMetrics().widthPixels;
        if (width <= 480) {
            calorieText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            distanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            walkingTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
    }

    /**
     * Fresh step updates while counting start the circle; no fresh updates while counting call
     * finishCycle; counting off stops it; fresh updates with counting off change nothing.
     */
    void updateAnimation(boolean running) {
        if (!running) {
            if (counterRunning) {
                pauseAnimation();
            } else {
                stopAnimation();
            }
        } else if (counterRunning) {
            startAnimation();
        }
    }

    /**
     * Must run after bindViews; it ends by filling the unit labels and loading the data. The inner
     * tab bar is built only inside MainActivity and is shown only when the "inner_tab" argument is
     * "1", otherwise 8 (View.GONE).
     */
    void setupListeners(Context context) {

        if (tabLayout != null) {
            // update tab bar visibility
            if (context instanceof MainActivity) {
                int visibility = 8;
                String val = getStringArg("inner_tab");
                if ("1".equals(val)) {
                    visibility = View.VISIBLE;
                }
                tabLayout.setVisibility(visibility);

                MainActivity activity = (MainActivity) context;
                CustomTabStyler tabListener = activity.tabListener;

                tabLayout.addOnTabSelectedListener(this);
                // Adds one tab per fragment of the activity, then hands the first tab to the
                // activity's tab listener.
                for (final StepFragment f : activity.fragments) {
                    TabLayout.Tab tab = CustomTabStyler.newTab(context, tabLayout, f);
                    tabLayout.addTab(tab);
                }

                TabLayout.Tab tab = tabLayout.getTabAt(0);
                tabListener.onTabSelected(tab);
            }
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean run;
                // The toggle asks the service whether it is running instead of trusting
                // counterRunning, so a stale local flag cannot flip it the wrong way.
                if (!AchievementUtils.isCountServiceRunning(getActivity())) {
                    Analytics.logEventSample1WithValue(getActivity(), "点击", getTitle(), "RESUME", null);
                    AchievementUtils.startCounting(getActivity());
                    run = true;
                } else {
                    Analytics.logEventSample1WithValue(getActivity(), "点击", getTitle(), "PAUSE", null);
                    AchievementUtils.stopCounting(getActivity());
                    run = false;
                }
                counterRunning = run;
                broadcastActionClicked();
                notifyListener(counterRunning);
            }
        });

        startIapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button reuses the start button's click path.
                startButton.performClick();
            }
        });

        waveView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                Analytics.logEventSample1WithValue(getActivity(), "点击", getTitle(), "水波", null);
                AchievementUtils.startActivitySafe(getActivity(), new Intent(getActivity(), InstructionsActivity.class));
                broadcastActionClicked();
            }
        });

        // Each data tile opens the data page with its own index: distance 3, calories 1, walking
        // time 2.
        distanceLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                Analytics.logEventSample1WithValue(getActivity(), "点击", getTitle(), "下方距离", null);
                AchievementUtils.openDataPage(getActivity(), 3);
                broadcastActionClicked();
            }
        });

        calorieLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                Analytics.logEventSample1WithValue(getActivity(), "点击", getTitle(), "下方卡路里", null);
                AchievementUtils.openDataPage(getActivity(), 1);
                broadcastActionClicked();
            }
        });

        walkingTimeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                Analytics.logEventSample1WithValue(getActivity(), "点击", getTitle(), "点击下方时间", null);
                AchievementUtils.openDataPage(getActivity(), 2);
                broadcastActionClicked();
            }
        });

        // The circle spans 80% of the screen width with a ring 24 dp thick; e.g. 1080 px at
        // density 3 gives an outer radius of 432 and an inner one of 432 - 72 = 360.
        int avilibaleSize = (int) (80 * getActivity().getResources().getDisplayMetrics().widthPixels / 100f);
        float breadthSize = 24 * getActivity().getResources().getDisplayMetrics().density;
        circleDrawable = new LoadingDrawable(avilibaleSize / 2f, avilibaleSize / 2f - breadthSize);
        circleImage.setImageDrawable(circleDrawable);
        updateUnitLabels();
        loadStepData();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        setResult(6, tab.getPosition());
    }

    @Override
    public void onHiddenChanged(boolean flag) {
        super.onHiddenChanged(flag);
        if (!flag) {
            setResultInt(getLayoutId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResultInt(getLayoutId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(statusReceiver);
        statusReceiver = null;
        cancelStepAnimation();
        cancelResumeCheck();
        clearClickListeners();
    }

    /**
     * Returns true and keeps exactly one ResumeCheck queued while counting is on and the last step
     * change is under 1500 ms old. Example: steps change at t=10000; a check at 10800 passes and
     * queues the next for 12300, where 11500 < 12300 fails, so the chain stops and the circle
     * pauses until the next changing broadcast.
     */
    boolean scheduleResumeCheck(boolean immediate) {
        if (lastStepUpdateTime + 1500 > System.currentTimeMillis() && counterRunning) {
            if (resumeCheck == null) {
                resumeCheck = new ResumeCheck();
            } else {
                stepLayout.removeCallbacks(resumeCheck);
            }
            if (immediate) {
                stepLayout.post(resumeCheck);
            } else {
                stepLayout.postDelayed(resumeCheck, 1500);
            }
            return true;
        } else {
            // On false the pending run is removed but the object is kept, so the next scheduling
            // reuses it.
            if (resumeCheck != null) {
                stepLayout.removeCallbacks(resumeCheck);
            }
            return false;
        }
    }

    /**
     * Converts the raw values into the on-screen numbers and the wave progress.
     */
    void updateStepValues(boolean needStartAnimation) {

        float distance = StepMetrics.getInstance(getActivity()).stepsToDistance(steps);
        int unitType = AchievementUtils.getUnitType(getActivity());
        if (unitType != 0) {
            distance = StepMetrics.kmToMiles(distance);
        }

        // Rounds half-up to two places; e.g. 3.14159 km shows as "3.14". Calories keep one place,
        // so 45.67 shows as "45.7".
        String val = String.valueOf(new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
        distanceText.setText(val);
        val = String.valueOf(new BigDecimal(calories).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
        calorieText.setText(val);
        // Only whole minutes count: 119 seconds becomes 1 minute.
        val = TimeUtils.formatDurationWithUnits(getContext(), seconds / 60, false);
        fitTextToWidth(walkingTimeText, val);
        updateStepDisplay();

        // Example: goal 8000 and 2500 steps give 250000/8000 = 31 percent, capped at 100. For a
        // goal of 0 or less, the progress is 0 if steps do not exceed the goal and 100 otherwise.
        int percentage;
        if (stepGoal > 0) {
            percentage = (steps * 100) / stepGoal;
            if (percentage > 100) {
                percentage = 100;
            }
        } else {
            if (steps <= stepGoal) {
                percentage = 0;
            } else {
                percentage = 100;
            }
        }
        waveView.setProgressValue(percentage, counterRunning ? needStartAnimation : null);
    }

    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();

        // update tab bar visibility
        if(tabLayout != null) {
            String arg = getStringArg("inner_tab");
            int visibility = 8;
            if ("1".equals(arg)) {
                visibility = View.VISIBLE;
            }
            tabLayout.setVisibility(visibility);
        }

        boolean running = AchievementUtils.isCountServiceRunning(activity);
        if (running) {
            counterRunning = true;
        } else {
            counterRunning = false;
        }

        boolean hasConfig = AchievementUtils.shouldAlive(activity);
        boolean isFirstTime = AchievementUtils.shouldShowProfile(activity);
        boolean notStarted = AchievementUtils.checkAndMarkStartToday(activity, !isFirstTime);
        if ((notStarted || hasConfig) && !counterRunning) {
            if (!isFirstTime) {
                boolean started = AchievementUtils.counterStarted;
                AchievementUtils.startCounting(activity);
                counterRunning = true;
                if (hasConfig && !started && !AchievementUtils.isBooleanPrefTrue(activity, "key_fix_issue_showed")) {
                    broadcastShowFixIssue();
                }
            }
        }

        displaySteps = AchievementUtils.getDisplaySteps(activity);
        if (displaySteps < 0) {
            displaySteps = steps;
        }
        notifyListener(counterRunning);
        super.onResume();
    }

    @Override
    public void onPause() {
        stopAnimation();
        if (waveView != null) {
            waveView.endAnimation();
        }
        super.onPause();
        AchievementUtils.saveDisplaySteps(getContext(), displaySteps);

    }

    /**
     * Routes the registered actions. STATUS and CONFIG, unit-change and CONFIG carry on to
     * updateStepValues at the end; the other actions return early after their own work.
     */
    class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle config = intent.getExtras();
            if ("com.jiu.bjjbstep.BROADCAST_STATUS".equals(action)) {
                if (config != null) {
                    int steps = config.getInt("bundle_key_steps", 0);
                    // The timestamp moves only when the count actually changes, so repeated
                    // identical reports let the resume check run out.
                    if (TodayFragment.this.steps != steps) {
                        lastStepUpdateTime = System.currentTimeMillis();
                        TodayFragment.this.steps = steps;
                    }

                    seconds = config.getInt("bundle_key_seconds", 0);
                    calories = config.getDouble("bundle_key_calorie", 0);
                    nowSpeed = config.getDouble("bundle_key_now_speed", 0);
                    boolean isQuit = config.getBoolean("bundle_key_counter_is_quit", false);
                    // The service reports a quit flag; a change in the running state restyles
                    // everything, otherwise only the values are redrawn.
                    boolean newState = !isQuit;
                    if (newState != counterRunning) {
                        counterRunning = newState;
                        notifyListener(counterRunning);
                    } else {
                        updateStepValues(false);
                    }
                    scheduleResumeCheck(true);
                }
            } else {
                if ("com.jiu.bjjbstep.BROADCAST_CONFIG".equals(action)) {
                    if(config==null){
                        return;
                    }
                    // New stride, duration and weight go to StepMetrics before the redraw, so the
                    // distance uses them at once.
                    float stepStride = config.getFloat("key_step_stride");
                    float stepDuration = config.getFloat("key_step_duration");
                    float runningWeight = config.getFloat("key_weight");
                    StepMetrics.getInstance(getActivity()).updateParams(stepStride,stepDuration,runningWeight);
                } else if ("com.jiu.bjjbstep.BROADCAST_EXTRA_CONFIG".equals(action)) {
                    loadStepData();
                    return;
                } else if ("com.jiu.bjjbstep.BROADCAST_CONFIG_UNIT_TYPE_CHANGE".equals(action)) {
                    updateUnitLabels();
                } else if ("com.jiu.bjjbstep.ACTION_BROADCAST_START_PAUSE".equals(action)) {
                    // Flips the local flag without asking the service, then restyles.
                    counterRunning = !counterRunning;
                    notifyListener(counterRunning);
                    return;
                } else if("com.jiu.bjjbstep.ACTION_BROADCAST_AD_HEIGHT_CHANGED".equals(action)) {
                    FragmentActivity activity = getActivity();
                    if(rootView != null && activity != null) {
                        applyValueMark(rootView, activity);
                        return;
                    }
                    return;
                } else {
                    return;
                }
                updateStepValues(false);
            }
        }
    }

    /**
     * Each run reschedules itself 1500 ms later while updates are fresh and passes the result to
     * updateAnimation.
     */
    class ResumeCheck implements Runnable {

        @Override
        public void run() {
            boolean running = scheduleResumeCheck(false);
            updateAnimation(running);
        }
    }

    // Counts the displayed step number up towards the latest step count over a fixed duration.
    private class StepAnimator implements Runnable {

        /**
         * Frame delay in ms; the animator reposts itself with it on stepLabelText.
         */
        int interval;
        int startSteps;
        int duration;
        long startTime;
        /**
         * Set when the step gap is small against the duration; the count then grows by at most one
         * over clampCount per counting frame.
         */
        boolean fastGrowth = false;
        /**
         * Number of frames in which fast growth has let the count advance.
         */
        int clampCount = 0;

        StepAnimator(int interval, int startSteps, int duration) {
            this.interval = interval;
            this.startSteps = startSteps;
            this.duration = duration;
            startTime = SystemClock.elapsedRealtime();

            // With the 1000 ms duration used here, gaps under 10 steps take the slow path: 5 steps
            // gives 500 < 1000.
            if ((steps - startSteps) * 100 < duration) {
                fastGrowth = true;
                clampCount = 0;
            }
        }

        int getInterval() {
            return interval;
        }

        private boolean isFinished() {
            return SystemClock.elapsedRealtime() - startTime >= duration;
        }

        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            boolean update;
            // Once the duration has passed, the display snaps to the real count and the animator
            // removes itself.
            if (now - startTime >= duration) {
                if (displaySteps != steps) {
                    displaySteps = steps;
                    update = true;
                } else {
                    update = false;
                }
                cancelStepAnimation();
            } else {
                // Linear progress over the duration; e.g. from 100 to 150 steps after 400 ms gives
                // 50*400/1000 = 20, so 120 is shown. The long cast keeps the product from
                // overflowing an int.
                int addSteps = (int) ((long) (steps - startSteps) * (now - startTime) / duration);
                if (fastGrowth && addSteps > clampCount) {
                    // When the value one frame later would be exactly one higher, startTime moves
                    // forward by one interval, which delays all later frames.
                    boolean needDelay = (int) (now - startTime + interval) * (steps - startSteps) / duration == addSteps + 1;
                    if (needDelay) {
                        startTime += interval;
                    }
                    if (addSteps > clampCount + 1) {
                        addSteps = clampCount + 1;
                    }
                    clampCount++;
                }

                addSteps += startSteps;
                // The displayed number only moves up during animation; a count below what is shown
                // is never written here.
                if (displaySteps < addSteps) {
                    displaySteps = addSteps;
                    update = true;
                } else {
                    update = false;
                }

                // Reposts itself every interval until the duration has passed.
                stepLabelText.postDelayed(this, interval);
            }

            // Text is set only while attached to an activity, because the steps label needs a
            // context.
            if (update) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    stepCountText.setText(String.valueOf(displaySteps));
                    stepLabelText.setText(LanguageUtils.getStepsLabel(activity, displaySteps));
                }
            }
        }
    }
}
