/*
 * Holds integer identifiers for named resources, grouped into seven nested classes by kind:
 * strings, plurals, menus, layouts, view ids, drawables and colors. Every member is a public
 * static final int and there are no methods, so code reaches a value only by qualified field
 * access such as AppResources2.Strings.share. Some fields carry their value in the declaration and
 * are compile-time constants. The rest are blank finals set by their class's static block, so
 * reading one first initializes that nested class. Within each class, values rise strictly with
 * the names' character order, and the seven classes sit in disjoint ranges, Colors lowest and
 * Strings highest, so no value shown here repeats.
 */
package unnamed;

/**
 * Serves only as a namespace and declares no fields or methods of its own. It declares no
 * constructor, so it keeps the implicit public one, but an instance holds nothing and callers use
 * the nested classes by name. Each nested class is initialized on its own, the first time code
 * reads one of its blank-final fields. That does not initialize this outer class or any sibling
 * class.
 */
public final class AppResources2 {

    /**
     * String identifiers, declared in the character order of their names with values rising in
     * step, from 2131755010 at the top to 2131755676 at the bottom. A field with a value in its
     * declaration is a constant, and a blank one is set in the static block at the end. The two
     * forms are mixed throughout the list, so only a field's own declaration shows which form it
     * has.
     */
    public static final class Strings {
        /**
         * Opens an unbroken run in which each abc_ field takes the previous value plus one, ending
         * at 2131755038. These are constant variables, so a class that uses them holds a copy of
         * the number taken when that class was compiled. Editing a value here does not reach such
         * a class until it is rebuilt.
         */
        public static final int abc_action_bar_home_description = 2131755010;
        public static final int abc_action_bar_up_description = 2131755011;
        public static final int abc_action_menu_overflow_description = 2131755012;
        public static final int abc_action_mode_done = 2131755013;
        public static final int abc_activity_chooser_view_see_all = 2131755014;
        public static final int abc_activitychooserview_choose_application = 2131755015;
        public static final int abc_capital_off = 2131755016;
        public static final int abc_capital_on = 2131755017;
        public static final int abc_font_family_body_1_material = 2131755018;
        public static final int abc_font_family_body_2_material = 2131755019;
        public static final int abc_font_family_button_material = 2131755020;
        public static final int abc_font_family_caption_material = 2131755021;
        public static final int abc_font_family_display_1_material = 2131755022;
        public static final int abc_font_family_display_2_material = 2131755023;
        public static final int abc_font_family_display_3_material = 2131755024;
        public static final int abc_font_family_display_4_material = 2131755025;
        public static final int abc_font_family_headline_material = 2131755026;
        public static final int abc_font_family_menu_material = 2131755027;
        public static final int abc_font_family_subhead_material = 2131755028;
        public static final int abc_font_family_title_material = 2131755029;
        public static final int abc_search_hint = 2131755030;
        public static final int abc_searchview_description_clear = 2131755031;
        public static final int abc_searchview_description_query = 2131755032;
        public static final int abc_searchview_description_search = 2131755033;
        public static final int abc_searchview_description_submit = 2131755034;
        public static final int abc_searchview_description_voice = 2131755035;
        public static final int abc_shareactionprovider_share_with = 2131755036;
        public static final int abc_shareactionprovider_share_with_application = 2131755037;
        public static final int abc_toolbar_collapse_description = 2131755038;
        /**
         * The values jump here from 2131755038 to 2131755041, and this class leaves 2131755039 and
         * 2131755040 unused, so a value cannot be derived from its neighbour by adding one. The
         * three achievement_combo names do run 2131755041, 2131755042 and 2131755043.
         */
        public static final int achievement_combo = 2131755041;
        public static final int achievement_combo_1 = 2131755042;
        public static final int achievement_combo_few = 2131755043;
        /**
         * First blank final in this class, so it gets its value only when the static block runs.
         * That makes it not a constant expression: it cannot appear as a switch case label or an
         * annotation value, while achievement_combo_few above can. Reading it forces Strings to
         * initialize, which runs every assignment in the static block once. Callers read the
         * current value at run time instead of a copy taken when they were compiled.
         */
        public static final int achievement_distance_1;
        /**
         * Numbered names sort as text, not as numbers. achievement_distance_1 gets 2131755044, _10
         * gets 2131755045 and _2 gets 2131755046, up to _9 at 2131755053. Walking these ten values
         * in numeric order therefore visits 1, 10, 2, 3 and so on. Adding n minus one to _1's
         * value finds the right field only when n is 1; for n of 2 it lands on _10.
         */
        public static final int achievement_distance_10;
        public static final int achievement_distance_2;
        public static final int achievement_distance_3;
        public static final int achievement_distance_4;
        public static final int achievement_distance_5;
        public static final int achievement_distance_6;
        public static final int achievement_distance_7;
        public static final int achievement_distance_8;
        public static final int achievement_distance_9;
        /**
         * achievement_level, the eight achievement_steps names and achievements take 2131755054
         * through 2131755063 without a gap. The steps suffixes stay in numeric order only because
         * none of them reaches 10.
         */
        public static final int achievement_level;
        public static final int achievement_steps_1;
        public static final int achievement_steps_2;
        public static final int achievement_steps_3;
        public static final int achievement_steps_4;
        public static final int achievement_steps_5;
        public static final int achievement_steps_6;
        public static final int achievement_steps_7;
        public static final int achievement_steps_8;
        public static final int achievements;
        /**
         * The four ad_ strings run from 2131755068 to 2131755071 and are all constants, unlike the
         * achievement entries just above, which the static block fills in.
         */
        public static final int ad_consent_dialog_title = 2131755068;
        public static final int ad_consent_tip = 2131755069;
        public static final int ad_continue = 2131755070;
        public static final int ad_privacy_policy = 2131755071;
        public static final int app_name = 2131755077;
        /**
         * The app_not_installed_ group takes 2131755078 to 2131755081 in a row, yet three of its
         * four members are blank finals and share_with_other_app is a constant. Splitting a group
         * between the two forms does not change its numbering. It only decides which members are
         * copied into callers when they are compiled and which are read at run time.
         */
        public static final int app_not_installed_content;
        public static final int app_not_installed_download_app;
        public static final int app_not_installed_share_with_other_app = 2131755080;
        public static final int app_not_installed_title;
        public static final int appbar_scrolling_view_behavior = 2131755082;
        public static final int bottom_sheet_behavior = 2131755096;
        public static final int character_counter_pattern = 2131755117;
        public static final int check_it = 2131755118;
        /**
         * combo_days, at 2131755122, is a blank final between the constant check_it (2131755118)
         * and the common_ run that starts at 2131755123.
         */
        public static final int combo_days;
        /**
         * The common_ names run from 2131755123 to 2131755140 with no gap, one value per field.
         * Nothing in the language enforces the rising order, so it holds only as long as edits
         * keep it.
         */
        public static final int common_google_play_services_enable_button = 2131755123;
        public static final int common_google_play_services_enable_text = 2131755124;
        public static final int common_google_play_services_enable_title = 2131755125;
        public static final int common_google_play_services_install_button = 2131755126;
        public static final int common_google_play_services_install_text = 2131755127;
        public static final int common_google_play_services_install_title = 2131755128;
        public static final int common_google_play_services_notification_channel_name = 2131755129;
        public static final int common_google_play_services_notification_ticker = 2131755130;
        public static final int common_google_play_services_unknown_issue = 2131755131;
        public static final int common_google_play_services_unsupported_text = 2131755132;
        public static final int common_google_play_services_update_button = 2131755133;
        public static final int common_google_play_services_update_text = 2131755134;
        public static final int common_google_play_services_update_title = 2131755135;
        public static final int common_google_play_services_updating_text = 2131755136;
        public static final int common_google_play_services_wear_update_text = 2131755137;
        public static final int common_open_on_phone = 2131755138;
        public static final int common_signin_button_text = 2131755139;
        public static final int common_signin_button_text_long = 2131755140;
        public static final int connect_to_google_fit_prompt = 2131755144;
        public static final int connect_to_google_fit_successfully = 2131755145;
        public static final int connect_with_google_fit = 2131755146;
        public static final int daily_steps;
        /**
         * day_to_consecutive_days, days_to_consecutive_days and days_to_consecutive_days_few hold
         * three neighbouring values, 2131755160 to 2131755162. Plurals declares
         * p_days_to_consecutive_days as a separate field with its own value. Nothing in this file
         * connects the two, so changing one leaves the other as it is.
         */
        public static final int day_to_consecutive_days = 2131755160;
        public static final int days_to_consecutive_days = 2131755161;
        public static final int days_to_consecutive_days_few = 2131755162;
        public static final int disconnect_to_google_fit_failed = 2131755172;
        public static final int disconnect_to_google_fit_successfully = 2131755173;
        public static final int drive_loading;
        public static final int excellent;
        public static final int finish_combo;
        public static final int finish_daily;
        public static final int finish_distance;
        public static final int finish_level;
        public static final int finish_total;
        public static final int good;
        public static final int good_start;
        /**
         * got_achievement, at 2131755248, falls between good_start (2131755242) and great
         * (2131755253). Placement follows the spelling of the name and not the kind of text, so
         * neighbours in this list need not be related.
         */
        public static final int got_achievement = 2131755248;
        public static final int great;
        public static final int guide_to_settings = 2131755254;
        public static final int import_historical_step_data = 2131755269;
        public static final int install = 2131755272;
        public static final int level;
        public static final int logout_ask = 2131755312;
        public static final int market_desc;
        public static final int more = 2131755324;
        public static final int more_than_users;
        public static final int name_start;
        public static final int new_achievement = 2131755341;
        /**
         * new_achievement_reached (2131755342) is a blank final set in the static block, but it
         * sits between the constants new_achievement (2131755341) and new_badge (2131755343). The
         * static block therefore fills a place inside a consecutive run rather than a separate
         * range.
         */
        public static final int new_achievement_reached;
        public static final int new_badge = 2131755343;
        public static final int new_combo_reached;
        public static final int new_days_reached;
        public static final int new_level_reached;
        public static final int new_record_created;
        public static final int password_toggle_content_description = 2131755368;
        public static final int path_password_eye = 2131755369;
        public static final int path_password_eye_mask_strike_through = 2131755370;
        public static final int path_password_eye_mask_visible = 2131755371;
        public static final int path_password_strike_through = 2131755372;
        public static final int permission_denied = 2131755381;
        /**
         * reach_combo, reach_combo_1 and reach_combo_few take 2131755433 to 2131755435, the same
         * suffix pattern as the achievement_combo trio. The blank final reach_level follows at
         * 2131755436.
         */
        public static final int reach_combo = 2131755433;
        public static final int reach_combo_1 = 2131755434;
        public static final int reach_combo_few = 2131755435;
        public static final int reach_level;
        /**
         * reach_step has only a plain name and a _few name, 2131755437 and 2131755438, with no _1
         * form. The reach_ entries therefore do not all share one shape, and code choosing among
         * them cannot assume every base has a _1 member.
         */
        public static final int reach_step = 2131755437;
        public static final int reach_step_few = 2131755438;
        public static final int recommended = 2131755439;
        public static final int require_permission = 2131755450;
        /**
         * The four roboto_ entries run from 2131755457 to 2131755460. roboto_regular is the only
         * one left blank and assigned in the static block.
         */
        public static final int roboto_condensed = 2131755457;
        public static final int roboto_light = 2131755458;
        public static final int roboto_medium = 2131755459;
        public static final int roboto_regular;
        public static final int search_menu_title = 2131755465;
        public static final int share = 2131755493;
        public static final int share_error = 2131755494;
        /**
         * The share_lib_ entries run one by one from 2131755495 to 2131755506, after share
         * (2131755493) and share_error (2131755494). Strings.share is a different field from
         * Ids.share (2131296937). The simple name repeats across nested classes with unrelated
         * values, so static imports of both would make the bare name ambiguous.
         */
        public static final int share_lib_change_cover = 2131755495;
        public static final int share_lib_next = 2131755496;
        public static final int share_lib_share_email = 2131755497;
        public static final int share_lib_share_facebook = 2131755498;
        public static final int share_lib_share_instagram = 2131755499;
        public static final int share_lib_share_messenger = 2131755500;
        public static final int share_lib_share_other = 2131755501;
        public static final int share_lib_share_twitter = 2131755502;
        public static final int share_lib_share_vine = 2131755503;
        public static final int share_lib_share_whatsapp = 2131755504;
        public static final int share_lib_share_with = 2131755505;
        public static final int share_lib_share_youtube = 2131755506;
        /**
         * share_title and share_to take 2131755508 and 2131755509, and the blank finals share_with
         * and share_with_your_friends take 2131755511 and 2131755512. This class does not use
         * 2131755507 or 2131755510.
         */
        public static final int share_title = 2131755508;
        public static final int share_to = 2131755509;
        public static final int share_with;
        public static final int share_with_your_friends;
        public static final int status_bar_notification_info_overflow = 2131755526;
        /**
         * step_to_win_achievement (2131755539) and steps (2131755540) sit side by side, while
         * steps_to_win_achievement and its _few name are 2131755547 and 2131755548. A one-letter
         * difference in spelling places them apart.
         */
        public static final int step_to_win_achievement = 2131755539;
        public static final int steps;
        public static final int steps_to_win_achievement = 2131755547;
        public static final int steps_to_win_achievement_few = 2131755548;
        public static final int sync_failed = 2131755552;
        public static final int taking_screenshot = 2131755556;
        public static final int text_head_star = 2131755568;
        /**
         * together_day_left, together_days, together_days_left and together_days_left_few occupy
         * 2131755578 to 2131755581 in that order. together_days is the only blank final among
         * them, so a switch can use the other three as case labels but not this one.
         */
        public static final int together_day_left = 2131755578;
        public static final int together_days;
        public static final int together_days_left = 2131755580;
        public static final int together_days_left_few = 2131755581;
        public static final int total_days;
        public static final int total_distance_2;
        public static final int track_steps_by_google_service = 2131755586;
        public static final int unbelievable;
        /**
         * unit_km (2131755619) and unit_miles (2131755622) are both blank finals. Drawables holds
         * km and mile badge sets of ten names each, but no code here ties a unit string to a
         * drawable set.
         */
        public static final int unit_km;
        public static final int unit_miles;
        public static final int walked_steps_in_total;
        /**
         * The x_, xx_ and xxx_ names fill 2131755658 to 2131755671, and only 2131755659 is unused.
         * xx_dist_left, xxx_distance and xxx_to_distance are the blank ones, set to 2131755663,
         * 2131755667 and 2131755671.
         */
        public static final int x_steps_to_reach_goal = 2131755658;
        public static final int xx_day_left = 2131755660;
        public static final int xx_days_left = 2131755661;
        public static final int xx_days_left_few = 2131755662;
        public static final int xx_dist_left;
        public static final int xx_step_left = 2131755664;
        public static final int xx_steps_left = 2131755665;
        public static final int xx_steps_left_few = 2131755666;
        public static final int xxx_distance;
        public static final int xxx_step_level = 2131755668;
        public static final int xxx_steps_level = 2131755669;
        public static final int xxx_steps_level_few = 2131755670;
        public static final int xxx_to_distance;
        /**
         * you_re_the_best and you_re_the_best_female close the class at 2131755675 and 2131755676,
         * the highest values in the file.
         */
        public static final int you_re_the_best;
        public static final int you_re_the_best_female;

