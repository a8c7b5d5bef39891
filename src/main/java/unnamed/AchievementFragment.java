/*
 * Shows the step and calorie badges earned over the current week, which can then be shared as a
 * screenshot. refreshBadges adds today's steps and calories to the week totals from
 * AchievementUtils and matches them against two six-entry threshold tables. It dims locked badges,
 * draws one progress arc and fills the head area through refreshBadgeItem. A status broadcast
 * reloads the numbers and runs refreshBadges again. Sharing runs as a chain of handler messages:
 * the menu enters share mode, a delayed STATUS_REQUEST draws the head area into a bitmap,
 * ScreenShotSaver writes the JPEG on its own thread, and STATUS_RESULT_PATH or STATUS_ERROR sends
 * the share intent or shows an error before leaving share mode.
 */
package unnamed;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldadex.stepcounter.common.helper.WeakHandler;
import com.zaldadex.stepcounter.common.widgets.SlideShineImageView;
import com.jiu.bjjbstep.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import steptracker.stepcounter.pedometer.provider.MyFileProvider;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.FileUtils;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import steptracker.stepcounter.pedometer.view.ProgressView;

/**
 * Listens for clicks on the six step badges and implements WeakHandler.MessageCallback, whose
 * handleMessage2 receives the status codes posted to handler, including those from the saver
 * thread.
 */
