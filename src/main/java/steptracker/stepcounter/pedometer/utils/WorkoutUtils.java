/*
 * Gathers static helpers for a workout and step-tracking app: unit arithmetic, 4-bit fields packed
 * into plan ints, notification channels and notifications, and getters and setters over a 'config'
 * preferences file moved to device-protected storage on API 24+. Workout records go from
 * WorkoutDbHelper through getCachedWorkouts, which keeps one shared list per plan goal and
 * days-per-week and refreshes the static WorkoutRecord.currentDay and totalCount; saveWorkout
 * clears that cache and resetProgress edits it in place. getAllExercises turns JSON assets into
 * WorkoutSegment lists, and appendSummary builds the spoken summary that showDebugMessage speaks.
 * Caches, channels, sound settings and the shuffle seed are filled lazily and shared process-wide.
 */
package steptracker.stepcounter.pedometer.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.jiu.bjjbstep.R;
import com.zj.lib.guidetips.ExercisesUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.widgets.CustomAlertDialog;
import steptracker.stepcounter.pedometer.widgets.MusicSelectDialog;

import unnamed.AbConfig;
import unnamed.TtsManager2;
import unnamed.AchievementListAdapter;
import unnamed.TimeUtils;
import unnamed.DebugFlags;
import unnamed.TtsManager;
import unnamed.WorkoutSegment;
import unnamed.GeoPoint;
import unnamed.ItemClickListener;
import unnamed.DialogOptions;
import unnamed.TimestampedPreferences;
import unnamed.SpeakCallback;
import unnamed.Workout2;
import unnamed.WorkoutRecord;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import unnamed.ErrorReporter;

public class WorkoutUtils {
    /**
     * Workout list last loaded by getCachedWorkouts; saveWorkout sets it to null so the next read
     * reloads from the database.
     */
    private static List<WorkoutRecord> cachedWorkouts;
    /**
     * Plan goal value the cached list was loaded for; a call with a different goal forces a
     * reload.
     */
    private static int loadLevel;
    // days a week of the cached plan; its days are laid out by them
    private static int loadDays;
    /**
     * Zero-length array used only as the monitor that guards reloads of the three cache fields.
     */
    private final static byte[] cacheLock = new byte[0];
    /**
     * Android vibration pattern: wait 0 ms, then vibrate 500 ms; used for the step alarm channel
     * and its notification.
     */
    public static final long[] VIBRATE_PATTERN = new long[]{0, 500};
    public static final long[] NO_VIBRATE_PATTERN = new long[0];
    /**
     * These stay null below API 26. On newer devices each is created once and kept here, because
     * the create helpers only build a channel when handed null.
     */
    public static NotificationChannel workoutChannel = null;
    public static NotificationChannel stepAlarmChannel = null;
    public static NotificationChannel recordChannel = null;
    public static NotificationChannel debugChannel = null;
    public static NotificationChannel silentAlarmChannel = null;
    private static WeakReference<SharedPreferences> preferencesRef = null;
    /**
     * Weak handle on the preferences wrapper: getPreferences reuses it while something else still
     * holds it and builds a new one after it has been collected.
     */
    private static WeakReference<TimestampedPreferences> wrapperRef = null;
    public static boolean debugEnabled = false;
    public static boolean keepScreenOn = false;
    /**
     * Seed for the random exercise pick, set on first use and kept for the process lifetime, so
     * repeated getAllExercises calls for goals 3 and 4 return the same selection.
     */
    private static Long lastSeed = null;
    /**
     * Lazily loaded sound settings per mode (mute, voice guide, coach tips);
     * showSoundOptionsDialog replaces the matching array when the user confirms.
     */
    private static boolean[] muteStates = null;
    private static boolean[] voiceGuideStates = null;
    private static boolean[] coachTipStates = null;

    // Keeps only the last two decimal digits (scaled by 100) of the value.
    private static List<WorkoutRecord> updateStreakStats(List<WorkoutRecord> workouts, int plan) {
        // Recomputes the static WorkoutRecord.currentDay and totalCount and returns the same list.
        // Example with done flags [true, false, true, false, false] on day indexes 1 to 5: the
        // loop meets days 5 and 4 undone before any done record, ends with nextIndex 4, and counts
        // 2 done. If the last record is done, currentDay becomes -1; if none is done, it becomes
        // the first record's index; an empty list also gives -1 and 0.
        boolean foundDone = false;
        int doneCount = 0;
        int nextIndex = -1;
        // Walks backwards: the earliest undone record after the last done one becomes the next index.
        for (int i = workouts.size() - 1; i >= 0; i--) {
            WorkoutRecord workout = workouts.get(i);
            if(!workout.done) {
                if(!foundDone) {
                    nextIndex = workout.getDayIndex();
                }
            } else {
                foundDone = true;
                doneCount++;
            }
        }
        // These are static, so every caller of getCachedWorkouts or resetProgress overwrites the
        // same shared values.
        WorkoutRecord.currentDay = nextIndex;
        WorkoutRecord.totalCount = doneCount;
        return workouts;
    }

    /**
     * Returns the fractional part of v times 100, that is the digits beyond the second decimal:
     * 3.14159 gives 314.159 minus 314, about 0.159. The int cast truncates toward zero, so
     * -3.14159 gives about -0.159.
     */
    public static double getPart(double v) {
        double scaled = v * 100.0;
        double whole = (int) scaled;
        return scaled - whole;
    }

