/*
 * Holds int identifiers for strings, one integer, layouts, view IDs and drawables, grouped by kind
 * into nested static classes so a caller writes, for example,
 * ShareLibRes.LayoutRes.share_activity. There are no methods, and callers only read fields. Most
 * fields get their value in the declaration and are therefore compile-time constants. The rest are
 * blank finals assigned in their holder's static block. This matters because the compiler copies
 * an inline value into every class that reads it, while reading a blank field first forces its
 * holder class to initialize.
 */
package com.obrobex.share_lib;

/**
 * The outer class is only a namespace. It is final, has no fields of its own and has just the
 * implicit public no-argument constructor, so an instance would carry nothing. Each of the five
 * nested holders initializes on its own, so reading a blank field of IdRes runs only IdRes's
 * static block and not that of StringRes or any other holder.
 */
public final class ShareLibRes {


    /**
     * String identifiers. The share_lib_*, app_not_installed_* and abc_* fields behave the same
     * way, and the prefixes change nothing in how the values are read. Being a static nested
     * class, it is reached without any ShareLibRes instance.
     */
    public static final class StringRes {
        /**
         * This value comes from a constant expression in the declaration, so the compiler inlines
         * 2131755505 into each class that reads it. Changing the number here does not reach a
         * caller until that caller is recompiled as well.
         */
        public static final int share_lib_share_with = 2131755505;
        public static final int share_to = 2131755509;
        public static final int share_lib_next = 2131755496;
        /**
         * Blank final: it gets 2131755499 only in the static block below. It is therefore not a
         * constant variable, so it cannot be a switch case label, and every read goes through the
         * field after StringRes has been initialized.
         */
        public static final int share_lib_share_instagram;
        public static final int share_lib_share_facebook;
        public static final int share_lib_share_twitter;
        public static final int share_lib_share_messenger;
        public static final int share_lib_share_whatsapp;
        /**
         * Set inline even though it sits among blank fields. Whether a field is inline or blank is
         * decided per field, not by its place in the list.
         */
        public static final int share_lib_share_youtube = 2131755506;
        public static final int share_lib_share_vine = 2131755503;
        public static final int share_lib_change_cover;
        public static final int share_lib_share_email;
        public static final int share_lib_share_other;
        /**
         * Inline like every field from here to the end of StringRes except the three
         * app_not_installed_* blanks.
         */
        public static final int status_bar_notification_info_overflow = 2131755526;
        public static final int app_name = 2131755077;
        public static final int search_menu_title = 2131755465;
        public static final int app_not_installed_title;
        public static final int app_not_installed_content;
        public static final int app_not_installed_share_with_other_app = 2131755080;
        public static final int app_not_installed_download_app;
        /**
         * All abc_* string identifiers are set inline, so each can serve where Java needs a
         * constant expression, such as case labels or annotation values.
         */
        public static final int abc_action_bar_home_description = 2131755010;
        public static final int abc_action_bar_up_description = 2131755011;
        public static final int abc_action_menu_overflow_description = 2131755012;
        public static final int abc_action_mode_done = 2131755013;
        public static final int abc_activity_chooser_view_see_all = 2131755014;
        public static final int abc_activitychooserview_choose_application = 2131755015;
        public static final int abc_capital_off = 2131755016;
        public static final int abc_capital_on = 2131755017;
        public static final int abc_search_hint = 2131755030;
        public static final int abc_shareactionprovider_share_with = 2131755036;
        public static final int abc_shareactionprovider_share_with_application = 2131755037;
        public static final int abc_toolbar_collapse_description = 2131755038;
        public static final int abc_searchview_description_search = 2131755033;
        public static final int abc_searchview_description_query = 2131755032;
        public static final int abc_searchview_description_clear = 2131755031;
        public static final int abc_searchview_description_submit = 2131755034;
        public static final int abc_searchview_description_voice = 2131755035;
        /**
         * Despite the font-family names, these are plain ints like every other field here. Nothing
         * in this class turns them into fonts.
         */
        public static final int abc_font_family_body_2_material = 2131755019;
        public static final int abc_font_family_body_1_material = 2131755018;
        public static final int abc_font_family_display_1_material = 2131755022;
        public static final int abc_font_family_display_2_material = 2131755023;
        public static final int abc_font_family_display_3_material = 2131755024;
        public static final int abc_font_family_display_4_material = 2131755025;
        public static final int abc_font_family_headline_material = 2131755026;
        public static final int abc_font_family_title_material = 2131755029;
        public static final int abc_font_family_subhead_material = 2131755028;
        public static final int abc_font_family_menu_material = 2131755027;
        public static final int abc_font_family_button_material = 2131755020;
        public static final int abc_font_family_caption_material = 2131755021;

