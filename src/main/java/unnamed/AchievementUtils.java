/*
 * Holds the badge tables for the level, step, combo, day and distance achievements as parallel
 * static arrays, plus helpers that turn resource strings into styled text for the achievement
 * cards. The achievement subclasses read thresholds, tier values, badge icons and title resources
 * from these arrays by the same index, so arrays of one family must keep equal lengths. Each span
 * helper formats a resource string with its arguments, finds each argument in the result with
 * indexOf and styles that first match. An argument that is empty, or missing from the translated
 * sentence, is left unstyled. The tier counts are worked out once in the static block at the end.
 */
package unnamed;

import android.content.Context;

import com.jiu.bjjbstep.R;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;

import java.math.BigDecimal;

public class AchievementUtils {
    public static final int levelTitleRes;
    public static final int stepTitleRes[];
    public static final int distanceTitleRes[];
    public static final int comboTitleRes;
    public static final int dayTitleRes;

    /**
     * Step totals that start each of the nine levels, passed by LevelAchievement as its goals;
     * levelTiers, levelBadgeIcons and levelPercentages are indexed alongside it, so all four must
     * keep nine entries.
     */
    public static final int levelThresholds[] = {
            0, 10000, 50000, 100000, 170000, 220000, 330000, 440000, 550000
    };

    /**
     * Tier per level, returned by LevelAchievement.badgeFor for the reached level; values run from
     * 0 to 3.
     */
    public static final int levelTiers[] = {
            0, 0, 0, 1, 1, 1, 2, 2, 3,
    };

    public static final int levelBadgeIcons[] = {
            R.drawable.ic_badge_level_1,
            R.drawable.ic_badge_level_2,
            R.drawable.ic_badge_level_3,
            R.drawable.ic_badge_level_4,
            R.drawable.ic_badge_level_5,
            R.drawable.ic_badge_level_6,
            R.drawable.ic_badge_level_7,
            R.drawable.ic_badge_level_8,
            R.drawable.ic_badge_level_9
    };

    /**
     * Share of users shown by LevelAchievement.titleText for levels above the first, e.g. level
     * index 3 prints 69.7%; entry 0 is not read there because level 0 gets the good_start text
     * instead.
     */
    public static final float levelPercentages[] = {
            0, 46.3f, 58.9f, 69.7f, 76.5f, 81.3f, 88.2f, 93.2f, 99.1f,
    };

    /**
     * Ascending step goals for StepsAchievement; stepTitleRes, stepTiers and stepBadgeIcons run
     * parallel to it with eight entries each.
     */
    public static final int stepThresholds[] = {
            3000, 7000, 10000, 14000, 20000, 30000, 40000, 60000
    };

    public static long[] weeklyUnlocked = null;
    /**
     * Allocated lazily by StepsAchievement.updateLevel with one slot per step level and rewritten
     * on every call, holding 1 for reached levels and 0 otherwise; being static it is shared by
     * all instances.
     */
    public static long[] stepUnlocked = null;
    public static long[] monthlyUnlocked = null;

    public static final int stepTiers[] = {
            0, 0, 0, 1, 1, 1, 2, 3
    };

    public static final int stepBadgeIcons[] = {
            R.drawable.ic_badge_steps_fg_1,
            R.drawable.ic_badge_steps_fg_2,
            R.drawable.ic_badge_steps_fg_3,
            R.drawable.ic_badge_steps_fg_4,
            R.drawable.ic_badge_steps_fg_5,
            R.drawable.ic_badge_steps_fg_6,
            R.drawable.ic_badge_steps_fg_7,
            R.drawable.ic_badge_steps_fg_8
    };

    /**
     * Background set passed with stepBadgeIcons to the Achievement constructor; the stepTiers
     * values, 0 to 3, stay within its four entries.
     */
    public static final int stepBgIcons[] = {
            R.drawable.ic_badge_bg_0,
            R.drawable.ic_badge_steps_bg_1,
            R.drawable.ic_badge_steps_bg_2,
            R.drawable.ic_badge_bg_max
    };