    /**
     * Rounds half up to two decimals. new BigDecimal(float) takes the exact binary value, so
     * 0.125f, which is exact, becomes 0.13, while 1.005f, stored slightly below 1.005, becomes
     * 1.0.
     */
    public static float roundFloat(float v) {
        return  new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Turns a speed (appendSummary passes distance divided by seconds) into seconds per kilometre
     * when unit is 0, or per StepMetrics.milesToKm(1f) kilometres for any other unit. Example:
     * speed 2.5 with unit 0 gives 1000/2.5 = 400. Zero speed returns 0, and any result of 6000 or
     * more is also reported as 0, so with unit 0 speeds below about 0.167 count as no pace.
     */
    public static float paceValue(float distance, int unit) {
        float pace;
        if (unit != 0) {
            if(distance != 0) {
                pace = StepMetrics.milesToKm(1f)*1000/distance;
            } else {
                pace = 0;
            }
        } else if(distance != 0) {
            pace = 1000f/distance;
        } else {
            pace = 0;
        }
        return pace >= 6000 ? 0 : pace;
    }

    /**
     * Scales duration times pace by 1/36,000,000; for example duration 3,600,000 with paceSeconds
     * 10 gives 1.0.
     */
    public static float calcEnergy(long duration, float paceSeconds) {
        return duration * paceSeconds / 3.6E07F;
    }

    /**
     * Multiplies duration, the MET that WorkoutRecord.PlanStep.getMet returns for level, and
     * weight, then divides by 3,600,000. With duration 3,600,000 the result is simply MET times
     * weight, so MET 8 at weight 70 gives 560; generateSampleWorkouts calls it with duration 1000
     * per track point.
     */
    public static float calcCalories(long duration, int level, float weight) {
        return duration * WorkoutRecord.PlanStep.getMet(level) * weight / 3.6E06F;
    }

    /**
     * API 21 and later gets the separate v21 drawable, earlier versions the plain one; every
     * notification built here takes its small icon from this.
     */
    public static int getNotificationIcon() {
        return Build.VERSION.SDK_INT >= 21 ? R.drawable.ic_notification_v21 : R.drawable.ic_notification;
    }

    // The type lives in bits 24-27.
    public static int setWorkoutTypeInStepsDb(int id, int type) {
        // Clears bits 24-27 and ORs in the shifted type. Example: id 0x00000123 with type 3 gives
        // 0x03000123. The type is not masked, so a value above 15 also sets bits from 28 upward.
        return (id & 0xf0ffffff) | (type << 24);
    }

    // Reads the len-bit field at position pos.
    public static int getWorkoutField(int id, int pos, int len) {
        // Fields are numbered from the low end, each len bits wide. Example: id 0x321, pos 1, len
        // 4 shifts right by 4 to 0x32 and masks to 2. The mask also removes the sign bits a
        // negative id drags in with the shift.
        return (id >> (pos*len)) & ((1 << len) - 1);
    }

    /**
     * Replaces the len-bit field at slot index in value. The new field is masked to len bits
     * first, so too large values wrap instead of spilling into neighbours. Example: value 0x321,
     * index 1, field 7, len 4: the mask 0xF moved to bit 4 clears 0x20, leaving 0x301, then 0x70
     * is ORed in for 0x371; field 0x17 would also store 7.
     */
    public static int setWorkoutField(int value, int index, int field ,int len) {
        int l = (1 << len) - 1;
        field = field & l;
        index *= len;
        return (value & ~(l << index)) | (field << index);
    }

    public static int setWorkoutIndexInStepsDb(int value, int index, int type, int field) {
        // Writes the 4-bit field first and the type second, so if slot 6 (bits 24-27) is used the
        // type write replaces that field.
        return setWorkoutTypeInStepsDb(setWorkoutField(value, index, field, 4), type);
    }

    /**
     * Drops the type in bits 24-27 and keeps every other bit, the same mask
     * setWorkoutTypeInStepsDb clears before writing.
     */
    public static int clearWorkoutTypeInStepsDb(int id) {
        return id & 0xf0ffffff;
    }

    /**
     * Counts set bits by clearing the lowest one per iteration: 11 (binary 1011) becomes 10, then
     * 8, then 0, giving 3. The loop only runs for positive values, so 0 and every negative input
     * return 0.
     */
    public static int countBits(int value) {
        int count = 0;
        while (value > 0) {
            value &= value - 1;
            count++;
        }
        return count;
    }

    // Maps the result of the location settings resolution (request code 12289): 1 accepted, -1 canceled, 0 otherwise.
    public static int checkGpsResult(int requestCode, int resultCode, Intent data) {
        // 12289 is the request code checkLocationSettings passes to startResolutionForResult, and
        // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED, so this decodes that dialog's
        // outcome in onActivityResult.
        if (requestCode == 12289) {
            switch (resultCode) {
                case -1:
                    return 1;
                case 0:
                    return -1;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Creates a default-importance channel with vibration and sound turned off, but only on API
     * 26+ and only when the passed channel is null; otherwise the argument comes back unchanged,
     * which is null on older devices. Callers store the result in a static field so the channel is
     * registered once per process.
     */
    public static NotificationChannel createNotifyChannel(Context context, NotificationChannel channel, String id) {
        if (Build.VERSION.SDK_INT >= 26 && channel == null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager != null) {
                channel = new NotificationChannel(id, context.getString(R.string.step_notify_channel), NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(false);
                channel.setSound(null, null);
                manager.createNotificationChannel(channel);
            }
        }
        return channel;
    }

    /**
     * Builds the ongoing workout notification from a custom layout: time, calorie text and speed
     * text, plus a 0-100 progress bar where speed is a fraction, so 0.42 shows 42. Tapping the
     * pause view broadcasts the notify-workout action and tapping the body the bring-up action,
     * both limited to this package. setOnlyAlertOnce lets callers repost it under the same id on
     * every tick without repeated alerts, and ongoing with no auto-cancel keeps it until it is
     * cancelled.
     */
    public static Notification buildProgressNotification(Context context, String channel, String speedStr, String time, String kaluliStr, float speed, boolean isPause) {
        android.support.v4.app.NotificationCompat.Builder m = new android.support.v4.app.NotificationCompat.Builder(context, channel);
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_notification_new);
        view.setTextViewText(R.id.tv_timer, time);
        view.setTextViewText(R.id.tv_dis, kaluliStr);
        view.setTextViewText(R.id.tv_type, speedStr);
        view.setProgressBar(R.id.pb_progress, 100, (int) (speed*100), false);
        Intent intent = new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_NOTIFY_WORKOUT");
        intent.setPackage(context.getPackageName());
        view.setOnClickPendingIntent(R.id.iv_pause, PendingIntent.getBroadcast(context, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        int icon = getNotificationIcon();
        Intent intent1 = new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_BRING_UP_WORKOUT");
        intent1.setPackage(context.getPackageName());
        PendingIntent intent2 = PendingIntent.getBroadcast(context, 10, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Builder builder = m.setSmallIcon(icon).setContentIntent(intent2).setAutoCancel(false).setPriority(2).setOngoing(true).setCustomContentView(view).setOnlyAlertOnce(true);
        return builder.build();
    }

    /**
     * Builds the completion notification that opens MainActivity with the workout_show_workout
     * extra and disappears when tapped. Request code 14 keeps its PendingIntent apart from the
     * step reminder's, which targets the same activity with code 12; on API 26+ the channel's
     * vibration settings apply instead of pp.
     */
    public static Notification buildDoneNotification(Context context, String channel, long[] pp) {
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context, channel);
        int icon = getNotificationIcon();
        Intent alaramIntent = new Intent(context, MainActivity.class);
        alaramIntent.putExtra("workout_show_workout", true);
        alaramIntent.setPackage("");
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_notification_done);
        android.support.v4.app.NotificationCompat.Builder m = builder.setSmallIcon(icon).setCustomContentView(view);
        PendingIntent intent2 = PendingIntent.getActivity(context, 14, alaramIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Builder l = m.setContentIntent(intent2).setAutoCancel(true).setVibrate(pp).setPriority(2);
        return l.build();
    }

    /**
     * Like createNotifyChannel but keeps the default sound and applies the given vibration
     * pattern; it returns the new channel, or the argument when one was passed or the API is below
     * 26.
     */
    public static NotificationChannel createRecordChannel(Context context, NotificationChannel channel, String channelId, long[] pattern) {
        if (Build.VERSION.SDK_INT >= 26 && channel == null) {
            NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(m != null) {
                NotificationChannel h = new NotificationChannel(channelId, context.getString(R.string.step_record_channel), NotificationManager.IMPORTANCE_DEFAULT);
                h.setVibrationPattern(pattern);
                m.createNotificationChannel(h);

                return h;
            }
        }
        return channel;
    }

    /**
     * On API 24+ switches to device-protected storage so the named preferences file can be read
     * before the user unlocks the device, moving the file there from credential storage. A failed
     * move is only logged and the device-protected context is still used. Below API 24, or when
     * the context is already device-protected, the original context comes back.
     */
    public static Context getDeviceProtectedContext(Context context, String name) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !context.isDeviceProtectedStorage()) {
            Context ctx = context.createDeviceProtectedStorageContext();
            if(!ctx.moveSharedPreferencesFrom(context, name)) {
                Log.w("WorkOutUtils", "Failed to migrate shared preferences.");
            }
            context = ctx;
        }
        return context;
    }

    /**
     * Returns the TimestampedPreferences wrapper around the 'config' file. The wrapper is held
     * only weakly: while any caller keeps it alive later calls share it, and once it is collected
     * the next call builds a new one, which also repeats the storage move above.
     */
    public static SharedPreferences getPreferences(Context context) {
        TimestampedPreferences shareWrapper;
        if(wrapperRef != null) {
            shareWrapper = wrapperRef.get();
        } else {
            shareWrapper = null;
        }
        if (shareWrapper == null) {
            SharedPreferences preferences = getDeviceProtectedContext(context, "config").getSharedPreferences("config", Context.MODE_PRIVATE);
            shareWrapper = new TimestampedPreferences(preferences);
            wrapperRef = new WeakReference<>(shareWrapper);
        }
        return shareWrapper;
    }

    /**
     * Prefers the record RouteTracker currently holds when its plan, week, day and time equal x2,
     * x4, x5 and p, which avoids a database read for the workout in progress; a mismatch or no
     * record falls back to WorkoutDbHelper.queryWorkout.
     */
    public static WorkoutRecord findWorkoutFromStepsDb(Context context, int x2, int x4, int x5, long p) {
        WorkoutRecord et = RouteTracker.getInstance().getMapListener();
        if(et != null && et.getPlan() == x2 && et.getWeek() == x4 && et.getDay() == x5 && et.getTime() == p) {
            return et;
        }
        return WorkoutDbHelper.queryWorkout(context, x2, x4, x5, p);
    }

    /**
     * Picks precision by size before formatting with the app locale: under 100 it rounds half up
     * to two decimals (56.789 gives 56.79), under 1000 to one (256.78 gives 256.8), otherwise to a
     * whole number (1256.7 gives 1257). isZero, when non-empty, is only written in the first
     * branch, true when the rounded value is 0; larger distances leave it untouched.
     */
    public static String trimDistance(float distance, boolean[] isZero) {
        if(distance < 100) {
            float v = roundFloat(distance);
            if(isZero != null && isZero.length > 0) {
                isZero[0] = v == 0;
            }
            return String.format(getCurrentLocale() ,"", v);
        } else if(distance < 1000) {
            float v = new BigDecimal(distance).setScale(1, RoundingMode.HALF_UP).floatValue();
            return String.format(getCurrentLocale(),"", v);
        } else {
            int v = new BigDecimal(distance).setScale(0, RoundingMode.HALF_UP).intValue();
            return String.format(getCurrentLocale(), "", v);
        }
    }

    public static String formatDistance(float distance) {
        return trimDistance(distance, null);
    }

    /**
     * With onlySeconds the raw duration and 0 are the format arguments; otherwise duration is
     * split into minutes and remaining seconds, so 125 gives 2 and 5.
     */
    public static String formatDuration(int duration, boolean onlySeconds) {
        return String.format(getCurrentLocale(), onlySeconds ? "" : "", onlySeconds ? duration : duration/60, onlySeconds ? 0 : duration%60);
    }

    /**
     * Chooses the tip by x modulo 3. For 1 it fills TipsUtils tip 27 when time is under 60, or tip
     * 16 with time turned into whole minutes (150 gives 2), passing the exercise phrase joined to
     * target and the number. For 2 it joins the rest phrase, the next phrase and target with
     * commas. A remainder of 0, or a negative remainder from negative x, returns the initial empty
     * string.
     */
    public static String getCoachTip(Context context, int x, int time, String target) {
        String n = "";
        switch (x%3) {
            case 1:
                StringBuilder t = new StringBuilder();
                int r = 16;
                if(time < 60) {
                    r = 27;
                } else {
                    time = time/60;
                }
                String ss = String.format(Locale.getDefault(), TipsUtils.getTip(context, -1, r),
                        t.append(context.getString(R.string.td_do_the_exercise)).append(',').append(target).toString(),
                        String.valueOf(time));
                n = ss;
                break;
            case 2:
                StringBuilder s = new StringBuilder();
                n = s.append(context.getString(R.string.td_have_a_rest)).append(',').
                        append(context.getString(R.string.td_next)).append(',').append(target).toString();
                break;
        }
        return n;
    }

    /**
     * Tries resolvePackageName, then the activity's package, then the service's, moving on
     * whenever the current one is empty. Null info gives null, while an info with none of them
     * gives an empty string, so the callers below can call equals on the result.
     */
    public static String getPackageName(ResolveInfo info) {
        if(info == null) {
            return null;
        }
        String packageName = info.resolvePackageName;
        if(TextUtils.isEmpty(packageName) && info.activityInfo != null) {
            packageName = info.activityInfo.packageName;
        }
        if(TextUtils.isEmpty(packageName) && info.serviceInfo != null) {
            packageName = info.serviceInfo.packageName;
        }
        return packageName == null ? "" : packageName;
    }

    public static String getWorkoutNumber(WorkoutRecord workout) {
        // Formats plan-week-day, so plan 21, week 3, day 2 gives 21-3-2; notifyWorkoutResult logs
        // this as the analytics value.
        return workout == null ? "" : workout.getPlan() + "-" + workout.getWeek() + "-" + workout.getDay();
    }

    public static StringBuilder createLogBuilder(String extraData) {
        // Starts a builder with room for 1024 characters, a LOG_AT line holding the current epoch
        // milliseconds, then extraData.
        return new StringBuilder(1024).append("LOG_AT:").append(System.currentTimeMillis()).append("\n").append(extraData);
    }

    /**
     * Builds the exercise list for a goal in two passes over JSON assets. First the
     * language-specific action catalogue becomes a map from code to WorkoutSegment; then the data3
     * entry at index goal, with an out-of-range goal falling back to 0, lists the actions to copy
     * with their time and rest values. A JSONException ends only the pass it occurs in: the map
     * keeps what was parsed, and the result may be partial, or null if the second pass fails
     * before the list is created.
     */
    public static ArrayList<WorkoutSegment> getAllExercises(Context context, int goal, Map<String, Object> customOperateData) {
        String lang = LanguageUtils.getLanguageTag(context, true);
        int gender = AchievementUtils.getGenderCode(context);
        AssetManager assets = context.getAssets();
        HashMap<String, WorkoutSegment> allActions = new HashMap<>();
        String aj = ExercisesUtils.getAllJson(assets, lang);
        try {
            JSONArray arrayActions = new JSONArray(aj);
            int l = arrayActions.length();
            for (int i = 0; i < l; i++) {
                JSONObject joAction = arrayActions.getJSONObject(i);
                WorkoutSegment action = new WorkoutSegment();
                action.code = joAction.getString("");
                // Actions whose womenset is absent, "1" or "true" after trimming may use the women
                // assets; any other value always uses the default images.
                String h = joAction.optString("womenset", "1").trim();
                boolean s = "1".equals(h) || "true".equals(h);
                action.name = cleanString(joAction.getString("name"));
                action.unit = joAction.optString("unit");
                action.subtitle = cleanString(joAction.getString("introduce"));
                action.detail = joAction.getString("videoUrl");
                action.speed =  (float) joAction.getDouble("kaluli");
                String actionDir = "td_action_img/" + action.code;
                JSONObject jsoPalayspeeds = joAction.optJSONObject("playspeeds");
                int speed = joAction.getInt("speed");
                action.setInterval(speed);

                JSONArray arrayImgs;
                String rootPath;
                JSONArray arrayWomanSpeeds = null;
                // Women images and speeds are used only when AchievementUtils.getGenderCode
                // returns 1 and the action allows them. Image names lose their .png suffix and get
                // the asset prefix, so a women image a1.png becomes women/td_action_img/, then the
                // code, then /a1.
                if(gender == 1 && s) {
                    arrayImgs = joAction.getJSONArray("wmimgs");
                    arrayWomanSpeeds = jsoPalayspeeds == null ? null : jsoPalayspeeds.getJSONArray("woman");
                    rootPath = "women/";
                } else {
                    arrayImgs = joAction.getJSONArray("imgs");
                    arrayWomanSpeeds = jsoPalayspeeds == null ? null : jsoPalayspeeds.getJSONArray("");
                    rootPath = "";
                }
                int length4 = arrayImgs.length();
                List<String> images = new ArrayList<>(length4);
                for (int j = 0; j < length4; j++) {
                    images.add(rootPath + actionDir + "/" + arrayImgs.getString(j).replace(".png", ""));
                }
                action.setTexts((ArrayList) images);
                JSONArray arrayTips = joAction.getJSONArray("tips");
                int l3 = arrayTips.length();
                action.messages = new ArrayList<>(l3);
                for (int j = 0; j < l3; j++) {
                    JSONObject jsoTip = arrayTips.getJSONObject(j);
                    action.messages.add(cleanString(jsoTip.getString("text")));
                }
                // Speeds are appended in array order; without a playspeeds object setCounts is
                // never called for the action.
                if(arrayWomanSpeeds != null) {
                    int lengthName = arrayWomanSpeeds.length();
                    ArrayList<Integer> speeds = new ArrayList<>(lengthName);
                    for (int k = 0; k < lengthName; k++) {
                        JSONObject speedObject1 = arrayWomanSpeeds.getJSONObject(k);
                        int spName = speedObject1.getInt("name");
                        speeds.add(speedObject1.getInt("speed"));
                    }
                    action.setCounts(speeds);
                }
                // A repeated code overwrites the earlier entry, so the last occurrence in the
                // catalogue wins.
                allActions.put(action.code, action);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String aj1 = ExercisesUtils.getAllJson(assets, "data3");
        ArrayList<WorkoutSegment> listAction1 = null;
        try {
            JSONArray arrayActions = new JSONArray(aj1);
            int length = arrayActions.length();
            if(goal < 0 || goal >= length) {
                goal = 0;
            }
            JSONObject jsoEntrywWorkouts = arrayActions.getJSONObject(goal);
            JSONArray arrayEntrywWorkouts = jsoEntrywWorkouts.getJSONArray("exercise");
            // For each key the caller put in customOperateData, the goal entry's value replaces it
            // when the entry has that key; keys the entry lacks keep the caller's values, and no
            // new keys are added.
            if(customOperateData != null) {
                Iterator<String> iterator = customOperateData.keySet().iterator();
                while(iterator.hasNext()) {
                    String key = iterator.next();
                    Object obg = jsoEntrywWorkouts.opt(key);
                    if(obg != null) {
                        customOperateData.put(key, obg);
                    }
                }
            }

            int length1 = arrayEntrywWorkouts.length();
            listAction1 = new ArrayList<>(length1);
            // actionIndex starts as the identity order 0 to n-1; the random branch permutes its
            // first slots.
            int[] actionIndex = new int[length1];

            for (int l = 0; l < length1; l++) {
                actionIndex[l] = l;
            }
            boolean random = (goal == 3 || goal == 4 ? true : false);
            boolean isDebugEnabled = DebugFlags.fixedWorkoutOrder != null && DebugFlags.fixedWorkoutOrder.booleanValue();
            random = random && !isDebugEnabled;
            if (random) {
                // Picks six exercises with a seed kept for the whole process.
                if (lastSeed == null) {
                    lastSeed = System.currentTimeMillis();
                }
                Random seeded = new Random(lastSeed.longValue());
                // Each of the first six slots is swapped with a slot anywhere in the array, and
                // only those six are used afterwards. Swaps keep actionIndex a permutation, so the
                // six picks are distinct. The loop indexes slots 0-5 directly, so this path needs
                // at least six exercises in the entry. Example with eight entries: a first draw of
                // 5 swaps slots 0 and 5, and exercise 5 comes first.
                for (int l = 0; l < 6; l++) {
                    int rm = Math.abs(seeded.nextInt())%length1;
                    int t = actionIndex[l];
                    actionIndex[l] = actionIndex[rm];
                    actionIndex[rm] = t;
                }
                length1 = 6;
            }

            for (int l = 0; l < length1; l++) {
                JSONObject joAction1 = arrayEntrywWorkouts.getJSONObject(actionIndex[l]);
                String ai = joAction1.getString("actionId");
                // Segments are copied so that setting amount and defaultSeconds leaves the
                // catalogue entry untouched; an unknown actionId is reported and skipped, so the
                // list can be shorter than the entry.
                WorkoutSegment action = allActions.get(ai);
                if(action != null) {
                    action = action.copy();
                    action.amount = joAction1.getInt("time");
                    action.defaultSeconds = joAction1.optInt("rest", 0);
                    listAction1.add(action);
                } else {
                    ErrorReporter.report(new Throwable("not found actionId " + ai + " for lang " + lang));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listAction1;
    }

    /**
     * Posts the step reminder, notification id 24, unless AbConfig.isIapEnabled returns false or
     * CacheUtils.getLastWalkDate already equals today's key. The alarm channel is made first
     * because on API 26+ a notification on an unregistered channel is not shown.
     */
    public static void updateStepAlarm(Context context) {
        if(!AbConfig.isIapEnabled(context)) {
            return;
        }
        if(TimeUtils.getTodayKey() == CacheUtils.getLastWalkDate(context)) {
            return;
        }
        NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(m != null) {
            stepAlarmChannel = createAlarmChannel(context, stepAlarmChannel, "step_alarm_channel", VIBRATE_PATTERN);
            m.notify(24, buildStepAlarmNotification(context, "step_alarm_channel", VIBRATE_PATTERN));
        }
    }

    /**
     * Removes the reminder posted by updateStepAlarm, which uses the same id 24.
     */
    public static void cancelStepAlarm(Context context) {
        NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(m != null) {
            m.cancel(24);
        }
    }

    /**
     * Builds the reminder that opens MainActivity with bundle_key_reason 768 in its extras.
     * setDefaults(1) is Notification.DEFAULT_SOUND and auto-cancel removes it when tapped. Request
     * code 12 keeps its PendingIntent apart from the completion notification's, because extras
     * alone do not make two PendingIntents for the same activity distinct.
     */
    public static Notification buildStepAlarmNotification(Context context, String channelId, long[] p) {
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context, channelId);
        int icon = getNotificationIcon();
        Intent alaramIntent = new Intent(context, MainActivity.class);
        alaramIntent.putExtra("bundle_key_reason", 768);
        alaramIntent.setPackage("");
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_notification_reminder);
        PendingIntent intent2 = PendingIntent.getActivity(context, 12, alaramIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Builder l = builder.setSmallIcon(icon).setCustomContentView(view).setContentIntent(intent2).setDefaults(1).setAutoCancel(true).setVibrate(p).setPriority(2);
        return l.build();
    }

    /**
     * High-importance channel with the given vibration pattern and the default notification
     * ringtone; created only on API 26+ when c is null, otherwise c is returned.
     */
    public static NotificationChannel createAlarmChannel(Context context, NotificationChannel c, String channelId, long[] h) {
        if (Build.VERSION.SDK_INT >= 26 && c == null) {
            NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(m != null) {
                c = new NotificationChannel(channelId, context.getString(R.string.step_alarm_channel),
                        NotificationManager.IMPORTANCE_HIGH);
                c.setVibrationPattern(h);
                c.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                m.createNotificationChannel(c);
            }
        }
        return c;
    }

    /**
     * Same as createAlarmChannel except that the sound is removed, so only vibration signals the
     * alert.
     */
    public static NotificationChannel createSilentAlarmChannel(Context context, NotificationChannel c, String channelId, long[] v) {
        if (Build.VERSION.SDK_INT >= 26 && c == null) {
            NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(m != null) {
                c = new NotificationChannel(channelId, context.getString(R.string.step_alarm_silent_channel),
                        NotificationManager.IMPORTANCE_HIGH);
                c.setVibrationPattern(v);
                c.setSound(null, null);
                m.createNotificationChannel(c);
            }
        }
        return c;
    }

    /**
     * Uses two decimals for values under 0.05 and one decimal otherwise, rounding half up; a
     * rounded value without a fraction is passed as an Integer instead. Examples: 0.04 stays 0.04,
     * 2.96 rounds to 3.0 and goes out as 3, and 2.94 becomes 2.9.
     */
    public static String getRawProgress(float distance) {
        boolean isKm = false;
        if (distance < 0.05f) {
            isKm = true;
        }
        float f = new BigDecimal(distance).setScale(isKm ? 2 : 1, RoundingMode.HALF_UP).floatValue();
        int i = (int) f;
        if (f == i) {
            return String.format(getCurrentLocale(), "", Integer.valueOf(i));
        }
        if (!isKm) {
            return String.format(getCurrentLocale(), "", f);
        }
        return String.format(getCurrentLocale(), "", f);
    }

    /**
     * Chooses a suffix from the last character; for a final '1' it also checks whether the
     * character before is '1', so 11 and 111 are handled apart from 1 and 21. An empty string is
     * returned as it is; the input must not be null.
     */
    public static String appendSuffix(String number) {
        int length = number.length();
        if (length < 1) {
            return number;
        }
        String suffix;
        switch (number.charAt(length - 1)) {
            case '1':
                if (length > 1 && number.charAt(length - 2) == '1') {
                    suffix = "";
                    break;
                }
                suffix = "";
                break;
            case '2':
                suffix = "";
                break;
            case '3':
                suffix = "";
                break;
            default:
                suffix = "";
                break;
        }
        return number + suffix;
    }

    /**
     * Reads the 4-bit field with getWorkoutField and maps codes 1-4 for field 0, or 1-3 for fields
     * 1 and 2, to labels; any other field or code yields the empty string.
     */
    public static String getPlanFieldLabel(int value, int field) {
        int v = getWorkoutField(value, field, 4);
        switch (field) {
            case 0:
                switch (v) {
                    case 1:
                        return "";
                    case 2:
                        return "";
                    case 3:
                        return "";
                    case 4:
                        return "";
                    default:
                        return "";
                }
            case 1:
                switch (v) {
                    case 1:
                        return "";
                    case 2:
                        return "";
                    case 3:
                        return "over 40";
                    default:
                        return "";
                }
            case 2:
                switch (v) {
                    case 1:
                        return "1-2";
                    case 2:
                        return "3-4";
                    case 3:
                        return "over 5";
                    default:
                        return "";
                }
            default:
                break;
        }
        return "";
    }

    /**
     * Shows a confirm dialog; only the positive button calls resetProgress, using the dialog's
     * context.
     */
    public static void confirmReset(Context context) {
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = DebugDialogs.createBaseDialog(context);
        builder.content(R.string.reset_progress).negativeText(R.string.btn_cancel).positiveText(R.string.btn_confirm_ok).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                resetProgress(dialog.getContext());
            }
        });
        builder.show();
    }

    /**
     * Marks every cached record undone, recomputes the shared streak values (currentDay becomes
     * the first record's day index, or -1 for an empty list, and totalCount 0), broadcasts the
     * reset, and only then clears the database on a new thread. The in-memory list changes first
     * so receivers see the reset at once; the thread holds the application context weakly and does
     * nothing if it has been collected.
     */
    public static void resetProgress(Context context) {
        int level = getPlanGoalValue(context);
        List<WorkoutRecord> days = getWorkouts(context, level);
        for (WorkoutRecord day : days) {
            day.done = false;
        }
        updateStreakStats(days, level);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_RESET"));
        final WeakReference<Context> ref = new WeakReference<Context>(context.getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context1 = ref.get();
                if(context1 != null) {
                    WorkoutDbHelper.resetWorkouts(context1, level);
                }
            }
        }).start();
    }

    /**
     * Same as getCachedWorkouts without progress reporting.
     */
    public static List<WorkoutRecord> getWorkouts(Context context, int goal) {
        return getCachedWorkouts(context, goal, null);
    }

    /**
     * Returns the list cached for goal and the current days-per-week setting, reloading when
     * either changed or saveWorkout cleared the cache. The check is repeated inside the lock so
     * threads that waited do not load again. The caller gets the shared cache object itself, so
     * changes to its records, as resetProgress makes, are visible to every caller. process, when
     * given, receives 100 at the end even on a cache hit.
     */
    public static List<WorkoutRecord> getCachedWorkouts(Context context, int goal, int[] process) {
        int days = getWorkoutFieldValue(context, 2, false);
        if(loadLevel != goal || loadDays != days || cachedWorkouts == null) {
            synchronized (cacheLock) {
                if((loadLevel != goal || loadDays != days || cachedWorkouts == null)) {
                    List<WorkoutRecord> list = loadWorkoutsList(context, goal, process);
                    loadLevel = goal;
                    loadDays = days;
                    cachedWorkouts = list;
                }
            }
        }
        if(process != null && process.length > 0) {
            process[0] = 100;
        }
        return cachedWorkouts;
    }

    private static List<WorkoutRecord> loadWorkoutsList(Context context, int level, int[] process) {
        // Loads with the plan's skip days, then updateStreakStats fills WorkoutRecord.currentDay
        // and totalCount before the list is cached.
        List<WorkoutRecord> cache = updateStreakStats(WorkoutDbHelper.loadWorkouts(context, level, getSkipDays(context, level), process), level);
        if(process != null && process.length > 0) {
            process[0] = 100;
        }
        return cache;
    }

    /**
     * The preference holds a 7-bit mask where bit d marks day d+1. A negative value, including the
     * -1 default, means no setting and returns null, while 0 returns an empty set. Example: 33,
     * bits 0 and 5, gives {1, 6}.
     */
    public static Set<Integer> getSkipDays(Context context, int level) {
        int s = getPreferences(context).getInt("workout_level_skip" + level, -1);
        if (s < 0) {
            return null;
        } else {
            Set<Integer> skipDays = new HashSet<Integer>(7);
            for (int d = 0; d < 7; d++) {
                if ((s & (1 << d)) != 0) {
                    skipDays.add(d + 1);
                }
            }
            return skipDays;
        }
    }

    /**
     * Builds the GPS-off dialog: the positive button opens the system location settings and shows
     * a toast if that fails, the negative button runs ok, and cancel fires only on back press,
     * since touches outside are ignored.
     */
    public static CustomAlertDialog showGpsOffDialog(android.support.v4.app.FragmentActivity activity, DialogInterface.OnClickListener ok, DialogInterface.OnCancelListener cancel) {
        return new CustomAlertDialog.CustomAlertBuilder(activity).setTitle(activity.getString(R.string.gps_is_off))
                .setMessage(activity.getString(R.string.active_gps_content))
                .setPositiveButton(activity.getString(R.string.btn_activate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Context context = ((CustomAlertDialog) dialog).getContext();
                try {
                    context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                } catch (Exception e) {
                    Toast.makeText(context, "Can't start gps settings", Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton(activity.getString(R.string.btn_continue), ok).setOnCancelListener(cancel)
                .setCanceledOnTouchOutside(false).setCancelable(true).show(activity);
    }

    /**
     * Asks whether device settings allow a one-shot high-accuracy fix (priority 100) with 1 s
     * intervals, 5 m displacement and a 5 s expiry. handler receives what whenever the flow cannot
     * go on normally: Play services unavailable, or a status that cannot be resolved. A passing
     * check sends nothing. Status 6 is RESOLUTION_REQUIRED: the system dialog starts with request
     * code 12289, whose result checkGpsResult decodes, and what is sent only if starting it threw.
     */
    public static void checkLocationSettings(Activity activity, Handler handler, int what) {
        final WeakReference<Activity> ref = new WeakReference<Activity>(activity);
        LocationRequest request = new LocationRequest();
        request.setInterval(1000L);
        request.setSmallestDisplacement(5.0F);
        request.setFastestInterval(1000L);
        request.setNumUpdates(1);
        request.setExpirationDuration(5000L);
        request.setPriority(100);
        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
        settingsBuilder.addLocationRequest(request);
        // A result other than 0 (ConnectionResult.SUCCESS) means the settings client cannot be
        // used, so the caller is told to go on at once.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != 0) {
            Analytics.logEvent(activity, "", "", "");
            handler.sendEmptyMessage(what);
            return;
        }
        LocationServices.getSettingsClient(activity).checkLocationSettings(settingsBuilder.build()).addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    // The activity is held weakly so the pending task does not keep a finished
                    // screen alive; analytics are logged only while it still exists.
                    Activity current = ref.get();
                    int statusCode = exception.getStatusCode();
                    String error = "";
                    if (statusCode == 6) {
                        // The settings can be fixed by showing the resolution dialog.
                        boolean resolving = false;
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            if (current != null) {
                                resolvable.startResolutionForResult(current, 12289);
                            }
                            resolving = true;
                        } catch (IntentSender.SendIntentException e) {
                            error = "";
                        } catch (ClassCastException e) {
                            error = "";
                        } catch (Throwable e) {
                            error = e.getMessage();
                        }
                        if (!resolving) {
                            handler.sendEmptyMessage(what);
                        }
                    } else if (statusCode == 16) {
                        error = "";
                    } else {
                        error = "" + statusCode;
                        handler.sendEmptyMessage(what);
                    }
                    if (!TextUtils.isEmpty(error) && current != null) {
                        Analytics.logEvent(current, "", error, "");
                    }
                }
            }
        });
    }