        static {
            // The assignments follow the same name order as the declarations, so
            // achievement_distance_10 is set between _1 and _2 here too, each value one apart from
            // the next.
            achievement_distance_1 = 2131755044;
            achievement_distance_10 = 2131755045;
            achievement_distance_2 = 2131755046;
            achievement_distance_3 = 2131755047;
            achievement_distance_4 = 2131755048;
            achievement_distance_5 = 2131755049;
            achievement_distance_6 = 2131755050;
            achievement_distance_7 = 2131755051;
            achievement_distance_8 = 2131755052;
            achievement_distance_9 = 2131755053;
            achievement_level = 2131755054;
            achievement_steps_1 = 2131755055;
            achievement_steps_2 = 2131755056;
            achievement_steps_3 = 2131755057;
            achievement_steps_4 = 2131755058;
            achievement_steps_5 = 2131755059;
            achievement_steps_6 = 2131755060;
            achievement_steps_7 = 2131755061;
            achievement_steps_8 = 2131755062;
            achievements = 2131755063;
            app_not_installed_content = 2131755078;
            app_not_installed_download_app = 2131755079;
            app_not_installed_title = 2131755081;
            combo_days = 2131755122;
            daily_steps = 2131755157;
            drive_loading = 2131755183;
            excellent = 2131755199;
            finish_combo = 2131755211;
            finish_daily = 2131755212;
            finish_distance = 2131755213;
            finish_level = 2131755215;
            finish_total = 2131755216;
            good = 2131755241;
            good_start = 2131755242;
            great = 2131755253;
            level = 2131755289;
            market_desc = 2131755318;
            more_than_users = 2131755326;
            name_start = 2131755340;
            new_achievement_reached = 2131755342;
            new_combo_reached = 2131755344;
            new_days_reached = 2131755345;
            new_level_reached = 2131755346;
            new_record_created = 2131755348;
            reach_level = 2131755436;
            roboto_regular = 2131755460;
            share_with = 2131755511;
            share_with_your_friends = 2131755512;
            steps = 2131755540;
            together_days = 2131755579;
            total_days = 2131755582;
            total_distance_2 = 2131755583;
            unbelievable = 2131755611;
            unit_km = 2131755619;
            unit_miles = 2131755622;
            walked_steps_in_total = 2131755635;
            xx_dist_left = 2131755663;
            xxx_distance = 2131755667;
            xxx_to_distance = 2131755671;
            you_re_the_best = 2131755675;
            you_re_the_best_female = 2131755676;
        }
    }

    /**
     * Plurals holds nine blank finals and no constants, so every read goes through the static
     * block below and none can serve as a case label. Its values, 2131623936 to 2131623945, lie
     * wholly below Strings and above Menus, so a Plurals value never equals a value shown in
     * another class.
     */
    public static final class Plurals {
        /**
         * Eight of these nine names match a Strings field once the p_ prefix is removed, for
         * example p_reach_combo and Strings.reach_combo; p_xx_days has no such match. The matching
         * fields hold different values, yet both are int, so passing one where the other is
         * expected still compiles.
         */
        public static final int p_days_to_consecutive_days;
        public static final int p_reach_combo;
        public static final int p_reach_step;
        /**
         * Values jump here from 2131623938 for p_reach_step to 2131623940, and this class does not
         * use 2131623939.
         */
        public static final int p_steps_to_win_achievement;
        public static final int p_together_days_left;
        public static final int p_xx_days;
        public static final int p_xx_days_left;
        public static final int p_xx_steps_left;
        public static final int p_xxx_steps_level;

