/*
 * Shows one of today's workouts before it starts. The screen has its phases in a list, an
 * outdoor/treadmill switch, start, warm-up or settings and music buttons, and the state of a
 * background asset download. onCreate picks the workout from the "workout_data_pos" argument,
 * builds the phase rows and registers a local broadcast receiver; onCreateView binds views, starts
 * the download and wires the listeners. Every start goes through startWorkout, which may stop to
 * ask for location permission, GPS or a music player. It is re-entered later from the permission
 * result, from handler message 10, from broadcasts sent by the permission dialogs, or from
 * onResume. A WeakHandler carries download progress and these retries back to handleMessage2,
 * which ignores them once the fragment is destroyed.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.activity.ContainerActivity;
import steptracker.stepcounter.pedometer.activity.WorkoutActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.RouteTracker;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;
import steptracker.stepcounter.pedometer.widgets.DrivePermissionContinueDialog;
import steptracker.stepcounter.pedometer.widgets.DrivePermissionDialog;

public class TrainingInfoFragment extends TitleFragment
        implements View.OnClickListener,
        ActBroadCastReceiver.ActionListener,
        WeakHandler.MessageCallback {
    /**
     * Phase rows shown by the list adapter; cleared at the start of both onCreate and
     * loadTrainingItems, so rebuilding never duplicates rows.
     */
    ArrayList<MotionState> trainingItems = new ArrayList<>();
    /**
     * Index into today's workouts that is passed to WorkoutActivity; stays -1 when the argument is
     * missing or out of range.
     */
    int workoutPos = -1;
    ImageView startButton;
    FloatingActionButton settingsButton;
    FloatingActionButton musicButton;
    RadioGroup trainingTypeGroup;
    TextView descriptionView;
    TextView warmUpView;
    ConstraintLayout rootLayout;
    TextView downloadTextView;

    ProgressBar downloadProgressBar;
    TextView progressText;
    Group downloadingGroup;
    Group doneGroup;
    /**
     * Set by the first GPS-off stop in startWorkout, so a later GPS-off start shows the continue
     * dialog instead; onResume retries the start once and clears it.
     */
    private boolean gpsDialogShown = false;

    /**
     * Null unless onCreate found a valid position; then weekIndex and dayIndex keep their default
     * 0 and the subtitle shows those.
     */
    WorkoutRecord workoutData;
    int weekIndex;
    int dayIndex;
    /**
     * Non-null only while the asset download is unfinished; set to null once it reports done,
     * which also stops onSaveInstanceState from saving it and the download link from restarting
     * it.
     */
    ModelDownloader downloader;
    RecyclerView trainingList;
    /**
     * Created in onCreate, before onCreateView hands it to the downloader; pending messages are
     * removed in onDestroy.
     */
    private WeakHandler<TrainingInfoFragment> handler = null;
    private ActBroadCastReceiver<TrainingInfoFragment> receiver = null;
    /**
     * Set in onDestroy so that late handler messages do nothing.
     */
    private boolean stopped = false;

    /**
     * When true, the settings button starts a warm-up workout, the warm-up label is shown, and
     * settings move to the options menu.
     */
    boolean warmUpEnabled = false;
    /**
     * Passed to WorkoutActivity; set by whichever button started the workout.
     */
    boolean warmUpRequested = false;


    /**
     * Maps a percentage to one of three panel states. A value from 0 to 100 shows the bar: e.g. 45
     * sets the bar to 45 and formats 0.45 with no decimals. Above 100 the download has ended: if
     * the files are present, the done state is shown and the downloader is dropped, and with no
     * downloader left the call is ignored. Negative values, or values above 100 without the files,
     * show the retry link.
     */
    private void updateDownloadProgress(Context context, int percent) {
        if (percent >= 0) {
            if (percent <= 100) {
                showDownloadState(0);
                progressText.setText(
                        context.getString(R.string.download_percent,
                                AchievementUtils.formatPercent(context, (float) percent / 100, 0))
                );
                downloadProgressBar.setProgress(percent);
                return;
            }
            if (downloader == null) {
                return;
            }
            if (downloader.isDownloaded(context)) {
                Analytics.logEventDefaultWithValue(context, "Plan下载完成率", "start点击-下载成功", "", null);
                showDownloadState(1);
                downloader = null;
                return;
            }
        }
        showDownloadState(-1);
    }

    /**
     * Each check that can't pass yet shows a prompt and returns, and the permission and GPS
     * prompts lead back here, so all checks rerun from the top. Outdoor mode needs fine location
     * permission (request code 1, answered in onRequestPermissionsResult). Unless the
     * WorkoutUtils.keepScreenOn flag is set, it also needs an enabled GPS provider. Then a saved
     * music player package, if non-empty, must be installed.
     */
    private void startWorkout(FragmentActivity activity) {
        boolean treadmillMode = WorkoutUtils.isTreadmillMode(activity);
        if (!treadmillMode) {
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                return;
            }
            if (!WorkoutUtils.keepScreenOn) {
                LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                // Without a LocationManager the GPS check is skipped and the start goes on.
                if (locationManager != null) {
                    boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!enabled) {
                        if (!gpsDialogShown) {
                            // 仅在第一次提醒
                            WorkoutUtils.checkLocationSettings(getActivity(), handler, 11);
                            gpsDialogShown = true;
                        } else {
                            // Its allow action retries through onAction. Its cancel action sets
                            // keepScreenOn and posts message 10, so the next pass skips the GPS
                            // check.
                            new DrivePermissionContinueDialog(getActivity(), false, "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE", true,
                                    "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE")
                                    .show();
                        }
                        return;
                    }
                }
            }
        }
        String playerPackage = WorkoutUtils.getMusicPlayer(activity);
        if (playerPackage.length() > 0) {
            if (!WorkoutUtils.hasMusicPlayer(activity, playerPackage)) {
                WorkoutUtils.showMusicPicker(activity);
                return;
            }
        }
        RouteTracker.reset();
        WorkoutActivity.startAtPosition(activity, workoutPos, treadmillMode, warmUpRequested);
        // The host activity is finished right after the launch, so the workout screen replaces
        // this one.
        activity.finish();
    }

    /**
     * The training type is synced before the radio listener is attached, so that initial check
     * neither writes the mode back nor logs a switch. When warm-up is on, the settings button
     * shows a dot until it has been pressed once (pref key_warm_up_clicked).
     */
    private void setupViews() {
        final Context context = getContext();
        TrainingInfoAdapter adapter = new TrainingInfoAdapter(context, trainingItems);
        trainingList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        trainingList.setLayoutManager(layoutManager);
        updateTrainingType(context);

        trainingTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the treadmill button counts as outdoor.
                boolean checked = checkedId == R.id.rb_training_treadmill;
                WorkoutUtils.setTreadmillMode(group.getContext(), checked);
                descriptionView.setText(getString(checked ?
                        R.string.training_type_treadmill_desc :
                        R.string.training_type_outdoor_desc));
                Analytics.logEventSample1WithValue(group.getContext(),
                        "用户统计", "切换到" + (checked ? "室内" : "室外"),
                        "", null);
            }
        });
        startButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        if (warmUpEnabled) {
            boolean boolPref = AchievementUtils.getBooleanPref(context, "key_warm_up_clicked", false);
            settingsButton.setImageResource(
                    boolPref ? R.drawable.vector_ic_warm_no_dot :
                            R.drawable.vector_ic_warm_with_dot);
            warmUpView.setVisibility(View.VISIBLE);
        }

        downloadTextView.setOnClickListener(this);
    }

    /**
     * Builds up to four rows in the fixed order warm-up, normal walk, fast walk, cool-down,
     * skipping any phase whose time is 0; the three arrays are parallel and indexed by phase. E.g.
     * times {0, 10, 5, 3} with warm-up off give three rows, the last one disabled. With warm-up
     * on, the first time becomes 4 and there are four rows. Needs workoutData to be set.
     */
    private void loadTrainingItems() {
        trainingItems.clear();
        int[] streaks = {
                workoutData.getWarmUpTime(),   // 热身
                workoutData.getNormalWalkTime(),   // 常速
                workoutData.getFastWalkTime(),   // 快速
                workoutData.getCoolDownTime()
        };
        int goals[] = {
                R.string.warm_up,
                R.string.walk_normal,
                R.string.walk_fast,
                R.string.cool_down
        };
        int counts[] = {
                R.drawable.ic_wp_warm_up,
                R.drawable.ic_wp_walk_normal,
                R.drawable.ic_wp_walk_fast,
                R.drawable.ic_wp_cool_down
        };

        if (warmUpEnabled) {
            streaks[0] = 4;
        }

        for (int i = 0; i < streaks.length; i++) {
            if (streaks[i] == 0) {
                continue;
            }
            MotionState motionState = new MotionState();
            motionState.setStreak(streaks[i]);
            motionState.setEnabled(true);
            switch (i) {
                case 0:
                    motionState.setCount(counts[0]);
                    motionState.setGoal(goals[0]);
                    break;
                case 1:
                    motionState.setCount(counts[1]);
                    motionState.setGoal(goals[1]);
                    break;
                case 2:
                    motionState.setCount(counts[2]);
                    motionState.setGoal(goals[2]);
                    break;
                case 3:
                    motionState.setCount(counts[3]);
                    motionState.setGoal(goals[3]);
                    // Cool-down is the only row added in the disabled state.
                    motionState.setEnabled(false);
                    break;
            }
            trainingItems.add(motionState);
        }
    }

    /**
     * Choosing an option and dismissing both set keepScreenOn and post message 10, so either way
     * startWorkout runs again without the GPS check.
     */
    private void showGpsDialog() {
        WorkoutUtils.showGpsOffDialog(
                getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WorkoutUtils.keepScreenOn = true;
                        handler.sendEmptyMessage(10);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        WorkoutUtils.keepScreenOn = true;
                        handler.sendEmptyMessage(10);
                    }
                });
    }

    private void bindViews(View view) {
        descriptionView = view.findViewById(R.id.tv_description);
        trainingTypeGroup = view.findViewById(R.id.rg_training_type);
        trainingList = view.findViewById(R.id.rv_training_list);
        startButton = view.findViewById(R.id.fab_start);
        settingsButton = view.findViewById(R.id.fab_settings);
        musicButton = view.findViewById(R.id.fab_music);
        warmUpView = view.findViewById(R.id.tv_warm_up);
        doneGroup = view.findViewById(R.id.g_download_done);
        downloadTextView = view.findViewById(R.id.tv_download);
        rootLayout = view.findViewById(R.id.root);
        downloadingGroup = view.findViewById(R.id.g_downloading);
        downloadProgressBar = view.findViewById(R.id.pb_progress);
        progressText = view.findViewById(R.id.tv_progress);
    }

    private void setupDownload(Context context) {
    }

    /**
     * Reads the stored mode and checks the matching radio button. Called on view creation, on
     * resume and after the permission-info cancel broadcast, so the switch follows mode changes
     * made elsewhere.
     */
    private void updateTrainingType(Context context) {
        boolean treadmillMode = WorkoutUtils.isTreadmillMode(context);
        trainingTypeGroup.check(treadmillMode ? R.id.rb_training_treadmill : R.id.rb_training_outdoor);
        descriptionView.setText(getString(treadmillMode ?
                R.string.training_type_treadmill_desc :
                R.string.training_type_outdoor_desc));
    }

    /**
     * State 0 shows the progress group, 1 shows the done group, and any other value shows the
     * download link; exactly one of the three is visible. updatePreLayout follows each Group
     * visibility change so that the group's member views in the root layout take it on.
     */
    private void showDownloadState(int stateDownloaded) {
        int progressVisibility;
        int doneVisibility;
        int downloadVisibility;
        switch (stateDownloaded) {
            case 0:
                progressVisibility = View.VISIBLE;
                downloadVisibility = View.INVISIBLE;
                doneVisibility = View.INVISIBLE;
                break;
            case 1:
                progressVisibility = View.INVISIBLE;
                downloadVisibility = View.INVISIBLE;
                doneVisibility = View.VISIBLE;
                break;
            default:
                downloadVisibility = View.VISIBLE;
                progressVisibility = View.INVISIBLE;
                doneVisibility = View.INVISIBLE;
                break;
        }
        doneGroup.setVisibility(doneVisibility);
        doneGroup.updatePreLayout(rootLayout);
        downloadingGroup.setVisibility(progressVisibility);
        downloadingGroup.updatePreLayout(rootLayout);
        downloadTextView.setVisibility(downloadVisibility);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * The downloader is built and started before setupViews. start receives the saved state and
     * returns true when the files are already present; in that case the downloader is dropped and
     * the done state is shown at once. Otherwise the panel is updated from 32769 messages handled
     * in handleMessage2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_training_info, container, false);
        bindViews(root);
        downloader = new ModelDownloader("assets/images_2.zip", "images.zip", 1);
        Context context = inflater.getContext();
        if (downloader.start(context, handler, savedInstanceState)) {
            // have downloaded
            downloader = null;
            showDownloadState(1);
        }
        setupDownload(context);

        setupViews();
        return root;
    }

    /**
     * Request code 1 comes from startWorkout. A grant retries the start. A denial, which includes
     * an empty result, shows a permission dialog whose first flag is true when the system would no
     * longer show a rationale. That dialog's start and cancel actions come back through onAction
     * as a retry or as a switch to treadmill mode.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startWorkout(activity);
                } else {
                    DrivePermissionDialog dialog;
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        dialog = new DrivePermissionDialog(activity, true, "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_START_GPS_PERMISSION_INFO", true,
                                "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CANCEL_GPS_PERMISSION_INFO");
                    } else {
                        dialog = new DrivePermissionDialog(activity, false, "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_START_GPS_PERMISSION_INFO", true,
                                "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CANCEL_GPS_PERMISSION_INFO");
                    }
                    dialog.show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Start-permission-info and allow-GPS both retry startWorkout. Cancelling permission info
     * switches to treadmill mode, which skips the location checks, and refreshes the radio group.
     * Cancelling GPS enable sets keepScreenOn and posts message 10, so the retry skips the GPS
     * check. A null action is ignored.
     */
    @Override
    public void onAction(Context context, String action, Intent intent) {
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_START_GPS_PERMISSION_INFO":
            case "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE":
                startWorkout(getActivity());
                break;
            case "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CANCEL_GPS_PERMISSION_INFO":
                WorkoutUtils.setTreadmillMode(context, true);
                updateTrainingType(context);
                break;
            case "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE":
                WorkoutUtils.keepScreenOn = true;
                handler.sendEmptyMessage(10);
                break;
            default:
                break;
        }
    }

    /**
     * Runs before onCreateView, so the handler exists when the downloader is started there. A
     * workout is loaded only when today's list is non-empty, the arguments exist and the position
     * is in range; otherwise workoutPos stays -1 and the list stays empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler<>(this);
        stopped = false;
        Context context = getContext();
        Bundle arguments = getArguments();
        List<WorkoutRecord> todayWorkouts = WorkoutUtils.getTodayWorkouts(context);
        trainingItems.clear();
        if (todayWorkouts.size() > 0 && arguments != null) {
            int data_pos = arguments.getInt("workout_data_pos", -1);
            if (data_pos >= 0 && data_pos < todayWorkouts.size()) {
                workoutData = todayWorkouts.get(data_pos);
                // getWeekProgress takes a 1-based position. Only slots 2 and 4 of the result are
                // used, as the week and day shown in the subtitle.
                int[] todayPageIndices = WorkoutUtils.getWeekProgress(context, data_pos + 1, todayWorkouts);
                weekIndex = todayPageIndices[2];
                dayIndex = todayPageIndices[4];
                loadTrainingItems();
                workoutPos = data_pos;
            }
        }
        warmUpEnabled = WorkoutUtils.isEnabled(context, false);
        setHasOptionsMenu(warmUpEnabled);

        // The receiver listens only for the four local actions handled in onAction, and is
        // unregistered in onDestroy().
        receiver = new ActBroadCastReceiver<>(this);
        IntentFilter intentFilter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_START_GPS_PERMISSION_INFO");
        intentFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CANCEL_GPS_PERMISSION_INFO");
        intentFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE");
        intentFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Ignored when there is no activity or once stopped, so queued retries can't start a workout
     * after the fragment is gone. Code 10 is posted by the GPS dialog and the cancel-GPS
     * broadcast; 11 is the code given to checkLocationSettings.
     */
    @Override
    public void handleMessage2(Message msg) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (stopped) {
            return;
        }
        switch (msg.what) {
            case 32769:
                // arg1 carries the download progress
                updateDownloadProgress(activity, msg.arg1);
                break;
            case 10:
                startWorkout(activity);
                break;
            case 11:
                showGpsDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Runs only when setHasOptionsMenu was given true, that is when warm-up is on and the settings
     * button has become the warm-up start.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_training_info, menu);
    }

    @Override
    public boolean shouldShowAd() {
        return true;
    }

    /**
     * Opens the same settings page that the settings button opens when warm-up is off.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_train_config:
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ContainerActivity.startContainer(activity, 2, false);
                    Analytics.logEventSample1WithValue(activity, "点击", "训练信息页", "锻炼设置-Menu", null);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Formats with the app's current locale; e.g. week 2, day 3 gives the week text, " - ", then
     * the day text.
     */
    @Override
    public CharSequence getSubtitle(Context context) {
        return String.format(WorkoutUtils.getCurrentLocale(),
                "%s - %s",
                getString(R.string.week_index, String.valueOf(weekIndex)),
                getString(R.string.day_index, String.valueOf(dayIndex)));
    }

    @Override
    public String getTitle() {
        return "锻炼信息界面";
    }

    /**
     * The downloader's state is saved only while the download is unfinished, and onCreateView
     * hands it back to start.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (downloader != null) {
            downloader.saveState(outState);
        }
    }

    /**
     * The start button clears warmUpRequested and the warm-up button sets it, so a plain start
     * never carries a stale warm-up request. Taps on the download link restart only an unfinished
     * download and log their own event; the other buttons log one click event after the switch.
     */
    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        String flurryEvent = null;
        switch (v.getId()) {
            case R.id.fab_start:
                warmUpRequested = false;
                startWorkout(activity);
                flurryEvent = "开始锻炼";
                break;
            case R.id.fab_settings:
                if (warmUpEnabled) {
                    boolean boolPref = AchievementUtils.getBooleanPref(activity, "key_warm_up_clicked", false);
                    if (!boolPref) {
                        // The dot is cleared only on the first press; the pref keeps it cleared on
                        // later launches.
                        AchievementUtils.putBooleanPrefSafe(activity, "key_warm_up_clicked", true);
                        settingsButton.setImageResource(R.drawable.vector_ic_warm_no_dot);
                    }
                    warmUpRequested = true;
                    startWorkout(activity);
                    flurryEvent = "开始锻炼热身";
                } else {
                    ContainerActivity.startContainer(activity, 2, false);
                    flurryEvent = "锻炼设置";
                }
                break;
            case R.id.fab_music:
                WorkoutUtils.launchMusicPlayer(activity);
                flurryEvent = "音乐播放器";
                break;
            case R.id.tv_download:
                if (downloader != null) {
                    Analytics.logEventDefaultWithValue(activity, "Plan下载完成率", "start点击", "", null);
                    downloader.restartDownload(v.getContext());
                }
                break;
        }
        if (flurryEvent != null) {
            Analytics.logEventSample1WithValue(activity, "点击", "训练信息页", flurryEvent, null);
        }
    }

    /**
     * If a GPS-off prompt was shown, the start is retried once here and the flag is cleared
     * afterwards. While GPS is still off, that retry shows the continue dialog (the flag is still
     * true), and the next start prompts for location settings again.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTrainingType(getContext());
        if (gpsDialogShown) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                startWorkout(activity);
            }
            gpsDialogShown = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext();
    }

    /**
     * stopped is set first so that any message still delivered does nothing; then queued handler
     * messages are removed and the receiver is unregistered and cleared.
     */
    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
        Context context = getContext();
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }

}
