/*
 * Defines a tiered achievement: a subclass supplies a value and an ascending threshold table, and
 * updateLevel turns that value into a current level, the remaining gap to the next threshold (kept
 * multiplied by 1000) and a progress fraction. The label, icon and progress methods read those
 * cached results, so updateLevel or refreshAll must run after the underlying value changes. getAll
 * keeps one shared instance per type in a five-slot array indexed by the ACH_TYPE constants.
 * Last-shown levels are stored in SharedPreferences per type and source, and shouldShow and
 * updateSource compare against them.
 */
package unnamed;


import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Levels run from -1 (no threshold met) to thresholds.length - 1; levelTexts has one entry per
 * threshold, so its length bounds every level check.
 */
public abstract class Achievement {
    protected WeakReference<Context> context;

    protected final int[] thresholds;
    public final String[] levelTexts;

    /**
     * The icon methods use both tables as drawable resource ids: stepThresholds is indexed by
     * level, extraThresholds by level / levelStep + 1, and index 0 of each is used for level -1.
     */
    protected final int[] stepThresholds;
    protected final int[] extraThresholds;
    /**
     * Number of consecutive levels that share one extraThresholds entry; it is used as a divisor,
     * so it must be non-zero.
     */
    private final int levelStep;
    /**
     * Locale captured at construction and compared by localeChanged; it is held weakly, so a
     * collected reference also counts as a change.
     */
    private final WeakReference<Locale> localeRef;

    public Achievement(Context context, int[] thresholds,
                       int[] stepThresholds, int[] extraThresholds,
                       int levelStep) {
        this.context = new WeakReference<Context>(
                context.getApplicationContext());

        this.thresholds = thresholds;
        this.stepThresholds = stepThresholds;
        this.extraThresholds = extraThresholds;
        this.levelStep = levelStep;

        // fillTitles writes one title per threshold here; subclass overrides run before the
        // subclass constructor body, so they may rely only on static data.
        levelTexts = new String[thresholds.length];
        localeRef = new WeakReference<Locale>(LanguageUtils.getCurrentLocale(context));
        fillTitles(context, levelTexts);

        // Computes currentLevel and the gap fields at once, so a new instance is usable without a
        // separate refresh.
        updateLevel();
    }

    /**
     * Puts type above bit 8 and the level in the low byte, e.g. packLevel(2, 5) = 0x205 = 517; a
     * level of -1 is masked to 255.
     */
    public static int packLevel(int type, int level) {
        return (type << 8) | (level & 0xff);
    }

    /**
     * These codes are the slot indexes in the array built by getAll and the number that
     * buildPrefKey embeds in preference keys.
     */
    public static final int ACH_TYPE_LEVEL = 0;
    public static final int ACH_TYPE_DAY_STEPS = 1;
    public static final int ACH_TYPE_COMBO_DAYS = 2;
    public static final int ACH_TYPE_TOGETHER_DAYS = 3;
    public static final int ACH_TYPE_DISTANCE = 4;

    /**
     * Shared cache of the instances, guarded by the class lock that the synchronized static
     * methods take.
     */
    private static Achievement[] instances;