        static {
            // Assigns the nine values in name order. As in the other nested classes, each blank
            // final here must get exactly one assignment for the class to compile.
            p_days_to_consecutive_days = 2131623936;
            p_reach_combo = 2131623937;
            p_reach_step = 2131623938;
            p_steps_to_win_achievement = 2131623940;
            p_together_days_left = 2131623941;
            p_xx_days = 2131623942;
            p_xx_days_left = 2131623943;
            p_xx_steps_left = 2131623944;
            p_xxx_steps_level = 2131623945;
        }
    }

    /**
     * Menus declares two fields, 2131492868 and 2131492870, and does not use 2131492869. next is a
     * constant, and menu_share is filled by the static block.
     */
    public static final class Menus {
        /**
         * Ids also declares menu_share, at 2131296802. The two fields share a simple name but not
         * a value, so code must write Menus.menu_share or Ids.menu_share. Swapping them still
         * compiles, because both are int.
         */
        public static final int menu_share;
        public static final int next = 2131492870;

        static {
            menu_share = 2131492868;
        }
    }

    /**
     * Layout identifiers from 2131427328 to 2131427627, again rising with the names' character
     * order. Twenty fields are blank finals, all set in the block at the end, and the rest are
     * constants.
     */
    public static final class Layouts {
        /**
         * The abc_ layouts run from 2131427328 to 2131427354 with no gap, one value per field.
         */
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_action_mode_close_item_material = 2131427333;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int abc_alert_dialog_title_material = 2131427338;
        public static final int abc_dialog_title_material = 2131427339;
        public static final int abc_expanded_menu_layout = 2131427340;
        public static final int abc_list_menu_item_checkbox = 2131427341;
        public static final int abc_list_menu_item_icon = 2131427342;
        public static final int abc_list_menu_item_layout = 2131427343;
        public static final int abc_list_menu_item_radio = 2131427344;
        public static final int abc_popup_menu_header_item_layout = 2131427345;
        public static final int abc_popup_menu_item_layout = 2131427346;
        public static final int abc_screen_content_include = 2131427347;
        public static final int abc_screen_simple = 2131427348;
        public static final int abc_screen_simple_overlay_action_mode = 2131427349;
        public static final int abc_screen_toolbar = 2131427350;
        public static final int abc_search_dropdown_item_icons_2line = 2131427351;
        public static final int abc_search_view = 2131427352;
        public static final int abc_select_dialog_material = 2131427353;
        public static final int abc_tooltip = 2131427354;
        /**
         * activity_debug_show_achievement (2131427361) and activity_get_achievement (2131427364)
         * are blank finals three apart. The ad_ constants that follow start at 2131427385.
         */
        public static final int activity_debug_show_achievement;
        public static final int activity_get_achievement;
        public static final int ad_dialog_consent = 2131427385;
        public static final int ad_native_banner = 2131427387;
        public static final int ad_native_banner_root = 2131427388;
        public static final int ad_native_card = 2131427389;
        public static final int ad_policy_activity = 2131427391;
        /**
         * The design_ layouts take 2131427405 to 2131427418 in a row.
         * Layouts.design_menu_item_action_area (2131427411) and Ids.design_menu_item_action_area
         * (2131296443) share a name across classes with different values, so the class qualifier
         * decides which one a caller gets.
         */
        public static final int design_bottom_navigation_item = 2131427405;
        public static final int design_bottom_sheet_dialog = 2131427406;
        public static final int design_layout_snackbar = 2131427407;
        public static final int design_layout_snackbar_include = 2131427408;
        public static final int design_layout_tab_icon = 2131427409;
        public static final int design_layout_tab_text = 2131427410;
        public static final int design_menu_item_action_area = 2131427411;
        public static final int design_navigation_item = 2131427412;
        public static final int design_navigation_item_header = 2131427413;
        public static final int design_navigation_item_separator = 2131427414;
        public static final int design_navigation_item_subheader = 2131427415;
        public static final int design_navigation_menu = 2131427416;
        public static final int design_navigation_menu_item = 2131427417;
        public static final int design_text_input_password_icon = 2131427418;
        public static final int dialog_share_popup;
        public static final int fragment_list;
        /**
         * item_achievement_common through item_achievement_level are blank finals valued
         * 2131427479 to 2131427489. The constants item_achievement_reaching and item_achievements
         * continue the same run at 2131427490 and 2131427491. The boundary between blank and
         * constant falls inside a consecutive run, so the form tells nothing about the numbers.
         */
        public static final int item_achievement_common;
        public static final int item_achievement_detail_body_common;
        public static final int item_achievement_detail_body_level;
        public static final int item_achievement_detail_footer;
        public static final int item_achievement_detail_header_combo;
        public static final int item_achievement_detail_header_common;
        public static final int item_achievement_detail_header_level;
        public static final int item_achievement_detail_header_share;
        public static final int item_achievement_item_combo;
        public static final int item_achievement_item_common;
        public static final int item_achievement_level;
        public static final int item_achievement_reaching = 2131427490;
        public static final int item_achievements = 2131427491;
        public static final int item_pref_divider_h1;
        public static final int item_pref_divider_h6;
        /**
         * The notification_ layouts run from 2131427583 to 2131427600. The exception is 2131427588
         * and 2131427589, which are unused, between notification_media_cancel_action and
         * notification_template_big_media.
         */
        public static final int notification_action = 2131427583;
        public static final int notification_action_tombstone = 2131427584;
        public static final int notification_get_achievement = 2131427585;
        public static final int notification_media_action = 2131427586;
        public static final int notification_media_cancel_action = 2131427587;
        public static final int notification_template_big_media = 2131427590;
        public static final int notification_template_big_media_custom = 2131427591;
        public static final int notification_template_big_media_narrow = 2131427592;
        public static final int notification_template_big_media_narrow_custom = 2131427593;
        public static final int notification_template_custom_big = 2131427594;
        public static final int notification_template_icon_group = 2131427595;
        public static final int notification_template_lines_media = 2131427596;
        public static final int notification_template_media = 2131427597;
        public static final int notification_template_media_custom = 2131427598;
        public static final int notification_template_part_chronometer = 2131427599;
        public static final int notification_template_part_time = 2131427600;
        public static final int select_dialog_item_material = 2131427614;
        public static final int select_dialog_multichoice_material = 2131427615;
        public static final int select_dialog_singlechoice_material = 2131427616;
        /**
         * The share_ layouts take 2131427617 to 2131427624 with no gap. share_achievement_fb,
         * share_achievement_ins and share_no_app_dialog are the blank ones, and the rest are
         * constants.
         */
        public static final int share_achievement_fb;
        public static final int share_achievement_ins;
        public static final int share_activity = 2131427619;
        public static final int share_no_app_dialog;
        public static final int share_select_cover_item = 2131427621;
        public static final int share_selection_area = 2131427622;
        public static final int share_send_activity = 2131427623;
        public static final int share_type_item = 2131427624;
        public static final int support_simple_spinner_dropdown_item = 2131427627;

        static {
            activity_debug_show_achievement = 2131427361;
            activity_get_achievement = 2131427364;
            dialog_share_popup = 2131427439;
            fragment_list = 2131427468;
            item_achievement_common = 2131427479;
            item_achievement_detail_body_common = 2131427480;
            item_achievement_detail_body_level = 2131427481;
            item_achievement_detail_footer = 2131427482;
            item_achievement_detail_header_combo = 2131427483;
            item_achievement_detail_header_common = 2131427484;
            item_achievement_detail_header_level = 2131427485;
            item_achievement_detail_header_share = 2131427486;
            item_achievement_item_combo = 2131427487;
            item_achievement_item_common = 2131427488;
            item_achievement_level = 2131427489;
            item_pref_divider_h1 = 2131427526;
            item_pref_divider_h6 = 2131427527;
            share_achievement_fb = 2131427617;
            share_achievement_ins = 2131427618;
            share_no_app_dialog = 2131427620;
        }
    }