    /**
     * Set in the static block; with eight foregrounds and four backgrounds it comes out as 3.
     */
    public static final int stepBadgeTierCount;

    /**
     * Combo goals in days, parallel to comboTiers and comboBadgeIcons with eight entries each.
     */
    public static final int comboDayGoals[] = {
            1, 3, 7, 13, 25, 50, 100, 365
    };

    public static final int comboTiers[] = {
            0, 0, 0, 1, 1, 1, 2, 3
    };

    public static final int comboBadgeIcons[] = {
            R.drawable.ic_badge_combo_fg_1,
            R.drawable.ic_badge_combo_fg_2,
            R.drawable.ic_badge_combo_fg_3,
            R.drawable.ic_badge_combo_fg_4,
            R.drawable.ic_badge_combo_fg_5,
            R.drawable.ic_badge_combo_fg_6,
            R.drawable.ic_badge_combo_fg_7,
            R.drawable.ic_badge_combo_fg_8
    };

    public static final int comboBgIcons[] = {
            R.drawable.ic_badge_combo_bg_0,
            R.drawable.ic_badge_combo_bg_1,
            R.drawable.ic_badge_combo_bg_2,
            R.drawable.ic_badge_combo_bg_3
    };
    public static final int comboBadgeTierCount;

    /**
     * Day goals with dayTiers and dayBadgeIcons in parallel, seven entries each; unlike the other
     * tier tables these tiers start at 1.
     */
    public static final int dayGoals[] = {7, 14, 30, 60, 100, 180, 365};
    public static final int dayTiers[] = {1, 1, 1, 2, 2, 2, 3};
    public static final int dayBadgeIcons[] = {
            R.drawable.ic_badge_days_fg_1,
            R.drawable.ic_badge_days_fg_2,
            R.drawable.ic_badge_days_fg_3,
            R.drawable.ic_badge_days_fg_4,
            R.drawable.ic_badge_days_fg_5,
            R.drawable.ic_badge_days_fg_6,
            R.drawable.ic_badge_days_fg_7
    };

    public static final int dayBgIcons[] = {
            R.drawable.ic_badge_bg_0,
            R.drawable.ic_badge_days_bg_1,
            R.drawable.ic_badge_days_bg_2,
            R.drawable.ic_badge_bg_max
    };

    public static final int dayBadgeTierCount;

    /**
     * Kilometre and mile goals pair up by index, ten each; DistanceAchievement2 uses the mile
     * goals with distanceMileBadgeIcons, while distanceBadgeTierCount is computed from the
     * kilometre icon count, which equals the mile count.
     */
    public static final int distanceKmGoals[] = {
            5, 10, 20, 42, 100, 220, 450, 800, 2000, 6300
    };

    public static final int distanceMileGoals[] = {
            3, 6, 12, 26, 60, 135, 280, 500, 1200, 3950
    };

    public static final int distanceTiers[] = {
            0, 0, 0, 1, 1, 1, 2, 2, 2, 3
    };

    public static final int distanceKmBadgeIcons[] = {
            R.drawable.ic_badge_distance_fg_km_1,
            R.drawable.ic_badge_distance_fg_km_2,
            R.drawable.ic_badge_distance_fg_km_3,
            R.drawable.ic_badge_distance_fg_km_4,
            R.drawable.ic_badge_distance_fg_km_5,
            R.drawable.ic_badge_distance_fg_km_6,
            R.drawable.ic_badge_distance_fg_km_7,
            R.drawable.ic_badge_distance_fg_km_8,
            R.drawable.ic_badge_distance_fg_km_9,
            R.drawable.ic_badge_distance_fg_km_10
    };

