/*
 * Builds and handles the voice-prompt settings list for plans: volume, coach tips, spoken time and
 * distance intervals, and per-metric audio feedback toggles. onCreate registers a local receiver
 * for two update actions. onCreateView gets the AudioManager and loads string tables in
 * loadResources, then setupList fills settingItems and attaches an AchievementListAdapter.
 * onItemClick writes each change through WorkoutUtils or the music stream, updates the row's
 * DialogOptions in place, logs analytics and redraws that row. onDestroy unregisters the receiver.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.DebugDialogs;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

/**
 * Settings screen for plan voice prompts, shown as one flat list of rows. The list is rebuilt in
 * place whenever either local broadcast registered in onCreate() arrives.
 */
public class PlanSoundSettingsFragment extends TitleFragment
        implements ItemClickListener,
        ActBroadCastReceiver.ActionListener,
        WeakHandler.MessageCallback {
    RecyclerView recyclerView;
    AchievementListAdapter adapter;

    ActBroadCastReceiver<PlanSoundSettingsFragment> broadcastReceiver;
    WeakHandler<PlanSoundSettingsFragment> lifecycleHelper;
    AudioManager audioManager;
    /**
     * Set in loadResources from getPlanTypeValue(...) == 3, not from the unit setting. It is
     * passed unchanged to every voice interval getter and setter here.
     */
    boolean imperialUnits;
    List<DialogOptions> settingItems = new ArrayList<>();

    /**
     * Set in onDestroy() before the receiver is unregistered, so handleMessage drops any message delivered
     * after that point.
     */
    private boolean paused = false;
    /**
     * Starting at -1 makes the first buildSettingItems call write the distance labels. After that
     * they are rewritten only when AchievementUtils.getUnitType returns a different value.
     */
    private int unitIndex = -1;
    /**
     * Indexed directly by unitIndex, so the unit type has to be 0 or 1 for the labels to build.
     */
    private String[] distanceUnitNames;
    private String[] timeIntervalOptions;
    private String[] distanceIntervalOptions;

    @Override
    public int getLayoutId() {
        return R.string.setting;
    }

    @Override
    public CharSequence getSubtitle(Context context) {
        return context.getString(R.string.td_sound_option);
    }

    @Override
    public String getTitle() {
        return "Plan声音设置界面";
    }

    String[] embedTabs, planTitles;


    /**
     * Clears and refills the caller's list in place, so the adapter keeps the same list reference
     * across refreshes. Without a context it returns before clearing. For clickable rows, gravity
     * holds the SettingItem ordinal that onItemClick maps back with fromIndex.
     */
    private void buildSettingItems(List<DialogOptions> settingItems) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        settingItems.clear();

        int currentUnitIndex = AchievementUtils.getUnitType(context);
        // Example: a change from unit 0 to 1 rewrites entries 1..10 from "i " plus the km string
        // to "i " plus the miles string. Entry 0 keeps the off label.
        if (unitIndex != currentUnitIndex) {
            unitIndex = currentUnitIndex;
            for (int i = 1; i < distanceIntervalOptions.length; i++) {
                distanceIntervalOptions[i] =
                        String.valueOf(i) + " " + distanceUnitNames[unitIndex];
            }
        }

        // shortestTime holds a color int, not a time. Most rows store it through setDuration.
        int shortestTime = ContextCompat.getColor(context,
                R.color.setting_tint);

        DialogOptions volumes = new DialogOptions();
        volumes.setStyle(21);
        // The stored volume is only a fallback. When an AudioManager exists, the live music stream
        // level is used, scaled to a percentage by multiplying before dividing. For example,
        // stream level 9 of max 15 gives 900 / 15 = 60.
        int currentLevel = WorkoutUtils.getVolume(context);
        if (audioManager != null) {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentLevel = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / max;
        }
        volumes.setElevation(currentLevel);
        volumes.setGravity(SettingItem.VOLUME.ordinal());
        volumes.setDuration(Integer.valueOf(shortestTime));
        settingItems.add(volumes);

        DialogOptions duration = new DialogOptions();
        duration.setStyle(19);
        duration.setDuration(Integer.valueOf(shortestTime));
        settingItems.add(duration);

        DialogOptions coachTips = new DialogOptions();
        coachTips.setStyle(2);
        coachTips.setGravity(SettingItem.COACH_TIPS.ordinal());
        coachTips.setTitle(context.getString(R.string.td_coach_tips));
        // Index 2 of this array is the flag that the COACH_TIPS case in onItemClick writes back.
        coachTips.setDimmed(WorkoutUtils.getSoundSettings
                (context, 2)[2]);
        coachTips.setRadius(59);
        coachTips.setDuration(Integer.valueOf(shortestTime));
        settingItems.add(coachTips);

        DialogOptions decor2 = new DialogOptions();
        decor2.setStyle(8);
        decor2.setRadius(10);
        settingItems.add(decor2);

        DialogOptions header = new DialogOptions();
        header.setStyle(5);
        header.setTitle(context.getString(R.string.Audio_feedback_setting));
        header.setDuration(Integer.valueOf(shortestTime));
        settingItems.add(header);

        // The stored index selects from timeIntervalOptions: 0 is the off label and n is "n " plus
        // the minute string, for n up to 30.
        int timeIntervalIndex = WorkoutUtils.getVoiceTimeInterval(context, imperialUnits);
        DialogOptions timeInterval = new DialogOptions();
        timeInterval.setStyle(10);
        timeInterval.setTitle(getString(R.string.duration));
        timeInterval.setItems(timeIntervalOptions);
        timeInterval.setSelectedIndex(timeIntervalIndex);
        timeInterval.setGravity(SettingItem.TIME_INTERVAL.ordinal());
        timeInterval.setDuration(Integer.valueOf(shortestTime));
        settingItems.add(timeInterval);

        // Selects from distanceIntervalOptions, whose 11 entries are the off label plus 1..10 in
        // the current unit.
        int distanceIntervalIndex = WorkoutUtils.getVoiceDistanceInterval(context, imperialUnits);
        DialogOptions distanceInterval = new DialogOptions();
        distanceInterval.setStyle(10);
        distanceInterval.setTitle(getString(R.string.distance));
        distanceInterval.setItems(distanceIntervalOptions);
        distanceInterval.setSelectedIndex(distanceIntervalIndex);
        distanceInterval.setGravity(SettingItem.DISTANCE_INTERVAL.ordinal());
        distanceInterval.setDuration(Integer.valueOf(shortestTime));
        settingItems.add(distanceInterval);

        DialogOptions decor3 = new DialogOptions();
        decor3.setStyle(8);
        decor3.setRadius(10);
        settingItems.add(decor3);

        DialogOptions subheader = new DialogOptions();
        subheader.setStyle(5);
        subheader.setTitle(context.getString(R.string.audio_feedback));
        subheader.setDuration(Integer.valueOf(shortestTime));
        settingItems.add(subheader);

        DialogOptions duration2 = new DialogOptions();
        duration2.setStyle(2);
        duration2.setGravity(SettingItem.AF_TIME.ordinal());
        duration2.setTitle(context.getString(R.string.duration));
        // Feedback slot indices are 2 for time, 0 for distance, 1 for calories and 3 for pace.
        // onItemClick writes back with the same indices.
        duration2.setDimmed(WorkoutUtils.isAudioFeedback(context, 2));
        duration2.setDuration(Integer.valueOf(shortestTime));
        settingItems.add(duration2);

        DialogOptions distance = new DialogOptions();
        distance.setStyle(2);
        distance.setGravity(SettingItem.AF_DISTANCE.ordinal());
        distance.setTitle(context.getString(R.string.distance));
        distance.setDimmed(WorkoutUtils.isAudioFeedback(context, 0));
        distance.setDuration(Integer.valueOf(shortestTime));
        settingItems.add(distance);

        DialogOptions calories = new DialogOptions();
        calories.setStyle(2);
        calories.setGravity(SettingItem.AF_CALORIE.ordinal());
        calories.setTitle(context.getString(R.string.calories));
        calories.setDimmed(WorkoutUtils.isAudioFeedback(context, 1));
        calories.setDuration(Integer.valueOf(shortestTime));
        settingItems.add(calories);

        DialogOptions pace = new DialogOptions();
        pace.setStyle(2);
        pace.setGravity(SettingItem.AF_PACE.ordinal());
        pace.setTitle(context.getString(R.string.pace));
        pace.setDimmed(WorkoutUtils.isAudioFeedback(context, 3));
        pace.setDuration(Integer.valueOf(shortestTime));
        settingItems.add(pace);
    }

    /**
     * Runs once per view creation. refreshSettingItems relies on it having run, since it reuses
     * the adapter created here.
     */
    private void setupList() {
        Context context = getContext();
        buildSettingItems(settingItems);
        adapter = new AchievementListAdapter(context, settingItems);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    private void refreshSettingItems() {
        buildSettingItems(settingItems);
        // A full rebind is needed because buildSettingItems replaced every row object.
        adapter.notifyDataSetChanged();
    }

    private void bindViews(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_list);
    }

    private void loadResources(Context context) {
        boolean imperial = WorkoutUtils.getPlanTypeValue(context, false) == 3;
        imperialUnits = imperial;
        embedTabs = context.getResources().getStringArray(R.array.plan_sound_tabs);
        planTitles = new String[]{
                context.getString(R.string.lose_weight_1),
                context.getString(R.string.plan_title_2),
                context.getString(R.string.plan_title_3),
                context.getString(R.string.plan_title_4)
        };

        // Holds 31 entries. Index 0 is off, and index i is "i " plus the minute string, so index 5
        // becomes "5 " plus that string.
        timeIntervalOptions = new String[31];
        String offString = context.getString(R.string.off);
        timeIntervalOptions[0] = offString;
        String minuteString = context.getString(R.string.minute);
        for (int i = 1; i < timeIntervalOptions.length; i++) {
            timeIntervalOptions[i] = String.valueOf(i) + " " + minuteString;
        }

        // Entries 1..10 are filled in with the current distance unit when the list is built
        distanceIntervalOptions = new String[11];
        distanceIntervalOptions[0] = offString;
        // The order must match the unit type values that buildSettingItems uses as indices.
        distanceUnitNames = new String[]{
                context.getString(R.string.unit_km),
                context.getString(R.string.unit_miles)
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.frag_plan_list, container, false);
        Context context = inflater.getContext();
        // Fetched before setupList so the volume row can read the live stream level.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        bindViews(root);
        // Must come before setupList, because buildSettingItems reads the option arrays and
        // imperialUnits set here.
        loadResources(context);
        setupList();
        return root;
    }

    /**
     * Registers for both update actions. onDestroy() unregisters the same receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleHelper = new WeakHandler<>(this);
        paused = false;

        Context context = getContext();
        broadcastReceiver = new ActBroadCastReceiver<>(this);
        IntentFilter intentFilter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC");
        intentFilter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST");
        // Registered in onCreate, not with the view, so it stays active across view recreation
        // until onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        // Both actions trigger the same full rebuild, which rereads stored settings, the unit type
        // and the live volume.
        if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC".equals(action)
                || "com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST".equals(action)) {
            refreshSettingItems();
        }
    }

    /**
     * Messages are ignored once the fragment is detached or after onDestroy().
     */
    @Override
    public void handleMessage2(Message msg) {
        if (getActivity() == null) {
            return;
        }
        if (paused) {
            return;
        }
        switch (msg.what) {

        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int pos, Object data) {
        if (pos < 0) {
            return;
        }

        final DialogOptions item = settingItems.get(pos);
        // gravity holds the SettingItem ordinal that buildSettingItems wrote.
        final SettingItem settingItem = SettingItem.fromIndex(item.getGravity());
        final Activity activity = getActivity();

        if (settingItem != SettingItem.VERSION) {
            Analytics.logEventSample1WithValue(getActivity(),
                    "点击",
                    getTitle(),
                    settingItem.name(),
                    null);
        }

        // Only the toggle cases set name and value and reach the shared log and row redraw below.
        // The dropdown, volume and unknown cases return early.
        String name = null, value = null;
        switch (settingItem) {
            case AF_TIME:
                // The new state is the negation of the boolean in data. It is saved, written into
                // the row so the redraw shows it, and logged as 开 when true and 关 when false.
                boolean d = !(boolean) data;
                WorkoutUtils.setAudioFeedback(activity, 2, d);
                item.setDimmed(d);
                name = "播报时长";
                value = d ? "开" : "关";
                break;

            case AF_DISTANCE:
                d = !(boolean) data;
                WorkoutUtils.setAudioFeedback(activity, 0, d);
                item.setDimmed(d);
                name = "播报距离";
                value = d ? "开" : "关";
                break;

            case AF_CALORIE:
                d = !(boolean) data;
                WorkoutUtils.setAudioFeedback(activity, 1, d);
                item.setDimmed(d);
                name = "播报卡路里";
                value = d ? "开" : "关";
                break;

            case AF_PACE:
                d = !(boolean) data;
                WorkoutUtils.setAudioFeedback(activity, 3, d);
                item.setDimmed(d);
                name = "播报配速";
                value = d ? "开" : "关";
                break;

            // data is the anchor view for the dropdown. The pick is handled later in the callback,
            // which saves, logs and redraws only when the choice differs. The case returns at once
            // so the shared log below is skipped.
            case TIME_INTERVAL:
                View timeAnchor = (View) data;
                String[] timeItems = item.getItems();
                int currentTimeIndex = item.getSelectedIndex();

                DebugDialogs.showDropDownList(activity, timeAnchor, timeItems, currentTimeIndex,
                        new DebugDialogs.ItemPickListener() {
                            @Override
                            public void onItemPick(int which) {
                                if (which != item.getSelectedIndex()) {
                                    WorkoutUtils.setVoiceTimeInterval(activity, which, imperialUnits);
                                    Analytics.logEventSample1WithValue(activity,
                                            "用户统计",
                                            "设置时间间隔",
                                            String.valueOf(which),
                                            null);
                                    item.setSelectedIndex(which);
                                    // Only this row is redrawn. The captured item was updated just
                                    // above.
                                    PlanSoundSettingsFragment.this.adapter.notifyItemChanged(pos);
                                }
                            }
                        });
                return;

            case DISTANCE_INTERVAL:
                View distanceAnchor = (View) data;
                String[] distanceItems = item.getItems();
                int currentDistanceIndex = item.getSelectedIndex();
                DebugDialogs.showDropDownList(activity, distanceAnchor, distanceItems, currentDistanceIndex,
                        new DebugDialogs.ItemPickListener() {
                            @Override
                            public void onItemPick(int which) {
                                if (which != item.getSelectedIndex()) {
                                    // imperialUnits is read when the pick happens, not when the
                                    // dropdown opened.
                                    WorkoutUtils.setVoiceDistanceInterval(activity, which, imperialUnits);
                                    Analytics.logEventSample1WithValue(activity,
                                            "用户统计",
                                            "设置距离间隔",
                                            String.valueOf(which),
                                            null);
                                    item.setSelectedIndex(which);
                                    PlanSoundSettingsFragment.this.adapter.notifyItemChanged(pos);
                                }
                            }
                        });
                return;

            case VOLUME:
                // data is a percentage. Nothing is written when it equals the row's current value.
                int volume = (int) data;
                if (volume != item.getElevation()) {
                    item.setElevation(volume);
                    if (audioManager != null) {
                        // volume is a percentage of the stream's maximum
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Example: 60 percent of a max of 15 gives 900 / 100 = 9.
                        int streamVolume = (max * volume) / 100;
                        try {
                            // A failure here is logged and not rethrown, and the percentage is
                            // still saved below.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
                        } catch (Exception ex) {
                            Analytics.logException(activity, "SettingVolume", ex, false);
                        }
                    }
                    WorkoutUtils.setVolume(activity, volume);
                }
                return;

            case COACH_TIPS:
                d = !(boolean) data;
                // Reads the whole array, changes only index 2, and syncs it back so the other
                // entries keep their values.
                boolean[] levels = WorkoutUtils.getSoundSettings(activity, 2);
                levels[2] = d;
                WorkoutUtils.syncSoundSettings(activity, levels, 2);
                item.setDimmed(d);
                name = "设置教练训话";
                value = d ? "开" : "关";
                break;

            default:
                return;
        }

        Analytics.logEventSample1WithValue(
                activity,
                "用户统计",
                name,
                value,
                null);
        this.adapter.notifyItemChanged(pos);
    }

    @Override
    public void onDestroy() {
        paused = true;
        super.onDestroy();
        Context context = getContext();
        // Uses the same LocalBroadcastManager that onCreate registered with, so that receiver is
        // removed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }
}