    /**
     * View identifiers from 2131296263 to 2131297330, the largest nested class. The names include
     * bare words such as center, gone and wrap_content, and here each is only an int. As
     * elsewhere, values climb with the names' character order and no value repeats.
     */
    public static final class Ids {
        /**
         * action0 opens the class at 2131296263. The action_ names then run one by one to actions
         * at 2131296281 and activity_chooser_view_content at 2131296282.
         */
        public static final int action0 = 2131296263;
        public static final int action_bar = 2131296264;
        public static final int action_bar_activity_content = 2131296265;
        public static final int action_bar_container = 2131296266;
        public static final int action_bar_root = 2131296267;
        public static final int action_bar_spinner = 2131296268;
        public static final int action_bar_subtitle = 2131296269;
        public static final int action_bar_title = 2131296270;
        public static final int action_container = 2131296271;
        public static final int action_context_bar = 2131296272;
        public static final int action_divider = 2131296273;
        public static final int action_image = 2131296274;
        public static final int action_menu_divider = 2131296275;
        public static final int action_menu_presenter = 2131296276;
        public static final int action_mode_bar = 2131296277;
        public static final int action_mode_bar_stub = 2131296278;
        public static final int action_mode_close_button = 2131296279;
        public static final int action_text = 2131296280;
        public static final int actions = 2131296281;
        public static final int activity_chooser_view_content = 2131296282;
        /**
         * The ad_ identifiers run from 2131296283 to 2131296301, leaving 2131296297 and 2131296300
         * unused by this class.
         */
        public static final int ad_action_textview = 2131296283;
        public static final int ad_choices_linearLayout = 2131296284;
        public static final int ad_consent_continue_btn = 2131296285;
        /**
         * This ad_consent_tip (2131296286) shares only its name with Strings.ad_consent_tip
         * (2131755069). Passing the string field where a view field is expected still compiles,
         * because both are int.
         */
        public static final int ad_consent_tip = 2131296286;
        public static final int ad_consent_webview = 2131296287;
        public static final int ad_cover_imageview = 2131296288;
        public static final int ad_cover_layout = 2131296289;
        public static final int ad_cover_mediaview = 2131296290;
        public static final int ad_des_layout = 2131296291;
        public static final int ad_describe_textview = 2131296292;
        public static final int ad_icon = 2131296293;
        public static final int ad_icon_container = 2131296294;
        public static final int ad_icon_imageview = 2131296295;
        public static final int ad_icon_layout = 2131296296;
        public static final int ad_native_banner_root_linearLayout = 2131296298;
        public static final int ad_native_layout = 2131296299;
        public static final int ad_title_textview = 2131296301;
        public static final int add = 2131296302;
        public static final int adjust_height = 2131296303;
        public static final int adjust_width = 2131296304;
        public static final int alertTitle = 2131296305;
        public static final int async = 2131296313;
        public static final int auto = 2131296314;
        public static final int bg_view = 2131296317;
        public static final int blocking = 2131296318;
        public static final int bottom = 2131296319;
        /**
         * The six btn_ fields are blank finals from 2131296324 to 2131296347, with large jumps
         * between some of them: from 2131296325 to 2131296329, then to 2131296345.
         */
        public static final int btn_cancel;
        public static final int btn_check_it;
        public static final int btn_download_app;
        public static final int btn_share_with_other_app;
        public static final int btn_show_achieve_notify;
        public static final int btn_show_achieve_page;
        public static final int buttonPanel = 2131296362;
        public static final int cancel_action = 2131296365;
        /**
         * cb_last_combos, _days, _distance and _steps take 2131296366 to 2131296369, and the
         * et_last_ set below takes 2131296472 to 2131296475 in the same suffix order. The two sets
         * differ by exactly 106 at each position, but only because of the names that sort between
         * them; nothing keeps that offset if fields are added.
         */
        public static final int cb_last_combos;
        public static final int cb_last_days;
        public static final int cb_last_distance;
        public static final int cb_last_steps;
        public static final int center = 2131296371;
        public static final int checkbox = 2131296383;
        public static final int chronometer = 2131296384;
        public static final int container = 2131296399;
        public static final int contentPanel = 2131296400;
        public static final int coordinator = 2131296401;
        public static final int custom = 2131296422;
        public static final int customPanel = 2131296423;
        public static final int dark = 2131296425;
        public static final int decor_content_parent = 2131296439;
        public static final int default_activity_button = 2131296440;
        public static final int design_bottom_sheet = 2131296442;
        public static final int design_menu_item_action_area = 2131296443;
        public static final int design_menu_item_action_area_stub = 2131296444;
        public static final int design_menu_item_text = 2131296445;
        public static final int design_navigation_view = 2131296446;
        public static final int edit_query = 2131296462;
        public static final int end = 2131296464;
        public static final int end_padder = 2131296465;
        public static final int et_last_combos;
        public static final int et_last_days;
        public static final int et_last_distance;
        public static final int et_last_steps;
        public static final int expand_activities_button = 2131296478;
        public static final int expanded_menu = 2131296479;
        public static final int fill = 2131296497;
        public static final int fixed = 2131296502;
        public static final int forever = 2131296511;
        public static final int g_action_area;
        public static final int g_share_area;
        public static final int ghost_view = 2131296518;
        /**
         * gl_1, gl_2 and gl_3 are consecutive constants, 2131296519 to 2131296521.
         */
        public static final int gl_1 = 2131296519;
        public static final int gl_2 = 2131296520;
        public static final int gl_3 = 2131296521;
        public static final int gone = 2131296541;
        public static final int home = 2131296565;
        public static final int icon = 2131296569;
        public static final int icon_group = 2131296570;
        public static final int icon_only = 2131296571;
        public static final int image = 2131296573;
        public static final int info = 2131296575;
        public static final int invisible = 2131296579;
        public static final int italic = 2131296580;
        public static final int item_touch_helper_previous_elevation = 2131296582;
        /**
         * The iv_ fields mix blank finals and constants and range from 2131296585 to 2131296732
         * with wide jumps. For instance, iv_arrow (2131296588) and iv_bg (2131296615) are
         * neighbours in the list but 27 apart.
         */
        public static final int iv_achievement_bg;
        public static final int iv_achievement_fg;
        public static final int iv_arrow = 2131296588;
        public static final int iv_bg;
        public static final int iv_bottom_icon = 2131296617;
        public static final int iv_close;
        public static final int iv_corner_bg;
        public static final int iv_corner_star;
        public static final int iv_down_arrow;
        public static final int iv_down_shadow = 2131296641;
        public static final int iv_fb;
        public static final int iv_fg;
        public static final int iv_full_bg = 2131296658;
        public static final int iv_header_shadow = 2131296665;
        public static final int iv_icon = 2131296666;
        public static final int iv_ins;
        public static final int iv_lock;
        public static final int iv_more;
        public static final int iv_spark = 2131296715;
        public static final int iv_star_with_lines;
        public static final int iv_twitter;
        public static final int kv_robbin = 2131296739;
        public static final int l_share_area = 2131296746;
        public static final int largeLabel = 2131296750;
        public static final int left = 2131296753;
        public static final int light = 2131296754;
        public static final int line1 = 2131296755;
        public static final int line3 = 2131296756;
        public static final int listMode = 2131296758;
        public static final int list_item = 2131296759;
        public static final int main_ribbon_id;
        public static final int masked = 2131296780;
        public static final int media_actions = 2131296797;
        /**
         * menu_next (2131296801) is a constant and menu_share (2131296802) a blank final, yet
         * their values are adjacent. Whether a field is blank cannot be told from its number.
         */
        public static final int menu_next = 2131296801;
        public static final int menu_share;
        public static final int message = 2131296805;
        public static final int mini = 2131296807;
        public static final int multiply = 2131296810;
        public static final int native_layout = 2131296812;
        public static final int navigation_header_container = 2131296813;
        public static final int no_app_dialog_content;
        public static final int no_app_dialog_title;
        public static final int none = 2131296819;
        public static final int normal = 2131296820;
        public static final int notification_background = 2131296823;
        public static final int notification_main_column = 2131296824;
        public static final int notification_main_column_container = 2131296825;
        public static final int packed = 2131296829;
        public static final int parallax = 2131296831;
        /**
         * parent, parentPanel and parent_matrix take 2131296832, 2131296833 and 2131296834. The
         * ordering compares character codes: the capital P sorts before the underscore, so
         * parentPanel comes before parent_matrix.
         */
        public static final int parent = 2131296832;
        public static final int parentPanel = 2131296833;
        public static final int parent_matrix = 2131296834;
        public static final int pd_progress;
        public static final int percent = 2131296838;
        public static final int pin = 2131296848;
        public static final int progress_bar = 2131296854;
        public static final int progress_circular = 2131296855;
        public static final int progress_horizontal = 2131296856;
        public static final int radio = 2131296862;
        /**
         * rb_combo through rb_total_distance form one run from 2131296874 to 2131296878. rb_level,
         * at 2131296876, is a constant, while its neighbours rb_daily (2131296875) and
         * rb_total_days (2131296877) are blank finals.
         */
        public static final int rb_combo;
        public static final int rb_daily;
        public static final int rb_level = 2131296876;
        public static final int rb_total_days;
        public static final int rb_total_distance;
        public static final int results_page_preview_layout = 2131296888;
        /**
         * rg_type and rg_value are blank finals with adjacent values, 2131296890 and 2131296891.
         */
        public static final int rg_type;
        public static final int rg_value;
        public static final int right = 2131296892;
        public static final int right_icon = 2131296893;
        public static final int right_side = 2131296894;
        public static final int root;
        public static final int rv_badge_list;
        public static final int rv_list;
        public static final int save_image_matrix = 2131296909;
        public static final int save_non_transition_alpha = 2131296910;
        public static final int save_scale_type = 2131296911;
        public static final int screen = 2131296915;
        public static final int scrollIndicatorDown = 2131296917;
        public static final int scrollIndicatorUp = 2131296918;
        public static final int scrollView = 2131296919;
        public static final int scrollable = 2131296920;
        public static final int search_badge = 2131296922;
        public static final int search_bar = 2131296923;
        public static final int search_button = 2131296924;
        public static final int search_close_btn = 2131296925;
        public static final int search_edit_frame = 2131296926;
        public static final int search_go_btn = 2131296927;
        public static final int search_mag_icon = 2131296928;
        public static final int search_plate = 2131296929;
        public static final int search_src_text = 2131296930;
        public static final int search_voice_btn = 2131296931;
        public static final int select_dialog_listview = 2131296933;
        /**
         * Ids.share (2131296937) and Ids.share_to (2131296954) repeat the simple names of
         * Strings.share and Strings.share_to, whose values are 2131755493 and 2131755509. Either
         * compiles wherever an int is needed, so the nested class in the reference is the only
         * thing that keeps them apart.
         */
        public static final int share = 2131296937;
        public static final int share_btn_back = 2131296939;
        public static final int share_btn_home = 2131296940;
        public static final int share_btn_next = 2131296941;
        public static final int share_cover_preview = 2131296942;
        public static final int share_image = 2131296943;
        public static final int share_image_preview = 2131296944;
        public static final int share_pick_photo = 2131296946;
        public static final int share_recycler_view = 2131296947;
        public static final int share_result_thumbnail = 2131296948;
        public static final int share_root = 2131296949;
        public static final int share_save_progressbar = 2131296950;
        public static final int share_select_cover_layout = 2131296951;
        public static final int share_select_cover_list = 2131296952;
        public static final int share_text = 2131296953;
        public static final int share_to = 2131296954;
        public static final int shortcut = 2131296955;
        public static final int smallLabel = 2131296959;
        public static final int snackbar_action = 2131296960;
        public static final int snackbar_text = 2131296961;
        public static final int spacer = 2131296966;
        public static final int split_action_bar = 2131296968;
        public static final int spread = 2131296969;
        public static final int spread_inside = 2131296970;
        public static final int src_atop = 2131296972;
        public static final int src_in = 2131296973;
        public static final int src_over = 2131296974;
        public static final int standard = 2131296975;
        public static final int start = 2131296977;
        public static final int status_bar_latest_event_content = 2131296978;
        public static final int submenuarrow = 2131296984;
        public static final int submit_area = 2131296985;
        public static final int tabMode = 2131296991;
        public static final int tag_transition_group = 2131296997;
        /**
         * text and text2 take 2131296999 and 2131297000. The digit 2 sorts before a capital S, so
         * textSpacerNoButtons and textSpacerNoTitle follow at 2131297001 and 2131297002, ahead of
         * the text_ names with an underscore.
         */
        public static final int text = 2131296999;
        public static final int text2 = 2131297000;
        public static final int textSpacerNoButtons = 2131297001;
        public static final int textSpacerNoTitle = 2131297002;
        public static final int text_input_password_toggle = 2131297004;
        public static final int text_layout = 2131297005;
        public static final int textinput_counter = 2131297006;
        public static final int textinput_error = 2131297007;
        public static final int time = 2131297008;
        public static final int title = 2131297009;
        public static final int titleDividerNoCustom = 2131297010;
        public static final int title_template = 2131297011;
        public static final int toolbar = 2131297014;
        public static final int top = 2131297015;
        public static final int topPanel = 2131297016;
        public static final int touch_outside = 2131297017;
        public static final int transition_current_scene = 2131297020;
        public static final int transition_layout_save = 2131297021;
        public static final int transition_position = 2131297022;
        public static final int transition_scene_layoutid_cache = 2131297023;
        public static final int transition_transform = 2131297024;
        /**
         * The tv_ fields run from 2131297026 to 2131297222 with many unused values between them.
         * tv_bottom_desc (2131297050, blank) and tv_bottom_title (2131297051, constant) are
         * adjacent even though their forms differ.
         */
        public static final int tv_achievement_desc;
        public static final int tv_achievement_title;
        public static final int tv_action;
        public static final int tv_bottom_desc;
        public static final int tv_bottom_title = 2131297051;
        public static final int tv_check_it = 2131297068;
        public static final int tv_content;
        public static final int tv_count;
        public static final int tv_date;
        public static final int tv_desc;
        public static final int tv_get_achievement;
        public static final int tv_left;
        public static final int tv_name;
        public static final int tv_share = 2131297189;
        public static final int tv_time = 2131297205;
        public static final int tv_title;
        public static final int tv_unit;
        public static final int tv_value = 2131297222;
        public static final int uniform = 2131297236;
        public static final int up = 2131297237;
        public static final int v_bottom = 2131297242;
        public static final int v_bottom_area = 2131297243;
        public static final int v_divider = 2131297258;
        public static final int v_icon_area = 2131297267;
        public static final int view_offset_helper = 2131297294;
        public static final int visible = 2131297299;
        public static final int wide = 2131297327;
        public static final int wrap = 2131297329;
        /**
         * wrap_content closes the class at 2131297330, the highest view identifier.
         */
        public static final int wrap_content = 2131297330;