    /**
     * Builds the spoken workout summary and hands it to showDebugMessage, which appends it to
     * builder and speaks it. Parts come in the order time (feedback type 2), distance (0),
     * calories (1) and pace (3), each only when that audio feedback is on; distance and pace are
     * also dropped in treadmill mode, distance when it formats as "0", and pace when it is 0.
     * Nothing is spoken if every part is skipped.
     */
    public static void appendSummary(Context context, int unitIndex, int workInSeconds, float distance, float calorie, StringBuilder builder) {
        String unitKm = context.getString(R.string.kilometers);
        String unitStep = context.getString(R.string.unit_kilometer);
        // distance is in metres, so 5000 becomes 5 kilometres, converted with
        // StepMetrics.kmToMiles for any non-zero unitIndex.
        float distanceInUnit = distance/1000;
        if(unitIndex != 0) {
            unitKm = context.getString(R.string.miles);
            unitStep = context.getString(R.string.unit_miles);
            distanceInUnit = StepMetrics.kmToMiles(distanceInUnit);
        }
        boolean notTreadmill = !isTreadmillMode(context);
        String kaluli = String.format(TipsUtils.getTip(context, -1, 11), String.valueOf(workInSeconds/60), String.valueOf(workInSeconds%60));
        String dis = TipsUtils.getTip(context, -1, 13);
        String disVal = getRawProgress(distanceInUnit);
        dis = String.format(dis, disVal, unitKm);
        String speedStr = TipsUtils.getTip(context, -1, 14);
        // Speed is distance over seconds, turned into seconds per unit by paceValue: 5000 m in
        // 1500 s is about 3.33, giving 300, spoken as 5 and 0. With workInSeconds 0 the division
        // yields Infinity or NaN, and both end as pace 0 (1000 over Infinity is 0, and NaN casts
        // to 0), so the pace part is skipped.
        int seconds = (int) paceValue(distance/workInSeconds, unitIndex);
        speedStr = String.format(speedStr, String.valueOf(seconds/60), String.valueOf(seconds%60), String.valueOf(unitStep));
        String kaluliStr = String.format(TipsUtils.getTip(context, -1, 12), String.valueOf(Math.round(calorie)));
        StringBuilder sBuilder = new StringBuilder();
        if(isAudioFeedback(context, 2)) {
            sBuilder.append(kaluli).append(". ");
        }
        if(notTreadmill && isAudioFeedback(context, 0) && !"0".equals(disVal)) {
            sBuilder.append(dis).append(". ");
        }
        if(isAudioFeedback(context, 1)) {
            sBuilder.append(kaluliStr).append(". ");
        }
        if(notTreadmill && isAudioFeedback(context, 3) && seconds != 0) {
            sBuilder.append(speedStr).append(". ");
        }
        if(sBuilder.length() > 0) {
            showDebugMessage(context, sBuilder.toString(), false, builder);
        }
    }


