/*
 * Shows the current training plan as a horizontal calendar grid grouped by week, with a progress
 * bar, plan title and header cover image. loadData reads the plan goal, builds items as a week
 * title string followed by that week's WorkoutRecords, and picks the cover and title by weekIndex;
 * setupViews then builds the grid and progress from those fields. The cover comes from a
 * downloaded zip. ModelDownloader reports through the WeakHandler, a background thread decodes the
 * bitmap, and MSG_UPDATE_COVER sets it on the header through the handler. Local broadcasts rerun
 * the load and progress steps and hand the new items to the adapter.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.LinearSnapHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import steptracker.stepcounter.pedometer.AdBaseActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.BitmapCache;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

import unnamed.ExerciseState;
import unnamed.IapAction;
import unnamed.IapTrackingLabel;
import unnamed.ItemClickListener;
import unnamed.ModelDownloader;
import unnamed.UvNotifier;
import unnamed.WorkoutListAdapter;
import unnamed.WorkoutRecord;

public class PlanCalendarActivity extends AdBaseActivity implements ItemClickListener,
        ActBroadCastReceiver.ActionListener,
        WeakHandler.MessageCallback {

    /**
     * Codes this class posts to its own handler to drive the restart, decode and display steps for
     * the cover.
     */
    private static final int MSG_RESTART_DOWNLOAD = 1000;
    private static final int MSG_LOAD_COVER = 1001;
    private static final int MSG_UPDATE_COVER = 1002;

    private Toolbar toolbar;
    private ImageView headerImage;
    private RecyclerView recyclerView;
    private GridLayoutManager gridManager;

    private TextView progressText;
    private TextView titleText;
    private ProgressBar progressBar;

    private int weekIndex;
    private int planType;

    private List<WorkoutRecord> plans;

    /**
     * Indexed by weekIndex together with coverPaths, so both arrays need an entry for each plan
     * type.
     */
    private int titleResIds[] = {R.string.lose_weight_1, R.string.plan_title_2, R.string.plan_title_3, R.string.plan_title_4};

    private List<Object> items;

    ActBroadCastReceiver<PlanCalendarActivity> receiver;

    private WorkoutListAdapter adapter;

    int columns;

    WeakHandler<PlanCalendarActivity> handler;

    private ModelDownloader coverLoader;
    /**
     * Entry 1 is empty, so that plan type skips the zip read and keeps the default header
     * drawable.
     */
    String[] coverPaths = new String[]{"res/lose.png", "", "res/relax.png", "res/sleep.png"};
    String imagePath;
    Bitmap coverBitmap;

    ///////////////Overriding methods ///////////
    @Override
    public String getPageName() {
        return "锻炼页日历页";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_calendar);
        handler = new WeakHandler<>(this);

        initViews();

        coverLoader = new ModelDownloader("res/cover_image.zip", "cover_image.zip", 1);
        // A true result drops the loader, so loadData queues MSG_LOAD_COVER at once instead of
        // MSG_RESTART_DOWNLOAD. The loader must be set up before loadData runs for that check to
        // work.
        if (coverLoader.start(this, handler, savedInstanceState)) {
            coverLoader = null;
        }

        loadData();
        setupViews();
        // Registered after the first load and unregistered in onDestroy, so broadcasts reload data
        // that is already set up.
        receiver = new ActBroadCastReceiver<>(this);
        IntentFilter intentFilter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
        intentFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_REFRESH_PLAN");
        intentFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_RESET");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plan_calendar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            goBack();
            return true;
        } else if (id == R.id.menu_history) {
            // Opens container page 8 with false; the next branch opens page 13 with null.
            ContainerActivity.startContainer(this, 8, false);
            return true;
        } else if (id == R.id.menu_train_config) {
            ContainerActivity.startContainer(this, 13, null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleMessage2(Message message) {
        int what = message.what;
        switch (what) {
            // 32769 arrives from the downloader through the handler. Only an arg1 above 100 queues
            // the cover decode and drops the loader, after which onSaveInstanceState stores no
            // loader state.
            case 32769:
                if (message.arg1 > 100) {
                    handler.sendEmptyMessage(MSG_LOAD_COVER);
                    coverLoader = null;
                }
                break;
            case MSG_RESTART_DOWNLOAD:
                if (coverLoader != null) {
                    coverLoader.restartDownload(this);
                }
                break;

            case MSG_LOAD_COVER:
                loadCoverImage(this);
                break;
            case MSG_UPDATE_COVER:
                updateCover(this);
                break;
            default:
                break;

        }

    }

    private void loadCoverImage(Context context) {
        // Returns early for an empty path, which leaves coverBitmap null.
        if (TextUtils.isEmpty(imagePath)) return;
        final File coverFile = ModelDownloader.getFileInFilesDir(context, "cover_image.zip");
        // Decoding runs off the main thread, and the bitmap is kept in a field; the view is
        // touched only later, through MSG_UPDATE_COVER. An IOException is just printed, so the
        // header keeps whatever updateCover last set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipFile zipFile = new ZipFile(coverFile);
                    coverBitmap = BitmapCache.getBitmapFromZip(zipFile, imagePath, false);
                    handler.sendEmptyMessage(MSG_UPDATE_COVER);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Falls back to ic_plan_status while no bitmap is loaded. updateProgress calls this right
     * after loadData clears the bitmap, so the fallback shows until a decode finishes.
     */
    private void updateCover(Context context) {
        if (headerImage != null) {
            if (coverBitmap != null) {
                headerImage.setImageBitmap(coverBitmap);
            } else {
                headerImage.setImageResource(R.drawable.ic_plan_status);
            }
        }
    }


    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int position, Object tag) {
        if (position < 0) return;
        Object item = items.get(position);
        if (item instanceof WorkoutRecord) {
            // Subscribers open page 1 with the zero-based day (dayIndex - 1). Everyone else gets
            // dialog-or-container 7, tagged with the IAP_CalListPay label.
            if (ExerciseState.getInstance(this).isSubscribed()) {
                ContainerActivity.startContainer(this,
                        1, ((WorkoutRecord) item).getDayIndex() - 1);
            } else {
                TitleLessContainerActivity.launchDialogOrContainer(this,
                        7,
                        IapTrackingLabel.IAP_CalListPay.ordinal());
            }
        } else {
            // A week title was clicked, and columns + position + 1 is the next week's title. For
            // example, with columns 7, a click on the title at 0 scrolls to 8. Targets at or past
            // the last index are skipped, so the last week's title never scrolls.
            if (recyclerView != null) {
                if (columns + position + 1 >= items.size() - 1) return;
                recyclerView.smoothScrollToPosition(columns + position + 1);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a loader still in progress is kept, so only its state is saved. That state returns
        // to start through savedInstanceState on re-creation.
        if (coverLoader != null) {
            coverLoader.saveState(outState);
        }
    }

    ///////////// Customize Methods //////////

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        progressText = (TextView) findViewById(R.id.tv_progress);
        titleText = (TextView) findViewById(R.id.tv_title);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        headerImage = (ImageView) findViewById(R.id.iv_header_bg);
    }


    private void loadData() {
        planType = WorkoutUtils.getPlanGoalValue(this);
        plans = WorkoutUtils.getWorkouts(this, planType);

        // Example: planType 30 gives weekIndex 2, which selects "res/relax.png" and the third
        // title. Plan types below 10, or 50 and above, fall outside the four-entry arrays.
        weekIndex = planType / 10 - 1;
        imagePath = coverPaths[weekIndex];
        // Reset so that a reload shows the fallback until the new cover is decoded.
        coverBitmap = null;
        if (coverLoader == null) {
            // A pending decode request is removed first, so a reload queues only one.
            handler.removeMessages(MSG_LOAD_COVER);
            handler.obtainMessage(MSG_LOAD_COVER).sendToTarget();
        } else {
            handler.obtainMessage(MSG_RESTART_DOWNLOAD).sendToTarget();
        }


        // Must be positive, since it is the divisor and modulus below and also sets the grid span.
        columns = WorkoutUtils.getWorkoutFieldValue(this, 2, false);
        int size = plans.size();
        // one week title before every group of columns workouts
        items = new ArrayList<>(size / columns + size + 1);
        for (int i = 0; i < size; i++) {
            if (i % columns == 0) {
                items.add(getString(R.string.week_index,
                        String.valueOf(i / columns + 1)));
            }
            items.add(plans.get(i));
        }

        // Runs on every load, broadcast reloads included, for non-subscribers.
        if (!ExerciseState.getInstance(this).isSubscribed()) {
            UvNotifier.markOnce(this,
                    IapTrackingLabel.IAP_CalListPay, IapAction.IAP_CalListPay_Show);
        }
    }

    private void setupViews() {
        setupToolbar();
        titleText.setVisibility(View.VISIBLE);
        setupRecycler();
        updateProgress();
        WorkoutUtils.applyBoldFont(titleText, true);
    }

    /**
     * Sets the percent and bar from WorkoutRecord's static count over the plan size. It then
     * scrolls to the title of the current day's week: (currentDay - 1) / columns is the zero-based
     * week, and each week takes columns + 1 items. So day 10 with columns 7 lands on position 8.
     */
    private void updateProgress() {
        int totalDays = plans.size();


        int currentDay = WorkoutRecord.totalCount;

        /**
         * 进度。
         */
        float progress = (currentDay * 1.0f / totalDays);
        // Example: 7 done out of 28 gives 0.25, shown as a percent with no decimals and as 25 on
        // the bar.
        progressText.setText(AchievementUtils.formatPercent(this, progress, 0));
        progressBar.setProgress((int) (progress * 100.0f));
        titleText.setText(titleResIds[weekIndex]);

        updateCover(this);

        // scroll to correct position
        recyclerView.scrollToPosition((WorkoutRecord.currentDay - 1) / columns * (columns + 1));
    }

    private void setupRecycler() {
        // The span count fits one week per grid line. Items of view type 0 take 98 spans and all
        // others take 50, so columns such items plus one title add up to columns * 98 + 50, which
        // is 736 for 7 columns.
        gridManager = new GridLayoutManager(this,
                columns * 98 + 50, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridManager);


        adapter = new WorkoutListAdapter(this, items, columns, this);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 0
                        ? 98 : 50;
            }
        });
        recyclerView.setAdapter(adapter);

        // Snaps the horizontal scroll so the nearest item settles centred after a fling.
        LinearSnapHelper dividerItemDecoration = new LinearSnapHelper();
        dividerItemDecoration.attachToRecyclerView(recyclerView);
    }


    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // Both titles are cleared so the toolbar shows only the back arrow, leaving the plan name
        // to titleText.
        setTitle("");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Set an icon in the ActionBar
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow_white);
        }
    }

    private void goBack() {
        finish();
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        // Each of the three registered actions rebuilds the items and progress. loadData replaces
        // items with a new list, so the adapter is given the new list and columns.
        if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE".equals(action)
                || "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_REFRESH_PLAN".equals(action)
                || "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_RESET".equals(action)) {
            loadData();
            updateProgress();
            if (adapter != null) adapter.setItems(items, columns);
        }
    }

}