    public static synchronized
    Achievement[] getAll(Context context) {

        // Read before the cache check, so both the rebuild path and the reuse path pick the
        // distance class from the same setting.
        boolean isOptedInMetrics = SettingsUtils.isMetricUnit(context, "");

        Achievement[] ret = instances;
        // Drop the cache if it is malformed or slot 0 was built under another locale; only slot 0
        // is checked because all five are rebuilt together.
        if (ret != null &&
                (ret.length != 5 || ret[0] == null
                        || ret[0].localeChanged(LanguageUtils.getCurrentLocale(context)))) {
            ret = null;
        }

        if (ret == null) {
            ret = new Achievement[5];

            ret[ACH_TYPE_LEVEL]
                    = new LevelAchievement(context);
            ret[ACH_TYPE_DAY_STEPS]
                    = new StepsAchievement(context);
            ret[ACH_TYPE_COMBO_DAYS]
                    = new ComboAchievement(context);
            ret[ACH_TYPE_TOGETHER_DAYS]
                    = new TogetherDaysAchievement(context);

            if (isOptedInMetrics) {
                ret[ACH_TYPE_DISTANCE]
                        = new DistanceAchievement(context);
            } else {
                ret[ACH_TYPE_DISTANCE]
                        = new DistanceAchievement2(context);
            }
        } else {
            // On reuse only the distance slot is replaced, and only when its class no longer
            // matches the unit setting, so the other instances keep their cached levels.
            boolean opted = isOptedInMetrics;
            if (opted && !(ret[ACH_TYPE_DISTANCE] instanceof DistanceAchievement)) {
                ret[ACH_TYPE_DISTANCE] = new DistanceAchievement(context);
            } else if (!opted && !(ret[ACH_TYPE_DISTANCE] instanceof DistanceAchievement2)) {
                ret[ACH_TYPE_DISTANCE] = new DistanceAchievement2(context);
            }
        }

        instances = ret;
        return instances;
    }

    /**
     * The subclasses here read their values through AchievementManager.getStepsValue, which
     * returns 0 when no handler is set, so this needs the handler in place to produce real levels.
     */
    public static synchronized void refreshAll(Context context) {
        Achievement[] achievements = getAll(context);
        for (Achievement a : achievements) {
            a.updateLevel();
        }
    }

    /**
     * A type outside 0..4 gives null rather than an exception.
     */
    public static synchronized Achievement getAchievement(
            Context context, int type) {
        Achievement[] achievements = getAll(context);
        if (type >= 0 && type < achievements.length) {
            return achievements[type];
        }
        return null;
    }

    public abstract int getType();

    protected abstract void fillTitles(Context context, String[] goals);

    protected abstract int badgeFor(int level);

    public abstract float getValue();

    public CharSequence levelText(int level) {
        if (level >= 0 && level < levelTexts.length) {
            return levelTexts[level];
        } else {
            return null;
        }
    }

    public float getFraction() {
        return fractionOf(currentLevel);
    }

    // progress towards the next level, only for the current level below the maximum
    public float progressAt(int level) {
        if (level < levelTexts.length - 1 && level == currentLevel) {
            return progress;
        }
        return -1f;
    }

    /**
     * Clamps level to the last index, then measures the level after it: gapTo gives the remaining
     * amount times 1000, so the result equals value / thresholds[next]. With thresholds
     * {10,20,30}, value 15 and level 0, gapTo(1) = 5000 and the result is 1 - 5000/20000 = 0.75.
     * Levels below the current one give 1, and the top level gives -1.
     */
    protected float fractionOf(int level) {
        if (level > levelTexts.length - 1) {
            level = levelTexts.length - 1;
        }

        if (level < levelTexts.length - 1) {
            level = level + 1;
            long gap = gapTo(level);
            return 1f - (float) gap / (thresholds[level] * 1000f);
        } else {
            return -1f;
        }
    }

    protected abstract CharSequence titleText(Context context, int goal,
                                              int level);

    /**
     * Share of the way from the previous threshold (or from zero at level -1) to the next one, in
     * 0..1.
     */
    private float progress;
    /**
     * Equals progress only while the next goal lies within getMaxProgress, otherwise -1.
     */
    private float progressToShow;
    /**
     * Holds the remaining amount to the next threshold multiplied by 1000, and 0 once the top
     * level is reached; it is not a time value.
     */
    private long achievedTime;

    /**
     * The default of -1 keeps progressToShow at -1; a subclass returns a positive gap limit to
     * enable it.
     */
    protected float getMaxProgress() { return -1; }

