/*
 * Gathers the integer ids that the ad code uses for layouts and views into two nested constant
 * holders, Layout and Id, so callers can write AdResources.Layout.x or AdResources.Id.x instead of
 * going to the app's R class. The ad-specific entries carry literal numbers, and most of the rest
 * copy the field of the same name from com.jiu.bjjbstep.R, one for one. Some literal entries are
 * assigned in a static initializer rather than where they are declared. That makes them ordinary
 * static finals read at run time instead of compile-time constants copied into callers. Every
 * field is a static final int, so nothing here changes after class initialization.
 */
package unnamed;

import com.jiu.bjjbstep.R;

/**
 * Final, so it cannot be subclassed; it has no fields of its own and only groups the Layout and Id
 * holders.
 */
public final class AdResources {
    /**
     * Layout ids looked up by field name: the first five hold literal numbers, and each later
     * entry has the same value as the R.layout field of the same name.
     */
    public static final class Layout {
        /**
         * A literal initializer makes this a compile-time constant, so a class that reads it gets
         * the number copied in when that class is compiled; changing the value here does not reach
         * callers until they are rebuilt.
         */
        public static final int ad_dialog_consent = 2131427385;
        public static final int ad_policy_activity = 2131427391;
        /**
         * Blank final: it is declared without a value and assigned exactly once in the static
         * block at the end of Layout; leaving that assignment out, or making it twice, fails
         * compilation.
         */
        public static final int ad_native_banner;
        public static final int ad_native_banner_root;
        public static final int ad_native_card;

        /**
         * Each R-based entry copies the R.layout field of the same name when Layout is
         * initialized; adding an entry here compiles only if that resource field exists in the
         * app's R class.
         */
        public static final int abc_action_bar_title_item = R.layout.abc_action_bar_title_item;
        public static final int abc_action_bar_up_container = R.layout.abc_action_bar_up_container;
        public static final int abc_action_menu_item_layout = R.layout.abc_action_menu_item_layout;
        public static final int abc_action_menu_layout = R.layout.abc_action_menu_layout;
        public static final int abc_action_mode_bar = R.layout.abc_action_mode_bar;
        public static final int abc_action_mode_close_item_material = R.layout.abc_action_mode_close_item_material;
        public static final int abc_activity_chooser_view = R.layout.abc_activity_chooser_view;
        public static final int abc_activity_chooser_view_list_item = R.layout.abc_activity_chooser_view_list_item;
        public static final int abc_alert_dialog_button_bar_material = R.layout.abc_alert_dialog_button_bar_material;
        public static final int abc_alert_dialog_material = R.layout.abc_alert_dialog_material;
        public static final int abc_alert_dialog_title_material = R.layout.abc_alert_dialog_title_material;
        public static final int abc_dialog_title_material = R.layout.abc_dialog_title_material;
        public static final int abc_expanded_menu_layout = R.layout.abc_expanded_menu_layout;
        public static final int abc_list_menu_item_checkbox = R.layout.abc_list_menu_item_checkbox;
        public static final int abc_list_menu_item_icon = R.layout.abc_list_menu_item_icon;
        public static final int abc_list_menu_item_layout = R.layout.abc_list_menu_item_layout;
        public static final int abc_list_menu_item_radio = R.layout.abc_list_menu_item_radio;
        public static final int abc_popup_menu_header_item_layout = R.layout.abc_popup_menu_header_item_layout;
        public static final int abc_popup_menu_item_layout = R.layout.abc_popup_menu_item_layout;
        public static final int abc_screen_content_include = R.layout.abc_screen_content_include;
        public static final int abc_screen_simple = R.layout.abc_screen_simple;
        public static final int abc_screen_simple_overlay_action_mode = R.layout.abc_screen_simple_overlay_action_mode;
        public static final int abc_screen_toolbar = R.layout.abc_screen_toolbar;
        public static final int abc_search_dropdown_item_icons_2line = R.layout.abc_search_dropdown_item_icons_2line;
        public static final int abc_search_view = R.layout.abc_search_view;
        public static final int abc_select_dialog_material = R.layout.abc_select_dialog_material;
        public static final int abc_tooltip = R.layout.abc_tooltip;
        /**
         * The notification and select-dialog entries follow the same rule as the abc_ entries
         * above: same name and same value as in R.layout.
         */
        public static final int notification_action = R.layout.notification_action;
        public static final int notification_action_tombstone = R.layout.notification_action_tombstone;
        public static final int notification_template_custom_big = R.layout.notification_template_custom_big;
        public static final int notification_template_icon_group = R.layout.notification_template_icon_group;
        public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time = R.layout.notification_template_part_time;
        public static final int select_dialog_item_material = R.layout.select_dialog_item_material;
        public static final int select_dialog_multichoice_material = R.layout.select_dialog_multichoice_material;
        public static final int select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;
        public static final int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;

