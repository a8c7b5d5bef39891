/*
 * Enumerates setting and screen row types, and fromIndex turns a stored int back into a constant
 * by ordinal. The trailing comments give each ordinal. Inserting, removing or reordering a
 * constant shifts every later index that fromIndex resolves, so stored ints would then map to
 * different items.
 */
package unnamed;

public enum SettingItem  {
    DEFAULT,                    // 0
    GOAL,                       // 1
    GENDER,                     // 2
    SPEED,                      // 3
    STEP_LENGTH,                // 4
    WEIGHT,                     // 5
    SENSITIVITY,                // 6
    BATTERY_SAVE,               // 7
    AUTOMATIC,                  // 8
    NOTIFICATION,               // 9
    REMINDER,                   // 10
    WEEK_FIRST_DAY,             // 11
    FITBIT,                     // 12
    FIX_ISSUE,                  // 13
    UNIT_TYPE,                  // 14
    BACKUP_RESTORE,             // 15
    FEEDBACK,                   // 16
    INSTRUCTIONS,               // 17
    PRIVACY_POLICY,             // 18
    SUBTITLE_HELP,              // 19
    DEBUG_ITEM,                 // 20
    LANGUAGE,                   // 21
    REMOVE_AD,                  // 22
    BACKUP_GOOGLE_DRIVE,        // 23
    VERSION,                    // 24
    STEP_INFO,                  // 25
    ACHIEVEMENT,                // 26
    PROFILE_INFORMATION,        // 27
    PEDOMETER_SETTINGS,         // 28
    TRAINING,                   // 29
    GOOGLE_FIT,                 // 30
    MORE_SETTINGS,              // 31
    WATER_TRACKER,              // 32
    WATER_GOAL,                 // 33
    WATER_CUP,                  // 34
    WATER_REMINDER,             // 35
    WATER_CUP_UNIT,             // 36
    HEALTH_WATER,                  // 37
    HEALTH_WEIGHT_CHART,       // 38
    HEALTH_BMI,                    // 39
    PLAN_GOAL_WEIGHT,              // 40
    PLAN_GOAL_FIT,                 // 41
    PLAN_GOAL_RELAX,               // 42
    PLAN_GOAL_SLEEP,                 // 43
    PLAN_PAGE_TITLE,               // 44
    PLAN_PAGE_WORKOUT_PREMIUM,     // 45
    PLAN_PAGE_WORKOUT_FREE,    // 46
    PLAN_PAGE_MORNING,             // 47
    PLAN_PAGE_TIPS_CARD,                 // 48
    PLAN_PAGE_NIGHT,                 // 49
    PLAN_PAGE_SLIM_FACE,          // 50
    PLAN_PAGE_NO_DOUBLE_CHIN,           // 51
    PLAN_PAGE_FAT_BURNING,         // 52
    PLAN_PAGE_ONLY_ABS,                 // 53
    PLAN_STEP_TIME_1,              // 54
    PLAN_STEP_TIME_2,                 // 55
    PLAN_STEP_TIME_3,                // 56
    PLAN_STEP_NUMBER_1,              // 57
    PLAN_STEP_NUMBER_2,                 // 58
    PLAN_STEP_NUMBER_3,                // 59
    LEVEL,                      // 60
    GPS_SWITCH,                 // 61
    VOLUME,                     // 62
    MUSIC,                      // 63
    AF_DISTANCE,                // 64
    AF_CALORIE,                 // 65
    AF_TIME,                    // 66
    AF_PACE,                    // 67
    TTS_SETTINGS,               // 68
    TTS_TEST,                   // 69
    TTS_ENGINE,                 // 70
    TTS_DOWNLOAD_ENGINE,        // 71
    TTS_VOICE,                  // 72
    TTS_DOWNLOAD_VOICE,         // 73
    TTS_GO_SYS_SETTING,         // 74
    PAUSE_WHEN_CALL,                 // 75
    TIME_INTERVAL,              // 76
    DISTANCE_INTERVAL,          // 77
    SHARE_HEADER,               // 78
    /**
     * Ordinals continue past the last annotated one: SHARE_SUMMARY is 79, COACH_TIPS is 94 and MAX
     * is 95.
     */
    SHARE_SUMMARY,
    SHARE_DETAIL_ALL,
    SHARE_DETAIL_FAST,
    SHARE_DETAIL_SLOW,
    SHARE_DETAIL_TITLE,
    SHARE_FOOTER,
    SHARE_ADD_NOTE,
    STEP_COUNTER,
    AUTO_PAUSE,
    KEEP_TRACK_DONE,
    RESTART_PROGRESS,
    WORKOUT_REMINDER,
    AUDIO_SETTINGS,
    CHANGE_PLAN,
    PLAN_TRIAL_2,
    COACH_TIPS,
    /**
     * Sentinel that closes the range; fromIndex never returns it and maps index 95 to DEFAULT.
     */
    MAX;

    /**
     * values() returns a new array on each call, so the first result is kept and reused.
     */
    private static SettingItem[] cachedValues = null;

    public static SettingItem fromIndex(int idx) {

        if (cachedValues == null) {
            cachedValues = SettingItem.values();
        }

        // The valid range is 0 up to MAX's ordinal minus one. For example, 5 gives WEIGHT, while
        // -1 or 95 give DEFAULT.
        if (idx < SettingItem.MAX.ordinal() && idx >= SettingItem.DEFAULT.ordinal()) {
            return cachedValues[idx];
        }
        return SettingItem.DEFAULT;
    }

}