    /**
     * Scans from the top down and overwrites on every unmet goal, so the lowest unmet threshold
     * wins; this assumes ascending thresholds. With {10,20,30} and value 15 the last hit is i = 1,
     * giving level 0, gap 5 and raw progress 1000 * 5 / (20 - 10) = 500, so progress is 0.5. With
     * value 4 the level is -1 and progress is measured from zero: 1 - 6/10 = 0.4. If every goal is
     * met, the level is the last index and the gap is 0.
     */
    public int updateLevel() {
        int newLevel = thresholds.length - 1;
        float value = getValue();
        float gap = 0, progress = 0;
        for (int i = thresholds.length - 1; i >= 0; i--) {
            int goal = thresholds[i];
            if (value < goal) {
                newLevel = i - 1;
                gap = goal - value;
                if (newLevel < 0) {
                    progress = 1000f * gap / goal;
                } else {
                    progress = 1000f * gap / (goal - thresholds[newLevel]);
                }
            }
        }
        boolean changed = currentLevel != newLevel;
        currentLevel = newLevel;
        achievedTime = (long) (gap * 1000);
        // A positive gap that truncates to 0 is raised to 1, so the checks below still treat the
        // next goal as unreached.
        if (achievedTime == 0 && gap > 0) {
            achievedTime = 1;
        }
        this.progress = 1 - progress / 1000f;

        float maxProgress = getMaxProgress();
        // Progress is shown only when a limit exists and the gap is positive and no larger than
        // it; with a limit of 2.5, a gap of 1.2 (achievedTime 1200) qualifies and a gap of 3 does
        // not.
        if (maxProgress > 0
                && achievedTime > 0
                && achievedTime <= maxProgress * 1000)
        {
            progressToShow = this.progress;
        } else {
            progressToShow = -1;
        }

        // log when a new level is reached
        if (changed) {
            Log.d("AchievementHelper", getClass().getSimpleName()
                    + " reach " + currentLevel
                    + ", next " + (achievedTime / 1000l)
                    + ", progress " + this.progress
                    + ", show " + progressToShow);
        }

        return currentLevel;
    }

    public abstract CharSequence nextGoalLabel(Context context,
                                               float value,
                                               int level);

    protected abstract CharSequence reachedText(Context context, int goal,
                                                int level);

    /**
     * For the current level the label describes the next level using the cached gap; a higher
     * level describes the level after it using gapTo; lower levels get null.
     */
    public CharSequence goalLabel(Context context, int level) {
        if (level == currentLevel) {
            return nextGoalLabel(context, achievedTime / 1000f, currentLevel + 1);
        }
        if (level > currentLevel) {
            int next = level + 1;
            return nextGoalLabel(context, gapTo(next) / 1000f, next);
        }
        return null;
    }

    public CharSequence progressText(Context context, int level) {
        if (level >= 0 && level < levelTexts.length) {
            // badgeFor maps the level to an index into AchievementUtils.ratingLabelRes, whose
            // entry is a string resource id that subclasses resolve with getString.
            int resId = badgeFor(level);
            int goal = AchievementUtils.ratingLabelRes[resId];

            return reachedText(context, goal, level);
        } else {
            return null;
        }
    }

    public CharSequence ratingLabel(Context context, int level) {
        if (level >= 0 && level < levelTexts.length) {
            int resId = badgeFor(level);
            int goal = AchievementUtils.ratingLabelRes[resId];

            return titleText(context, goal, level);
        } else {
            return null;
        }
    }

    public float getShowProgress() {
        return progressToShow;
    }

    public abstract CharSequence progressLabel(Context context, float gap, int currentLevel);

    /**
     * -1 until the first threshold is met; updateLevel sets it.
     */
    public int currentLevel;

    public int computeLevel() {
        return levelFor(getValue());
    }