public class AchievementFragment extends ResultFragment implements View.OnClickListener,
        WeakHandler.MessageCallback {

    //================== static ==================

    private static final int[] stepThresholds = new int[] {
            5000, 10000, 15000, 50000, 80000, 120000
    };

    /**
     * Parallel to stepThresholds: entry i is the badge for reaching stepThresholds[i], and both
     * arrays hold six entries.
     */
    private static final int[] badgeIcons = new int[] {
            R.drawable.vector_ic_badge_1, R.drawable.vector_ic_badge_2,
            R.drawable.vector_ic_badge_3, R.drawable.vector_ic_badge_4,
            R.drawable.vector_ic_badge_5, R.drawable.vector_ic_badge_6,
    };

    /**
     * Message.what codes for handler: STATUS_REQUEST comes from the share menu, STATUS_RESULT_PATH
     * and STATUS_ERROR from ScreenShotSaver, and the last two from the permission result.
     */
    private static final int STATUS_REQUEST = 0;
    private static final int STATUS_RESULT_PATH = 1;
    private static final int STATUS_ERROR = 2;
    private static final int STATUS_NO_PERMISSION = 3;
    private static final int STATUS_DENY_PERMISSION = 4;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 256;

    /**
     * Scans the thresholds from the highest down and returns the 1-based position of the first one
     * not above calorie, or 0 below 250; for example 1200 stops at 1000 (index 2) and returns 3.
     */
    public static int calorieLevel(double calorie) {
        int lv = 0;
        checkLoop:
        for(int i=calorieThresholds.length-1; i>=0; i--) {
            // Written as not-less-than, so a NaN calorie value passes at the top threshold and
            // yields level 6.
            if (!(calorie<calorieThresholds[i])) {
                lv = i+1;
                break checkLoop;
            }
        }
        return lv;
    }

    /**
     * Six calorie thresholds, index-aligned with calorieBadges.
     */
    private static final int[] calorieThresholds = new int[] {
            250, 500, 1000, 2000, 3500, 5000
    };

    /**
     *
     * @param iv
     * @return badge level, 0 for init state
     */
    public static int applyStepBadge(ImageView iv, int step) {
        // Same top-down scan as calorieLevel: 16000 steps first reaches 15000 (index 2), so the
        // level is 3 and the icon is badgeIcons[2], while 0 to 4999 steps give level 0.
        int lv = 0;
        checkLoop:
        for(int i=stepThresholds.length-1; i>=0; i--) {
            if (step>=stepThresholds[i]) {
                lv = i+1;
                break checkLoop;
            }
        }

        // A null view is allowed, which lets refreshBadgeItem compute only the level.
        if (iv!=null) {
            if (lv==0) {
                iv.setImageResource(R.drawable.vector_ic_badge_unknown);
            } else {
                // The clamp keeps the index inside badgeIcons even if stepThresholds were longer
                // than it.
                iv.setImageResource(badgeIcons[Math.min(badgeIcons.length-1, lv-1)]);
            }
        }
        return lv;
    }

    /**
     * Worker thread that writes the captured bitmap to a JPEG and reports through the fragment's
     * handler. It holds the fragment only weakly, so a running save does not keep the fragment
     * reachable.
     */
    private static class ScreenShotSaver extends Thread {

        final WeakReference<AchievementFragment> activityRef;
        Bitmap bitmap;

        public ScreenShotSaver(AchievementFragment activity, Bitmap bmp) {
            activityRef = new WeakReference<>(activity);
            bitmap = bmp;
        }

        @Override
        public void run() {
            // If the fragment is gone or detached, the thread returns without posting any message.
            final AchievementFragment activity = activityRef.get();
            if (activity==null) {
                return;
            }
            Context context = activity.getContext();
            if (context==null) {
                return;
            }
            // Permission is checked again here; without it nothing is written and no message is
            // posted.
            if (!activity.hasStoragePermission(context)) {
                return;
            }

            String dirPath = FileUtils.getImagesDirectory(context);
            // The file name is fixed, so each share overwrites the previous screenshot.
            File f = new File(dirPath, "screen_shot.jpg");
            try {
                FileOutputStream os = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
                os.flush();
                os.close();
                // Drops the bitmap reference once it is written so its memory can be reclaimed.
                bitmap = null;
                // The absolute path travels as msg.obj, and handleMessage2 checks that it is a
                // String before sharing it.
                Message msg = Message.obtain(activity.handler, STATUS_RESULT_PATH, f.getAbsolutePath());
                msg.sendToTarget();
            } catch (Exception e) {
                // Any failure while opening or writing the file is reported as STATUS_ERROR, which
                // shows a toast and leaves share mode.
                activity.handler.sendEmptyMessage(STATUS_ERROR);
                e.printStackTrace();
            }
        }
    }

    //================== instance ==================

    Toolbar toolbar;
    /**
     * commonArea moves between scrollView and headArea when share mode starts and ends, and these
     * three fields are rebound after each move.
     */
    ScrollView scrollView;
    LinearLayout headArea;
    LinearLayout commonArea;

    /**
     * Six slots filled by bindViews, index-aligned with stepThresholds; they must be bound before
     * bindBadgeClicks, refreshBadges, onResume or onPause loop over them.
     */
    SlideShineImageView[] stepBadges = new SlideShineImageView[] {null, null, null, null, null, null};
    /**
     * Index-aligned with calorieThresholds and rebound on every bindViews call.
     */
    ImageView[] calorieBadges = new ImageView[] {null, null, null, null, null, null};

    /**
     * Kept so onDestroyView can unregister the receiver that setupReceiver registered.
     */
    StatusReceiver statusReceiver = null;
    boolean resumed = false;

    /**
     * Stops a second tap on the share item from entering share mode again while a capture is in
     * progress.
     */
    boolean inShareMode = false;

    ImageView headBadgeIcon;
    TextView headText1;
    TextView headText2;
    TextView headText3;
    TextView stepsDateRange;
    TextView caloriesDateRange;

    /**
     * weekStart and weekEnd are TimeUtils day keys, and lastRefreshTime holds the day key of the
     * last date-range update rather than a time in milliseconds.
     */
    long weekStart = 0L;
    long lastRefreshTime = 0L;
    long weekEnd = 0L;
    /**
     * Today's values only; refreshBadges and refreshBadgeItem add the week totals to them.
     */
    int steps = 0;
    double calories = 0;

    /**
     * Cached by setupReceiver, or lazily by layoutBadges, for the size scaling.
     */
    DisplayMetrics displayMetrics =null;

    /**
     * Index-aligned with stepBadges; at most one of them is visible after refreshBadges.
     */
    ProgressView[] stepProgressViews = new ProgressView[]{null,null,null,null,null,null};
    ProgressView headProgress;

    WeakHandler<AchievementFragment> handler;

    /**
     * Icon last chosen by refreshBadgeItem for the head area.
     */
    private int currentBadgeRes;
    /**
     * Threshold of the highest step badge reached; it is set only when at least one badge is
     * reached and appears in the share text only when it is non-zero.
     */
    private int nextStepGoal = 0;
    /**
     * Index of the step badge whose progress arc is shown; refreshBadgeItem draws the head arc
     * only for this index.
     */
    private int progressBadgeIndex = 0;
    /**
     * Kept so that share mode can rebind views after moving the layout, and cleared in
     * onDestroyView.
     */
    private View rootView = null;

    /**
     * Out-of-range indexes such as -1 or 6 return 0 instead of throwing.
     */
    public static int badgeIconAt(int idx) {
        return (idx>=0 && idx<badgeIcons.length) ? badgeIcons[idx] : 0;
    }

    /**
     * Broadcast extras take priority, and missing keys read as 0 and 0.0; without extras, the
     * shared today status is refreshed first and then read.
     */
    private void loadData(Context context, Bundle bundle) {
        double shareCal = 0.0D;
        if (bundle!=null) {
            steps = bundle.getInt("bundle_key_steps");
            shareCal = bundle.getDouble("bundle_key_calorie");
        } else {
            Log.d("AchievementFragment", "setData with shared static value");
            AchievementUtils.refreshTodayStatus(context);
            steps = AchievementUtils.todaySteps;
            shareCal = AchievementUtils.todayCalories;
        }
        calories = shareCal;
    }

    /**
     * Needs weekStart and weekEnd from onResume. Locale.ENGLISH affects only the " - " join, and
     * both labels get the same text.
     */
    private void updateDateRange() {
        Date start = TimeUtils.dayKeyToCalendar(weekStart).getTime();
        Date end = TimeUtils.dayKeyToCalendar(weekEnd).getTime();
        SimpleDateFormat fmt = TimeUtils.getYearFormat(getContext());
        String range = String.format(Locale.ENGLISH, "%s - %s", fmt.format(start), fmt.format(end));
        stepsDateRange.setText(range);
        caloriesDateRange.setText(range);
    }

    /**
     * Registers the status receiver and then does the first badge pass. It relies on bindViews
     * having filled the badge arrays, which is why onCreateView calls it last.
     */
    private void setupReceiver() {
        Context context = getContext();
        final Resources resources = context.getResources();
        displayMetrics = resources.getDisplayMetrics();

        statusReceiver = new StatusReceiver();
        IntentFilter filter = new IntentFilter("com.jiu.bjjbstep.BROADCAST_STATUS");
        context.registerReceiver(statusReceiver, filter);

        bindBadgeClicks();
        refreshBadges();
    }

    /**
     * Click listeners go on the current badge views only, so this must run again after every
     * bindViews that replaces them.
     */
    private void bindBadgeClicks() {
        for (SlideShineImageView shineView : stepBadges) {
            shineView.setOnClickListener(this);
        }
    }

    /**
     * Recomputes every badge from week totals plus today's values; the locals steps and calories
     * shadow the fields of the same name.
     */
    private void refreshBadges() {
        final Context context = getContext();
        layoutBadges(context);

        // 0 selects the week's steps, 1 the week's calories
        int steps = this.steps + AchievementUtils.getWeekStepOrCalorie(context, 0).intValue();
        // Calories are truncated to an int before the threshold comparisons.
        int calories = (int) (this.calories + AchievementUtils.getWeekStepOrCalorie(context, 1).doubleValue());
        int bestLv = AchievementUtils.getBestBadge(context);
        int stepLv = applyStepBadge(headBadgeIcon, steps);
        if (stepLv!=0) {
            nextStepGoal = stepThresholds[stepLv-1];
        }

        // Highest index shown as earned: the current step level minus one, or the stored best
        // badge if that is higher. With 16000 steps (stepLv 3) and a best of 1, headLv is 2; with
        // a best of 4, headLv is 4.
        int headLv = (bestLv<stepLv-1) ? stepLv-1 : bestLv;
        // Number of badges drawn fully opaque, capped at 5 so that at least the last stays dim
        // until all six are reached.
        int headMax = Math.min(stepLv, stepThresholds.length-1);
        boolean recentLv = AchievementUtils.consumeRecentBadge(context);
        // With stepLv 3 and headLv 4, badges 0 to 2 are opaque, badges 3 and 4 show their icons at
        // 0.3 alpha, and badge 5 shows the unknown icon.
        for(int i=0; i<stepBadges.length; i++) {
            stepBadges[i].setShowAnimate(false);

            if (i>headLv) {
                stepBadges[i].setImageResource(R.drawable.vector_ic_badge_unknown);
                stepBadges[i].setAlpha(0.3f);
            } else {
                stepBadges[i].setImageResource(badgeIcons[i]);
                // Only the top earned badge shines, and only when consumeRecentBadge returned true
                // and that badge is inside the opaque range.
                if (i==headLv && recentLv && i<headMax) {
                    stepBadges[i].setShowAnimate(true);
                    stepBadges[i].startShine();
                }
                stepBadges[i].setAlpha((i<headMax || stepLv == stepBadges.length) ? 1.0f : 0.3f);
            }
        }

        // Each calorie badge is lit on its own when calories reach its threshold; lv is reset on
        // every pass, so it is not a running level. For example, 1200 lights badges 0 to 2.
        int lv = 0;
        for(int i=calorieThresholds.length-1; i>=0; i--) {
            lv = (calories<calorieThresholds[i]) ? 0 : 1;
            calorieBadges[i].setAlpha(lv==0 ? 0.3f : 1.0f);
        }

        // The arc goes on the first badge at or after headMax, unless all six are reached or steps
        // is 0. With 16000 steps, badge 3 gets 360*16000/50000 = 115 degrees after integer
        // division.
        boolean progressAssigned = false;
        for(int i=0; i<stepProgressViews.length; i++) {
            if (i<headMax || stepLv==stepBadges.length || steps==0 || progressAssigned) {
                stepProgressViews[i].setVisibility(View.GONE);
            } else {
                stepProgressViews[i].setVisibility(View.VISIBLE);
                int per = 360 * steps / stepThresholds[i];
                stepProgressViews[i].setArc(8.f, per);
                if (!progressAssigned)  {
                    progressBadgeIndex = i;
                    progressAssigned = true;
                }
            }
        }

        // The head area describes the highest badge reached, or the first badge when none is
        // reached yet.
        refreshBadgeItem(Math.max(0, stepLv-1));
    }

    /**
     * Moves the badge grid into the head area so that a single drawing of headArea captures both.
     * It inflates a fresh copy of the common layout there and rebinds the fields to it. Click
     * listeners are bound again only on exit, so badges in this copy ignore taps until then.
     */
    private void enterShareMode() {
        Context context = getContext();
        inShareMode = true;
        scrollView.removeView(commonArea);
        LayoutInflater.from(context).inflate(R.layout.layout_common_badge, headArea);
        headArea.setBackgroundResource(R.drawable.bg);
        bindViews(rootView);
        refreshBadges();
    }

    /**
     * Reverses enterShareMode. commonArea here is the copy inside headArea that enterShareMode
     * bound, and bindViews must run before bindBadgeClicks so that the listeners land on the new
     * views.
     */
    private void exitShareMode() {
        Context context = getContext();
        headArea.removeView(commonArea);
        LayoutInflater.from(context).inflate(R.layout.layout_common_badge, scrollView);
        headArea.setBackground(null);
        bindViews(rootView);
        bindBadgeClicks();
        refreshBadges();
        inShareMode = false;
    }

    /**
     * Looks up all views from root; after a share-mode move, each common-layout id exists in only
     * one place, so the lookups find the current copy.
     */
    private void bindViews(View root) {
        headArea = (LinearLayout) root.findViewById(R.id.head_area);
        commonArea = (LinearLayout) root.findViewById(R.id.common_area);
        scrollView = (ScrollView) root.findViewById(R.id.sv_content);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);

        headBadgeIcon = root.findViewById(R.id.iv_head_badge_icon);
        headText1 = root.findViewById(R.id.tv_head_badge_text_1);
        headText2 = root.findViewById(R.id.tv_head_badge_text_2);
        headText3 = root.findViewById(R.id.tv_head_badge_text_3);

        TextView tvWeeklySteps = root.findViewById(R.id.tv_weekly_steps);
        stepsDateRange = root.findViewById(R.id.tv_steps_date_range);
        TextView tvWeeklyCalories = root.findViewById(R.id.tv_weekly_calories);
        caloriesDateRange = root.findViewById(R.id.tv_calories_date_range);

        stepBadges[0] = (SlideShineImageView) root.findViewById(R.id.iv_badge_step_1);
        stepBadges[1] = (SlideShineImageView) root.findViewById(R.id.iv_badge_step_2);
        stepBadges[2] = (SlideShineImageView) root.findViewById(R.id.iv_badge_step_3);
        stepBadges[3] = (SlideShineImageView) root.findViewById(R.id.iv_badge_step_4);
        stepBadges[4] = (SlideShineImageView) root.findViewById(R.id.iv_badge_step_5);
        stepBadges[5] = (SlideShineImageView) root.findViewById(R.id.iv_badge_step_6);
        calorieBadges[0] = (ImageView) root.findViewById(R.id.iv_badge_calories_1);
        calorieBadges[1] = (ImageView) root.findViewById(R.id.iv_badge_calories_2);
        calorieBadges[2] = (ImageView) root.findViewById(R.id.iv_badge_calories_3);
        calorieBadges[3] = (ImageView) root.findViewById(R.id.iv_badge_calories_4);
        calorieBadges[4] = (ImageView) root.findViewById(R.id.iv_badge_calories_5);
        calorieBadges[5] = (ImageView) root.findViewById(R.id.iv_badge_calories_6);
        headProgress = root.findViewById(R.id.iv_head_progressview);
        stepProgressViews[0] = (ProgressView) root.findViewById(R.id.iv_badge_step_progressview_1);
        stepProgressViews[1] = (ProgressView) root.findViewById(R.id.iv_badge_step_progressview_2);
        stepProgressViews[2] = (ProgressView) root.findViewById(R.id.iv_badge_step_progressview_3);
        stepProgressViews[3] = (ProgressView) root.findViewById(R.id.iv_badge_step_progressview_4);
        stepProgressViews[4] = (ProgressView) root.findViewById(R.id.iv_badge_step_progressview_5);
        stepProgressViews[5] = (ProgressView) root.findViewById(R.id.iv_badge_step_progressview_6);

        TextView bstep_text_1 = (TextView) root.findViewById(R.id.tv_badge_step_1);
        TextView bstep_text_2 = (TextView) root.findViewById(R.id.tv_badge_step_2);
        TextView bstep_text_3 = (TextView) root.findViewById(R.id.tv_badge_step_3);
        TextView bstep_text_4 = (TextView) root.findViewById(R.id.tv_badge_step_4);
        TextView bstep_text_5 = (TextView) root.findViewById(R.id.tv_badge_step_5);
        TextView bstep_text_6 = (TextView) root.findViewById(R.id.tv_badge_step_6);

        TextView bcal_text_1 = (TextView) root.findViewById(R.id.tv_badge_calories_1);
        TextView bcal_text_2 = (TextView) root.findViewById(R.id.tv_badge_calories_2);
        TextView bcal_text_3 = (TextView) root.findViewById(R.id.tv_badge_calories_3);
        TextView bcal_text_4 = (TextView) root.findViewById(R.id.tv_badge_calories_4);
        TextView bcal_text_5 = (TextView) root.findViewById(R.id.tv_badge_calories_5);
        TextView bcal_text_6 = (TextView) root.findViewById(R.id.tv_badge_calories_6);


        // Screens 480 px wide or narrower get smaller label text so the six badge captions fit.
        if(getResources().getDisplayMetrics().widthPixels <= 480){
            tvWeeklySteps.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            stepsDateRange.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tvWeeklyCalories.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            caloriesDateRange.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            bstep_text_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            bstep_text_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            bstep_text_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            bstep_text_4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            bstep_text_5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            bstep_text_6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

            bcal_text_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            bcal_text_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            bcal_text_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            bcal_text_4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            bcal_text_5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            bcal_text_6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        }
    }

    /**
     * Reads the shared today values without refreshing them, unlike loadData. It also creates
     * handler, which must exist before the menu or a permission result posts any message.
     */
    private void initData() {
        steps = AchievementUtils.todaySteps;
        calories = AchievementUtils.todayCalories;
        handler = new WeakHandler<>(this);
    }

    /**
     * Scales the head icon and text padding with screen height between 480 dp and 640 dp. For
     * example, at density 2 and 1120 px height the ratio is 0.5, giving a 125 dp (250 px) icon and
     * 9 dp (18 px) padding. Shorter screens are clamped to 100 dp and 2 dp.
     */
    private void layoutBadges(Context context) {
        if (displayMetrics==null) {
            final Resources resources = context.getResources();
            displayMetrics = resources.getDisplayMetrics();
        }

        // Returns early when the head views are not bound.
        if (headBadgeIcon==null || headProgress==null || headText1==null || headText2==null) {
            return;
        }

        // hMax and hMin are in pixels for comparison with heightPixels, while the icon and padding
        // figures are in dp until they are multiplied by density.
        float hMax = 640 * displayMetrics.density;
        float hMin = 480 * displayMetrics.density;
        float hMaxIcon = 150;
        float hMinIcon = 100;
        float hMaxPad = 16;
        float hMinPad = 2;
        if (displayMetrics.heightPixels < hMax) {
            float ratio = (displayMetrics.heightPixels - hMin) / (hMax - hMin);
            hMaxPad = hMinPad + (hMaxPad - hMinPad) * ratio;
            hMaxIcon = hMinIcon + (hMaxIcon - hMinIcon) * ratio;
        }

        if (hMaxPad<hMinPad) {
            hMaxPad = hMinPad;
        }

        if (hMaxIcon<hMinIcon) {
            hMaxIcon = hMinIcon;
        }

        int iconSize = (int)(hMaxIcon * displayMetrics.density);
        int padSize = (int)(hMaxPad * displayMetrics.density);
        headBadgeIcon.getLayoutParams().width = iconSize;
        headBadgeIcon.getLayoutParams().height = iconSize;
        headProgress.getLayoutParams().width = iconSize;
        headProgress.getLayoutParams().height = iconSize;
        headText1.setPadding(0, padSize, 0, 0);
        headText2.setPadding(0, 0, 0, padSize);
    }

    /**
     *
     * @param index, 0 for first step badge
     */
    private void refreshBadgeItem(int index) {
        // Recomputes the week total and the levels itself so that a badge click shows current
        // numbers. leave is the number of steps still missing for the chosen badge.
        Context context = getContext();
        int q = steps + AchievementUtils.getWeekStepOrCalorie(context, 0).intValue();
        int lv = applyStepBadge(null, q);
        int bestLv = AchievementUtils.getBestBadge(context);
        int headLv = (bestLv<lv-1) ? lv-1 : bestLv;

        int step = stepThresholds[index];
        int leave = step - q;
        // All six thresholds are reached (at least 120000 steps). Only the last badge shows the
        // completion text; the others fall through to show their threshold.
        if (lv==badgeIcons.length) {
            currentBadgeRes = badgeIcons[index];

            headBadgeIcon.setAlpha(1.0f);
            if (index==5) {
                headText1.setVisibility(View.INVISIBLE);
                headText2.setVisibility(View.INVISIBLE);
                headText3.setVisibility(View.VISIBLE);
                String more = String.format(Locale.getDefault(), "%d %s\n%s",
                        step,
                        getString(R.string.steps),
                        getString(R.string.complete_all_badge)
                );
                headText3.setText(more);
                headProgress.setVisibility(View.GONE);
                headBadgeIcon.setImageResource(currentBadgeRes);
                return;
            }
        } else {
            // An index at or below headLv shows its real icon even when leave is still positive,
            // which happens when the stored best badge is higher than this week's level.
            if (index>headLv) {
                currentBadgeRes = R.drawable.vector_ic_badge_unknown;
            } else {
                currentBadgeRes = badgeIcons[index];
            }

            // Unreached badge: dimmed icon plus remaining steps. With 16000 steps and badge 3, the
            // text reads 34000 steps, and the arc shows 115 degrees when badge 3 is
            // progressBadgeIndex.
            if (leave>0) {
                headBadgeIcon.setAlpha(0.3f);
                headText1.setVisibility(View.INVISIBLE);
                headText2.setVisibility(View.INVISIBLE);
                if (q==0 || index!=progressBadgeIndex) {
                    headProgress.setVisibility(View.GONE);
                } else {
                    headProgress.setVisibility(View.VISIBLE);
                    int per = 360 * q / step;
                    headProgress.setArc(13.f, per);
                }

                String unit = LanguageUtils.getStepsLabel(context, leave);
                // The count is bolded in HTML and inserted into the localized next-badge sentence
                // before fromHtml parses it.
                String textHtml = String.format(Locale.ENGLISH, "<b>%d %s</b>", leave, unit);
                headText3.setVisibility(View.VISIBLE);
                headText3.setText(AchievementUtils.fromHtml(getString(R.string.next_badge_description, textHtml)));

                headBadgeIcon.setImageResource(currentBadgeRes);
                return;
            } else {
                headBadgeIcon.setAlpha(1.0f);
            }
        }
        // A reached badge shows its threshold number and the steps label instead of the
        // remaining-steps sentence.
        headText1.setVisibility(View.VISIBLE);
        headText1.setText(String.valueOf(step));
        headText2.setVisibility(View.VISIBLE);
        headText2.setText(getString(R.string.steps));
        headText3.setVisibility(View.INVISIBLE);
        headProgress.setVisibility(View.GONE);
        headBadgeIcon.setImageResource(currentBadgeRes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are bound first, initData creates the handler and loads the
        // values, and setupReceiver then runs the first refreshBadges on the bound views.
        View view = inflater.inflate(R.layout.fragment_achievements, container, false);
        rootView = view;
        // views binding init data & events
        bindViews(view);
        initData();
        setupReceiver();
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * On Android M and later without storage permission, this asks for it and returns, and
     * onRequestPermissionsResult calls it again if the permission is granted. Otherwise it draws
     * headArea at twice its size and hands the bitmap to ScreenShotSaver; a 540x800 view becomes a
     * 1080x1600 ARGB bitmap of about 6.9 MB.
     */
    void captureScreenshot() {
        Context context = getContext();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && !hasStoragePermission(context)) {
            Toast.makeText(context, R.string.require_permission, Toast.LENGTH_SHORT).show();
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            return;
        }

        Toast.makeText(context, getString(R.string.taking_screenshot), Toast.LENGTH_SHORT).show();

        View v = headArea;
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth() * 2, v.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas screenShotCanvas = new Canvas(bitmap);
        screenShotCanvas.setBitmap(bitmap);
        // The 2x scale lets the normal draw fill the double-size bitmap at higher resolution.
        screenShotCanvas.scale(2.0F, 2.0F);
        headArea.draw(screenShotCanvas);
        new ScreenShotSaver(AchievementFragment.this, bitmap).start();
    }

    /**
     * A grant captures again and keeps share mode until the saver reports back. An empty result
     * counts as a denial. If the rationale should not be shown, the user is sent to app settings;
     * otherwise a denied message is posted. Either way share mode ends.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    captureScreenshot();
                } else {
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            handler.sendEmptyMessage(STATUS_NO_PERMISSION);
                            AchievementUtils.openAppSettings(getActivity());
                        } else {
                            handler.sendEmptyMessage(STATUS_DENY_PERMISSION);
                        }
                    }
                    exitShareMode();
                }
                return;
            }
        }
    }

    /**
     * Messages that arrive after the fragment is detached are dropped. Result and error both leave
     * share mode, while the two permission codes only show a toast because the permission path has
     * already left share mode.
     */
    @Override
    public void handleMessage2(Message msg) {
        Context context = getContext();
        if (context==null) {
            return;
        }

        final int whatWork = msg.what;
        switch (whatWork) {
            case STATUS_REQUEST:
                captureScreenshot();
                break;
            case STATUS_RESULT_PATH:
                String path = (String) (msg.obj instanceof String ? msg.obj : null);
                if (path!=null) {
                    shareScreenShot(path);
                }
                exitShareMode();
                break;
            case STATUS_ERROR:
                Toast.makeText(context, R.string.share_error, Toast.LENGTH_SHORT).show();
                exitShareMode();
                break;
            case STATUS_NO_PERMISSION:
                Toast.makeText(context, R.string.guide_to_settings, Toast.LENGTH_SHORT).show();
                break;
            case STATUS_DENY_PERMISSION:
                Toast.makeText(context, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_share, menu);
    }

    /**
     * Share mode is entered at once, and the capture is posted 200 ms later so the rebuilt head
     * area can be laid out before it is drawn. Taps during share mode are consumed without effect.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if(i == R.id.menu_share) {
            Analytics.logEventSample1WithValue(getContext(), "点击", "成就页面",
                    "分享", null);
            if(!inShareMode) {
                enterShareMode();
                handler.sendEmptyMessageDelayed(STATUS_REQUEST, 200L);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 0 equals PackageManager.PERMISSION_GRANTED; a null context keeps -100 and reports no
     * permission.
     */
    boolean hasStoragePermission(Context context) {
        int dis = -100;
        if(context != null) {
            dis = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return dis == 0;
    }

    /**
     * The share text carries the share_text line only when nextStepGoal is non-zero, followed by
     * the URL. The read-permission flag lets the chosen app open a content URI, and a failure to
     * start the chooser is logged instead of thrown.
     */
    void shareScreenShot(String path) {
        Context context = MyFileProvider.deviceContext(getContext());

        if (!hasStoragePermission(context)) {
            return;
        }

        Uri uri;

        // Paths under the cache directory, and every path from Android N on, are shared as
        // FileProvider content URIs. The authority must match the provider declared in the
        // manifest.
        boolean publicSpace = path.startsWith(context.getCacheDir().getAbsolutePath());
        File f = new File(path);
        if (publicSpace || Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.jiu.bjjbstep.fileprovider", f);
        } else {
            uri = Uri.fromFile(f);
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        StringBuffer sbf = new StringBuffer();
        if (nextStepGoal!=0) {
            sbf.append(getString(R.string.share_text, String.valueOf(nextStepGoal)));
            sbf.append("\n");
        }
        sbf.append(getString(R.string.share_url));
        String subject = getString(R.string.share_title, getString(R.string.app_name));

        intent.putExtra(Intent.EXTRA_TEXT, sbf.toString());
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
        } catch (Exception e) {
            Analytics.logException(context, "shareScreenShot", e, false);
        }
    }

    /**
     * Balances the registration made in setupReceiver on each view creation, so each view holds
     * only one receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context context = getContext();

        if (statusReceiver!=null) {
            context.unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
        rootView = null;
    }

    /**
     * Shows the tapped step badge in the head area. Ids other than the six badges return before
     * anything is logged.
     */
    @Override
    public void onClick(View v) {
        Context context = getContext();
        String eventId = "";
        switch (v.getId()) {
            case R.id.iv_badge_step_1:
                refreshBadgeItem(0);
                eventId = "成就0";
                break;
            case R.id.iv_badge_step_2:
                refreshBadgeItem(1);
                eventId = "成就1";
                break;
            case R.id.iv_badge_step_3:
                refreshBadgeItem(2);
                eventId = "成就2";
                break;
            case R.id.iv_badge_step_4:
                refreshBadgeItem(3);
                eventId = "成就3";
                break;
            case R.id.iv_badge_step_5:
                refreshBadgeItem(4);
                eventId = "成就4";
                break;
            case R.id.iv_badge_step_6:
                refreshBadgeItem(5);
                eventId = "成就5";
                break;
            default:
                return;
        }
        Analytics.logEventSample1WithValue(context, "点击", "成就页面", eventId, null);
    }

    /**
     * The week range is recomputed only when the day key differs from the last one handled, so the
     * first resume always computes it. The week runs from today plus the start offset through six
     * days later.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        long day = TimeUtils.getTodayKey();
        if(day != lastRefreshTime) {
            lastRefreshTime = day;

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int i = TimeUtils.getWeekStartOffset(getContext(), c.getTimeInMillis());
            c.add(Calendar.DAY_OF_YEAR, i);
            weekStart = TimeUtils.toDayKey(c);
            c.add(Calendar.DAY_OF_YEAR, 6);
            weekEnd = TimeUtils.toDayKey(c);
            updateDateRange();
        }

        // start shining if need
        for(SlideShineImageView shadowBadge : stepBadges) {
            shadowBadge.resumeShine();
        }
    }

    /**
     * Pauses each badge's shine, which onResume resumes.
     */
    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
        for(SlideShineImageView shadowBadge : stepBadges) {
            shadowBadge.pauseShine();
        }
    }

    /**
     * An inner class, so it can reload the fragment's values and run refreshBadges after a status
     * broadcast.
     */
    class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action==null) {
                return;
            }

            Bundle bundle = intent.getExtras();
            if("com.jiu.bjjbstep.BROADCAST_STATUS".equals(action)) {
                //update steps & calories
                loadData(context, bundle);
                refreshBadges();
            }
        }
    }
}
