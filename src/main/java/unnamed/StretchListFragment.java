/*
 * Shows a stretch routine's summary and exercise list, and gates starting it on subscription and
 * on a pending image download. onCreateView reads the routine type, fills the title, description
 * and totals, builds the rows and starts the download helper. A null downloader stands for no
 * pending download, and it decides both the row icons and what the start button does. Progress
 * arrives on the handler as message 32769 and drives updateDownloadProgress, which swaps the
 * progress group with the start button and rebuilds the rows once isDownloaded reports success.
 * The helper's state is saved with the instance state and handed back to start on recreation.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.activity.StretchActivity;
import steptracker.stepcounter.pedometer.activity.TitleLessContainerActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class StretchListFragment extends TitleFragment implements View.OnClickListener,
        ItemClickListener, WeakHandler.MessageCallback {
    ConstraintLayout rootLayout;

    ImageView backButton;
    TextView titleText;
    TextView descText;
    TextView data1Text;
    TextView data2Text;
    TextView data3Text;
    RecyclerView exerciseList;
    TextView startButton;

    Group downloadGroup;
    ProgressBar progressBar;
    TextView progressText;

    WarmupListAdapter adapter;
    List<DialogOptions> listItems;
    /**
     * Holds "title" and "desc" for the current type and is also passed to
     * WorkoutUtils.getAllExercises; loadWorkoutInfo puts neither key for type 0.
     */
    Map<String, Object> params = new HashMap<>(2);

    /**
     * Totals are derived once in loadWorkoutInfo and shown once by setupViews; nothing here
     * recomputes them later.
     */
    int calories;
    int minutes;
    int actionCount;
    /**
     * Routine type from the "type" argument, 1 to 6, or 0 for any other value; it is passed to
     * getAllExercises, the player and the detail container.
     */
    int type;

    ArrayList<WorkoutSegment> actions;

    /**
     * Null means no download is pending, either because start returned true or because the
     * download finished. buildItems, onItemClick, onClick and onSaveInstanceState all branch on
     * it.
     */
    private ModelDownloader downloader;
    WeakHandler<StretchListFragment> handler;

    /**
     * Its ordinal is passed when an unsubscribed user taps a row or start; types 0 and 1 keep this
     * default, and types 2 to 6 replace it.
     */
    IapTrackingLabel payPosition = IapTrackingLabel.IAP_StrListPay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        // Created before the downloader starts, because start is given this handler.
        handler = new WeakHandler<>(this);

        final View view = inflater.inflate(R.layout.frag_stretch_list, container, false);

        bindViews(view);

        // A true result from start drops the helper, so the rest of the fragment acts as if the
        // images are present. savedInstanceState carries any state written by onSaveInstanceState.
        downloader = new ModelDownloader("assets/images_2.zip", "images.zip", 1);
        if (downloader.start(inflater.getContext(), handler, savedInstanceState)) {
            downloader = null;
        }

        // Must run before setupViews, which reads the type, params, totals and actions filled
        // here.
        loadWorkoutInfo(context);
        setupViews(context);

        return view;
    }

    @Override
    public void handleMessage2(Message msg) {
        Context context = getContext();
        // Messages that arrive after detach are dropped, since updating the views needs a Context.
        if (context == null) {
            return;
        }

        // Only message 32769 is handled, and its arg1 is the progress value.
        if (msg.what == 32769) {
            updateDownloadProgress(context, msg.arg1);
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int position, Object v) {
        // Negative positions are ignored before listItems is indexed.
        if (position < 0) {
            return;
        }

        android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Unsubscribed users get container or dialog 7 with the routine's label, whichever row was
        // tapped.
        if (!ExerciseState.getInstance(activity).isSubscribed()) {
            TitleLessContainerActivity.launchDialogOrContainer(activity, 7, payPosition.ordinal());
        } else {
            DialogOptions listItem = listItems.get(position);
            // Only exercise rows (style 29) open the detail container, so the style 30 header at
            // position 0 does nothing. Gravity holds the segment index, so position 3 opens
            // segment 2.
            if (listItem.getStyle() == 29) {
                int[] args;
                // The last argument is 0 when no download is pending and 2 while one is.
                if (downloader == null) {
                    args = new int[]{type, listItem.getGravity(), 0};
                } else {
                    args = new int[]{type, listItem.getGravity(), 2};
                }

                TitleLessContainerActivity.launchContainer(activity, 10, args);
            }
        }
    }

    @Override
    public int getLayoutId() {
        // Returns 0 because the layout is inflated directly in onCreateView.
        return 0;
    }

    @Override
    public CharSequence getSubtitle(Context context) {
        // Returns null when params holds no title.
        return (CharSequence) params.get("title");
    }

    @Override
    public String getTitle() {
        return "锻炼列表页";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a pending download has state to save, and that state is handed back to start when
        // the view is recreated.
        if (downloader != null) {
            downloader.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners are cleared so the released views and adapter stop pointing at this fragment.
        backButton.setOnClickListener(null);
        startButton.setOnClickListener(null);
        adapter.setListener(null);
    }

    @Override
    public void onClick(View v) {
        android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_back:
                setResultCancelled();
                break;
            case R.id.tv_start:
                // Same subscription gate as onItemClick.
                if (!ExerciseState.getInstance(activity).isSubscribed()) {
                    TitleLessContainerActivity.launchDialogOrContainer(activity, 7, payPosition.ordinal());
                } else {
                    // While images are missing, the tap logs an event and restarts the download
                    // instead of starting. Otherwise the player starts for this type and this
                    // screen then reports a cancelled result.
                    if (downloader != null && !downloader.isDownloaded(activity)) {
                        Analytics.logEventDefaultWithValue(activity, "拉伸下载完成率", "start点击", "", null);

                        downloader.restartDownload(activity);
                    } else {
                        StretchActivity.start(v.getContext(), type, null);
                        setResultCancelled();
                    }
                }

                break;
        }
    }

    private void updateDownloadProgress(Context context, int progress) {
        // 0..100 is the running progress; values above 100 mean the download has ended
        if (progress >= 0 && progress <= 100) {
            // Example: progress 45 shows the progress group, hides start, formats 0.45 as a
            // percent with no decimals and sets the bar to 45.
            setLoading(0);

            progressText.setText(context.getString(R.string.download_percent, AchievementUtils.formatPercent(context, progress / 100f, 0)));
            progressBar.setProgress(progress);
        } else {
            // Past 100 with a helper still present, isDownloaded decides success rather than the
            // value itself.
            if (progress > 100) {
                // With no helper the message is ignored and the views stay as they are.
                if (downloader == null) {
                    return;
                }

                if (downloader.isDownloaded(context)) {
                    Analytics.logEventDefaultWithValue(context, "拉伸下载完成率", "start点击-下载成功", "", null);

                    setLoading(1);

                    // Nulling the helper before rebuilding makes buildItems attach each segment
                    // instead of the default icon.
                    downloader = null;

                    if (listItems != null && actions != null && adapter != null) {
                        buildItems(listItems, actions);
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            }

            // Negative values, and values past 100 without a finished download, hide the progress
            // group and show start again, so a tap on start restarts the download.
            setLoading(-1);
        }
    }

    /**
     * Rebuilds listItems in place as one header row (style 30) followed by one style 29 row per
     * segment. Three segments give four rows, with gravity 0, 1 and 2 on the exercise rows. Null
     * actions or a detached fragment leave the list untouched.
     */
    private void buildItems(List<DialogOptions> listItems, List<WorkoutSegment> actions) {
        Context context = getContext();
        if (actions == null || context == null) {
            return;
        }

        listItems.clear();

        int count = actions.size();

        DialogOptions listItem = new DialogOptions();
        listItem.setStyle(30);
        listItem.setTitle(context.getString(R.string.exercises));
        listItems.add(listItem);

        for (int i = 0; i < count; i++) {
            WorkoutSegment action = actions.get(i);

            listItem = new DialogOptions();
            listItem.setStyle(29);

            // A segment is attached only when no download is pending; while one is pending, the
            // default icon resource goes into the minWidth field instead.
            if (downloader == null) {
                listItem.setCallback(action);
            } else {
                listItem.setMinWidth(R.drawable.ic_default_action_icon);
            }

            listItem.setGravity(i);
            listItem.setTitle(action.name);
            // The footer is the segment's amount formatted as a duration.
            listItem.setFooter(WorkoutUtils.formatDuration(action.amount, false));

            listItems.add(listItem);
        }
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.iv_back);
        titleText = view.findViewById(R.id.tv_title);
        descText = view.findViewById(R.id.tv_desc);
        data1Text = view.findViewById(R.id.tv_data_1);
        data2Text = view.findViewById(R.id.tv_data_2);
        data3Text = view.findViewById(R.id.tv_data_3);
        exerciseList = view.findViewById(R.id.rv_list);
        startButton = view.findViewById(R.id.tv_start);

        // setLoading needs the root to push the group's visibility onto its members.
        rootLayout = view.findViewById(R.id.root);
        downloadGroup = view.findViewById(R.id.g_downloading);
        progressBar = view.findViewById(R.id.pb_progress);
        progressText = view.findViewById(R.id.tv_progress);
    }

    private void setupViews(Context context) {
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);

        titleText.setText((CharSequence) params.get("title"));
        descText.setText((CharSequence) params.get("desc"));

        data1Text.setText(String.valueOf(calories));
        data2Text.setText(String.valueOf(minutes));
        data3Text.setText(String.valueOf(actionCount));

        // The adapter shares this list instance, so later buildItems calls followed by
        // notifyDataSetChanged update the shown rows.
        listItems = new ArrayList<>();

        buildItems(listItems, actions);

        adapter = new WarmupListAdapter(context, listItems);
        adapter.setListener(this);

        exerciseList.setAdapter(adapter);
        exerciseList.setLayoutManager(new LinearLayoutManager(context));
    }

    private void loadWorkoutInfo(Context context) {
        type = getIntArg("type", 0);

        // Types 1 to 6 pick the title and description, and types 2 to 6 also pick the pay label;
        // any other value falls back to 0.
        switch (type) {
            case 1:
                params.put("title", context.getString(R.string.morning));
                params.put("desc", context.getString(R.string.des_morning));
                break;
            case 2:
                params.put("title", context.getString(R.string.sleep_workout));
                params.put("desc", context.getString(R.string.des_sleep));

                payPosition = IapTrackingLabel.IAP_StrListPay2;
                break;
            case 3:
                params.put("title", context.getString(R.string.face_yoga_des_short));
                params.put("desc", context.getString(R.string.slim_face_des));

                payPosition = IapTrackingLabel.IAP_StrListPay3;
                break;
            case 4:
                params.put("title", context.getString(R.string.double_chin));
                params.put("desc", context.getString(R.string.double_chin_des));

                payPosition = IapTrackingLabel.IAP_StrListPay4;
                break;
            case 5:
                params.put("title", context.getString(R.string.fat_burning_hiit));
                params.put("desc", context.getString(R.string.fat_burning_hiit_short_des));

                payPosition = IapTrackingLabel.IAP_StrListPay5;
                break;
            case 6:
                params.put("title", context.getString(R.string.only_4_moves_abs_name));
                params.put("desc", context.getString(R.string.only_4_moves_abs_des));

                payPosition = IapTrackingLabel.IAP_StrListPay6;
                break;
            default:
                type = 0;
                break;
        }

        // May be null, in which case actionCount, calories and minutes stay 0.
        actions = WorkoutUtils.getAllExercises(context, type, params);

        float amount = 0;
        float cal = 0;

        ArrayList<WorkoutSegment> myActions = actions;
        if (myActions != null) {
            actionCount = actions.size();

            // Example: amounts 30 and 90 with speeds 0.1 and 0.2 give cal 3 + 18 = 21 and amount
            // 120, so minutes is 2. Both casts truncate, so an amount of 119 would give 1.
            for (WorkoutSegment action : actions) {
                amount += action.amount;
                cal += action.amount * action.speed;
            }
        }

        calories = (int) cal;
        minutes = (int) (amount / 60);
    }

    /**
     * 0 shows the progress group and hides start; any other value does the reverse.
     */
    private void setLoading(int loading) {
        int groupVisibility, startVisibility;

        if (loading != 0) {
            groupVisibility = View.INVISIBLE;
            startVisibility = View.VISIBLE;
        } else {
            groupVisibility = View.VISIBLE;
            startVisibility = View.INVISIBLE;
        }

        downloadGroup.setVisibility(groupVisibility);
        // Applies the group's visibility to its member views through the root layout.
        downloadGroup.updatePreLayout(rootLayout);

        startButton.setVisibility(startVisibility);
    }
}