    /**
     * Pure lookup that leaves currentLevel alone: it returns the highest index whose threshold the
     * value reaches, or -1; e.g. 25 in {10,20,30} gives 1.
     */
    public int levelFor(float value) {
        int maxLevel = -1;
        for (int i = 0; i < thresholds.length; i++) {
            if (value >= thresholds[i]) {
                maxLevel = i;
            }
        }
        return maxLevel;
    }

    /**
     * The threshold of a level, or 0 for a level outside the table.
     */
    public int valueAt(int level) {
        return level >= 0 && level < thresholds.length ? thresholds[level] : 0;
    }

    /**
     * The stepThresholds entry for the current level, or entry 0 at level -1.
     */
    public int getLevel() { return threshold(currentLevel, true); }
    /**
     * For the extra table a level is first mapped to its tier, level / levelStep + 1, so level 4
     * with levelStep 3 gives index 2. A negative or out-of-range index falls back to entry 0, and
     * a null or empty table gives 0.
     */
    public int threshold(int level, boolean isSteps) {
        int[] levels = isSteps ? stepThresholds : extraThresholds;
        if (levels != null && levels.length > 0) {
            if (!isSteps) {
                if (level >= 0) { level = level / levelStep + 1; }
            }

            if (level < 0 || level >= levels.length) {
                return levels[0];
            } else {
                return levels[level];
            }
        }

        return 0;
    }

    public boolean isMaxed() {
        return currentLevel == levelTexts.length - 1;
    }

    public boolean isMaxLevel(int level) {
        return level >= (levelTexts.length - 1);
    }

    /**
     * Remaining amount to reach level, times 1000. The first step rebuilds value × 1000 from the
     * cached gap, then subtracts it from the target. With {10,20,30}, value 15 and current level
     * 0: gap = 20000 - 5000 = 15000 and gapTo(2) = 30000 - 15000 = 15000. Levels at or below the
     * current one, and any call once the top level is reached, give 0.
     */
    protected long gapTo(int level) {
        if (currentLevel >= levelTexts.length - 1) {
            return 0;
        }

        if (level > levelTexts.length - 1) {
            level = levelTexts.length - 1;
        }

        if (level > currentLevel) {
            long gap = thresholds[currentLevel + 1] * 1000l - achievedTime;
            return (thresholds[level] * 1000 - gap);
        } else {
            return 0;
        }
    }

    public void setLevelText(TextView tv, int level) {
        if (tv != null) {
            tv.setText(levelText(level));
        }
    }

    public void showLevelText(TextView tv, boolean isNext) {
        setLevelText(tv, currentLevel + (isNext ? 1 : 0));
    }

    public void setNextLabel(TextView tv, int h) {
        setLevelLabel(tv, currentLevel + 1, h);
    }

    /**
     * A level outside the table leaves the view untouched. The next level uses the cached gap,
     * later levels use gapTo, and current or lower levels clear the text; h is passed on as
     * progressLabel's third argument.
     */
    public void setLevelLabel(TextView tv, int level, int h) {
        if (tv == null) {
            return;
        }

        if (level < 0 || level >= levelTexts.length) {
            return;
        }

        CharSequence text = null;
        if (level == currentLevel + 1) {
            text = progressLabel(tv.getContext(), achievedTime / 1000f, h);
        } else if (level > currentLevel + 1) {
            text = progressLabel(tv.getContext(), gapTo(level) / 1000f, h);
        }
        tv.setText(text);
    }

    /**
     * By default any difference triggers a write in updateSource; subclasses may narrow this.
     */
    protected boolean needsUpdate(int last, int current) {
        return last != current;
    }

    private static final String PREF_ACH_KEY = "ach_k_ach";

    private static final String PREF_SOURCE_TEST =
            "_source_test";
    private static final String PREF_SOURCE_NOTIFICATION =
            "_source_notification";
    private static final String PREF_SOURCE_UI =
            "_source_ui";

