/*
 * Re-exports, under the same names, the R values that the rate dialogs use, grouped by resource
 * type as R groups them. Each field is a compile-time alias and holds no logic.
 */
package unnamed;

import com.jiu.bjjbstep.R;

/**
 * Resources of the rate dialogs (RateDialogManager, RateDialog), by the names those files read.
 */
public class RateResources {

    /**
     * Texts of the dialog buttons, of the five rating levels from hate it to love it, and of the
     * store prompt.
     */
    public static final class Strings {
        public static final int lib_cancel = R.string.lib_cancel;
        public static final int lib_five_stars_submit = R.string.lib_five_stars_submit;
        public static final int lib_new_five_stars_close = R.string.lib_new_five_stars_close;
        public static final int lib_rate = R.string.lib_rate;
        public static final int lib_rate_dislike = R.string.lib_rate_dislike;
        public static final int lib_rate_hate_it = R.string.lib_rate_hate_it;
        public static final int lib_rate_it_is_ok = R.string.lib_rate_it_is_ok;
        public static final int lib_rate_like_it = R.string.lib_rate_like_it;
        public static final int lib_rate_love_it = R.string.lib_rate_love_it;
        public static final int lib_rate_on_google = R.string.lib_rate_on_google;
    }

    /**
     * The three dialog layouts: the rating, the feedback and the store prompt.
     */
    public static final class Layouts {
        public static final int lib_dialog_rate = R.layout.lib_dialog_rate;
        public static final int lib_dialog_rate_feedback = R.layout.lib_dialog_rate_feedback;
        public static final int lib_dialog_rate_to_google_play = R.layout.lib_dialog_rate_to_google_play;
    }

    /**
     * View ids inside those layouts: three buttons, five feedback options, five stars and two tip
     * texts.
     */
    public static final class Ids {
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_rate = R.id.btn_rate;
        public static final int btn_submit = R.id.btn_submit;
        public static final int feedback_option_1 = R.id.feedback_option_1;
        public static final int feedback_option_2 = R.id.feedback_option_2;
        public static final int feedback_option_3 = R.id.feedback_option_3;
        public static final int feedback_option_4 = R.id.feedback_option_4;
        public static final int feedback_option_5 = R.id.feedback_option_5;
        public static final int rate_result_tip = R.id.rate_result_tip;
        public static final int rate_star_1 = R.id.rate_star_1;
        public static final int rate_star_2 = R.id.rate_star_2;
        public static final int rate_star_3 = R.id.rate_star_3;
        public static final int rate_star_4 = R.id.rate_star_4;
        public static final int rate_star_5 = R.id.rate_star_5;
        public static final int rate_tip = R.id.rate_tip;
    }

    /**
     * Two star images, the plain one and the _on one.
     */
    public static final class Drawables {
        public static final int lib_rate_star = R.drawable.lib_rate_star;
        public static final int lib_rate_star_on = R.drawable.lib_rate_star_on;
    }

    /**
     * Lower-case like R.style, so callers read RateResources.style.lib_v7_alert_dialog_theme the
     * same way they would read R.
     */
    public static final class style {
        public static final int lib_v7_alert_dialog_theme = R.style.lib_v7_alert_dialog_theme;
    }
}