    public static final int distanceMileBadgeIcons[] = {
            R.drawable.ic_badge_distance_fg_mile_1,
            R.drawable.ic_badge_distance_fg_mile_2,
            R.drawable.ic_badge_distance_fg_mile_3,
            R.drawable.ic_badge_distance_fg_mile_4,
            R.drawable.ic_badge_distance_fg_mile_5,
            R.drawable.ic_badge_distance_fg_mile_6,
            R.drawable.ic_badge_distance_fg_mile_7,
            R.drawable.ic_badge_distance_fg_mile_8,
            R.drawable.ic_badge_distance_fg_mile_9,
            R.drawable.ic_badge_distance_fg_mile_10
    };

    public static final int distanceBgIcons[] = {
            R.drawable.ic_badge_bg_0,
            R.drawable.ic_badge_distance_bg_1,
            R.drawable.ic_badge_distance_bg_2,
            R.drawable.ic_badge_distance_bg_3,
            R.drawable.ic_badge_bg_max
    };

    public static final int distanceBadgeTierCount;
    /**
     * Four entries, the same count as the distinct values 0 to 3 that the tier tables hold.
     */
    public static final int ratingLabelRes[] = {
            R.string.good,
            R.string.great,
            R.string.excellent,
            R.string.unbelievable
    };

    /**
     * Builds the more_than_users sentence with the percentage, e.g. 46.3 gives "46.3%", then
     * enlarges that substring 1.15 times and sets the roboto_regular font family on it; if the
     * translated sentence lacks the percentage text, the plain sentence comes back unstyled.
     */
    public static CharSequence percentageSpan(Context ctx, float p) {
        String title2 = String.valueOf(p) + "%";
        String sentence = ctx.getString(R.string.more_than_users, title2);
        SpannableString span = new SpannableString(sentence);
        int start = sentence.indexOf(title2);
        if (start >= 0) {
            int end = start + title2.length();
            span.setSpan(new RelativeSizeSpan(1.15f), start, end, 33);
            span.setSpan(new TextAppearanceSpan(ctx.getString(R.string.roboto_regular), 1, -1, null, null), start, end, 33);
        }
        return span;
    }

    public static CharSequence quantityWithSpans(Context ctx, int res, int number, String subject, String object) {
        // The plural form is chosen by number while the shown arguments are preformatted strings,
        // so a count of 14000 can pick its plural yet display "14k"; both arguments are styled.
        String text = ctx.getResources().getQuantityString(res, number, new Object[]{subject, object});
        return highlightUpTo(ctx, text, subject, object, 2);
    }

    /**
     * Only number2 is styled: the empty second text makes twoHighlightSpans skip it.
     */
    public static CharSequence pluralTextSpan(Context ctx, int res, String before, int number, String number2) {
        String sentence = ctx.getResources().getQuantityString(res, number, new Object[]{before, number2});
        return twoHighlightSpans(ctx, sentence, number2, "");
    }

    public static CharSequence formattedTextSpan(Context ctx, int res, String before, String space) {
        return highlightUpTo(ctx, ctx.getString(res, new Object[]{before, space}), before, space, 2);
    }

    /**
     * A limit of 1 styles only before, 2 or more styles both, and 0 styles neither; see
     * highlightUpTo.
     */
    public static CharSequence formattedTextSpanLimit(Context ctx, int res, String before, String space, int limit) {
        return highlightUpTo(ctx, ctx.getString(res, new Object[]{before, space}), before, space, limit);
    }