    // one preference key per achievement type and source
    private String buildPrefKey(String source) {
        // A null or empty source maps to the notification suffix, e.g. type 2 with null gives
        // "ach_k_ach2_source_notification".
        String postfix = TextUtils.isEmpty(source) ? PREF_SOURCE_NOTIFICATION : source;
        return PREF_ACH_KEY + getType() + postfix;
    }

    public boolean shouldShow(Context context,
                              String source)
    {
        return shouldShow(context, source, true);
    }

    public boolean shouldShow(Context context,
                              String source,
                              boolean enablePersist)
    {
        // Returns true only when the current level exceeds the level stored for this source
        // (default -1). With persistence on, that level is stored, so a repeat call returns false
        // until the level rises again; level -1 never shows.
        if (currentLevel < 0 ||
                currentLevel >= levelTexts.length)
        {
            return false;
        }

        String key = buildPrefKey(source);
        SharedPreferences sp = SettingsUtils.getPreferences(context);
        int lastLevel = sp.getInt(key, -1);
        if (lastLevel < currentLevel
                && enablePersist) {
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so an immediate second call already sees the new level.
            sp.edit().putInt(key, currentLevel).apply();
        }

        return lastLevel < currentLevel;
    }

    /**
     * Returns the stored level for the source, clamped to the top level. With noEffects it is
     * returned as stored, possibly -1; otherwise the higher of it and currentLevel is returned.
     */
    public int loadLevel(SharedPreferences sp, String source, boolean noEffects) {
        String key = buildPrefKey(source);
        int level = sp.getInt(key, -1);

        if (level > levelTexts.length - 1) {
            level = levelTexts.length - 1;
        }

        if (noEffects) {
            return level;
        }

        if (level > currentLevel) {
            return level;
        } else {
            return currentLevel;
        }
    }

    public boolean updateAllSources(
            SharedPreferences sp, SharedPreferences.Editor editor,
            int level, int version)
    {
        boolean anyChanges = false;
        // All three updates run because |= on booleans does not short-circuit; the changes go into
        // the caller's editor, which the caller must commit or apply.
        anyChanges |= updateSource(sp, editor, PREF_SOURCE_TEST, level, version);
        anyChanges |= updateSource(sp, editor, PREF_SOURCE_NOTIFICATION, level, version);
        anyChanges |= updateSource(sp, editor, PREF_SOURCE_UI, level, version);

        return anyChanges;
    }

    /**
     * Two-slot array that setIconsAt reuses and returns to callers, so each call overwrites the
     * result of the previous one.
     */
    private int[] levelCache;

    public int savedLevel(Context context) {
        return loadLevel(SettingsUtils.getPreferences(context), null, false);
    }

    /**
     * Writes level only if needsUpdate accepts the change from the stored value and, when version
     * is non-negative, also from the stored value to version. With stored 3, level 5 and version
     * 3, the second test fails under the default rule and nothing is written.
     */
    public boolean updateSource(SharedPreferences sp,
                                SharedPreferences.Editor editor,
                                String source,
                                int level, int version)
    {
        String key = buildPrefKey(source);
        int lastLevel = sp.getInt(key, -1);
        if (needsUpdate(lastLevel, level)
                && (version < 0 || needsUpdate(lastLevel, version))) {
            editor.putInt(key, level);
            return true;
        } else {
            return false;
        }
    }

