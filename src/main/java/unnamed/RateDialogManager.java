/*
 * Runs a star-rating prompt and routes the user to one of two follow-up dialogs. showRate builds
 * the first dialog, keeps its tip views, rate button and five stars in fields, and attaches one
 * StarClickListener that changes selectedRating and calls updateResultViews; only showRate sets
 * those fields, so both depend on it having run. The rate button reads selectedRating when
 * clicked: five stars open the store-review dialog, fewer open the feedback dialog. Each step
 * reports to an optional RateTracker and an optional RateActionListener, and each of the three
 * show methods catches its own build errors and reports them with trackError.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

public class RateDialogManager
{
    /**
     * Hint shown while no star is picked; it slides out to the left on the first pick.
     */
    private TextView rateTip;
    /**
     * Shows the text for the chosen rating; updateResultViews sets its text and color.
     */
    private TextView rateResultTip;
    /**
     * Disabled until a rating exists; updateResultViews enables it once selectedRating is
     * non-zero.
     */
    private Button rateButton;
    /**
     * Star buttons 1 to 5, set in showRate; StarClickListener keeps stars 1..selectedRating on and
     * the rest off.
     */
    private ImageButton starOne;
    private ImageButton starTwo;
    private ImageButton starThree;
    private ImageButton starFour;
    private ImageButton starFive;
    /**
     * Current star count from 0 to 5, where 0 means nothing chosen; StarClickListener is its only
     * writer and the rate button reads it to pick the next dialog.
     */
    private int selectedRating = 0;

    /**
     * Syncs the tip views and rate button with selectedRating: a non-zero rating shows its text
     * and enables the button, zero restores the hint and disables it. animate is true only for the
     * first pick after zero, so later changes swap the text in place; for example, picking star 3
     * from nothing slides the views, then picking star 4 just replaces the text with the like-it
     * string.
     */
    private void updateResultViews(Context context, boolean animate) {
        String tip = "";
        if (selectedRating != 0) {
            switch (selectedRating) {
                case 1:
                    // Ratings 1 and 2 share one text color and 3 to 5 share another, the same
                    // value used for the enabled rate button.
                    tip = context.getString(RateResources.Strings.lib_rate_hate_it);
                    rateResultTip.setTextColor(-171146);
                    break;
                case 2:
                    tip = context.getString(RateResources.Strings.lib_rate_dislike);
                    rateResultTip.setTextColor(-171146);
                    break;
                case 3:
                    tip = context.getString(RateResources.Strings.lib_rate_it_is_ok);
                    rateResultTip.setTextColor(-16738680);
                    break;
                case 4:
                    tip = context.getString(RateResources.Strings.lib_rate_like_it);
                    rateResultTip.setTextColor(-16738680);
                    break;
                case 5:
                    tip = context.getString(RateResources.Strings.lib_rate_love_it);
                    rateResultTip.setTextColor(-16738680);
                    break;
            }
            // Text is set before any animation so the result view slides in already showing it.
            rateResultTip.setText(tip);
            if (animate) {
                // Slides the hint left by its own width over 600 ms; the width is read at click
                // time, so it is the laid-out width then.
                TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, (float) (-rateTip.getWidth()), 0.0f, 0.0f);
                translateAnimation.setDuration(600);
                rateTip.startAnimation(translateAnimation);
                // Slides the result view in from one width to the right, ending at its normal
                // place.
                translateAnimation = new TranslateAnimation((float) rateResultTip.getWidth(), 0.0f, 0.0f, 0.0f);
                translateAnimation.setDuration(600);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    // Visibility and the button switch only when the slide-in ends, so the rate
                    // button stays disabled during the 600 ms.
                    public void onAnimationEnd(Animation animation) {
                        rateTip.setVisibility(View.INVISIBLE);
                        rateResultTip.setVisibility(View.VISIBLE);
                        rateButton.setEnabled(true);
                        rateButton.setTextColor(-16738680);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                rateResultTip.startAnimation(translateAnimation);
            } else {
                // Without animation the same end state is applied at once.
                rateTip.setVisibility(View.INVISIBLE);
                rateResultTip.setVisibility(View.VISIBLE);
                rateButton.setEnabled(true);
                rateButton.setTextColor(-16738680);
                return;
            }
            return;
        }
        // Reached only when selectedRating is 0, such as after tapping the lone lit first star:
        // hint back, result hidden, button disabled in the same color showRate starts it with.
        rateTip.setVisibility(View.VISIBLE);
        rateResultTip.setVisibility(View.INVISIBLE);
        rateButton.setEnabled(false);
        rateButton.setTextColor(-4342339);
    }

    /**
     * True if either the JVM default locale or the locale of the context's resource configuration
     * counts as Indonesian; the default is checked first and a null configuration gives false.
     */
    public static boolean isIndonesian(Context context) {
        if (isIndonesianLocale(Locale.getDefault())) {
            return true;
        }
        Configuration config = context.getResources().getConfiguration();
        return config != null && isIndonesianLocale(config.locale);
    }

    /**
     * A locale matches on country ID in any case, or on a lower-cased language code starting with
     * in, so Locale("in", "") and Locale("en", "id") both match. A null locale, or any exception
     * while reading it, gives false.
     */
    private static boolean isIndonesianLocale(Locale locale) {
        if (locale != null) {
            try {
                String country = locale.getCountry();
                String language = locale.getLanguage();
                // TextUtils.isEmpty skips the empty codes Locale returns when a part is absent.
                if (!TextUtils.isEmpty(country) && country.equalsIgnoreCase("ID")) {
                    return true;
                }
                if (!TextUtils.isEmpty(language) && language.toLowerCase().startsWith("in")) {
                    return true;
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Second step for a five-star rating: offers to open the store page. Cancel reports onCancel
     * and a NoReview event; rate reports a Review event, opens the store page, then calls onRated.
     * If building or showing fails, the error goes to trackError and is printed, and no listener
     * method runs.
     */
    private void showLikeDialog(final Context context, final RateActionListener listener, final RateTracker rateTracker) {
        try {
            if (rateTracker != null) {
                rateTracker.trackEvent("AppRate_new", "Like", "", null);
            }
            RateDialog.RateDialogBuilder builder = new RateDialog.RateDialogBuilder(context);
            View view = LayoutInflater.from(context).inflate(RateResources.Layouts.lib_dialog_rate_to_google_play, null);
            builder.setView(view);
            // Kept final so the click handlers below can dismiss it.
            final Dialog dialog = builder.create();
            Button cancelButton = (Button) view.findViewById(RateResources.Ids.btn_cancel);
            // Labels are upper-cased from string resources using the default locale's case rules.
            cancelButton.setText(context.getString(RateResources.Strings.lib_cancel).toUpperCase());
            // These handlers run later, on click, after this method has returned, so the
            // surrounding try does not cover them.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                    if (rateTracker != null) {
                        rateTracker.trackEvent("AppRate_new", "Like", "NoReview", null);
                    }
                }
            });
            Button rateButton = (Button) view.findViewById(RateResources.Ids.btn_rate);
            rateButton.setText(context.getString(RateResources.Strings.lib_rate_on_google).toUpperCase());
            rateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (rateTracker != null) {
                        rateTracker.trackEvent("AppRate_new", "Like", "Review", null);
                    }
                    // Passes this app's own package name, so the page opened is the current app's.
                    ShareUtils.openStorePage(context, context.getPackageName());
                    if (listener != null) {
                        listener.onRated();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {

            if (rateTracker != null) {
                rateTracker.trackError("NewRateManager/asdForReview", e, false);
            }
            e.printStackTrace();
        }
    }

    /**
     * Second step for ratings 1 to 4: asks which of five fixed reasons apply. Cancel reports
     * onCancel and a NoFeedback event; submit reports a Feedback event, one feeback_option event
     * per checked box, then exactly one of onFeedbackSent or onFeedbackEmpty. Build errors go to
     * trackError as in showLikeDialog.
     */
    private void showFeedbackDialog(final Context context, final RateActionListener listener, final RateTracker rateTracker) {
        try {
            if (rateTracker != null) {
                rateTracker.trackEvent("AppRate_new", "DoNotLike", "", null);
            }
            RateDialog.RateDialogBuilder builder = new RateDialog.RateDialogBuilder(context);
            View view = LayoutInflater.from(context).inflate(RateResources.Layouts.lib_dialog_rate_feedback, null);
            builder.setView(view);
            final Dialog dialog = builder.create();
            // The boxes are read only when submit is clicked, not when the dialog is built.
            final CheckBox checkBox1 = (CheckBox) view.findViewById(RateResources.Ids.feedback_option_1);
            final CheckBox checkBox2 = (CheckBox) view.findViewById(RateResources.Ids.feedback_option_2);
            final CheckBox checkBox3 = (CheckBox) view.findViewById(RateResources.Ids.feedback_option_3);
            final CheckBox checkBox4 = (CheckBox) view.findViewById(RateResources.Ids.feedback_option_4);
            final CheckBox checkBox5 = (CheckBox) view.findViewById(RateResources.Ids.feedback_option_5);
            Button cancelButton = (Button) view.findViewById(RateResources.Ids.btn_cancel);
            cancelButton.setText(context.getString(RateResources.Strings.lib_cancel).toUpperCase());
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                    if (rateTracker != null) {
                        rateTracker.trackEvent("AppRate_new", "DoNotLike", "NoFeedback", null);
                    }
                }
            });
            Button submitButton = (Button) view.findViewById(RateResources.Ids.btn_submit);
            submitButton.setText(context.getString(RateResources.Strings.lib_five_stars_submit).toUpperCase());
            submitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (rateTracker != null) {
                        // Tracked on every submit, even when no box is checked.
                        rateTracker.trackEvent("AppRate_new", "DoNotLike", "Feedback", null);
                    }
                    // Each label is fixed English text tied to a box position, so the order of the
                    // option ids decides what is reported. For example, with boxes 2 and 5 checked
                    // the tracker gets Feedback, no function and bad translation, then
                    // onFeedbackSent runs.
                    if (checkBox1.isChecked() && rateTracker != null) {
                        rateTracker.trackEvent("AppRate_new", "feeback_option", "bad design", null);
                    }
                    if (checkBox2.isChecked() && rateTracker != null) {
                        rateTracker.trackEvent("AppRate_new", "feeback_option", "no function", null);
                    }
                    if (checkBox3.isChecked() && rateTracker != null) {
                        rateTracker.trackEvent("AppRate_new", "feeback_option", "not easy to use", null);
                    }
                    if (checkBox4.isChecked() && rateTracker != null) {
                        rateTracker.trackEvent("AppRate_new", "feeback_option", "too complicated", null);
                    }
                    if (checkBox5.isChecked() && rateTracker != null) {
                        rateTracker.trackEvent("AppRate_new", "feeback_option", "bad translation", null);
                    }
                    // Any checked box counts as sent feedback; with none checked an extra nothing
                    // checked event is tracked and onFeedbackEmpty runs instead.
                    if (checkBox1.isChecked() || checkBox2.isChecked() || checkBox3.isChecked() || checkBox4.isChecked() || checkBox5.isChecked()) {
                        if (listener != null) {
                            listener.onFeedbackSent();
                        }
                    } else {
                        if (rateTracker != null) {
                            rateTracker.trackEvent("AppRate_new", "feeback_option", "nothing checked", null);
                        }
                        if (listener != null) {
                            listener.onFeedbackEmpty();
                        }
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {

            if (rateTracker != null) {
                rateTracker.trackError("NewRateManager/askForFeedback", e, false);
            }
            e.printStackTrace();
        }
    }

    /**
     * Entry point that shows the star dialog on the given context. The Show event is tracked
     * before the locale check, so it is reported even when the dialog is then skipped, and in that
     * case no listener method is called. It must run before any star click, since it sets the view
     * fields StarClickListener and updateResultViews use.
     */
    public void showRate(final Context context, final RateActionListener listener, final RateTracker rateTracker) {
        try {
            if (rateTracker != null) {
                rateTracker.trackEvent("AppRate_new", "Show", "", null);
            }
            // The rating dialog is not shown for Indonesian locales
            if (isIndonesian(context)) {
                return;
            }
            RateDialog.RateDialogBuilder builder = new RateDialog.RateDialogBuilder(context);
            View view = LayoutInflater.from(context).inflate(RateResources.Layouts.lib_dialog_rate, null);
            builder.setView(view);
            final Dialog dialog = builder.create();
            // Stored in fields, unlike the follow-up dialogs' views, because the star handler and
            // updateResultViews reach them later.
            rateTip = (TextView) view.findViewById(RateResources.Ids.rate_tip);
            rateResultTip = (TextView) view.findViewById(RateResources.Ids.rate_result_tip);
            Button cancelButton = (Button) view.findViewById(RateResources.Ids.btn_cancel);
            // Closing here only reports onCancel; no tracker event is sent for it.
            cancelButton.setText(context.getString(RateResources.Strings.lib_new_five_stars_close).toUpperCase());
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            // Starts disabled in the same color updateResultViews uses for the no-rating state, so
            // a star must be picked before it works.
            rateButton = (Button) view.findViewById(RateResources.Ids.btn_rate);
            rateButton.setEnabled(false);
            rateButton.setTextColor(-4342339);
            rateButton.setText(context.getString(RateResources.Strings.lib_rate).toUpperCase());
            rateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // Read at click time: only a rating of 5 opens the store dialog, and 1 to 4
                    // open the feedback dialog. This dialog is dismissed before the next one is
                    // shown.
                    if (selectedRating > 4) {
                        showLikeDialog(context, listener, rateTracker);
                    } else {
                        showFeedbackDialog(context, listener, rateTracker);
                    }
                }
            });
            starOne = (ImageButton) view.findViewById(RateResources.Ids.rate_star_1);
            starTwo = (ImageButton) view.findViewById(RateResources.Ids.rate_star_2);
            starThree = (ImageButton) view.findViewById(RateResources.Ids.rate_star_3);
            starFour = (ImageButton) view.findViewById(RateResources.Ids.rate_star_4);
            starFive = (ImageButton) view.findViewById(RateResources.Ids.rate_star_5);
            // One shared listener serves all five stars and tells them apart by view id.
            StarClickListener starClickListener = new StarClickListener();
            starOne.setOnClickListener(starClickListener);
            starTwo.setOnClickListener(starClickListener);
            starThree.setOnClickListener(starClickListener);
            starFour.setOnClickListener(starClickListener);
            starFive.setOnClickListener(starClickListener);
            dialog.show();
            return;
        } catch (Exception e) {

            // Build or show errors are reported and printed, and the listener gets no callback.
            if (rateTracker != null) {
                rateTracker.trackError("NewRateManager/showRate", e, false);
            }
            e.printStackTrace();
            return;
        }
    }

    /**
     * Applies one star tap to selectedRating and the star images, keeping stars 1..n on and the
     * rest off for rating n. Tapping the star equal to the current rating lowers it by one and
     * turns only that star off; tapping any other star sets the rating to its position. For
     * example, rating 3 then tapping star 3 gives rating 2, and rating 0 then tapping star 4 gives
     * rating 4 with stars 1 to 4 on.
     */
    private class StarClickListener implements View.OnClickListener {
        private StarClickListener() {
        }

        public void onClick(View v) {
            // Only a move away from 0 animates; changes between two non-zero ratings, or back to
            // 0, update the views at once.
            boolean animate = false;
            int id = v.getId();
            if (id == RateResources.Ids.rate_star_1) {
                // Deselecting star 1 returns to 0, so updateResultViews restores the hint and
                // disables the rate button.
                if (selectedRating == 1) {
                    selectedRating = 0;
                    starOne.setImageResource(RateResources.Drawables.lib_rate_star);
                } else {
                    if (selectedRating == 0) {
                        animate = true;
                    }
                    selectedRating = 1;
                    starOne.setImageResource(RateResources.Drawables.lib_rate_star_on);
                    starTwo.setImageResource(RateResources.Drawables.lib_rate_star);
                    starThree.setImageResource(RateResources.Drawables.lib_rate_star);
                    starFour.setImageResource(RateResources.Drawables.lib_rate_star);
                    starFive.setImageResource(RateResources.Drawables.lib_rate_star);
                }
            } else if (id == RateResources.Ids.rate_star_2) {
                if (selectedRating == 2) {
                    selectedRating = 1;
                    starTwo.setImageResource(RateResources.Drawables.lib_rate_star);
                } else {
                    if (selectedRating == 0) {
                        animate = true;
                    }
                    selectedRating = 2;
                    starOne.setImageResource(RateResources.Drawables.lib_rate_star_on);
                    starTwo.setImageResource(RateResources.Drawables.lib_rate_star_on);
                    starThree.setImageResource(RateResources.Drawables.lib_rate_star);
                    starFour.setImageResource(RateResources.Drawables.lib_rate_star);
                    starFive.setImageResource(RateResources.Drawables.lib_rate_star);
                }
            } else if (id == RateResources.Ids.rate_star_3) {
                if (selectedRating == 3) {
                    selectedRating = 2;
                    starThree.setImageResource(RateResources.Drawables.lib_rate_star);
                } else {
                    if (selectedRating == 0) {
                        animate = true;
                    }
                    selectedRating = 3;
                    starOne.setImageResource(RateResources.Drawables.lib_rate_star_on);
                    starTwo.setImageResource(RateResources.Drawables.lib_rate_star_on);
                    starThree.setImageResource(RateResources.Drawables.lib_rate_star_on);
                    starFour.setImageResource(RateResources.Drawables.lib_rate_star);
                    starFive.setImageResource(RateResources.Drawables.lib_rate_star);
                }
            } else if (id == RateResources.Ids.rate_star_4) {
                if (selectedRating == 4) {
                    selectedRating = 3;
                    starFour.setImageResource(RateResources.Drawables.lib_rate_star);
                } else {
                    if (selectedRating == 0) {
                        animate = true;
                    }
                    selectedRating = 4;
                    starOne.setImageResource(RateResources.Drawables.lib_rate_star_on);
                    starTwo.setImageResource(RateResources.Drawables.lib_rate_star_on);
                    starThree.setImageResource(RateResources.Drawables.lib_rate_star_on);
                    starFour.setImageResource(RateResources.Drawables.lib_rate_star_on);
                    starFive.setImageResource(RateResources.Drawables.lib_rate_star);
                }
            } else if (id == RateResources.Ids.rate_star_5) {
                if (selectedRating == 5) {
                    selectedRating = 4;
                    starFive.setImageResource(RateResources.Drawables.lib_rate_star);
                } else {
                    if (selectedRating == 0) {
                        animate = true;
                    }
                    selectedRating = 5;
                    starOne.setImageResource(RateResources.Drawables.lib_rate_star_on);
                    starTwo.setImageResource(RateResources.Drawables.lib_rate_star_on);
                    starThree.setImageResource(RateResources.Drawables.lib_rate_star_on);
                    starFour.setImageResource(RateResources.Drawables.lib_rate_star_on);
                    starFive.setImageResource(RateResources.Drawables.lib_rate_star_on);
                }
            } else {
                // Clicks from views with other ids leave state and views as they are.
                return;
            }
            // Uses the clicked view's context to load the rating strings.
            updateResultViews(v.getContext(), animate);
        }
    }
}
