/*
 * Holds fixed int constants in two nested holder classes, Id and Layout, which other code reads by
 * name. They are static final ints set to literals, so they are compile-time constants that Java
 * copies into every class that reads them; a changed value only reaches those callers after they
 * are recompiled. Within each holder the names run in ASCII order and the values rise with them.
 * Every Layout value is larger than every Id value, so no two constants in the file share a
 * number.
 */
package unnamed;

/**
 * ID
 */
public final class AppResources {
    /**
     * Id values climb from 2131296264 to 2131297330 but skip numbers, so a new name cannot be
     * given a value by counting from its neighbours. To keep the ordering, an entry must sit by
     * name and take a value between the entries on either side.
     */
    public static final class Id {
        /**
         * The run from action_bar to ad_icon_layout is contiguous: thirty-three entries rising by
         * one each, from 2131296264 to 2131296296.
         */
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
        public static final int ad_action_textview = 2131296283;
        public static final int ad_choices_linearLayout = 2131296284;
        public static final int ad_consent_continue_btn = 2131296285;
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
        /**
         * The sequence breaks here, because 2131296297 is not declared and the next value is
         * 2131296298. The step from ad_native_layout to ad_title_textview also skips 2131296300.
         */
        public static final int ad_native_banner_root_linearLayout = 2131296298;
        public static final int ad_native_layout = 2131296299;
        public static final int ad_title_textview = 2131296301;
        public static final int add = 2131296302;
        public static final int adjust_height = 2131296303;
        public static final int adjust_width = 2131296304;
        public static final int alertTitle = 2131296305;
        /**
         * From here the gaps widen. For example, alertTitle at 2131296305 is followed by async at
         * 2131296313, eight higher; lookups by name are unaffected.
         */
        public static final int async = 2131296313;
        public static final int auto = 2131296314;
        public static final int blocking = 2131296318;
        public static final int bottom = 2131296319;
        public static final int buttonPanel = 2131296362;
        public static final int checkbox = 2131296383;
        public static final int chronometer = 2131296384;
        public static final int contentPanel = 2131296400;
        public static final int custom = 2131296422;
        public static final int customPanel = 2131296423;
        public static final int dark = 2131296425;
        public static final int decor_content_parent = 2131296439;
        public static final int default_activity_button = 2131296440;
        public static final int edit_query = 2131296462;
        public static final int end = 2131296464;
        public static final int expand_activities_button = 2131296478;
        public static final int expanded_menu = 2131296479;
        public static final int forever = 2131296511;
        public static final int home = 2131296565;
        public static final int icon = 2131296569;
        public static final int icon_group = 2131296570;
        public static final int icon_only = 2131296571;
        public static final int image = 2131296573;
        public static final int info = 2131296575;
        public static final int italic = 2131296580;
        /**
         * italic at 2131296580 and left at 2131296753 are 173 apart, yet adjacent in name order.
         */
        public static final int left = 2131296753;
        public static final int light = 2131296754;
        public static final int line1 = 2131296755;
        public static final int line3 = 2131296756;
        public static final int listMode = 2131296758;
        public static final int list_item = 2131296759;
        public static final int message = 2131296805;
        public static final int multiply = 2131296810;
        public static final int native_layout = 2131296812;
        public static final int none = 2131296819;
        public static final int normal = 2131296820;
        public static final int notification_background = 2131296823;
        public static final int notification_main_column = 2131296824;
        public static final int notification_main_column_container = 2131296825;
        public static final int parentPanel = 2131296833;
        public static final int progress_bar = 2131296854;
        public static final int progress_circular = 2131296855;
        public static final int progress_horizontal = 2131296856;
        public static final int radio = 2131296862;
        public static final int right = 2131296892;
        public static final int right_icon = 2131296893;
        public static final int right_side = 2131296894;
        public static final int screen = 2131296915;
        public static final int scrollIndicatorDown = 2131296917;
        public static final int scrollIndicatorUp = 2131296918;
        public static final int scrollView = 2131296919;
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
        public static final int shortcut = 2131296955;
        public static final int spacer = 2131296966;
        public static final int split_action_bar = 2131296968;
        public static final int src_atop = 2131296972;
        public static final int src_in = 2131296973;
        public static final int src_over = 2131296974;
        public static final int standard = 2131296975;
        public static final int start = 2131296977;
        public static final int submenuarrow = 2131296984;
        public static final int submit_area = 2131296985;
        public static final int tabMode = 2131296991;
        public static final int tag_transition_group = 2131296997;
        public static final int text = 2131296999;
        public static final int text2 = 2131297000;
        public static final int textSpacerNoButtons = 2131297001;
        public static final int textSpacerNoTitle = 2131297002;
        public static final int text_layout = 2131297005;
        public static final int time = 2131297008;
        public static final int title = 2131297009;
        public static final int titleDividerNoCustom = 2131297010;
        public static final int title_template = 2131297011;
        public static final int top = 2131297015;
        public static final int topPanel = 2131297016;
        /**
         * The step from topPanel at 2131297016 to uniform at 2131297236 is the widest in Id, 220.
         */
        public static final int uniform = 2131297236;
        public static final int up = 2131297237;
        public static final int wide = 2131297327;
        public static final int wrap_content = 2131297330;
    }

    /**
     * Layout starts at 2131427328, above the last Id value of 2131297330, so the two holders never
     * overlap.
     */
    public static final class Layout {
        /**
         * abc_action_bar_title_item through abc_tooltip is contiguous: twenty-seven values from
         * 2131427328 to 2131427354.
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
         * After abc_tooltip the values jump from 2131427354 to 2131427385. The ad_ entries
         * themselves skip 2131427386 and 2131427390.
         */
        public static final int ad_dialog_consent = 2131427385;
        public static final int ad_native_banner = 2131427387;
        public static final int ad_native_banner_root = 2131427388;
        public static final int ad_native_card = 2131427389;
        public static final int ad_policy_activity = 2131427391;
        /**
         * The notification_ names come in pairs of consecutive values, 2131427583 and 2131427584,
         * 2131427594 and 2131427595, and 2131427599 and 2131427600, with gaps between the pairs.
         */
        public static final int notification_action = 2131427583;
        public static final int notification_action_tombstone = 2131427584;
        public static final int notification_template_custom_big = 2131427594;
        public static final int notification_template_icon_group = 2131427595;
        public static final int notification_template_part_chronometer = 2131427599;
        public static final int notification_template_part_time = 2131427600;
        /**
         * The three select_dialog_ values are consecutive, from 2131427614 to 2131427616. The last
         * constant, 2131427627, is the highest value in the file.
         */
        public static final int select_dialog_item_material = 2131427614;
        public static final int select_dialog_multichoice_material = 2131427615;
        public static final int select_dialog_singlechoice_material = 2131427616;
        public static final int support_simple_spinner_dropdown_item = 2131427627;
    }

}