        static {
            // Runs once, when StringRes is first initialized, and assigns each of its eleven blank
            // finals exactly once. The compiler rejects the class if a blank final is left
            // unassigned or assigned twice. A field added above without a value therefore needs
            // its own line here. No assignment reads another field, so reordering these lines
            // changes no value.
            share_lib_share_instagram = 2131755499;
            share_lib_share_facebook = 2131755498;
            share_lib_share_twitter = 2131755502;
            share_lib_share_messenger = 2131755500;
            share_lib_share_whatsapp = 2131755504;
            share_lib_change_cover = 2131755495;
            share_lib_share_email = 2131755497;
            share_lib_share_other = 2131755501;
            app_not_installed_title = 2131755081;
            app_not_installed_content = 2131755078;
            app_not_installed_download_app = 2131755079;
        }
    }

    /**
     * Holds a single integer identifier, and that field is blank. The first read of
     * IntegerRes.next therefore always runs this class's static block.
     */
    public static final class IntegerRes {
        public static final int next;

        static {
            // This is the only assignment for next. With no inline fields, IntegerRes offers no
            // compile-time constant, so next cannot be used as a case label.
            next = 2131492870;
        }
    }

    /**
     * Layout identifiers. The five share_* entries are blank and assigned in the static block
     * below, and every other field is inline.
     */
    public static final class LayoutRes {
        /**
         * The notification_template_* and notification_action* layout IDs are all inline
         * constants, like the abc_* and select_dialog_* entries around them.
         */
        public static final int notification_template_part_time = 2131427600;
        public static final int notification_action = 2131427583;
        public static final int notification_template_part_chronometer = 2131427599;
        public static final int abc_expanded_menu_layout = 2131427340;
        public static final int abc_list_menu_item_layout = 2131427343;
        public static final int select_dialog_singlechoice_material = 2131427616;
        public static final int notification_template_custom_big = 2131427594;
        public static final int notification_action_tombstone = 2131427584;
        public static final int notification_template_icon_group = 2131427595;
        public static final int abc_popup_menu_header_item_layout = 2131427345;
        public static final int support_simple_spinner_dropdown_item = 2131427627;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int select_dialog_item_material = 2131427614;
        public static final int abc_list_menu_item_checkbox = 2131427341;
        public static final int abc_search_view = 2131427352;
        public static final int abc_alert_dialog_title_material = 2131427338;
        public static final int abc_popup_menu_item_layout = 2131427346;
        public static final int abc_list_menu_item_radio = 2131427344;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int select_dialog_multichoice_material = 2131427615;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_mode_close_item_material = 2131427333;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_screen_toolbar = 2131427350;
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_list_menu_item_icon = 2131427342;
        public static final int abc_screen_content_include = 2131427347;
        public static final int abc_screen_simple_overlay_action_mode = 2131427349;
        /**
         * These five blank layout fields sit together in the list. The blank fields of IdRes, by
         * contrast, are spread among inline ones.
         */
        public static final int share_activity;
        public static final int share_type_item;
        public static final int share_no_app_dialog;
        public static final int share_send_activity;
        public static final int share_select_cover_item;
        public static final int abc_screen_simple = 2131427348;
        public static final int abc_dialog_title_material = 2131427339;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_search_dropdown_item_icons_2line = 2131427351;
        public static final int abc_select_dialog_material = 2131427353;
        public static final int abc_tooltip = 2131427354;

        static {
            // Assigns the five blank layout fields. As in the other holders, each must be set
            // exactly once, and the lines may be reordered freely because none reads another
            // field.
            share_activity = 2131427619;
            share_type_item = 2131427624;
            share_no_app_dialog = 2131427620;
            share_send_activity = 2131427623;
            share_select_cover_item = 2131427621;
        }
    }