        static {
            btn_cancel = 2131296324;
            btn_check_it = 2131296325;
            btn_download_app = 2131296329;
            btn_share_with_other_app = 2131296345;
            btn_show_achieve_notify = 2131296346;
            btn_show_achieve_page = 2131296347;
            cb_last_combos = 2131296366;
            cb_last_days = 2131296367;
            cb_last_distance = 2131296368;
            cb_last_steps = 2131296369;
            et_last_combos = 2131296472;
            et_last_days = 2131296473;
            et_last_distance = 2131296474;
            et_last_steps = 2131296475;
            g_action_area = 2131296513;
            g_share_area = 2131296516;
            iv_achievement_bg = 2131296585;
            iv_achievement_fg = 2131296586;
            iv_bg = 2131296615;
            iv_close = 2131296628;
            iv_corner_bg = 2131296633;
            iv_corner_star = 2131296634;
            iv_down_arrow = 2131296639;
            iv_fb = 2131296649;
            iv_fg = 2131296653;
            iv_ins = 2131296669;
            iv_lock = 2131296671;
            iv_more = 2131296683;
            iv_star_with_lines = 2131296721;
            iv_twitter = 2131296732;
            main_ribbon_id = 2131296777;
            menu_share = 2131296802;
            no_app_dialog_content = 2131296816;
            no_app_dialog_title = 2131296817;
            pd_progress = 2131296837;
            rb_combo = 2131296874;
            rb_daily = 2131296875;
            rb_total_days = 2131296877;
            rb_total_distance = 2131296878;
            rg_type = 2131296890;
            rg_value = 2131296891;
            root = 2131296900;
            rv_badge_list = 2131296902;
            rv_list = 2131296904;
            tv_achievement_desc = 2131297026;
            tv_achievement_title = 2131297027;
            tv_action = 2131297028;
            tv_bottom_desc = 2131297050;
            tv_content = 2131297079;
            tv_count = 2131297081;
            tv_date = 2131297092;
            tv_desc = 2131297095;
            tv_get_achievement = 2131297118;
            tv_left = 2131297147;
            tv_name = 2131297156;
            tv_title = 2131297211;
            tv_unit = 2131297221;
        }
    }