        static {
            // Runs once, the first time Layout is initialized. Because these three values are
            // assigned here rather than at their declarations, they are not constant expressions,
            // so callers read them at run time and cannot use them as switch case labels.
            ad_native_banner = 2131427387;
            ad_native_banner_root = 2131427388;
            ad_native_card = 2131427389;
        }
    }

    /**
     * View ids: literal and static-block ad entries come first, then R.id mirrors. The split
     * between literal, static-block and R-based values matches the one in Layout.
     */
    public static final class Id {
        public static final int ad_icon_layout = 2131296296;//布局
        public static final int ad_icon_container = 2131296294;//放置icon
        /**
         * No initializer: this and the other uncommented-value ad entries below are filled in by
         * the static block at the end of Id.
         */
        public static final int ad_icon_imageview;//图片对象，icon
        public static final int ad_describe_textview;//描述文字
        public static final int ad_title_textview;//标题文字
        public static final int ad_cover_layout = 2131296289;//布局,放置大图
        public static final int ad_cover_mediaview;//视频对象
        public static final int ad_cover_imageview;//图片对象，大图
        public static final int ad_choices_linearLayout = 2131296284;//布局，choices view
        public static final int ad_action_textview;//点击文字
        public static final int ad_consent_webview = 2131296287; //点击广告欧盟合规
        public static final int ad_consent_tip = 2131296286; //点击广告欧盟合规数文字
        public static final int ad_consent_continue_btn = 2131296285; //点击广告欧盟合规按钮
        public static final int ad_native_banner_root_linearLayout; //根布局
        public static final int ad_des_layout = 2131296291;//描述文字
        /**
         * Holds a number different from both ad_icon_imageview and ad_icon_container, so the three
         * are not interchangeable when looking up a view.
         */
        public static final int ad_icon = 2131296293;