    /**
     * View identifiers, the largest holder. Twenty-one fields are blank and set in the static
     * block at the end, and the rest are inline.
     */
    public static final class IdRes {
        public static final int search_badge = 2131296922;
        public static final int info = 2131296575;
        public static final int title_template = 2131297011;
        public static final int right = 2131296892;
        public static final int icon_group = 2131296570;
        public static final int item_touch_helper_previous_elevation = 2131296582;
        public static final int action_container = 2131296271;
        public static final int search_button = 2131296924;
        public static final int select_dialog_listview = 2131296933;
        public static final int title = 2131297009;
        /**
         * Blank, so reading menu_next forces IdRes to initialize, and it cannot be a case label in
         * a switch over view IDs.
         */
        public static final int menu_next;
        public static final int search_plate = 2131296929;
        public static final int custom = 2131296422;
        public static final int action_bar_title = 2131296270;
        public static final int top = 2131297015;
        public static final int action_bar_subtitle = 2131296269;
        public static final int parentPanel = 2131296833;
        public static final int normal = 2131296820;
        public static final int textSpacerNoButtons = 2131297001;
        public static final int split_action_bar = 2131296968;
        public static final int action_bar_spinner = 2131296268;
        public static final int up = 2131297237;
        /**
         * share_text is blank, while share and share_to a few lines away are inline. The share
         * prefix says nothing about how a field is initialized.
         */
        public static final int share_text;
        public static final int expand_activities_button = 2131296478;
        public static final int uniform = 2131297236;
        public static final int wrap_content = 2131297330;
        public static final int shortcut = 2131296955;
        public static final int right_icon = 2131296893;
        public static final int submit_area = 2131296985;
        public static final int action_divider = 2131296273;
        public static final int progress_horizontal = 2131296856;
        public static final int bottom = 2131296319;
        public static final int multiply = 2131296810;
        public static final int action_text = 2131296280;
        public static final int message = 2131296805;
        public static final int scrollIndicatorDown = 2131296917;
        public static final int image = 2131296573;
        public static final int customPanel = 2131296423;
        public static final int search_mag_icon = 2131296928;
        public static final int forever = 2131296511;
        public static final int screen = 2131296915;
        /**
         * Blank like share_btn_next, share_recycler_view and the other share_* view IDs here, all
         * assigned in the static block below.
         */
        public static final int share_result_thumbnail;
        public static final int chronometer = 2131296384;
        public static final int bg_view;
        public static final int line3 = 2131296756;
        public static final int share_btn_next;
        public static final int activity_chooser_view_content = 2131296282;
        public static final int italic = 2131296580;
        public static final int action_menu_divider = 2131296275;
        public static final int src_in = 2131296973;
        public static final int none = 2131296819;
        public static final int share = 2131296937;
        public static final int action_bar_activity_content = 2131296265;
        public static final int share_recycler_view;
        public static final int edit_query = 2131296462;
        public static final int home = 2131296565;
        public static final int action_mode_close_button = 2131296279;
        public static final int icon = 2131296569;
        public static final int titleDividerNoCustom = 2131297010;
        public static final int add = 2131296302;
        public static final int start = 2131296977;
        public static final int btn_download_app;
        public static final int no_app_dialog_content;
        public static final int btn_share_with_other_app;
        public static final int scrollIndicatorUp = 2131296918;
        public static final int src_over = 2131296974;
        public static final int checkbox = 2131296383;
        public static final int alertTitle = 2131296305;
        public static final int scrollView = 2131296919;
        public static final int default_activity_button = 2131296440;
        public static final int expanded_menu = 2131296479;
        public static final int list_item = 2131296759;
        public static final int right_side = 2131296894;
        public static final int tabMode = 2131296991;
        public static final int action_mode_bar_stub = 2131296278;
        public static final int buttonPanel = 2131296362;
        public static final int contentPanel = 2131296400;
        /**
         * share_save_progressbar is blank, while progress_horizontal and progress_circular are
         * inline constants.
         */
        public static final int share_save_progressbar;
        public static final int submenuarrow = 2131296984;
        /**
         * toolbar is one of the few names without a share_ prefix that is still blank. Its value
         * comes only from the static block.
         */
        public static final int toolbar;
        public static final int share_btn_home;
        public static final int share_image_preview;
        public static final int progress_circular = 2131296855;
        /**
         * This has the same name as StringRes.share_to but a different value: 2131296954 here and
         * 2131755509 there. The two live in separate holders, so code must qualify the name.
         * Importing both on demand and then using the bare name would not compile as ambiguous.
         */
        public static final int share_to = 2131296954;
        public static final int share_select_cover_list;
        public static final int end = 2131296464;
        public static final int left = 2131296753;
        public static final int text = 2131296999;
        public static final int radio = 2131296862;
        public static final int time = 2131297008;
        public static final int share_image;
        public static final int share_pick_photo;
        public static final int share_btn_back;
        public static final int share_cover_preview;
        public static final int action_mode_bar = 2131296277;
        public static final int src_atop = 2131296972;
        public static final int tag_transition_group = 2131296997;
        public static final int text2 = 2131297000;
        /**
         * Set inline, unlike its neighbour share_select_cover_list, which is blank. So this field
         * is a compile-time constant and share_select_cover_list is not.
         */
        public static final int share_select_cover_layout = 2131296951;
        public static final int decor_content_parent = 2131296439;
        public static final int text_layout;
        public static final int spacer = 2131296966;
        public static final int action_bar = 2131296264;
        public static final int action_bar_container = 2131296266;
        public static final int action_bar_root = 2131296267;
        public static final int action_context_bar = 2131296272;
        public static final int action_image = 2131296274;
        public static final int action_menu_presenter = 2131296276;
        public static final int actions = 2131296281;
        public static final int async = 2131296313;
        public static final int blocking = 2131296318;
        /**
         * btn_cancel is blank, like the other dialog button IDs btn_download_app and
         * btn_share_with_other_app. All of them get their values in the static block.
         */
        public static final int btn_cancel;
        public static final int line1 = 2131296755;
        public static final int listMode = 2131296758;
        /**
         * no_app_dialog_title and no_app_dialog_content are both blank. Reading either one
         * triggers IdRes's initialization the same way.
         */
        public static final int no_app_dialog_title;
        public static final int notification_background = 2131296823;
        public static final int notification_main_column = 2131296824;
        public static final int notification_main_column_container = 2131296825;
        public static final int results_page_preview_layout = 2131296888;
        public static final int search_bar = 2131296923;
        public static final int search_close_btn = 2131296925;
        public static final int search_edit_frame = 2131296926;
        public static final int search_go_btn = 2131296927;
        public static final int search_src_text = 2131296930;
        public static final int search_voice_btn = 2131296931;
        public static final int textSpacerNoTitle = 2131297002;
        public static final int topPanel = 2131297016;