    /**
     * Drawable identifiers from 2131230726 to 2131231437. The blank finals are the ic_badge_
     * fields except ic_badge_down_shadow and ic_badge_header_shadow, plus ic_emoji_fire,
     * shape_red_dot and vector_ic_badge_corner_star. Every other field here is a constant.
     */
    public static final class Drawables {
        /**
         * The abc_ drawables take every value from 2131230726 to 2131230808, one per field, so
         * this run has no gaps.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
        public static final int abc_action_bar_item_background_material = 2131230727;
        public static final int abc_btn_borderless_material = 2131230728;
        public static final int abc_btn_check_material = 2131230729;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
        public static final int abc_btn_colored_material = 2131230732;
        public static final int abc_btn_default_mtrl_shape = 2131230733;
        public static final int abc_btn_radio_material = 2131230734;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
        public static final int abc_cab_background_internal_bg = 2131230739;
        public static final int abc_cab_background_top_material = 2131230740;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
        public static final int abc_control_background_material = 2131230742;
        public static final int abc_dialog_material_background = 2131230743;
        public static final int abc_edit_text_material = 2131230744;
        public static final int abc_ic_ab_back_material = 2131230745;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
        public static final int abc_ic_clear_material = 2131230747;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
        public static final int abc_ic_go_search_api_material = 2131230749;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
        public static final int abc_ic_menu_overflow_material = 2131230752;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
        public static final int abc_ic_search_api_material = 2131230756;
        public static final int abc_ic_star_black_16dp = 2131230757;
        public static final int abc_ic_star_black_36dp = 2131230758;
        public static final int abc_ic_star_black_48dp = 2131230759;
        public static final int abc_ic_star_half_black_16dp = 2131230760;
        public static final int abc_ic_star_half_black_36dp = 2131230761;
        public static final int abc_ic_star_half_black_48dp = 2131230762;
        public static final int abc_ic_voice_search_api_material = 2131230763;
        public static final int abc_item_background_holo_dark = 2131230764;
        public static final int abc_item_background_holo_light = 2131230765;
        public static final int abc_list_divider_mtrl_alpha = 2131230766;
        public static final int abc_list_focused_holo = 2131230767;
        public static final int abc_list_longpressed_holo = 2131230768;
        public static final int abc_list_pressed_holo_dark = 2131230769;
        public static final int abc_list_pressed_holo_light = 2131230770;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
        public static final int abc_list_selector_background_transition_holo_light = 2131230772;
        public static final int abc_list_selector_disabled_holo_dark = 2131230773;
        public static final int abc_list_selector_disabled_holo_light = 2131230774;
        public static final int abc_list_selector_holo_dark = 2131230775;
        public static final int abc_list_selector_holo_light = 2131230776;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
        public static final int abc_popup_background_mtrl_mult = 2131230778;
        public static final int abc_ratingbar_indicator_material = 2131230779;
        public static final int abc_ratingbar_material = 2131230780;
        public static final int abc_ratingbar_small_material = 2131230781;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
        public static final int abc_seekbar_thumb_material = 2131230787;
        public static final int abc_seekbar_tick_mark_material = 2131230788;
        public static final int abc_seekbar_track_material = 2131230789;
        public static final int abc_spinner_mtrl_am_alpha = 2131230790;
        public static final int abc_spinner_textfield_background_material = 2131230791;
        public static final int abc_switch_thumb_material = 2131230792;
        public static final int abc_switch_track_mtrl_alpha = 2131230793;
        public static final int abc_tab_indicator_material = 2131230794;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
        public static final int abc_text_cursor_material = 2131230796;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230798;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230802;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
        public static final int abc_textfield_default_mtrl_alpha = 2131230804;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_material = 2131230807;
        public static final int abc_vector_test = 2131230808;
        public static final int ad_action_button = 2131230809;
        public static final int ad_browser_progressbar = 2131230810;
        public static final int ad_choices_icon = 2131230811;
        public static final int ad_consent_dialog_btn_background = 2131230812;
        public static final int ad_mark = 2131230813;
        public static final int ad_native_banner_background = 2131230814;
        public static final int ad_native_card_btn_background = 2131230815;
        public static final int avd_hide_password = 2131230819;
        public static final int avd_show_password = 2131230820;
        public static final int bg_common_rectangle_item = 2131230829;
        public static final int bg_got_achievement = 2131230834;
        public static final int bg_got_achievement_trans = 2131230835;
        public static final int common_full_open_on_phone = 2131230850;
        public static final int common_google_signin_btn_icon_dark = 2131230851;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230852;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230853;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230854;
        public static final int common_google_signin_btn_icon_disabled = 2131230855;
        public static final int common_google_signin_btn_icon_light = 2131230856;
        public static final int common_google_signin_btn_icon_light_focused = 2131230857;
        public static final int common_google_signin_btn_icon_light_normal = 2131230858;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230859;
        public static final int common_google_signin_btn_text_dark = 2131230860;
        public static final int common_google_signin_btn_text_dark_focused = 2131230861;
        public static final int common_google_signin_btn_text_dark_normal = 2131230862;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230863;
        public static final int common_google_signin_btn_text_disabled = 2131230864;
        public static final int common_google_signin_btn_text_light = 2131230865;
        public static final int common_google_signin_btn_text_light_focused = 2131230866;
        public static final int common_google_signin_btn_text_light_normal = 2131230867;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230868;
        public static final int design_bottom_navigation_item_background = 2131230870;
        public static final int design_fab_background = 2131230871;
        public static final int design_ic_visibility = 2131230872;
        public static final int design_ic_visibility_off = 2131230873;
        public static final int design_password_eye = 2131230874;
        public static final int design_snackbar_background = 2131230875;
        public static final int googleg_disabled_color_18 = 2131230881;
        public static final int googleg_standard_color_18 = 2131230882;
        public static final int ic_achievement_white = 2131230888;
        public static final int ic_arrow_right = 2131230892;
        public static final int ic_award_new = 2131230894;
        /**
         * ic_badge_bg_0 starts a run that reaches ic_badge_steps_fg_8 at 2131230965 without a gap.
         * ic_badge_down_shadow and ic_badge_header_shadow, at 2131230945 and 2131230946, are
         * constants placed inside that run by name order.
         */
        public static final int ic_badge_bg_0;
        public static final int ic_badge_bg_max;
        public static final int ic_badge_combo_bg_0;
        /**
         * The combo badges have background names numbered 0 to 3 and foreground names numbered 1
         * to 8, together 2131230900 to 2131230911. The two counts differ, so the backgrounds and
         * foregrounds do not pair one to one by number.
         */
        public static final int ic_badge_combo_bg_1;
        public static final int ic_badge_combo_bg_2;
        public static final int ic_badge_combo_bg_3;
        public static final int ic_badge_combo_fg_1;
        public static final int ic_badge_combo_fg_2;
        public static final int ic_badge_combo_fg_3;
        public static final int ic_badge_combo_fg_4;
        public static final int ic_badge_combo_fg_5;
        public static final int ic_badge_combo_fg_6;
        public static final int ic_badge_combo_fg_7;
        public static final int ic_badge_combo_fg_8;
        public static final int ic_badge_corner_bg;
        /**
         * The days badges have two backgrounds and seven foregrounds, valued 2131230913 to
         * 2131230921 in a row.
         */
        public static final int ic_badge_days_bg_1;
        public static final int ic_badge_days_bg_2;
        public static final int ic_badge_days_fg_1;
        public static final int ic_badge_days_fg_2;
        public static final int ic_badge_days_fg_3;
        public static final int ic_badge_days_fg_4;
        public static final int ic_badge_days_fg_5;
        public static final int ic_badge_days_fg_6;
        public static final int ic_badge_days_fg_7;
        public static final int ic_badge_distance_bg_1;
        public static final int ic_badge_distance_bg_2;
        public static final int ic_badge_distance_bg_3;
        /**
         * ic_badge_distance_fg_km_10 (2131230926) sits between _km_1 (2131230925) and _km_2
         * (2131230927), as with the Strings distance names. The mile set behaves the same way, its
         * ten values running 2131230935 to 2131230944. Both sets have ten names with matching
         * suffixes, and each km value is ten less than the mile value with the same suffix, for
         * example 2131230925 against 2131230935.
         */
        public static final int ic_badge_distance_fg_km_1;
        public static final int ic_badge_distance_fg_km_10;
        public static final int ic_badge_distance_fg_km_2;
        public static final int ic_badge_distance_fg_km_3;
        public static final int ic_badge_distance_fg_km_4;
        public static final int ic_badge_distance_fg_km_5;
        public static final int ic_badge_distance_fg_km_6;
        public static final int ic_badge_distance_fg_km_7;
        public static final int ic_badge_distance_fg_km_8;
        public static final int ic_badge_distance_fg_km_9;
        public static final int ic_badge_distance_fg_mile_1;
        public static final int ic_badge_distance_fg_mile_10;
        public static final int ic_badge_distance_fg_mile_2;
        public static final int ic_badge_distance_fg_mile_3;
        public static final int ic_badge_distance_fg_mile_4;
        public static final int ic_badge_distance_fg_mile_5;
        public static final int ic_badge_distance_fg_mile_6;
        public static final int ic_badge_distance_fg_mile_7;
        public static final int ic_badge_distance_fg_mile_8;
        public static final int ic_badge_distance_fg_mile_9;
        public static final int ic_badge_down_shadow = 2131230945;
        public static final int ic_badge_header_shadow = 2131230946;
        /**
         * The nine ic_badge_level_ names run from 2131230947 to 2131230955. They use single digits
         * only, so their text order and numeric order agree.
         */
        public static final int ic_badge_level_1;
        public static final int ic_badge_level_2;
        public static final int ic_badge_level_3;
        public static final int ic_badge_level_4;
        public static final int ic_badge_level_5;
        public static final int ic_badge_level_6;
        public static final int ic_badge_level_7;
        public static final int ic_badge_level_8;
        public static final int ic_badge_level_9;
        /**
         * The steps badges have two backgrounds and eight foregrounds, 2131230956 to 2131230965.
         * The eight foreground names match the count of Strings.achievement_steps_1 to _8, but
         * nothing in this file links the two sets, so adding to one leaves the other unchanged.
         */
        public static final int ic_badge_steps_bg_1;
        public static final int ic_badge_steps_bg_2;
        public static final int ic_badge_steps_fg_1;
        public static final int ic_badge_steps_fg_2;
        public static final int ic_badge_steps_fg_3;
        public static final int ic_badge_steps_fg_4;
        public static final int ic_badge_steps_fg_5;
        public static final int ic_badge_steps_fg_6;
        public static final int ic_badge_steps_fg_7;
        public static final int ic_badge_steps_fg_8;
        /**
         * ic_emoji_fire (2131230981) is a blank final set among constants, between
         * ic_badge_steps_fg_8 (2131230965) and ic_finish_star_with_lines (2131230985).
         */
        public static final int ic_emoji_fire;
        public static final int ic_finish_star_with_lines = 2131230985;
        public static final int ic_notify_detail = 2131231016;
        public static final int ic_share_fb = 2131231040;
        public static final int ic_share_ins = 2131231041;
        public static final int ic_share_more = 2131231042;
        public static final int ic_share_twitter = 2131231043;
        public static final int icon_back = 2131231117;
        public static final int icon_email = 2131231118;
        public static final int icon_facebook = 2131231119;
        public static final int icon_home = 2131231122;
        public static final int icon_instagram = 2131231123;
        public static final int icon_messanger = 2131231124;
        public static final int icon_share = 2131231125;
        public static final int icon_twitter = 2131231127;
        public static final int icon_whatsapp = 2131231128;
        public static final int icon_zoomin = 2131231129;
        public static final int navigation_empty_icon = 2131231155;
        public static final int notification_action_background = 2131231158;
        public static final int notification_bg = 2131231160;
        public static final int notification_bg_low = 2131231161;
        public static final int notification_bg_low_normal = 2131231162;
        public static final int notification_bg_low_pressed = 2131231163;
        public static final int notification_bg_normal = 2131231164;
        public static final int notification_bg_normal_pressed = 2131231165;
        public static final int notification_icon_background = 2131231167;
        public static final int notification_template_icon_bg = 2131231173;
        public static final int notification_template_icon_low_bg = 2131231174;
        public static final int notification_tile_bg = 2131231175;
        public static final int notify_panel_notification_icon_bg = 2131231177;
        public static final int shape_achievement_btn_white_10 = 2131231268;
        public static final int shape_daily_notify_bg = 2131231271;
        /**
         * shape_red_dot, at 2131231294, is the only blank final among the shape_ and share_
         * drawables, and it lies between shape_daily_notify_bg (2131231271) and share_activity_bg
         * (2131231336).
         */
        public static final int shape_red_dot;
        public static final int share_activity_bg = 2131231336;
        public static final int share_icon_pick_photo_camera = 2131231341;
        public static final int share_icon_pick_photo_gallery = 2131231342;
        public static final int tooltip_frame_dark = 2131231345;
        public static final int tooltip_frame_light = 2131231346;
        public static final int vector_ic_achieve_down_arrow = 2131231348;
        /**
         * vector_ic_badge_corner_star (2131231359) is the only blank vector_ entry, and it sits
         * between the constants vector_ic_achieve_down_arrow (2131231348) and vector_ic_close
         * (2131231375).
         */
        public static final int vector_ic_badge_corner_star;
        public static final int vector_ic_close = 2131231375;
        public static final int vector_ic_lock = 2131231414;
        public static final int vector_ic_share = 2131231434;
        public static final int vector_ic_spark = 2131231437;