        /**
         * From here on, each entry carries only the value of R.id with the same name; names such
         * as add, none or top say nothing further about how the id is used here.
         */
        public static final int action_bar = R.id.action_bar;
        public static final int action_bar_activity_content = R.id.action_bar_activity_content;
        public static final int action_bar_container = R.id.action_bar_container;
        public static final int action_bar_root = R.id.action_bar_root;
        public static final int action_bar_spinner = R.id.action_bar_spinner;
        public static final int action_bar_subtitle = R.id.action_bar_subtitle;
        public static final int action_bar_title = R.id.action_bar_title;
        public static final int action_container = R.id.action_container;
        public static final int action_context_bar = R.id.action_context_bar;
        public static final int action_divider = R.id.action_divider;
        public static final int action_image = R.id.action_image;
        public static final int action_menu_divider = R.id.action_menu_divider;
        public static final int action_menu_presenter = R.id.action_menu_presenter;
        public static final int action_mode_bar = R.id.action_mode_bar;
        public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
        public static final int action_mode_close_button = R.id.action_mode_close_button;
        public static final int action_text = R.id.action_text;
        public static final int actions = R.id.actions;
        public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
        public static final int add = R.id.add;
        public static final int adjust_height = R.id.adjust_height;
        public static final int adjust_width = R.id.adjust_width;
        public static final int alertTitle = R.id.alertTitle;
        public static final int async = R.id.async;
        public static final int auto = R.id.auto;
        public static final int blocking = R.id.blocking;
        public static final int bottom = R.id.bottom;
        public static final int buttonPanel = R.id.buttonPanel;
        public static final int checkbox = R.id.checkbox;
        public static final int chronometer = R.id.chronometer;
        public static final int contentPanel = R.id.contentPanel;
        public static final int custom = R.id.custom;
        public static final int customPanel = R.id.customPanel;
        public static final int dark = R.id.dark;
        public static final int decor_content_parent = R.id.decor_content_parent;
        public static final int default_activity_button = R.id.default_activity_button;
        public static final int edit_query = R.id.edit_query;
        public static final int end = R.id.end;
        public static final int expand_activities_button = R.id.expand_activities_button;
        public static final int expanded_menu = R.id.expanded_menu;
        public static final int forever = R.id.forever;
        public static final int home = R.id.home;
        public static final int icon = R.id.icon;
        public static final int icon_group = R.id.icon_group;
        public static final int icon_only = R.id.icon_only;
        public static final int image = R.id.image;
        public static final int info = R.id.info;
        public static final int italic = R.id.italic;
        public static final int left = R.id.left;
        public static final int light = R.id.light;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        public static final int listMode = R.id.listMode;
        public static final int list_item = R.id.list_item;
        public static final int message = R.id.message;
        public static final int multiply = R.id.multiply;
        public static final int none = R.id.none;
        public static final int normal = R.id.normal;
        public static final int notification_background = R.id.notification_background;
        public static final int notification_main_column = R.id.notification_main_column;
        public static final int notification_main_column_container = R.id.notification_main_column_container;
        public static final int parentPanel = R.id.parentPanel;
        public static final int progress_bar = R.id.progress_bar;
        public static final int progress_circular = R.id.progress_circular;
        public static final int progress_horizontal = R.id.progress_horizontal;
        public static final int radio = R.id.radio;
        public static final int right = R.id.right;
        public static final int right_icon = R.id.right_icon;
        public static final int right_side = R.id.right_side;
        public static final int screen = R.id.screen;
        public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
        public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
        public static final int scrollView = R.id.scrollView;
        public static final int search_badge = R.id.search_badge;
        public static final int search_bar = R.id.search_bar;
        public static final int search_button = R.id.search_button;
        public static final int search_close_btn = R.id.search_close_btn;
        public static final int search_edit_frame = R.id.search_edit_frame;
        public static final int search_go_btn = R.id.search_go_btn;
        public static final int search_mag_icon = R.id.search_mag_icon;
        public static final int search_plate = R.id.search_plate;
        public static final int search_src_text = R.id.search_src_text;
        public static final int search_voice_btn = R.id.search_voice_btn;
        public static final int select_dialog_listview = R.id.select_dialog_listview;
        public static final int shortcut = R.id.shortcut;
        public static final int spacer = R.id.spacer;
        public static final int split_action_bar = R.id.split_action_bar;
        public static final int src_atop = R.id.src_atop;
        public static final int src_in = R.id.src_in;
        public static final int src_over = R.id.src_over;
        public static final int standard = R.id.standard;
        public static final int start = R.id.start;
        public static final int submenuarrow = R.id.submenuarrow;
        public static final int submit_area = R.id.submit_area;
        public static final int tabMode = R.id.tabMode;
        public static final int tag_transition_group = R.id.tag_transition_group;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
        public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
        public static final int text_layout = R.id.text_layout;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
        public static final int title_template = R.id.title_template;
        public static final int top = R.id.top;
        public static final int topPanel = R.id.topPanel;
        public static final int uniform = R.id.uniform;
        public static final int up = R.id.up;
        public static final int wide = R.id.wide;
        public static final int wrap_content = R.id.wrap_content;
        /**
         * Unlike the literal ad entries at the top of Id, these two ad-related ids come from R.id,
         * so they follow whatever number the resource build assigns.
         */
        public static final int native_layout = R.id.native_layout;
        public static final int ad_native_layout = R.id.ad_native_layout;

        static {
            // Assigns all seven blank finals declared above, each exactly once. Because they are
            // not compile-time constants, the first read of any of them through AdResources.Id
            // runs this block before the value is returned.
            ad_icon_imageview = 2131296295;
            ad_describe_textview = 2131296292;
            ad_title_textview = 2131296301;
            ad_cover_mediaview = 2131296290;
            ad_cover_imageview = 2131296288;
            ad_action_textview = 2131296283;
            ad_native_banner_root_linearLayout = 2131296298;
        }
    }
}
