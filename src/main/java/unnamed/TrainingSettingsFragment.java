/*
 * Builds the workout settings screen as a flat list of DialogOptions rows, shows them through
 * AchievementListAdapter in a RecyclerView, and writes each change a row reports back to
 * WorkoutUtils or AchievementUtils. onCreate reads the arguments, gets the AudioManager and
 * registers the local music-update receiver. onCreateView binds the list and calls initSettings,
 * which fills the label arrays that buildItems needs before it builds any row. Taps arrive in
 * onItemClick, which dispatches on the SettingItem ordinal stored in each row's gravity field,
 * saves the value, logs analytics and redraws the row. The music broadcast and a denied permission
 * both rebuild the whole list through refreshList.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.jiu.bjjbstep.R;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.DebugDialogs;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own adapter click listener, broadcast action listener and handler callback.
 */
public class TrainingSettingsFragment extends TitleFragment implements ItemClickListener,
    ActBroadCastReceiver.ActionListener, WeakHandler.MessageCallback {

  WeakHandler<TrainingSettingsFragment> handler;
  /**
   * Read from the "workout_setting_from_workout" argument in onCreate; when true, the training
   * type radio row and its spacer are left out and a style 19 row takes their place.
   */
  boolean fromWorkout;

  ActBroadCastReceiver<TrainingSettingsFragment> broadcastReceiver;
  RecyclerView recyclerView;
  AchievementListAdapter adapter;
  /**
   * The same list object is reused across rebuilds: buildItems clears and refills it, and the
   * adapter received it in initSettings, so adapter notifications pick up the new rows.
   */
  List<DialogOptions> items = new ArrayList<>();

  AudioManager audioManager;
  /**
   * -1 matches no unit index, so the first buildItems call always fills the distance labels; after
   * that they are rebuilt only when the unit type changes.
   */
  private int cachedUnitType = -1;
  private String[] unitOptions;
  /**
   * Index 0 holds the off label and indexes 1..10 read "N unit"; initSettings sets index 0, and
   * buildItems labels the rest.
   */
  private String[] distanceIntervalOptions;
  private String[] timeIntervalOptions;
  /**
   * True when the plan type is 3; chooses which stored voice interval values are read and written.
   */
  private boolean pedometerMode;
  /**
   * Set in onDestroy so that handleMessage2 ignores messages after teardown.
   */
  private boolean paused = false;

  /**
   * Row order here is display order; onItemClick finds a row by its position but picks the action
   * from the ordinal in its gravity field, so rows can be reordered without touching the dispatch
   * switch. Returns without changing the list when the fragment has no context.
   */
  private void buildItems(List<DialogOptions> items) {
    Context context = getContext();
    if (context == null) {
      return;
    }
    items.clear();
    DialogOptions opts;
    int type = AchievementUtils.getUnitType(context);
    // distance labels carry the unit name, rebuild them when the unit changes
    if (cachedUnitType != type) {
      cachedUnitType = type;
      // Example: with unit type 1, index 3 becomes "3 " followed by unitOptions[1]; index 0 keeps
      // the off label.
      for (int i = 1; i < distanceIntervalOptions.length; i++) {
        distanceIntervalOptions[i] = String.valueOf(i) + " " + unitOptions[cachedUnitType];
      }
    }
    // Passed to most rows through setDuration; the style 8 spacer rows don't receive it.
    int itemColor = android.support.v4.content.ContextCompat.getColor(context,
        R.color.setting_tint);
    if (!fromWorkout) {
      opts = new DialogOptions();
      opts.setStyle(20);
      boolean treadmill = WorkoutUtils.isTreadmillMode(context);
      int desc = treadmill? R.string.training_type_treadmill_desc
          : R.string.training_type_outdoor_desc;
      // The checked radio button id travels in the background color field, and onItemClick writes
      // the newly checked id back to the same field.
      int checkId = treadmill? R.id.rb_training_treadmill : R.id.rb_training_outdoor;
      opts.setBackgroundColor(checkId);
      opts.setGravity(SettingItem.GPS_SWITCH.ordinal());
      opts.setFooter(context.getString(desc));
      items.add(opts);

      opts = new DialogOptions();
      opts.setStyle(8);
      opts.setRadius(10);
    } else {
      opts = new DialogOptions();
      opts.setStyle(19);
      opts.setDuration(Integer.valueOf(itemColor));
    }
    items.add(opts);

    opts = new DialogOptions();
    opts.setStyle(21);
    int volume = WorkoutUtils.getVolume(context);
    // When an AudioManager exists, the live music stream volume, scaled to 0..100, replaces the
    // stored value; e.g. level 7 of max 15 gives 700 / 15 = 46.
    if (audioManager != null) {
      int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
    }
    opts.setElevation(volume);
    opts.setGravity(SettingItem.VOLUME.ordinal());
    opts.setDuration(Integer.valueOf(itemColor));

    items.add(opts);
    opts = new DialogOptions();
    opts.setStyle(19);
    opts.setDuration(Integer.valueOf(itemColor));
    items.add(opts);

    opts = new DialogOptions();
    opts.setStyle(2);
    opts.setGravity(SettingItem.COACH_TIPS.ordinal());
    opts.setTitle(context.getString(R.string.td_coach_tips));
    // Slot 2 of sound-settings group 2 is the coach tips flag, and onItemClick writes back to the
    // same slot; the row's dimmed field holds this checked state.
    boolean checked = WorkoutUtils.getSoundSettings(context, 2)[2];
    opts.setDimmed(checked);
    opts.setRadius(59);
    opts.setDuration(Integer.valueOf(itemColor));
    items.add(opts);
    opts = new DialogOptions();
    opts.setStyle(19);
    opts.setDuration(Integer.valueOf(itemColor));
    items.add(opts);

    opts = new DialogOptions();
    opts.setStyle(2);
    opts.setGravity(SettingItem.KEEP_TRACK_DONE.ordinal());
    opts.setTitle(context.getString(R.string.keep_track_done));
    // Called with null here, and the result is used as the checked state; onItemClick calls it
    // with a Boolean to store a new value.
    opts.setDimmed(WorkoutUtils.keepTrackDone(context, (Boolean) null));
    opts.setRadius(59);
    opts.setDuration(Integer.valueOf(itemColor));
    items.add(opts);

    opts = new DialogOptions();
    opts.setStyle(8);
    opts.setRadius(10);
    items.add(opts);

    opts = new DialogOptions();
    opts.setStyle(5);
    opts.setTitle(context.getString(R.string.Audio_feedback_setting));
    opts.setDuration(Integer.valueOf(itemColor));
    items.add(opts);

    // The stored value serves directly as the dropdown index: 0 means off and n means n minutes.
    int timeVoice = WorkoutUtils.getVoiceTimeInterval(context, pedometerMode);
    opts = new DialogOptions();
    opts.setStyle(10);
    opts.setTitle(getString(R.string.duration));
    opts.setItems(timeIntervalOptions);
    opts.setSelectedIndex(timeVoice);
    opts.setGravity(SettingItem.TIME_INTERVAL.ordinal());
    opts.setDuration(Integer.valueOf(itemColor));
    items.add(opts);

    int distVoice = WorkoutUtils.getVoiceDistanceInterval(context, pedometerMode);
    opts = new DialogOptions();
    opts.setStyle(10);
    opts.setTitle(getString(R.string.distance));
    opts.setItems(distanceIntervalOptions);
    opts.setSelectedIndex(distVoice);
    opts.setGravity(SettingItem.DISTANCE_INTERVAL.ordinal());
    opts.setDuration(Integer.valueOf(itemColor));
    items.add(opts);

    opts = new DialogOptions();
    opts.setStyle(8);
    opts.setRadius(10);
    items.add(opts);
    opts = new DialogOptions();
    opts.setStyle(5);
    opts.setTitle(context.getString(R.string.audio_feedback));
    opts.setDuration(Integer.valueOf(itemColor));
    items.add(opts);

    opts = new DialogOptions();
    opts.setStyle(2);
    opts.setGravity(SettingItem.AF_TIME.ordinal());
    opts.setTitle(context.getString(R.string.duration));
    // Feedback kinds are indexed 2 for time, 0 for distance, 1 for calories and 3 for pace;
    // onItemClick writes with the same indices.
    opts.setDimmed(WorkoutUtils.isAudioFeedback(context, 2));
    opts.setDuration(Integer.valueOf(itemColor));
    items.add(opts);

    opts = new DialogOptions();
    opts.setStyle(2);
    opts.setGravity(SettingItem.AF_DISTANCE.ordinal());
    opts.setTitle(context.getString(R.string.distance));
    opts.setDimmed(WorkoutUtils.isAudioFeedback(context, 0));
    opts.setDuration(Integer.valueOf(itemColor));
    items.add(opts);

    opts = new DialogOptions();
    opts.setStyle(2);
    opts.setGravity(SettingItem.AF_CALORIE.ordinal());
    opts.setTitle(context.getString(R.string.calories));
    opts.setDimmed(WorkoutUtils.isAudioFeedback(context, 1));
    opts.setDuration(Integer.valueOf(itemColor));
    items.add(opts);

    opts = new DialogOptions();
    opts.setStyle(2);
    opts.setGravity(SettingItem.AF_PACE.ordinal());
    opts.setTitle(context.getString(R.string.pace));
    opts.setDimmed(WorkoutUtils.isAudioFeedback(context, 3));
    opts.setDuration(Integer.valueOf(itemColor));
    items.add(opts);

    opts = new DialogOptions();
    opts.setStyle(8);
    opts.setRadius(10);
    items.add(opts);
    opts = new DialogOptions();

    opts.setStyle(22);
    opts.setIcon(WorkoutUtils.getMusicPlayerIcon(context));
    opts.setGravity(SettingItem.MUSIC.ordinal());
    opts.setDuration(Integer.valueOf(itemColor));
    items.add(opts);

    opts = new DialogOptions();
    opts.setStyle(8);
    opts.setRadius(10);
    items.add(opts);

    // Read again to set the selected index of the unit dropdown, whose options run km then miles.
    type = AchievementUtils.getUnitType(context);
    opts = new DialogOptions();
    opts.setStyle(10);
    opts.setTitle(getString(R.string.unit_type));
    opts.setItems(unitOptions);
    opts.setSelectedIndex(type);
    opts.setGravity(SettingItem.UNIT_TYPE.ordinal());
    opts.setDuration(Integer.valueOf(itemColor));
    items.add(opts);

    opts = new DialogOptions();
    opts.setStyle(8);
    opts.setRadius(20);
    items.add(opts);
  }

  /**
   * Must run after bindViews, because it attaches the adapter to recyclerView. It must also fill
   * unitOptions and distanceIntervalOptions before calling buildItems, which indexes both.
   */
  private void initSettings() {
    Context context = getContext();
    int planType = WorkoutUtils.getPlanTypeValue(context, false);
    pedometerMode = planType == 3;
    // 31 entries: off plus 1 to 30 minutes.
    timeIntervalOptions = new String[31];
    String off = context.getString(R.string.off);
    timeIntervalOptions[0] = off;
    String min = context.getString(R.string.minute);
    for (int i = 1; i < timeIntervalOptions.length; i++) {
      timeIntervalOptions[i] = String.valueOf(i) + " " + min;
    }
    // 11 entries: off plus 1 to 10 distance units.
    distanceIntervalOptions = new String[11];
    distanceIntervalOptions[0] = off;

    String km = context.getString(R.string.unit_km);
    String mile = context.getString(R.string.unit_miles);
    unitOptions = new String[]{km, mile};

    buildItems(items);
    adapter = new AchievementListAdapter(context, items);
    adapter.setListener(this);
    recyclerView.setAdapter(adapter);

    recyclerView.setLayoutManager(new LinearLayoutManager(context));
  }

  /**
   * Rebuilds every row from the stored settings and redraws the whole list; used after a music
   * change or a forced switch to treadmill mode.
   */
  private void refreshList() {
    buildItems(items);
    adapter.notifyDataSetChanged();
  }

  private void bindViews(View rootView) {
    recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.frag_plan_list, container, false);
    bindViews(rootView);
    initSettings();
    return rootView;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String permissions[], int[] grantResults) {
    switch (requestCode) {
      // A grant closes the hosting activity. A denial stores treadmill mode and rebuilds the rows
      // so that the radio row shows it.
      case 1: {
        Activity act = getActivity();
        if (act == null) {
          return;
        }
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // permission was granted
          act.finish();
        } else {
          // permission denied, switch to treadmill mode
          WorkoutUtils.setTreadmillMode(act, true);
          refreshList();
        }
        return;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onAction(Context context, String action, Intent intent) {
    // Only the music update action is handled; the rebuild reads the music row's icon again.
    if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC".equals(action)) {
      refreshList();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new WeakHandler<>(this);
    paused = false;
    Context context = getContext();
    Bundle bundle = getArguments();
    if (bundle != null) {
      // Without arguments, fromWorkout stays false.
      fromWorkout = bundle.getBoolean("workout_setting_from_workout", false);
    }
    broadcastReceiver = new ActBroadCastReceiver<>(this);
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    final IntentFilter intentFilter =
        new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC");
    // Registered here and unregistered in onDestroy, so the receiver lives for the whole fragment
    // lifetime, not only while the view exists.
    LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
  }

  @Override
  public void handleMessage2(Message msg) {
    Activity act = getActivity();
    if (act == null) {
      return;
    }
    if (paused) {
      return;
    }
    int what = msg.what;
  }

  @Override
  public void onItemClick(RecyclerView.Adapter holder, final int position, Object extraCallback) {
    if (position < 0) {
      return;
    }
    final DialogOptions option = items.get(position);
    SettingItem type = SettingItem.fromIndex(option.getGravity());
    final Context context = getActivity();
    // Every tap except on the VERSION row is logged under the row's enum name.
    if (type != SettingItem.VERSION) {
      Analytics.logEventSample1WithValue(getActivity(), "点击", "训练设置界面", type.name(), null);
    }
    switch (type) {
      case MUSIC:
        WorkoutUtils.showMusicPicker(context);
        return;
      case UNIT_TYPE:
        View view = (View) extraCallback;
        DebugDialogs.showDropDownList(context, view, option.getItems(), option.getSelectedIndex(),
            new DebugDialogs.ItemPickListener() {
              @Override
              public void onItemPick(int pickPosition) {
                int pos = pickPosition;
                if (pos != option.getSelectedIndex()) {
                  // Changing units rebuilds all rows so the distance interval labels show the new
                  // unit, then redraws the full list.
                  AchievementUtils.switchUnitType(context, pos, true);
                  Analytics.logEventSample1WithValue(context, "用户统计", "设置单位", pos == 0? "公制" : "英制", null);
                  buildItems(items);
                  option.setSelectedIndex(pos);
                  adapter.notifyDataSetChanged();
                }
              }
            });
        return;
      case VOLUME:
        // The percent is mapped back to stream steps with integer division; e.g. 46 with max 15
        // gives 690 / 100 = 6. The percent is saved in WorkoutUtils even when no AudioManager
        // exists.
        int volume = (Integer) extraCallback;
        if (volume != option.getElevation()) {
          option.setElevation(volume);
          if (audioManager != null) {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int newVolume = max * volume / 100;
            try {
              audioManager.setStreamVolume(
                  AudioManager.STREAM_MUSIC, newVolume, 0);
            } catch (Exception e) {
              Analytics.logException(context, "SettingVolume", e, false);
            }
          }
          WorkoutUtils.setVolume(context, volume);
        }
        return;
      case GPS_SWITCH:
        int resId = (Integer) extraCallback;
        boolean isTreadmill = resId == R.id.rb_training_treadmill;
        int desc = isTreadmill? R.string.training_type_treadmill_desc : R.string.training_type_outdoor_desc;
        option.setBackgroundColor(resId);
        option.setFooter(context.getString(desc));
        // Treadmill mode is written only when the choice differs from the stored mode, but the row
        // and analytics update on every tap.
        if (isTreadmill != WorkoutUtils.isTreadmillMode(context)) {
          WorkoutUtils.setTreadmillMode(context, isTreadmill);
        }
        Analytics.logEventSample1WithValue(getActivity(), "用户统计", "切换到" + (isTreadmill? "室内" : "室外"), "", null);
        break;
      case COACH_TIPS:
        // The value stored and shown is the negation of the Boolean the row reports; e.g. true is
        // stored as off.
        boolean coachOn = (Boolean) extraCallback;
        boolean[] settings = WorkoutUtils.getSoundSettings(context, 2);
        settings[2] = !coachOn;
        WorkoutUtils.syncSoundSettings(context, settings, 2);
        option.setDimmed(!coachOn);
        Analytics.logEventSample1WithValue(context, "用户统计", "设置教练训话", coachOn ? "关" : "开", null);
        break;
      case KEEP_TRACK_DONE:
        boolean keep = (Boolean) extraCallback;
        WorkoutUtils.keepTrackDone(context, Boolean.valueOf(!keep));
        option.setDimmed(!keep);
        Analytics.logEventSample1WithValue(context, "用户统计", "设置轨迹继续", keep ? "关" : "开", null);
        break;
      case TIME_INTERVAL:
        DebugDialogs.showDropDownList(context, (View) extraCallback, option.getItems(), option.getSelectedIndex(),
            new DebugDialogs.ItemPickListener() {
              @Override
              public void onItemPick(int pickPosition) {
                int pos = pickPosition;
                if (pos != option.getSelectedIndex()) {
                  WorkoutUtils.setVoiceTimeInterval(context, pos, pedometerMode);
                  Analytics.logEventSample1WithValue(context, "用户统计", "设置时间间隔", String.valueOf(pos), null);
                  option.setSelectedIndex(pos);
                  // Only this row changed, so only its position is redrawn.
                  adapter.notifyItemChanged(position);
                }
              }
            });
        return;
      case DISTANCE_INTERVAL:
        DebugDialogs.showDropDownList(context, (View) extraCallback, option.getItems(), option.getSelectedIndex(),
            new DebugDialogs.ItemPickListener() {
              @Override
              public void onItemPick(int pickPosition) {
                int pos = pickPosition;
                if (pos != option.getSelectedIndex()) {
                  WorkoutUtils.setVoiceDistanceInterval(context, pos, pedometerMode);
                  Analytics.logEventSample1WithValue(context, "用户统计", "设置距离间隔", String.valueOf(pos), null);
                  option.setSelectedIndex(pos);
                  adapter.notifyItemChanged(position);
                }
              }
            });
        return;
      case AF_TIME:
        boolean timeFeedback = (Boolean) extraCallback;
        WorkoutUtils.setAudioFeedback(context, 2,
            !timeFeedback);
        option.setDimmed(!timeFeedback);
        Analytics.logEventSample1WithValue(context, "用户统计", "播报时长", timeFeedback ? "关" : "开", null);
        break;
      case AF_DISTANCE:
        boolean distFeedback = (Boolean) extraCallback;
        WorkoutUtils.setAudioFeedback(context,
            0, !distFeedback);
        option.setDimmed(!distFeedback);
        Analytics.logEventSample1WithValue(context, "用户统计", "播报距离", distFeedback ? "关" : "开", null);
        break;
      case AF_CALORIE:
        boolean calorieFeedback = (Boolean) extraCallback;
        WorkoutUtils.setAudioFeedback(context,
            1, !calorieFeedback);
        option.setDimmed(!calorieFeedback);
        Analytics.logEventSample1WithValue(context, "用户统计", "播报卡路里", calorieFeedback ? "关" : "开", null);
        break;
      case AF_PACE:
        boolean paceFeedback = (Boolean) extraCallback;
        WorkoutUtils.setAudioFeedback(context,
            3, !paceFeedback);
        option.setDimmed(!paceFeedback);
        Analytics.logEventSample1WithValue(context, "用户统计", "播报配速", paceFeedback ? "关" : "开", null);
        break;
      default:
        return;
    }
    // Reached only by the switch and radio cases that break out of the switch.
    adapter.notifyItemChanged(position);
  }

  @Override
  public String getTitle() {
    return "锻炼设置界面";
  }

  @Override
  public int getLayoutId() {
    return R.string.setting;
  }

  @Override
  public CharSequence getSubtitle(Context context) { return context.getString(R.string.setting); }

  @Override
  public void onDestroy() {
    // Set before teardown so that any message handled afterwards is ignored.
    paused = true;
    super.onDestroy();
    // Pairs with the registration in onCreate.
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
  }
}