        static {
            ic_badge_bg_0 = 2131230898;
            ic_badge_bg_max = 2131230899;
            ic_badge_combo_bg_0 = 2131230900;
            ic_badge_combo_bg_1 = 2131230901;
            ic_badge_combo_bg_2 = 2131230902;
            ic_badge_combo_bg_3 = 2131230903;
            ic_badge_combo_fg_1 = 2131230904;
            ic_badge_combo_fg_2 = 2131230905;
            ic_badge_combo_fg_3 = 2131230906;
            ic_badge_combo_fg_4 = 2131230907;
            ic_badge_combo_fg_5 = 2131230908;
            ic_badge_combo_fg_6 = 2131230909;
            ic_badge_combo_fg_7 = 2131230910;
            ic_badge_combo_fg_8 = 2131230911;
            ic_badge_corner_bg = 2131230912;
            ic_badge_days_bg_1 = 2131230913;
            ic_badge_days_bg_2 = 2131230914;
            ic_badge_days_fg_1 = 2131230915;
            ic_badge_days_fg_2 = 2131230916;
            ic_badge_days_fg_3 = 2131230917;
            ic_badge_days_fg_4 = 2131230918;
            ic_badge_days_fg_5 = 2131230919;
            ic_badge_days_fg_6 = 2131230920;
            ic_badge_days_fg_7 = 2131230921;
            ic_badge_distance_bg_1 = 2131230922;
            ic_badge_distance_bg_2 = 2131230923;
            ic_badge_distance_bg_3 = 2131230924;
            ic_badge_distance_fg_km_1 = 2131230925;
            ic_badge_distance_fg_km_10 = 2131230926;
            ic_badge_distance_fg_km_2 = 2131230927;
            ic_badge_distance_fg_km_3 = 2131230928;
            ic_badge_distance_fg_km_4 = 2131230929;
            ic_badge_distance_fg_km_5 = 2131230930;
            ic_badge_distance_fg_km_6 = 2131230931;
            ic_badge_distance_fg_km_7 = 2131230932;
            ic_badge_distance_fg_km_8 = 2131230933;
            ic_badge_distance_fg_km_9 = 2131230934;
            ic_badge_distance_fg_mile_1 = 2131230935;
            ic_badge_distance_fg_mile_10 = 2131230936;
            ic_badge_distance_fg_mile_2 = 2131230937;
            ic_badge_distance_fg_mile_3 = 2131230938;
            ic_badge_distance_fg_mile_4 = 2131230939;
            ic_badge_distance_fg_mile_5 = 2131230940;
            ic_badge_distance_fg_mile_6 = 2131230941;
            ic_badge_distance_fg_mile_7 = 2131230942;
            ic_badge_distance_fg_mile_8 = 2131230943;
            ic_badge_distance_fg_mile_9 = 2131230944;
            ic_badge_level_1 = 2131230947;
            ic_badge_level_2 = 2131230948;
            ic_badge_level_3 = 2131230949;
            ic_badge_level_4 = 2131230950;
            ic_badge_level_5 = 2131230951;
            ic_badge_level_6 = 2131230952;
            ic_badge_level_7 = 2131230953;
            ic_badge_level_8 = 2131230954;
            ic_badge_level_9 = 2131230955;
            ic_badge_steps_bg_1 = 2131230956;
            ic_badge_steps_bg_2 = 2131230957;
            ic_badge_steps_fg_1 = 2131230958;
            ic_badge_steps_fg_2 = 2131230959;
            ic_badge_steps_fg_3 = 2131230960;
            ic_badge_steps_fg_4 = 2131230961;
            ic_badge_steps_fg_5 = 2131230962;
            ic_badge_steps_fg_6 = 2131230963;
            ic_badge_steps_fg_7 = 2131230964;
            ic_badge_steps_fg_8 = 2131230965;
            ic_emoji_fire = 2131230981;
            shape_red_dot = 2131231294;
            vector_ic_badge_corner_star = 2131231359;
        }
    }