        static {
            // Assigns the twenty-one blank view IDs exactly once. The JVM runs a class's static
            // initializer a single time under its initialization lock, so any thread that reads
            // these fields afterwards sees the assigned values.
            menu_next = 2131296801;
            share_text = 2131296953;
            share_result_thumbnail = 2131296948;
            bg_view = 2131296317;
            share_btn_next = 2131296941;
            share_recycler_view = 2131296947;
            btn_download_app = 2131296329;
            no_app_dialog_content = 2131296816;
            btn_share_with_other_app = 2131296345;
            share_save_progressbar = 2131296950;
            toolbar = 2131297014;
            share_btn_home = 2131296940;
            share_image_preview = 2131296944;
            share_select_cover_list = 2131296952;
            share_image = 2131296943;
            share_pick_photo = 2131296946;
            share_btn_back = 2131296939;
            share_cover_preview = 2131296942;
            text_layout = 2131297005;
            btn_cancel = 2131296324;
            no_app_dialog_title = 2131296817;
        }
    }

    /**
     * Drawable identifiers. Nine are blank and assigned in the static block at the end, and the
     * rest are inline.
     */
    public static final class DrawableRes {
        public static final int share_icon_pick_photo_gallery;
        public static final int notification_bg = 2131231160;
        public static final int icon_instagram;
        public static final int tooltip_frame_dark = 2131231345;
        public static final int abc_item_background_holo_light = 2131230765;
        public static final int notify_panel_notification_icon_bg = 2131231177;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
        public static final int abc_spinner_textfield_background_material = 2131230791;
        public static final int abc_btn_radio_material = 2131230734;
        public static final int abc_btn_colored_material = 2131230732;
        public static final int abc_btn_default_mtrl_shape = 2131230733;
        public static final int abc_list_focused_holo = 2131230767;
        /**
         * Blank, like icon_instagram, icon_share and the other social icon_* fields. Its name is
         * used exactly as written wherever it is referenced.
         */
        public static final int icon_messanger;
        public static final int abc_ratingbar_small_material = 2131230781;
        public static final int notification_action_background = 2131231158;
        public static final int icon_share;
        public static final int abc_edit_text_material = 2131230744;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
        public static final int abc_ic_go_search_api_material = 2131230749;
        public static final int abc_spinner_mtrl_am_alpha = 2131230790;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
        public static final int bg_common_rectangle_item = 2131230829;
        public static final int share_icon_pick_photo_camera;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
        public static final int abc_ic_clear_material = 2131230747;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
        public static final int abc_text_cursor_material = 2131230796;
        public static final int abc_list_pressed_holo_light = 2131230770;
        public static final int abc_list_selector_holo_dark = 2131230775;
        public static final int notification_template_icon_low_bg = 2131231174;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230798;
        public static final int abc_dialog_material_background = 2131230743;
        public static final int icon_email;
        public static final int icon_twitter;
        public static final int abc_list_longpressed_holo = 2131230768;
        public static final int abc_vector_test = 2131230808;
        public static final int abc_ratingbar_material = 2131230780;
        public static final int abc_action_bar_item_background_material = 2131230727;
        public static final int abc_control_background_material = 2131230742;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;
        public static final int abc_tab_indicator_material = 2131230794;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;
        public static final int icon_facebook;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
        public static final int notification_bg_low = 2131231161;
        public static final int abc_list_pressed_holo_dark = 2131230769;
        public static final int notification_icon_background = 2131231167;
        public static final int abc_list_divider_mtrl_alpha = 2131230766;
        public static final int abc_ratingbar_indicator_material = 2131230779;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
        public static final int abc_ic_star_half_black_36dp = 2131230761;
        public static final int abc_cab_background_top_material = 2131230740;
        /**
         * icon_zoomin, icon_back and icon_home are inline, while every other icon_* field is
         * blank. Only these three icon IDs can be used where a constant expression is required.
         */
        public static final int icon_zoomin = 2131231129;
        public static final int tooltip_frame_light = 2131231346;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
        public static final int abc_cab_background_internal_bg = 2131230739;
        public static final int abc_ic_star_black_36dp = 2131230758;
        public static final int notification_bg_low_normal = 2131231162;
        /**
         * share_activity_bg is inline, while the share_icon_pick_photo_* drawables are blank. This
         * again shows that the prefix does not decide how a field is set.
         */
        public static final int share_activity_bg = 2131231336;
        public static final int abc_ic_ab_back_material = 2131230745;
        public static final int notification_bg_low_pressed = 2131231163;
        public static final int abc_btn_check_material = 2131230729;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
        public static final int notification_tile_bg = 2131231175;
        public static final int abc_list_selector_disabled_holo_light = 2131230774;
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
        public static final int icon_back = 2131231117;
        public static final int abc_switch_track_mtrl_alpha = 2131230793;
        public static final int abc_item_background_holo_dark = 2131230764;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
        public static final int abc_ic_star_half_black_16dp = 2131230760;
        public static final int abc_list_selector_holo_light = 2131230776;
        public static final int abc_ic_voice_search_api_material = 2131230763;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
        public static final int abc_ic_star_black_16dp = 2131230757;
        public static final int abc_textfield_default_mtrl_alpha = 2131230804;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
        public static final int abc_list_selector_disabled_holo_dark = 2131230773;
        public static final int abc_ic_star_black_48dp = 2131230759;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
        public static final int abc_switch_thumb_material = 2131230792;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
        public static final int abc_seekbar_tick_mark_material = 2131230788;
        public static final int abc_ic_menu_overflow_material = 2131230752;
        public static final int abc_ic_search_api_material = 2131230756;
        public static final int abc_list_selector_background_transition_holo_light = 2131230772;
        public static final int notification_bg_normal_pressed = 2131231165;
        public static final int abc_ic_star_half_black_48dp = 2131230762;
        public static final int notification_template_icon_bg = 2131231173;
        public static final int icon_whatsapp;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230802;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
        public static final int abc_btn_borderless_material = 2131230728;
        public static final int abc_popup_background_mtrl_mult = 2131230778;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
        public static final int abc_seekbar_thumb_material = 2131230787;
        public static final int abc_seekbar_track_material = 2131230789;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
        public static final int abc_textfield_search_material = 2131230807;
        public static final int icon_home = 2131231122;
        public static final int notification_bg_normal = 2131231164;

        static {
            // Assigns the nine blank drawable IDs. Each must be assigned exactly once, and none
            // depends on another, so the order carries no meaning.
            share_icon_pick_photo_gallery = 2131231342;
            icon_instagram = 2131231123;
            icon_messanger = 2131231124;
            icon_share = 2131231125;
            share_icon_pick_photo_camera = 2131231341;
            icon_email = 2131231118;
            icon_twitter = 2131231127;
            icon_facebook = 2131231119;
            icon_whatsapp = 2131231128;
        }
    }

}