    /**
     * Styles the first occurrence of number with the roboto_regular family, the
     * ac_reach_cards_text_main colour and 1.25 times size; an empty number is skipped, which
     * matters because indexOf of an empty string returns 0.
     */
    private static CharSequence highlightSpan(Context ctx, String sentence, String number) {
        SpannableString span = new SpannableString(sentence);
        int start = sentence.indexOf(number);
        if (number.length() > 0 && start >= 0) {
            int end = number.length() + start;
            span.setSpan(new TextAppearanceSpan(ctx.getString(R.string.roboto_regular), 1, -1, ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.ac_reach_cards_text_main)), null), start, end, 33);
            span.setSpan(new RelativeSizeSpan(1.25f), start, end, 33);
        }
        return span;
    }

    /**
     * Applies only the roboto_regular family, with no size or colour change, to the first
     * occurrence of each text; despite its name, end is the start index of text2. Empty texts are
     * skipped, so callers pass an empty string to style just one.
     */
    public static CharSequence twoHighlightSpans(Context ctx, String sentence, String text, String text2) {
        SpannableString span = new SpannableString(sentence);
        int start = sentence.indexOf(text);
        int end = sentence.indexOf(text2);
        if (text.length() > 0 && start >= 0) {
            span.setSpan(new TextAppearanceSpan(ctx.getString(R.string.roboto_regular), 1, -1, null, null), start, text.length() + start, 33);
        }
        if (text2.length() > 0 && end >= 0) {
            span.setSpan(new TextAppearanceSpan(ctx.getString(R.string.roboto_regular), 1, -1, null, null), end, text2.length() + end, 33);
        }
        return span;
    }

    // Highlights the first text when after > 0 and the second one when after > 1
    private static CharSequence highlightUpTo(Context ctx, String sentence, String text, String text2, int after) {
        SpannableString span = new SpannableString(sentence);
        int start = sentence.indexOf(text);
        int end = sentence.indexOf(text2);
        // When both texts are found at the same index, as happens when they are equal, the second
        // span moves to the last occurrence: "5" and "5" in "5 of 5" style index 0 and index 5.
        // With a single occurrence lastIndexOf returns the same index and both spans cover it.
        if (end == start && end >= 0) {
            end = sentence.lastIndexOf(text2);
        }
        if (text.length() > 0 && start >= 0 && after > 0) {
            span.setSpan(new RelativeSizeSpan(1.15f), start, text.length() + start, 33);
            span.setSpan(new TextAppearanceSpan(ctx.getString(R.string.roboto_regular), 1, -1, null, null), start, text.length() + start, 33);
        }
        if (text2.length() > 0 && end >= 0 && after > 1) {
            span.setSpan(new RelativeSizeSpan(1.15f), end, text2.length() + end, 33);
            span.setSpan(new TextAppearanceSpan(ctx.getString(R.string.roboto_regular), 1, -1, null, null), end, text2.length() + end, 33);
        }
        return span;
    }

    /**
     * Counts unlocked badges across every achievement and compares the sum with the count stored
     * under ach_k_ach_cnt. A non-negative loaded level L contributes L + 1 and a negative one
     * nothing, so levels 2, -1 and 0 sum to 4.
     */
    public static CharSequence totalAchievementsBadge(Context ctx, boolean isSlidingRight) {
        CharSequence res = null;
        SharedPreferences storage = SettingsUtils.getPreferences(ctx);
        int sum = 0;
        for (Achievement achievement : Achievement.getAll(ctx)) {
            int count = achievement.loadLevel(storage, null, false);
            if (count >= 0) {
                sum += count + 1;
            }
        }
        // A sum above the stored count means new badges: with isSlidingRight the sum is stored and
        // null is returned; otherwise the number comes back with a red dot icon and the stored
        // value is left alone, so the dot keeps showing until a sliding call records the sum. An
        // equal or lower sum returns the bare number.
        if (storage.getInt("ach_k_ach_cnt", 0) < sum) {
            if (isSlidingRight) {
                storage.edit().putInt("ach_k_ach_cnt", sum).apply();
            } else {
                res = SpanUtils.withIcon(ctx, String.valueOf(sum), R.drawable.shape_red_dot, -1);
            }
        } else {
            res = String.valueOf(sum);
        }
        return res;
    }

    public static String formatDistance(float distance) {
        if (distance < 1000.0f) {
            // Values under 1000 are rounded to one decimal, e.g. 3.26 gives "3.3"; a positive
            // value that rounds to 0.0, such as 0.04, is shown as 0.1 so a positive remainder
            // never reads 0.0.
            float dist = new BigDecimal((double) distance).setScale(1, 4).floatValue();
            float max = (dist == 0.0f && distance > 0.0f) ? 0.1f : dist;
            return String.valueOf(max);
        }
        // From 1000 up the value is rounded to a whole number, e.g. 1234.6 gives "1235".
        return String.valueOf(new BigDecimal((double) distance).setScale(0, 4).intValue());
    }

    public static String formatSteps(int steps) {
        if (steps < 10000) {
            return String.valueOf(steps);
        }
        // From 10000 up, steps are shown in rounded thousands with a lowercase k, e.g. 12345 gives
        // "12k" and 14600 gives "15k".
        return String.valueOf(new BigDecimal((double) (((float) steps) / 1000.0f)).setScale(0, 4).intValue()) + "k";
    }

    public static String formatThresholdK(int[] thresholds, int i) {
        // Integer division truncates, so 7500 gives "7K"; the K is uppercase, unlike in
        // formatSteps, and i must be a valid index.
        return String.valueOf(thresholds[i] / 1000) + "K";
    }

    public static CharSequence quantityText(Context ctx, int res, int number, String formatSteps, String space) {
        // The plural is chosen by number; only formatSteps is styled, with colour and 1.25 times
        // size, through highlightSpan.
        return highlightSpan(ctx, ctx.getResources().getQuantityString(res, number, new Object[]{formatSteps, space}), formatSteps);
    }

    public static CharSequence textSpan(Context ctx, int res, String before, String space) {
        // Styles only the second argument, space, with the font family; before is shown plain.
        return twoHighlightSpans(ctx, ctx.getString(res, new Object[]{before, space}), space, "");
    }

    public static CharSequence plainTextSpan(Context ctx, int res, String before, String formatMiles) {
        // Styles only the first argument, before, with colour and size; the second argument is
        // shown plain.
        return highlightSpan(ctx, ctx.getString(res, new Object[]{before, formatMiles}), before);
    }

    static {
        // Runs after every array initializer above because static initialization follows textual
        // order, so the tier-count lines below can read the icon arrays' lengths.
        levelTitleRes = R.string.achievement_level;
        stepTitleRes = new int[]{
                R.string.achievement_steps_1,
                R.string.achievement_steps_2,
                R.string.achievement_steps_3,
                R.string.achievement_steps_4,
                R.string.achievement_steps_5,
                R.string.achievement_steps_6,
                R.string.achievement_steps_7,
                R.string.achievement_steps_8
        };
        distanceTitleRes = new int[]{
                R.string.achievement_distance_1,
                R.string.achievement_distance_2,
                R.string.achievement_distance_3,
                R.string.achievement_distance_4,
                R.string.achievement_distance_5,
                R.string.achievement_distance_6,
                R.string.achievement_distance_7,
                R.string.achievement_distance_8,
                R.string.achievement_distance_9,
                R.string.achievement_distance_10
        };

        // Combo and day achievements share one plural title resource.
        comboTitleRes = R.plurals.p_xx_days;
        dayTitleRes = R.plurals.p_xx_days;
        // Each count rounds icons / (backgrounds - 1) up: for steps (8 + 2) / 3 = 3, for days (7 +
        // 2) / 3 = 3 and for distance (10 + 3) / 4 = 3.
        stepBadgeTierCount = (AchievementUtils.stepBadgeIcons.length + (AchievementUtils.stepBgIcons.length - 2)) / (AchievementUtils.stepBgIcons.length - 1);
        comboBadgeTierCount = (AchievementUtils.comboBadgeIcons.length + (AchievementUtils.comboBgIcons.length - 2)) / (AchievementUtils.comboBgIcons.length - 1);
        dayBadgeTierCount = (AchievementUtils.dayBadgeIcons.length + (AchievementUtils.dayBgIcons.length - 2)) / (AchievementUtils.dayBgIcons.length - 1);
        distanceBadgeTierCount = (AchievementUtils.distanceKmBadgeIcons.length + (AchievementUtils.distanceBgIcons.length - 2)) / (AchievementUtils.distanceBgIcons.length - 1);
    }
}