    public boolean setRemoteIcons(Context context, RemoteViews views,
                                  int goalRes, int stepsRes, int level)
    {
        if (context == null || views == null) {
            return false;
        }

        // Level -1 uses entry 0 of both tables, a level past stepThresholds uses no icon, and any
        // other level uses its own entry and its tier's extra entry.
        int goalIconId;
        int stepsIconId;
        if (level < 0) {
            goalIconId = stepThresholds[0];
            stepsIconId = extraThresholds != null ? extraThresholds[0] : 0;
        } else {
            if (level >= stepThresholds.length) {
                goalIconId = stepsIconId = 0;
            } else {
                goalIconId = stepThresholds[level];
                stepsIconId = extraThresholds != null ?
                        extraThresholds[level / levelStep + 1] : 0;
            }
        }

        boolean supportSvg = Build.VERSION.SDK_INT >= 21;

        boolean anyUpdates = false;
        try {
            // The goalRes view receives the extraThresholds icon and the stepsRes view the
            // stepThresholds icon; a zero view id or a non-positive icon skips that view. From API
            // 21 the resource is set directly, and earlier versions get a bitmap through
            // BitmapCache.
            if (goalRes != 0 && stepsIconId > 0) {
                if (supportSvg) {
                    views.setImageViewResource(goalRes, stepsIconId);
                } else {
                    views.setImageViewBitmap(goalRes,
                            steptracker.stepcounter.pedometer.utils.BitmapCache.getBitmapById(context,
                                    stepsIconId));
                }
                anyUpdates = true;
            }

            if (stepsRes != 0 && goalIconId > 0) {
                if (supportSvg) {
                    views.setImageViewResource(stepsRes, goalIconId);
                } else {
                    Bitmap bitmap = steptracker.stepcounter.pedometer.utils.BitmapCache.getBitmapById(context,
                            goalIconId);
                    views.setImageViewBitmap(stepsRes, bitmap);
                }
                anyUpdates = true;
            }
        } catch (Exception e) {

        }

        // Exceptions are swallowed, so the result only says whether at least one view was set
        // before any failure.
        return anyUpdates;
    }

    public int[] setIconsForLevel(ImageView iconView, ImageView bkgView, int level) {
        int iconId;

        int levelIndex = 0;
        // Level -1 shows entry 0 of both tables; otherwise iconId -1 asks setIconsAt to derive the
        // tier from the level.
        if (level < 0) {
            iconId = 0;
        } else {
            levelIndex = level;
            iconId = -1;
        }

        return setIconsAt(iconView, bkgView, levelIndex, iconId);
    }

    /**
     * iconView gets the extraThresholds tier image and bkgView the stepThresholds level image, and
     * either is cleared when its id is not positive. The result is [stepThresholds entry,
     * extraThresholds entry] in the shared levelCache. With levelStep 3 and level 4 the tier index
     * is 4 / 3 + 1 = 2.
     */
    public int[] setIconsAt(ImageView iconView, ImageView bkgView, int levelIndex, int iconId) {
        int threshold;

        int bkgRes;

        if (levelIndex < 0 || levelIndex >= stepThresholds.length) {
            threshold = 0; bkgRes = 0;
        } else {
            threshold = stepThresholds[levelIndex];
            if (extraThresholds != null) {

                if (iconId < 0) {
                    iconId = levelIndex / levelStep + 1;
                }

                if (iconId < 0 || iconId >= extraThresholds.length) {
                    bkgRes = 0;
                } else {
                    bkgRes = extraThresholds[iconId];
                }
            } else {
                bkgRes = 0;
            }
        }

        if (levelCache == null || levelCache.length < 2) {
            levelCache = new int[2];
        }
        levelCache[0] = threshold;
        levelCache[1] = bkgRes;

        if (iconView != null) {
            if (bkgRes > 0) {
                iconView.setImageResource(bkgRes);
            } else {
                iconView.setImageDrawable(null);
            }
        }

        if (bkgView != null) {
            if (threshold > 0) {
                bkgView.setImageResource(threshold);
            } else {
                bkgView.setImageDrawable(null);
            }
        }

        return levelCache;
    }

    public int[] setIcons(ImageView iconView, ImageView bkgView, boolean isNext) {
        return setIconsForLevel(iconView, bkgView, currentLevel + (isNext ? 1 : 0));
    }

    /**
     * True when the stored locale has been collected or differs from the given one.
     */
    public boolean localeChanged(Locale locale) {
        Locale last = localeRef.get();
        if (last == null) {
            return true;
        } else {
            return !last.equals(locale);
        }
    }

}
