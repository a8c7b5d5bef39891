/*
 * Picks the local folder for sync files and merges local and cloud backups into one BackupData.
 * mergeData runs three keyed merges: step records by periodKey, settings by key and workout
 * records by getKey. Each merge folds cloud entries into the local map and sets the added or
 * modified flag. Merged lists are rebuilt only when a flag is set, and entries present on both
 * sides are combined by their own merge methods.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;

public class SyncHelper {
  public static String getDataDirectory(Context context) {
    context = MyFileProvider.deviceContext(context);
    File dir;
    // External storage is used only when write permission is granted and the medium is mounted;
    // otherwise the app cache directory is used.
    if (android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED
        && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      dir = new File(Environment.getExternalStorageDirectory() + "/StepTracker/data/");
    } else {
      dir = new File(context.getCacheDir().getAbsolutePath() + "/data/");
    }
    if (!dir.exists()) {
      // The second mkdirs is a retry when the first left no directory. Neither result is checked,
      // so the path is returned even if creation failed.
      dir.mkdirs();
      if (!dir.isDirectory()) {
        dir.mkdirs();
      }
    }
    return dir.getAbsolutePath();
  }
  /**
   * added means the cloud side brought a new entry or a merge method reported a change; modified
   * means a local-only entry exists or a shared entry differs. merged is filled only when either
   * flag is set.
   */
  public static class MergeResult {
    public boolean modified = false;
    public boolean added = false;
    public BackupData merged = new BackupData();
  }
  public static String getSyncFilePath(Context context) {
    return getDataDirectory(context) + "/sync.pedometer";
  }
  public static String getSyncDownPath(Context context) {
    return getDataDirectory(context) + "/sync.down.pedometer";
  }
  public static MergeResult mergeData(BackupData localData, BackupData cloudData) {
    MergeResult result = new MergeResult();
    HashMap<Long, UsageTracker> stepMap = mergeStepRecords(localData.steps, cloudData.steps, result);
    HashMap<String, SettingEntry> configMap = mergeSessions(localData.configs, cloudData.configs, result);
    HashMap<String, WorkoutRecord> weightMap = mergeWeights(localData.workouts, cloudData.workouts, result);
    // When neither flag is set, merged keeps whatever new BackupData() holds.
    if (result.modified || result.added) {
      Set<Long> dates = stepMap.keySet();
      int size = dates.size();
      List<Long> dateList = new ArrayList<Long>(size);
      dateList.addAll(dates);
      // An ascending sort walked backwards gives descending keys; for example 3, 1, 2 becomes 3,
      // 2, 1.
      Collections.sort(dateList);
      // newest day first
      result.merged.steps = new ArrayList<UsageTracker>(size);
      for (int i = size - 1; i >= 0; i--) {
        result.merged.steps.add(stepMap.get(dateList.get(i)));
      }
      // Settings and workouts follow HashMap iteration order, which is unspecified.
      result.merged.configs = new ArrayList<SettingEntry>(configMap.size());
      for (String key : configMap.keySet()) {
        SettingEntry entry = configMap.get(key);
        if (entry != null) {
          result.merged.configs.add(entry);
        }
      }
      result.merged.workouts = new ArrayList<WorkoutRecord>(weightMap.size());
      for (String key : weightMap.keySet()) {
        WorkoutRecord weight = weightMap.get(key);
        if (weight != null) {
          result.merged.workouts.add(weight);
        }
      }
    }
    return result;
  }
  private static HashMap<String, SettingEntry> mergeSessions(ArrayList<SettingEntry> configA,
                                                      ArrayList<SettingEntry> configB,
                                                      MergeResult result) {
    // The first list acts as the base and the second is folded in; mergeData passes the local list
    // first.
    HashMap<String, SettingEntry> configMap = new HashMap<String, SettingEntry>(configA.size());
    // This set tracks base keys not yet seen on the other side, and any key left over marks the
    // result modified. Example: base {x, y}, other {y, z}: z is added, y is merged, and x remains,
    // which sets modified.
    HashSet<String> configSet = new HashSet<String>(configB.size());
    for (SettingEntry item : configA) {
      configMap.put(item.key, item);
      configSet.add(item.key);
    }
    for (SettingEntry item : configB) {
      SettingEntry entry = configMap.get(item.key);
      if (entry == null) {
        configMap.put(item.key, item);
        result.added = true;
      } else {
        // The merge runs before the comparison, so modified reflects value or stamp differences
        // seen after entry.merge.
        result.added |= entry.merge(item);
        if (entry.isSameKey(item)
            && (!entry.value.equals(item.value) || entry.stamp != item.stamp)) {
          result.modified = true;
        }
      }
      configSet.remove(item.key);
    }
    if (configSet.size() > 0) {
      result.modified = true;
    }
    return configMap;
  }
  private static HashMap<Long, UsageTracker> mergeStepRecords(ArrayList<UsageTracker> stepA,
                                                      ArrayList<UsageTracker> stepB,
                                                      MergeResult result) {
    HashMap<Long, UsageTracker> stepMap = new HashMap<Long, UsageTracker>(stepA.size());
    HashSet<Long> stepSet = new HashSet<Long>(stepB.size());
    for (UsageTracker item : stepA) {
      // Records with no data are skipped on both sides, so they neither set a flag nor appear in
      // the output.
      if (item.hasData()) {
        stepMap.put(item.periodKey, item);
        stepSet.add(item.periodKey);
      }
    }
    for (UsageTracker item : stepB) {
      if (item.hasData()) {
        UsageTracker entry = stepMap.get(item.periodKey);
        if (entry == null) {
          stepMap.put(item.periodKey, item);
          result.added = true;
        } else {
          result.added |= entry.syncFrom(item);
          // Equality is checked after syncFrom, so only differences that survive the merge set
          // modified.
          if (!entry.equals(item)) {
            result.modified = true;
          }
        }
        stepSet.remove(item.periodKey);
      }
    }
    if (stepSet.size() > 0) {
      result.modified = true;
    }
    return stepMap;
  }
  private static HashMap<String, WorkoutRecord> mergeWeights(ArrayList<WorkoutRecord> weightA,
                                                       ArrayList<WorkoutRecord> weightB,
                                                       MergeResult result) {
    HashMap<String, WorkoutRecord> weightMap = new HashMap<String, WorkoutRecord>(weightA.size());
    HashSet<String> weightSet = new HashSet<String>(weightB.size());
    for (WorkoutRecord item : weightA) {
      // Zero-valued workout records are ignored on both sides, just like step records with no
      // data.
      if (item.getValue() != 0) {
        weightMap.put(item.getKey(), item);
        weightSet.add(item.getKey());
      }
    }
    for (WorkoutRecord item : weightB) {
      if (item.getValue() != 0) {
        WorkoutRecord weight = weightMap.get(item.getKey());
        if (weight == null) {
          weightMap.put(item.getKey(), item);
          result.added = true;
        } else {
          result.added |= weight.mergeFrom(item);
          if (!weight.equals(item)) {
            result.modified = true;
          }
        }
        weightSet.remove(item.getKey());
      }
    }
    if (weightSet.size() > 0) {
      result.modified = true;
    }
    return weightMap;
  }
}
