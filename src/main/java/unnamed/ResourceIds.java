/*
 * Holds named int constants in the nested StringIds class, which callers reference by name instead
 * of by value. Both classes are final and consist only of static final int fields set from
 * literals.
 */
package unnamed;

public final class ResourceIds {

    /**
     * Each field is a static final int set from a literal, so it is a compile-time constant. Java
     * inlines such values into every class that uses them, so after a value changes here, a caller
     * that is not recompiled keeps the old number.
     */
    public static final class StringIds {
        /**
         * Every value in this class is distinct, so no two names share a number. Adding a field
         * that reuses an existing value would make the two names interchangeable.
         */
        public static final int app_name = 2131755077;
        public static final int share_with = 2131755511;
        public static final int guide_to_settings = 2131755254;
        public static final int taking_screenshot = 2131755556;
        public static final int share_title = 2131755508;
        public static final int share_error = 2131755494;
        public static final int require_permission = 2131755450;
        public static final int permission_denied = 2131755381;

        /**
         * From here the values run consecutively, from 2131755010 to 2131755038, in the same order
         * as the names. Inserting a name inside this run would need renumbering to keep that
         * order.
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
        public static final int appbar_scrolling_view_behavior = 2131755082;
        public static final int bottom_sheet_behavior = 2131755096;
        public static final int character_counter_pattern = 2131755117;
        /**
         * These five also take consecutive values, 2131755368 through 2131755372, matching the
         * order of their names.
         */
        public static final int password_toggle_content_description = 2131755368;
        public static final int path_password_eye = 2131755369;
        public static final int path_password_eye_mask_strike_through = 2131755370;
        public static final int path_password_eye_mask_visible = 2131755371;
        public static final int path_password_strike_through = 2131755372;
        public static final int search_menu_title = 2131755465;
        public static final int status_bar_notification_info_overflow = 2131755526;


    }


}