    /**
     * Keeps one stamp per plan under the key k written as decimal text. A timeStamp of 0 resets it
     * to 0; any other time stores what TimeUtils.addDaysToMillis returns for that time and 1 day.
     * apply is called only when the value changed; saveWorkout calls this with 0.
     */
    public static void updateDailyStamp(Context context, int k, long timeStamp) {
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        String key = "" + k;
        long oldVal = sp.getLong(key, 0);
        boolean changed = false;
        if(timeStamp == 0) {
            if(oldVal != 0) {
                editor.putLong(key, 0);
                changed = true;
            }
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timeStamp);
            long newVal = TimeUtils.addDaysToMillis(c, 1);
            if(newVal != oldVal) {
                editor.putLong(key, newVal);
                changed = true;
            }
        }
        if(changed) {
            editor.apply();
        }
    }

    /**
     * Simulates a media button press: an ACTION_DOWN (0) and then an ACTION_UP (1) KeyEvent with
     * the same timestamp, each in its own ordered broadcast. A non-null packageName targets only
     * that app; null lets every MEDIA_BUTTON receiver get both events.
     */
    public static void sendMediaKey(Context context, int code, String packageName) {
        long time = SystemClock.uptimeMillis();
        Intent i = new Intent("android.intent.action.MEDIA_BUTTON", null);
        i.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(time, time, 0, code, 0));
        if (packageName != null) {
            i.setPackage(packageName);
        }
        context.sendOrderedBroadcast(i, null);
        i = new Intent("android.intent.action.MEDIA_BUTTON", null);
        i.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(time, time, 1, code, 0));
        if (packageName != null) {
            i.setPackage(packageName);
        }
        context.sendOrderedBroadcast(i, null);
    }

    /**
     * Stores one flag per feedback type under the type-suffixed key that isAudioFeedback reads
     * with default true.
     */
    public static void setAudioFeedback(Context context, int type, boolean b) {
        getPreferences(context).edit().putBoolean("workout_audio_feedback" + type, b).apply();
    }

    /**
     * Writes the record, resets the plan's daily stamp, broadcasts the update and drops the cached
     * list, so the next getCachedWorkouts reloads from the database and recomputes the streak
     * values.
     */
    public static void saveWorkout(Context context, WorkoutRecord workout) {
        WorkoutDbHelper.saveWorkout(context, workout.getPlan(), workout.getWeek(), workout.getDay(), workout.getTime(), workout.getData());
        updateDailyStamp(context, workout.getPlan(), 0);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE"));
        cachedWorkouts = null;
    }

    public static void notifyWorkoutResult(Context context, WorkoutRecord workout, String bigAction) {
        Analytics.logEventDefaultWithValue(context, "", getWorkoutNumber(workout), bigAction, null);
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    /**
     * The shorter overloads pass isBottomNotify false and no listener, as needed, to the full
     * version below.
     */
    public static void showDebugMessage(Context context, String content, boolean showHelper, StringBuilder txtBuilder) {
        showDebugMessage(context, content, showHelper, false, txtBuilder, null);
    }

    public static void showDebugMessage(Context context, String content, boolean showHelper, StringBuilder txtBuilder,
                                        SpeakCallback listener) {
        showDebugMessage(context, content, showHelper, false, txtBuilder, listener);
    }

    public static void showDebugMessage(Context context, String content, boolean showHelper, boolean isBottomNotify,
                                        StringBuilder txtBuilder) {
        showDebugMessage(context, content, showHelper, isBottomNotify, txtBuilder, null);
    }

    /**
     * Every call speaks content; debug mode only adds a toast and a notification (id 100 on the
     * workout_debug channel) once TtsManager is initialized. txtBuilder, when given, gets the
     * helper flag as 1 or 0 and the encodeLog form of content. The app language is applied before
     * speaking, and isBottomNotify chooses TtsManager2.speak over speak2, with showHelper and
     * listener passed through.
     */
    public static void showDebugMessage(Context context, String content, boolean showHelper, boolean isBottomNotify,
                                        StringBuilder txtBuilder, SpeakCallback listener) {
        if (DebugFlags.enabled) {
            if (TtsManager.getInstance().initialized) {
                Toast.makeText(context, content, Toast.LENGTH_LONG).show();
                NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if(m != null) {
                    debugChannel = createNotifyChannel(context, debugChannel, "workout_debug");
                    int icon = getNotificationIcon();
                    android.support.v4.app.NotificationCompat.Builder debugBuilder = new android.support.v4.app.NotificationCompat.Builder(context, "workout_debug").setSmallIcon(icon).setContentText(content);
                    m.notify(100, debugBuilder.build());
                }
            }
        }
        if (txtBuilder != null) {
            txtBuilder.append("");
            txtBuilder.append(showHelper ? 1 : 0);
            txtBuilder.append("");
            txtBuilder.append(encodeLog(content));
        }

        LanguageUtils.applyLanguage(context);

        if (isBottomNotify) {
            TtsManager2.getInstance().speak(context, content, showHelper, listener);
        } else {
            TtsManager2.getInstance().speak2(context, content, showHelper, listener);
        }
    }

    // XORs every other character with the key, if one is given, then Base64-encodes the result.
    private static String encodeLog(String source) {
        char[] target = source.toCharArray();
        int half = target.length / 2;
        char[] key = {};
        for (int i = 0; i < half && key.length > 0; i++) {
            int index = i * 2;
            char c = (char) (target[index] ^ key[i % 6]);
            if (c != 0) {
                target[index] = c;
            }
        }
        return Base64.encodeToString(new String(target).getBytes(), Base64.DEFAULT);
    }

    /**
     * Writes only when the stored flag differs, skipping a redundant apply.
     */
    public static void setTreadmillMode(Context context, boolean treadmill) {
        SharedPreferences preferences = getPreferences(context);
        if(preferences.getBoolean("workout_treadmill", false) != treadmill) {
            preferences.edit().putBoolean("workout_treadmill", treadmill).apply();
        }
    }

    public static boolean isTreadmillMode(Context context) {
        return getPreferences(context).getBoolean("workout_treadmill", false);
    }

    public static void logEvent(String tag, String message) {
    }

    /**
     * When b is true and LanguageUtils.detectLanguageIndex is not 0, the view keeps its typeface;
     * otherwise the cached BebasNeue face is applied. The bold and italic helpers below follow the
     * same rule with their own faces.
     */
    public static void applyRegularFont(TextView view, boolean b) {
        Context context = view.getContext();
        if (b && LanguageUtils.detectLanguageIndex(context) != 0) {
            return;
        }
        view.setTypeface(TypefaceCache.getInstance().getBebasNeue(context));
    }

    public static void applyBoldFont(TextView view, boolean b) {
        Context context = view.getContext();
        if (b && LanguageUtils.detectLanguageIndex(context) != 0) {
            return;
        }
        view.setTypeface(TypefaceCache.getInstance().getTradeGothicBold(context));
    }

    public static void applyItalicFont(TextView view, boolean b) {
        Context context = view.getContext();
        if (b && LanguageUtils.detectLanguageIndex(context) != 0) {
            return;
        }
        view.setTypeface(TypefaceCache.getInstance().getTradeGothicStd(context));
    }

    /**
     * Acts as getter or setter: a null b returns the stored flag; otherwise b is stored when it
     * differs and is returned. keepTrackDone works the same way on its own key.
     */
    public static boolean keyMapClicked(Context context, Boolean b) {
        SharedPreferences sp = getPreferences(context);
        boolean v = sp.getBoolean("key_map_clicked", false);
        if(b == null) {
            return v;
        } else if(v != b) {
            sp.edit().putBoolean("key_map_clicked", b).apply();
        }
        return b;
    }

    public static boolean keepTrackDone(Context context, Boolean b) {
        SharedPreferences sp = getPreferences(context);
        boolean v = sp.getBoolean("workout_keep_track_done", false);
        if(b == null) {
            return v;
        } else if(v != b) {
            sp.edit().putBoolean("workout_keep_track_done", b).apply();
        }
        return b;
    }

    // Returns {days in this week, index of the week's first day, week number, done-day bit mask, day within the week}.
    public static int[] getWeekProgress(Context context, int day, List<WorkoutRecord> workouts) {
        // weekLength comes from plan field 2, which is 2, 4 or 5 when not testing, so the modulo
        // below never divides by zero.
        int weekLength = getWorkoutFieldValue(context, 2, false);
        // day is 1-based. Example with 3 days a week: day 7 gives dayInWeek 1, weekStart 6 and
        // week 3; day 6 has remainder 0, so dayInWeek 3, weekStart 3 and week 2.
        int dayInWeek = day % weekLength;
        if (dayInWeek == 0) {
            dayInWeek = weekLength;
        }
        int weekStart = day - dayInWeek;
        int week = weekStart / weekLength + 1;
        // When fewer records remain than a full week, the scan shrinks: with 8 records and
        // weekStart 6 only 2 days are read. Bit i of the mask is set when record weekStart + i is
        // done.
        int remaining = workouts.size() - weekStart;
        if (weekLength > remaining) {
            weekLength = remaining;
        }
        int doneMask = 0;
        for (int i = 0; i < weekLength; i++) {
            if (workouts.get(weekStart + i).done) {
                doneMask |= 1 << i;
            }
        }
        return new int[]{weekLength, weekStart, week, doneMask, dayInWeek};
    }

    /**
     * Limits volume to 0-100; both setVolume and getVolume pass through it, so even a bad stored
     * value reads in range.
     */
    private static int clampVolume(int volume) {
        volume = volume > 100 ? 100 : volume;
        volume = volume < 0 ? 0 : volume;
        return volume;
    }

    /**
     * Stores only when the clamped value differs from the stored one, whose default is 100.
     */
    public static void setVolume(Context context, int volume) {
        SharedPreferences sp = getPreferences(context);
        volume = clampVolume(volume);
        if(sp.getInt("workout_volume", 100) != volume) {
            sp.edit().putInt("workout_volume", volume).apply();
        }
    }

    public static int getVolume(Context context) {
        SharedPreferences sp = getPreferences(context);
        return clampVolume(sp.getInt("workout_volume", 100));
    }

    public static boolean isEnabled(Context context, boolean valid) {
        return true;
    }

    public static boolean isAudioFeedback(Context context, int type) {
        return getPreferences(context).getBoolean("workout_audio_feedback" + type, true);
    }

    public static void setMusicPlayer(Context context, String packageName) {
        SharedPreferences preferences = getPreferences(context);
        // On change it stores the package and broadcasts the update-music action so listeners can
        // refresh; setting the same package again does nothing.
        if (!preferences.getString("workout_music_player", "").equals(packageName)) {
            preferences.edit().putString("workout_music_player", packageName).apply();
            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_UPDATE_MUSIC"));
        }
    }

    public static String getMusicPlayer(Context context) {
        return getPreferences(context).getString("workout_music_player", "");
    }

    /**
     * Keeps the items whose package also appears in matchFilter and returns the same list. Both
     * lists change: each match removes its filter entry, so one filter entry matches at most one
     * item. Example: items [A, A, B] with filter [A, C] leave items [A] and filter [C].
     */
    public static List<ResolveInfo> retainOnlyCommonly(List<ResolveInfo> items, List<ResolveInfo> matchFilter) {
        Iterator<ResolveInfo> iterator = items.iterator();
        while (iterator.hasNext()) {
            String pkg1 = getPackageName(iterator.next());
            boolean contain = false;
            Iterator<ResolveInfo> iterator2 = matchFilter.iterator();
            while (iterator2.hasNext()) {
                String pkg2 = getPackageName(iterator2.next());
                if (pkg2.equals(pkg1)) {
                    contain = true;
                    iterator2.remove();
                    break;
                }
            }
            if (!contain) {
                iterator.remove();
            }
        }
        return items;
    }

    /**
     * Lists MEDIA_BUTTON broadcast receivers, restricted to packageName when it is not empty; with
     * limit, only receivers whose package is in limit are kept, and the matched entries are
     * removed from limit.
     */
    public static List<ResolveInfo> queryMediaReceivers(PackageManager p, String packageName, List<ResolveInfo> limit) {
        Intent i = new Intent("android.intent.action.MEDIA_BUTTON");
        if (!TextUtils.isEmpty(packageName)) {
            i.setPackage(packageName);
        }
        List<ResolveInfo> infos = new ArrayList<ResolveInfo>();
        List<ResolveInfo> list = p.queryBroadcastReceivers(i, 0);
        if (list != null) {
            infos.addAll(list);
        }
        if(limit == null) {
            return infos;
        } else {
            infos = retainOnlyCommonly(infos, limit);
            return infos;
        }
    }

    /**
     * Finds activities that can VIEW audio files from external storage; queryMusicApps uses them
     * as the filter for receivers and services.
     */
    public static List<ResolveInfo> queryMusicPlayers(PackageManager p, String packageName) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.setDataAndType(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio/*");
        if (!TextUtils.isEmpty(packageName)) {
            i.setPackage(packageName);
        }
        List<ResolveInfo> infos = new ArrayList<>();
        List<ResolveInfo> list = p.queryIntentActivities(i, 0);
        if (list != null) {
            infos.addAll(list);
        }
        return infos;
    }

    /**
     * Same as queryMediaReceivers, but for MediaBrowserService services.
     */
    public static List<ResolveInfo> queryMediaServices(PackageManager p, String packageName, List<ResolveInfo> limit) {
        Intent i = new Intent("android.media.browse.MediaBrowserService");
        if (!TextUtils.isEmpty(packageName)) {
            i.setPackage(packageName);
        }
        List<ResolveInfo> infos = new ArrayList<ResolveInfo>();
        List<ResolveInfo> list = p.queryIntentServices(i, 0);
        if (list != null) {
            infos.addAll(list);
        }
        if(limit == null) {
            return infos;
        } else {
            infos = retainOnlyCommonly(infos, limit);
            return infos;
        }
    }

    /**
     * Collects music-category launchers, then media button receivers and browser services from
     * apps that can view audio, and keeps only the first entry per package. The players list is
     * consumed by the receiver filter, so a player entry matched by a receiver can no longer match
     * a service; the final pass removes duplicate packages either way. Players that are neither
     * launchers, receivers nor services are not added.
     */
    public static List<ResolveInfo> queryMusicApps(Context context, String packageName) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_APP_MUSIC);
        if (!TextUtils.isEmpty(packageName)) {
            i.setPackage(packageName);
        }
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = new ArrayList<>();
        List<ResolveInfo> list = manager.queryIntentActivities(i, 0);
        if (list != null) {
            infos.addAll(list);
        }

        List<ResolveInfo> players = queryMusicPlayers(manager, packageName);
        infos.addAll(queryMediaReceivers(manager, packageName, players));
        infos.addAll(queryMediaServices(manager, packageName, players));
        Iterator<ResolveInfo> iterator = infos.iterator();
        Set<String> rm = new HashSet<>();
        while(iterator.hasNext()) {
            String pkg = getPackageName(iterator.next());
            if(rm.contains(pkg)) {
                iterator.remove();
            } else {
                rm.add(pkg);
            }
        }

        return infos;
    }

    /**
     * True when queryMusicApps finds anything for packageName, or for any package when it is
     * empty.
     */
    public static boolean hasMusicPlayer(Context context, String packageName) {
        return queryMusicApps(context, packageName).size() > 0;
    }

    public static int getLevelValue(int G, int byLevel) {
        return getWorkoutPlanLevelValue(G, byLevel, false);
    }

    /**
     * Reads the 4-bit field byLevel from G and, unless testing, forces it into the accepted range:
     * field 0 into 1-4 and field 1 into 1-3, with 1 as fallback; field 2 maps codes 1, 2 and 3 to
     * 2, 4 and 5 and anything else to 2. Other fields return 0, and testing returns the raw field.
     */
    public static int getWorkoutPlanLevelValue(int G, int byLevel, boolean testing) {
        int v = getWorkoutField(G, byLevel, 4);
        if(testing) {
            return v;
        }
        switch (byLevel) {
            case 0: {
                return v >= 1 && v <= 4 ? v : 1;
            }
            case 1: {
                return v >= 1 && v <= 3 ? v : 1;
            }
            case 2: {
                switch (v) {
                    case 1:
                        return v + 1;
                    case 2:
                        return v + 2;
                    case 3:
                        return v + 2;
                    case 0:
                    default:
                        return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Packs field 0 as tens and field 1 as units of the key_plan_goal preference: fields 3 and 2
     * give 32, and an unset preference of 0 falls back to 1 and 1, giving 11. This number is the
     * goal that keys the workout cache and is passed to WorkoutDbHelper as the level.
     */
    public static int getPlanGoalValue(Context context) {
        int v = AchievementUtils.getOrSetIntPref(context, "key_plan_goal", (Integer) null, 0);
        return getLevelValue(v, 0)*10 + getLevelValue(v, 1);
    }

    /**
     * Only fields 0-2 exist; any other field returns 0.
     */
    public static int getWorkoutFieldValue(Context context, int field, boolean testing) {
        if (field >= 0 && field <= 2) {
            return getWorkoutPlanLevelValue(AchievementUtils.getOrSetIntPref(context, "key_plan_goal", (Integer) null, 0), field, testing);
        }
        return 0;
    }

    public static int getPlanTypeValue(Context context, boolean testing) {
        return getWorkoutFieldValue(context, 0, testing);
    }

    private static String cleanString(String text) {
        // Unescapes backslash-quoted single and double quotes; null gives an empty string.
        return text != null
                ? text.replace("", "\n").replace("\\'", "'").replace("", "").replace("\\\"", "\"") : "";
    }

    /**
     * Values outside 0-30 fall back to the default, 10 normally or 0 in relax mode.
     */
    public static int getVoiceTimeInterval(Context context, boolean relax) {
        SharedPreferences sp = getPreferences(context);
        int d = relax ? 0 : 10;
        int v = sp.getInt(relax ? "workout_voice_time_interval_relax" : "workout_voice_time_interval", d);
        return v < 0 || v > 30 ? d : v;
    }

    /**
     * Out-of-range input is replaced by the default rather than clamped, so 45 stores 10, or 0 in
     * relax mode.
     */
    public static void setVoiceTimeInterval(Context context, int seconds, boolean relax) {
        SharedPreferences sp = getPreferences(context);
        String key = relax ? "workout_voice_time_interval_relax" : "workout_voice_time_interval";
        int d = seconds;
        if(d < 0 || d > 30) {
            d = relax ? 0 : 10;
        }
        sp.edit().putInt(key, d).apply();
    }

    /**
     * Same rule with range 0-10 and default 1, or 0 in relax mode.
     */
    public static int getVoiceDistanceInterval(Context context, boolean relax) {
        SharedPreferences sp = getPreferences(context);
        int d = relax ? 0 : 1;
        int v = sp.getInt(relax ? "workout_voice_distance_interval_relax" : "workout_voice_distance_interval", d);
        return v < 0 || v > 10 ? d : v;
    }

    /**
     * Out-of-range distance stores the default: 12 becomes 1, or 0 in relax mode.
     */
    public static void setVoiceDistanceInterval(Context context, int distance, boolean relax) {
        SharedPreferences sp = getPreferences(context);
        String key = relax ? "workout_voice_distance_interval_relax" : "workout_voice_distance_interval";
        int d = distance;
        if(d < 0 || d > 10) {
            d = relax ? 0 : 1;
        }
        sp.edit().putInt(key, d).apply();
    }

    /**
     * Loads each mode's settings once and then serves the cached array. Modes 0 and 1 have their
     * own arrays; every other mode shares the third, so whichever such mode is read first fills it
     * for all of them. The array itself is returned, so a caller that changes it changes the
     * cache.
     */
    public static boolean[] getSoundSettings(Context context, int mode) {
        boolean[] bools = null;
        switch (mode) {
            case 0: {
                if(muteStates == null) {
                    muteStates = syncSoundSettings(context, null, mode);
                }
                bools = muteStates;
                break;
            }
            case 1: {
                if(voiceGuideStates == null) {
                    voiceGuideStates = syncSoundSettings(context, null, mode);
                }
                bools = voiceGuideStates;
                break;
            }
            default: {
                if(coachTipStates == null) {
                    coachTipStates = syncSoundSettings(context, null, mode);
                }
                bools = coachTipStates;
            }
        }
        return bools;
    }


    /**
     * Opens the notification listener settings only while this app is not an enabled listener;
     * returns true when that screen was started, false when access is already granted or starting
     * it threw.
     */
    public static boolean openNotificationSettings(final Context context) {
        if(!isNotificationListenerEnabled(context)) {
            try {
                context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        boolean v = false;
        Set<String> sets = android.support.v4.app.NotificationManagerCompat.getEnabledListenerPackages(context);
        if (sets != null && sets.contains(context.getPackageName())) {
            v = true;
        }
        return v;
    }

    // Loads the settings when no valid array is given, otherwise stores the given ones.
    public static boolean[] syncSoundSettings(Context context, boolean[] states, int mode) {
        // A null array or one without exactly three entries is replaced by a new one read with
        // defaults mute false, voice guide true and coach tips true; a valid array is written
        // under the mode-suffixed keys and returned as it is.
        boolean load = states == null || states.length != 3;
        if (load) {
            states = new boolean[3];
        }
        SharedPreferences sp = getPreferences(context);
        if (load) {
            states[0] = sp.getBoolean("key_sound_mute" + mode, false);
            states[1] = sp.getBoolean("key_voice_guide" + mode, true);
            states[2] = sp.getBoolean("key_coach_tips" + mode, true);
        } else {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("key_sound_mute" + mode, states[0]);
            editor.putBoolean("key_voice_guide" + mode, states[1]);
            editor.putBoolean("key_coach_tips" + mode, states[2]);
            editor.apply();
        }
        return states;
    }

    /**
     * states holds the values that will be saved, while copyOfStates is what the checkboxes show:
     * while mute is on, voice guide and coach tips appear unchecked but keep their stored values.
     * Nothing is written until OK, and the dialog cannot be cancelled, so OK is the only way out.
     */
    public static void showSoundOptionsDialog(final Context context, final int mode) {
        final boolean[] states = syncSoundSettings(context, (boolean[]) null, mode);
        final boolean[] copyOfStates = states.clone();
        if (copyOfStates[0]) {
            copyOfStates[1] = false;
            copyOfStates[2] = false;
        }
        final ArrayList<DialogOptions> settingItems = new ArrayList<>(3);
        ColorStateList iconTint = ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor(context,
                R.color.setting_tint));
        DialogOptions item = new DialogOptions();
        item.setStyle(2);
        item.setTint(iconTint);
        item.setMinWidth(R.drawable.vector_ic_sound_gray);
        item.setTitle(AchievementUtils.spanWithColor(context.getString(R.string.td_mute), -16777216));
        item.setChecked(copyOfStates[0]);
        settingItems.add(item);


        item = new DialogOptions();
        item.setStyle(2);
        item.setTint(iconTint);
        item.setMinWidth(R.drawable.vector_ic_voice_guide_gray);
        item.setTitle(AchievementUtils.spanWithColor(context.getString(R.string.td_voice_guide), -16777216));
        item.setChecked(copyOfStates[1]);
        settingItems.add(item);


        item = new DialogOptions();
        item.setStyle(2);
        item.setTint(iconTint);
        item.setMinWidth(R.drawable.vector_ic_coach_tip_gray);
        item.setTitle(AchievementUtils.spanWithColor(context.getString(R.string.td_coach_tips), -16777216));
        item.setChecked(copyOfStates[2]);
        settingItems.add(item);


        // The adapter subclass adds 16 dp of horizontal padding to every row, converting by the
        // display density, so 48 px at density 3.
        AchievementListAdapter adapter = new AchievementListAdapter(context, settingItems) {
            public RecyclerView.ViewHolder createPaddedHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
                int padding = (int) (parent.getResources().getDisplayMetrics().density*16);
                holder.itemView.setPadding(padding, 0, padding, 0);
                return holder;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createPaddedHolder(parent, viewType);
            }
        };
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter listAdapter, int pos, Object bind) {
                // bind is the tapped row's displayed state as a Boolean, so its inverse is the new
                // value. Turning mute on hides the other two; turning voice guide or coach tips on
                // clears mute both on screen and in states. Example: stored {true, true, false}
                // shows {true, false, false}; tapping voice guide sets states to {false, true,
                // false}.
                boolean newState = !((Boolean) bind).booleanValue();
                states[pos] = newState;
                System.arraycopy(states, 0, copyOfStates, 0, states.length);
                switch (pos) {
                    case 0: {
                        if (newState) {
                            copyOfStates[1] = false;
                            copyOfStates[2] = false;
                        }
                        break;
                    }
                    case 1:
                    case 2: {
                        if (newState) {
                            copyOfStates[0] = false;
                            states[0] = false;
                        }
                        break;
                    }
                }
                for (int i = 0; i < copyOfStates.length; i++) {
                    settingItems.get(i).setChecked(copyOfStates[i]);
                }
                listAdapter.notifyDataSetChanged();
            }
        });
        DebugDialogs.createBaseDialog(context).positiveText(R.string.btn_confirm_ok).title(R.string.td_sound_option)
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        // Saves states for the dialog's mode and replaces the matching cache, so
                        // later getSoundSettings calls see the new values.
                        switch (mode) {
                            case 0: {
                                muteStates = syncSoundSettings(dialog.getContext(), states, mode);
                                break;
                            }
                            case 1: {
                                voiceGuideStates = syncSoundSettings(dialog.getContext(), states, mode);
                                break;
                            }
                            default: {
                                coachTipStates = syncSoundSettings(dialog.getContext(), states, mode);
                            }
                        }
                    }
                }).cancelable(false).adapter(adapter, null).show();
    }

    /**
     * Writes a freshly generated batch of sample workouts under the current plan goal, then
     * broadcasts the update action.
     */
    public static void refreshWorkoutUpdates(Context context) {
        int localized = getPlanGoalValue(context);
        List<WorkoutRecord> days = generateSampleWorkouts(localized);
        for (WorkoutRecord day : days) {
            WorkoutDbHelper.saveWorkout(context, localized, day.getWeek(), day.getDay(), day.getTime(), day.getData());
        }
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE"));
    }

    public static void showMusicPicker(Context context) {
        try {
            MusicSelectDialog dialog = new MusicSelectDialog(context);
            dialog.show();
        } catch (Exception e) {
            Analytics.logException(context, "showMusicSelectDialog", e, false);
        }
    }

    /**
     * An empty stored package, or no app found for it, gives the ic_no_player drawable; otherwise
     * the first match from queryMusicApps supplies the icon.
     */
    public static Drawable getMusicPlayerIcon(Context context) {
        String player = getMusicPlayer(context);
        PackageManager pm;
        if (player.length() == 0) {
            return android.support.v7.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_no_player);
        } else {
            pm = context.getPackageManager();
            List<ResolveInfo> apps = queryMusicApps(context, player);
            if (apps.size() == 0) {
                return android.support.v7.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_no_player);
            } else {
                return apps.get(0).loadIcon(pm);
            }
        }
    }

    /**
     * Any exception while launching the stored player falls back to the picker dialog.
     */
    public static void launchMusicPlayer(Context context) {
        try {
            final String player = getMusicPlayer(context);
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(player);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            showMusicPicker(context);
        }
    }


    public static Locale getCurrentLocale() {
        return getAppLocale(null);
    }

    /**
     * Cancels the notification with id 23.
     */
    public static void cancelReminder(Context context) {
        WorkoutUtils.cancelNotification(context, 23);
    }

    /**
     * Moves key_guide_status from 0 to 1 only; any other value stays.
     */
    public static void markGuideShown(Context context) {
        if (AchievementUtils.getIntPref(context, "key_guide_status", 0) == 0) {
            AchievementUtils.putIntPrefSafe(context, "key_guide_status", 1);
        }
    }

    public static List<WorkoutRecord> getTodayWorkouts(Context context) {
        return getWorkouts(context, getPlanGoalValue(context));
    }

    /**
     * Generates fake tracks for the last 10 days, starting at today's midnight and stepping back
     * one day per round. Each day gets 0-4 records with plan capacity, random week 1-12 and day
     * 1-7, and a time somewhere in that day. Each record walks 1200-2399 points from a jittered
     * start, adding distance between points and calories per point into four sectors and totals,
     * then packs them with Workout2.create.
     */
    public static List<WorkoutRecord> generateSampleWorkouts(int capacity) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        List<WorkoutRecord> workouts = new ArrayList<WorkoutRecord>();
        Random r = new Random();
        int days = 10;
        // Longitude and latitude in whole degrees. With up to 5 degrees of jitter this one stays
        // in the open Atlantic.
        int[][] seaLocations = new int[][]{{-30, 30}};
        for (int k = 0; k < days; k++) {
            final int workoutsPerDay = r.nextInt(5);
            long timestamp = c.getTimeInMillis();
            for (int i = 0; i < workoutsPerDay; i++) {
                WorkoutRecord w = WorkoutRecord.create(capacity, r.nextInt(12) +
                        1, r.nextInt(7) + 1);
                w.setTime(r.nextInt(86400000) + timestamp);
                // Example: a target of 3000 with 1800 points gives a base step of 3000 times
                // 0.0001 over 1800, about 0.000167 degrees; each step is 0.5 to 1.5 times that and
                // capped at 0.0001.
                int pointsNum = 20*60 + r.nextInt(20*60);
                float distance = (r.nextFloat()*5 + 1)*1000;
                ArrayList<GeoPoint> points = new ArrayList<GeoPoint>(pointsNum);
                int idx = r.nextInt(seaLocations.length);
                float cx = seaLocations[idx][0];
                float cy = seaLocations[idx][1];

                cx += r.nextFloat()*10 - 5;
                cy += r.nextFloat()*10 - 5;
                double step = distance*0.0001F/pointsNum;
                float rate = r.nextFloat();

                float[] sectorCalories = new float[4];
                float[] sectorDistances = new float[4];
                float[] sectorCounts = new float[4];
                int d = 0;
                float totalDistance = 0;
                int sector = 0;
                float totalCalories = 0;
                for (int j = 0; j < pointsNum; j++) {
                    if(r.nextFloat() > 0.9f) {
                        d += r.nextInt((int)(r.nextFloat()*359) + 1);
                    }
                    // rate is drawn once per record, so a high rate keeps the sector steady and a
                    // low one makes it switch often.
                    if(r.nextFloat() > rate) {
                        sector = r.nextInt(4);
                    }
                    double distanceStep = (r.nextFloat() + 0.5f)*step;
                    if (distanceStep > 0.0001F) {
                        distanceStep = 0.0001F;
                    }
                    cx = (float) (cx + Math.cos(d)*distanceStep);
                    cy = (float) (cy + distanceStep*Math.sin(d));

                    // Keeps longitude within -180 to 180; latitude is not wrapped.
                    if (cx > 180) {
                        cx -= 360f;
                    } else if (cx < -180) {
                        cx += 360f;
                    }
                    GeoPoint center = new GeoPoint(cy, cx);
                    // Distance and calories are only added once two points exist, so the first
                    // segment is not counted; each counted point adds calcCalories for 1000 at
                    // weight 70 to its sector.
                    if (points.size() > 1) {
                        final GeoPoint last = points.get(points.size() - 1);
                        float dis = LocationUtils.distanceBetween(center.latitude, center.longitude,
                            last.latitude, last.longitude);
                        sectorDistances[sector] += dis;
                        totalDistance += dis;
                        sectorCounts[sector] += 1;
                        float lastCalories = calcCalories(1000, sector, 70.f);
                        sectorCalories[sector] += lastCalories;
                        totalCalories += lastCalories;
                    }
                    points.add(center);
                }
                w.setData(Workout2.create(totalDistance, pointsNum, totalCalories, sectorDistances, sectorCounts,
                        sectorCalories, null, 0, r.nextBoolean(), r.nextInt(), points));
                workouts.add(w);
            }
            c.add(Calendar.DAY_OF_YEAR, -1);
        }

        return workouts;
    }

    /**
     * Goal 0 with no extra keys to fill.
     */
    public static ArrayList<WorkoutSegment> loadExerciseList(Context context) {
        return WorkoutUtils.getAllExercises(context, 0, (Map) null);
    }

    /**
     * Falls back to English when the app locale has no language code; getCurrentLocale passes null
     * as the context.
     */
    public static Locale getAppLocale(Context context) {
        Locale currentLocale = LanguageUtils.getCurrentLocale(context);
        if ("".equals(currentLocale.getLanguage().toLowerCase())) {
            currentLocale = Locale.ENGLISH;
        }
        return currentLocale;
    }
}