    /**
     * Color identifiers from 2131099648 to 2131099981, the lowest range in the file. Only twelve
     * fields are blank finals, all listed in the static block at the end.
     */
    public static final class Colors {
        /**
         * The abc_ colors take every value from 2131099648 to 2131099671, one per field.
         */
        public static final int abc_background_cache_hint_selector_material_dark = 2131099648;
        public static final int abc_background_cache_hint_selector_material_light = 2131099649;
        public static final int abc_btn_colored_borderless_text_material = 2131099650;
        public static final int abc_btn_colored_text_material = 2131099651;
        public static final int abc_color_highlight_material = 2131099652;
        public static final int abc_hint_foreground_material_dark = 2131099653;
        public static final int abc_hint_foreground_material_light = 2131099654;
        public static final int abc_input_method_navigation_guard = 2131099655;
        public static final int abc_primary_text_disable_only_material_dark = 2131099656;
        public static final int abc_primary_text_disable_only_material_light = 2131099657;
        public static final int abc_primary_text_material_dark = 2131099658;
        public static final int abc_primary_text_material_light = 2131099659;
        public static final int abc_search_url_text = 2131099660;
        public static final int abc_search_url_text_normal = 2131099661;
        public static final int abc_search_url_text_pressed = 2131099662;
        public static final int abc_search_url_text_selected = 2131099663;
        public static final int abc_secondary_text_material_dark = 2131099664;
        public static final int abc_secondary_text_material_light = 2131099665;
        public static final int abc_tint_btn_checkable = 2131099666;
        public static final int abc_tint_default = 2131099667;
        public static final int abc_tint_edittext = 2131099668;
        public static final int abc_tint_seek_thumb = 2131099669;
        public static final int abc_tint_spinner = 2131099670;
        public static final int abc_tint_switch_track = 2131099671;
        public static final int ac_common_cards_bg = 2131099672;
        public static final int ac_common_cards_padding_bg = 2131099673;
        /**
         * ac_common_cards_text_main (2131099674) is blank, while the ac_common_ constants around
         * it hold 2131099672, 2131099673, 2131099675 and 2131099676. The run stays unbroken across
         * the change of form.
         */
        public static final int ac_common_cards_text_main;
        public static final int ac_common_cards_text_more = 2131099675;
        public static final int ac_common_shadow_tint = 2131099676;
        public static final int ac_detail_header_share_bg = 2131099677;
        public static final int ac_detail_share_line_tint = 2131099678;
        public static final int ac_level_arrow = 2131099679;
        /**
         * ac_level_arrow_tint_grey and the three ac_progress_divider_ names take 2131099680 to
         * 2131099683 and are all blank. fg_end sorts and numbers before fg_start because e comes
         * before s.
         */
        public static final int ac_level_arrow_tint_grey;
        public static final int ac_progress_divider_bg;
        public static final int ac_progress_divider_fg_end;
        public static final int ac_progress_divider_fg_start;
        public static final int ac_reach_cards_bg = 2131099684;
        public static final int ac_reach_cards_bg_line = 2131099685;
        /**
         * ac_reach_cards_text_main and _sub are blank finals at 2131099686 and 2131099687, between
         * the constant ac_reach_cards_bg_line (2131099685) and ac_share_cards_bg (2131099688).
         */
        public static final int ac_reach_cards_text_main;
        public static final int ac_reach_cards_text_sub;
        public static final int ac_share_cards_bg = 2131099688;
        public static final int accent_material_dark = 2131099689;
        public static final int accent_material_light = 2131099690;
        public static final int ad_consent_dialog_bg_color = 2131099691;
        public static final int ad_native_banner_des_color = 2131099692;
        public static final int ad_native_banner_title_color = 2131099693;
        public static final int ad_native_card_button_bg_color = 2131099694;
        public static final int ad_native_card_button_text_color = 2131099695;
        public static final int ad_native_card_des_color = 2131099696;
        public static final int ad_native_card_title_color = 2131099697;
        public static final int background_floating_material_dark = 2131099698;
        public static final int background_floating_material_light = 2131099699;
        public static final int background_material_dark = 2131099700;
        public static final int background_material_light = 2131099701;
        public static final int bg_gender_female_on = 2131099702;
        public static final int bg_gender_male_on = 2131099703;
        public static final int bg_gender_off = 2131099704;
        public static final int black = 2131099705;
        /**
         * black_87 (2131099719) is fourteen above black (2131099705), and blue_1 follows at
         * 2131099720. This class uses none of the values between black and black_87.
         */
        public static final int black_87;
        public static final int blue_1 = 2131099720;
        public static final int blue_2 = 2131099721;
        public static final int blue_3 = 2131099722;
        public static final int blue_4 = 2131099723;
        public static final int blue_5 = 2131099724;
        public static final int blue_6 = 2131099725;
        public static final int blue_7 = 2131099726;
        public static final int bright_foreground_disabled_material_dark = 2131099727;
        public static final int bright_foreground_disabled_material_light = 2131099728;
        public static final int bright_foreground_inverse_material_dark = 2131099729;
        public static final int bright_foreground_inverse_material_light = 2131099730;
        public static final int bright_foreground_material_dark = 2131099731;
        public static final int bright_foreground_material_light = 2131099732;
        public static final int btn_pressed_color = 2131099733;
        public static final int button_material_dark = 2131099735;
        public static final int button_material_light = 2131099736;
        public static final int cardview_dark_background = 2131099738;
        public static final int cardview_light_background = 2131099739;
        public static final int cardview_shadow_end_color = 2131099740;
        public static final int cardview_shadow_start_color = 2131099741;
        public static final int chart_data_1 = 2131099742;
        public static final int chart_data_2 = 2131099743;
        public static final int chart_data_3 = 2131099744;
        public static final int chart_data_4 = 2131099745;
        public static final int chart_data_5 = 2131099746;
        public static final int chart_target = 2131099747;
        public static final int colorAccent = 2131099748;
        public static final int colorPrimary = 2131099749;
        public static final int colorPrimaryDark = 2131099750;
        public static final int colorPrimaryDarkAlert = 2131099751;
        public static final int common_google_signin_btn_text_dark = 2131099753;
        public static final int common_google_signin_btn_text_dark_default = 2131099754;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099755;
        public static final int common_google_signin_btn_text_dark_focused = 2131099756;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099757;
        public static final int common_google_signin_btn_text_light = 2131099758;
        public static final int common_google_signin_btn_text_light_default = 2131099759;
        public static final int common_google_signin_btn_text_light_disabled = 2131099760;
        public static final int common_google_signin_btn_text_light_focused = 2131099761;
        public static final int common_google_signin_btn_text_light_pressed = 2131099762;
        public static final int common_google_signin_btn_tint = 2131099763;
        /**
         * dark_10 (2131099765) comes right after dark_1 and before dark_2 (2131099766), the same
         * text ordering seen in the badge and distance names.
         */
        public static final int dark_1 = 2131099764;
        public static final int dark_10 = 2131099765;
        public static final int dark_2 = 2131099766;
        public static final int dark_3 = 2131099767;
        public static final int dark_4 = 2131099768;
        public static final int dark_5 = 2131099769;
        public static final int dark_6 = 2131099770;
        public static final int dark_7 = 2131099771;
        public static final int dark_8 = 2131099772;
        public static final int dark_9 = 2131099773;
        public static final int design_bottom_navigation_shadow_color = 2131099779;
        public static final int design_error = 2131099780;
        public static final int design_fab_shadow_end_color = 2131099781;
        public static final int design_fab_shadow_mid_color = 2131099782;
        public static final int design_fab_shadow_start_color = 2131099783;
        public static final int design_fab_stroke_end_inner_color = 2131099784;
        public static final int design_fab_stroke_end_outer_color = 2131099785;
        public static final int design_fab_stroke_top_inner_color = 2131099786;
        public static final int design_fab_stroke_top_outer_color = 2131099787;
        public static final int design_snackbar_background_color = 2131099788;
        public static final int design_tint_password_toggle = 2131099789;
        public static final int dialog_content = 2131099792;
        public static final int dialog_title = 2131099793;
        public static final int dim_foreground_disabled_material_dark = 2131099794;
        public static final int dim_foreground_disabled_material_light = 2131099795;
        public static final int dim_foreground_material_dark = 2131099796;
        public static final int dim_foreground_material_light = 2131099797;
        public static final int dk_blue = 2131099798;
        public static final int dk_cyan = 2131099799;
        public static final int dk_green = 2131099800;
        public static final int dk_red = 2131099801;
        public static final int error_color_material = 2131099804;
        public static final int fb_bg_darker_white = 2131099805;
        public static final int foreground_material_dark = 2131099806;
        public static final int foreground_material_light = 2131099807;
        public static final int green_1 = 2131099819;
        public static final int green_2 = 2131099822;
        /**
         * grey_1 is 2131099827, and grey_10 to grey_19 take 2131099828 to 2131099837, so grey_2
         * lands at 2131099838. The value of grey_n is therefore not grey_1 plus n minus one for
         * any n above 1; for n of 2 that sum gives grey_10.
         */
        public static final int grey_1 = 2131099827;
        public static final int grey_10 = 2131099828;
        public static final int grey_11 = 2131099829;
        public static final int grey_12 = 2131099830;
        public static final int grey_13 = 2131099831;
        public static final int grey_14 = 2131099832;
        public static final int grey_15 = 2131099833;
        public static final int grey_16 = 2131099834;
        public static final int grey_17 = 2131099835;
        public static final int grey_18 = 2131099836;
        public static final int grey_19 = 2131099837;
        public static final int grey_2 = 2131099838;
        public static final int grey_3 = 2131099839;
        public static final int grey_4 = 2131099840;
        public static final int grey_5 = 2131099841;
        public static final int grey_6 = 2131099842;
        public static final int grey_7 = 2131099843;
        public static final int grey_8 = 2131099844;
        public static final int grey_9 = 2131099845;
        public static final int highlighted_text_material_dark = 2131099847;
        public static final int highlighted_text_material_light = 2131099848;
        public static final int history_week_title = 2131099849;
        /**
         * The four lt_ colors are blank finals with consecutive values, 2131099854 to 2131099857.
         */
        public static final int lt_orange;
        public static final int lt_pink;
        public static final int lt_purple;
        public static final int lt_yellow;
        public static final int material_blue_grey_800 = 2131099858;
        public static final int material_blue_grey_900 = 2131099859;
        public static final int material_blue_grey_950 = 2131099860;
        public static final int material_deep_teal_200 = 2131099861;
        public static final int material_deep_teal_500 = 2131099862;
        public static final int material_grey_100 = 2131099863;
        public static final int material_grey_300 = 2131099864;
        /**
         * material_grey_50 (2131099865) falls between material_grey_300 and material_grey_600
         * because the names compare by characters, 3 before 5 before 6, and not by the numbers
         * they spell.
         */
        public static final int material_grey_50 = 2131099865;
        public static final int material_grey_600 = 2131099866;
        public static final int material_grey_800 = 2131099867;
        public static final int material_grey_850 = 2131099868;
        public static final int material_grey_900 = 2131099869;
        public static final int no_color = 2131099879;
        public static final int notification_action_color_filter = 2131099880;
        public static final int notification_icon_bg_color = 2131099881;
        public static final int notification_material_background_media_default_color = 2131099882;
        public static final int picker_divider = 2131099907;
        public static final int primary_dark_material_dark = 2131099911;
        public static final int primary_dark_material_light = 2131099912;
        public static final int primary_material_dark = 2131099913;
        public static final int primary_material_light = 2131099914;
        public static final int primary_text_default_material_dark = 2131099915;
        public static final int primary_text_default_material_light = 2131099916;
        public static final int primary_text_disabled_material_dark = 2131099917;
        public static final int primary_text_disabled_material_light = 2131099918;
        public static final int quit_red = 2131099919;
        public static final int ripple_material_dark = 2131099923;
        public static final int ripple_material_light = 2131099924;
        public static final int secondary_text_default_material_dark = 2131099932;
        public static final int secondary_text_default_material_light = 2131099933;
        public static final int secondary_text_disabled_material_dark = 2131099934;
        public static final int secondary_text_disabled_material_light = 2131099935;
        public static final int sensitivity_seek_bar_bg = 2131099936;
        public static final int sensitivity_seek_bar_progress = 2131099937;
        public static final int sensitivity_seek_indicator_color = 2131099938;
        public static final int sensitivity_seek_label_color = 2131099939;
        public static final int setting_item_highlight = 2131099940;
        public static final int share_no_app_dialog_button_color = 2131099941;
        public static final int spinner_select_color = 2131099942;
        public static final int splash_head = 2131099943;
        public static final int stop_red = 2131099944;
        public static final int switch_thumb_disabled_material_dark = 2131099945;
        public static final int switch_thumb_disabled_material_light = 2131099946;
        public static final int switch_thumb_material_dark = 2131099947;
        public static final int switch_thumb_material_light = 2131099948;
        public static final int switch_thumb_normal_material_dark = 2131099949;
        public static final int switch_thumb_normal_material_light = 2131099950;
        public static final int tooltip_background_dark = 2131099953;
        public static final int tooltip_background_light = 2131099954;
        public static final int white = 2131099956;
        /**
         * white_10 to white_90 do not follow numeric order: white_5 (2131099962) sorts after
         * white_40 and before white_50. The run also skips 2131099959 between white_20 and
         * white_30, and 2131099966 between white_70 and white_80.
         */
        public static final int white_10 = 2131099957;
        public static final int white_20 = 2131099958;
        public static final int white_30 = 2131099960;
        public static final int white_40 = 2131099961;
        public static final int white_5 = 2131099962;
        public static final int white_50 = 2131099963;
        public static final int white_60 = 2131099964;
        public static final int white_70 = 2131099965;
        public static final int white_80 = 2131099967;
        public static final int white_90 = 2131099968;
        public static final int white_fa = 2131099971;
        /**
         * white_t_1 to white_t_9 run from 2131099972 to 2131099981, with 2131099977 unused between
         * white_t_5 and white_t_6. white_t_9 holds the highest color value.
         */
        public static final int white_t_1 = 2131099972;
        public static final int white_t_2 = 2131099973;
        public static final int white_t_3 = 2131099974;
        public static final int white_t_4 = 2131099975;
        public static final int white_t_5 = 2131099976;
        public static final int white_t_6 = 2131099978;
        public static final int white_t_7 = 2131099979;
        public static final int white_t_8 = 2131099980;
        public static final int white_t_9 = 2131099981;

        static {
            ac_common_cards_text_main = 2131099674;
            ac_level_arrow_tint_grey = 2131099680;
            ac_progress_divider_bg = 2131099681;
            ac_progress_divider_fg_end = 2131099682;
            ac_progress_divider_fg_start = 2131099683;
            ac_reach_cards_text_main = 2131099686;
            ac_reach_cards_text_sub = 2131099687;
            black_87 = 2131099719;
            lt_orange = 2131099854;
            lt_pink = 2131099855;
            lt_purple = 2131099856;
            lt_yellow = 2131099857;
        }
    }
}
