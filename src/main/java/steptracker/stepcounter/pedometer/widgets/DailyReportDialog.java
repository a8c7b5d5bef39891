/*
 * Shows yesterday's step count and a weekly average in a dialog of fixed content. The constructor
 * inflates the layout, and bindViews caches its views into fields before populateData fills them,
 * so those two calls must stay in that order. populateData reads per-day step records from
 * StepInfoStore for the span from week start to yesterday and adds AchievementUtils.todaySteps.
 * Every handled button in onClick opens its screen, logs an analytics event, sets clicked and
 * dismisses. onDismiss logs a separate event only when clicked is still false, which means the
 * dialog closed without a button.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.Calendar;
import java.util.Locale;

import steptracker.stepcounter.pedometer.RecordsContainerActivity;
import steptracker.stepcounter.pedometer.ReminderActivity;
import steptracker.stepcounter.pedometer.ShareReportActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;

import unnamed.SpanUtils;
import unnamed.StepInfoStore;
import unnamed.TimeUtils;
import unnamed.UsageTracker;

/**
 * 每日报告弹窗
 */

public class DailyReportDialog extends android.support.v7.app.AlertDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    TextView yesterdayDateView;
    TextView yesterdayStepView;
    TextView stepsView;
    TextView weeklyAverageView;
    TextView historyView;
    TextView shareView;
    TextView reminderSettingsView;
    ImageView closeButton;
    View mainLayout;
    /**
     * Set before each dismiss in onClick, so that onDismiss can tell a button close from any other
     * close and each dismissal logs one event.
     */
    boolean clicked = false;

    public DailyReportDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_daily_report, null);
        bindViews(view);
        populateData();
        setView(view);
        // Outside touches are ignored, so only a button or back can close the dialog.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    private void shareReport(Context context) {
        Intent intent = new Intent(context, ShareReportActivity.class);
        AchievementUtils.startActivitySafe(context, intent);
    }

    private void populateData() {
        Context context = getContext();
        // setClipToOutline exists only from API 21, so older devices show the layout unclipped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mainLayout.setClipToOutline(true);
        }
        historyView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        reminderSettingsView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        historyView.setText(SpanUtils.withIcon(context, context.getString(R.string.history), R.drawable.vector_ic_history_12, 0));
        shareView.setText(SpanUtils.withIcon(context, context.getString(R.string.share), R.drawable.vector_ic_share_12, 0));
        reminderSettingsView.setText(AchievementUtils.underlineSpan(context.getString(R.string.reminder_settings)));

        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.DAY_OF_YEAR, -1);
        long yesterday = TimeUtils.toDayKey(instance);
        java.text.DateFormat dateFormat = TimeUtils.getDateFormat(context);
        String yesterdayDateString = dateFormat.format(instance.getTime());
        yesterdayDateView.setText(yesterdayDateString);
        Log.i("reportlog", "yesterday = " + yesterday);

        instance = Calendar.getInstance();
        instance.add(Calendar.DAY_OF_YEAR, 0);
        long today = TimeUtils.toDayKey(instance);
        Log.i("reportlog", "today = " + today);

        instance = Calendar.getInstance();
        // Moves back (index of yesterday + 1) days from now, which is yesterday minus its index.
        // For example, an index of 3 gives a start 4 days before today, and an index of 0 makes
        // weekStart equal yesterday.
        instance.add(Calendar.DAY_OF_YEAR, (-TimeUtils.getWeekdayIndex(context,
                yesterday)) - 1);
        long weekStart = TimeUtils.toDayKey(instance);
        Log.i("reportlog", "DateUtils.getWeekStartPassed(context, yesterday) = " + TimeUtils.getWeekdayIndex(context,
                yesterday));
        Log.i("reportlog", "weekStart = " + weekStart);

        UsageTracker[] result = StepInfoStore.findInRange(context, weekStart, yesterday);
        Log.i("reportlog", "today = " + today);
        Log.i("reportlog", "DateUtils.getWeekStartPassed(context, today) = " + TimeUtils.getWeekdayIndex(context,
                today));
        int total;
        int days = 0;
        // When today's index is 0 the sum starts empty. Otherwise today's live count is counted as
        // one day, even if it is zero.
        if (TimeUtils.getWeekdayIndex(context, today) == 0) {
            total = 0;
            days = 0;
        } else {
            total = AchievementUtils.todaySteps;
            days = 1;
        }

        int todayStep = 0;

        // A null result leaves the yesterday value at 0 and bases the average on today's count
        // alone.
        if (result != null) {
            UsageTracker tracker;
            for (int i = 0, length = result.length; i < length; i++) {
                tracker = result[i];
                Log.i("reportlog", tracker.periodKey + " " + tracker.getSampleCount());
                // todayStep holds the record whose key equals yesterday, and only that record sets
                // the large number.
                if (tracker.periodKey == yesterday) {
                    todayStep = tracker.getSampleCount();
                }
                // Days with zero samples are skipped. For example, records of 4000, 0 and 6000
                // plus today's 2000 give 12000 over 3 days, an average of 4000.
                if (tracker.getSampleCount() != 0) {
                    days++;
                    total += tracker.getSampleCount();
                }
            }
        }
        // Guards the division below when no day had steps, so the result is 0 over 1.
        if (days == 0) {
            days = 1;
        }
        yesterdayStepView.setText(String.valueOf(todayStep));

        String steps = LanguageUtils.getStepsLabel(context, todayStep);
        stepsView.setText(steps);
        String str = String.format(Locale.getDefault(), "%s %s", context.getString(R.string.weekly_average), AchievementUtils.formatCalories(context, total * 1.0 / days));
        weeklyAverageView.setText(str);


    }

    private void bindViews(View view) {
        mainLayout = view.findViewById(R.id.cl_main);
        yesterdayDateView = (TextView) mainLayout.findViewById(R.id.tv_yesterday_date);
        yesterdayStepView = (TextView) mainLayout.findViewById(R.id.tv_yesterday_step);
        stepsView = (TextView) mainLayout.findViewById(R.id.tv_steps);
        weeklyAverageView = (TextView) mainLayout.findViewById(R.id.tv_weekly_average);
        historyView = (TextView) mainLayout.findViewById(R.id.tv_history);
        shareView = (TextView) mainLayout.findViewById(R.id.tv_share);
        reminderSettingsView = (TextView) mainLayout.findViewById(R.id.tv_reminder_settings);
        // The close icon is looked up in the root view, not in cl_main.
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        int id = v.getId();
        // Stays null for ids not listed, so those views log nothing but still close the dialog.
        String value = null;
        switch (id) {
            case R.id.iv_close:
                value = "关闭";
                break;
            case R.id.tv_history:
                value = "点击历史";
                RecordsContainerActivity.start(context, false);
                break;
            case R.id.tv_share:
                shareReport(context);
                value = "点击分享";
                break;
            case R.id.tv_reminder_settings:
                value = "点击提醒设置";
                ReminderActivity.launchWithType(context, 0);
                break;
        }
        if (value != null) {
            Analytics.logEventSample1WithValue(context, "用户统计", "每日报告", value, null);
        }
        // Set before dismiss, because dismiss triggers onDismiss, which reads this flag.
        clicked = true;
        dismiss();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!clicked) {
            Analytics.logEventSample1WithValue(getContext(), "用户统计", "每日报告", "直接返回", null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = this.getWindow();
        if (window != null) {
            // -2 is WRAP_CONTENT for width and height, so the window wraps the inflated layout.
            window.setLayout(-2, -2);
            window.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.color.no_color));
        }
    }
}
