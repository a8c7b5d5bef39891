/*
 * Builds the step report list, where each entry of an Integer list names the kind of row. Types 0,
 * 1 and 2 are the day, week and month step charts, 3 is a cross-promotion ad, 4 is a row filled by
 * AdManager2, and 5 is an achievement card at the top. The constructor and setData take the
 * history records and an Achievement, and updateAchievement keeps type 5 at index 0 only when an
 * Achievement is given and AbConfig allows it. showAd and updateManagerItem insert their rows at
 * index 1, and closeAd removes the ad row and records the user's choice. onBindViewHolder rebuilds
 * each chart from the current history on every bind, while the achievement row is bound into its
 * own layout and its text widths are rebalanced to fit.
 */
package unnamed;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldadex.stepcounter.achievement.view.ProgressWithDividerView;
import com.jiu.bjjbstep.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import steptracker.stepcounter.pedometer.ReportDetailActivity;
import steptracker.stepcounter.pedometer.external.achievement.AchievementContainerActivity;
import steptracker.stepcounter.pedometer.external.achievement.AchievementListActivity;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.ViewHelper;

public class ReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Ordered row types; the value of each entry is returned as the view type for its position.
     */
    private ArrayList<Integer> itemTypes = new ArrayList<>();
    private ArrayList<UsageTracker> historyItems;
    private Context context;
    /**
     * Ad shown by the type 3 row; while it is null, that row is left blank.
     */
    private CrossPromoAd pendingAd = null;
    Achievement achievementSource = null;

    public ReportListAdapter(Context context, ArrayList<Integer> data, ArrayList<UsageTracker> history, Achievement m) {
        this.context = context;
        // The caller's list is kept by reference, so the inserts and removals below also change
        // the caller's list.
        itemTypes = data;
        historyItems = history;
        updateAchievement(m);
    }

    private void closeAd(Context context, boolean close) {
        // The first type 3 row is removed before anything is reported, so the list is updated even
        // when no ad is pending.
        int p = -1;
        if (itemTypes != null && (p = itemTypes.indexOf(3)) >= 0) {
            itemTypes.remove(p);
            notifyItemRemoved(p);
        }

        if (pendingAd != null) {
            if (close) {
                // The close icon reports a dismissal; the icon, title and description report a
                // click and open the ad.
                pendingAd.recordClose(context);
            } else {
                pendingAd.recordClickAndOpen(context);
            }
            // The ad is flagged and then released, so a second tap on the same view finds
            // pendingAd null and only tries the list removal.
            pendingAd.pending = true;
            pendingAd = null;
        }
    }

    private void updateAchievement(Achievement m) {
        // Requires itemTypes to hold at least one entry, since index 0 is read in both branches.
        // No change is notified here: setData follows with notifyDataSetChanged, and the
        // constructor runs before any binding.
        if (m != null && AbConfig.isNewAchievement(context)) {
            // add at first
            achievementSource = m;
            // Only one achievement row is kept; it is added when missing and left in place
            // otherwise.
            if ((Integer) itemTypes.get(0) != 5) {
                // add it
                itemTypes.add(0, 5); // at first
            }
        } else {
            achievementSource = null;
            if ((Integer) itemTypes.get(0) == 5) {
                // remove it
                itemTypes.remove(0);
            }
        }
    }

    /**
     * Must only run while pendingAd is set, since every value read below comes from it;
     * onBindViewHolder checks this before calling.
     */
    private View createAdView() {
        View adView = LayoutInflater.from(context).inflate(R.layout.item_inner_ad_layout, null);
        ImageView iconImageView = (ImageView) adView.findViewById(R.id.iv_icon);
        pendingAd.loadIconInto(iconImageView);

        TextView titleTextView = (TextView) adView.findViewById(R.id.tv_title);
        int vis;
        // A missing app name hides the title rather than leaving an empty line.
        if (!TextUtils.isEmpty(pendingAd.appName)) {
            titleTextView.setText(pendingAd.appName);
            vis = View.VISIBLE;
        } else {
            vis = View.GONE;
        }
        titleTextView.setVisibility(vis);

        TextView descTextView = (TextView) adView.findViewById(R.id.tv_des);
        descTextView.setText(pendingAd.description);

        adView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd(v.getContext(), true);
            }
        });

        iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd(v.getContext(), false);
            }
        });

        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd(v.getContext(), false);
            }
        });

        descTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd(v.getContext(), false);
            }
        });

        return adView;
    }

    /**
     * Each chart view is inflated fresh at full screen width and wrapping height, with a new
     * StepChartData built from the current history and time, so a rebind always reflects the
     * latest records.
     */
    private View createTodayView() {
        View todayView = LayoutInflater.from(context).inflate(R.layout.item_report_other, null);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        todayView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        View rootView = todayView.findViewById(R.id.v_root);
        TextView titleTextView = (TextView) todayView.findViewById(R.id.tv_title);
        LinearLayout axisLayout = (LinearLayout) todayView.findViewById(R.id.v_chart_title);
        LinearLayout contentLayout = (LinearLayout) todayView.findViewById(R.id.v_chart_content);

        long currentDate = System.currentTimeMillis();
        // The fifth argument is 0 here, 1 in the week view and 2 in the month view.
        final StepChartData data = new StepChartData(context, historyItems, false, currentDate, 0, 0);

        String title = context.getString(R.string.today);

        rootView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                Analytics.logEventSample1WithValue(context, "点击", "ReportList界面", "DayView", null);
                // Tapping the card opens the detail screen with 0 as its third argument, the same
                // value the week view's first tab passes.
                ReportDetailActivity.start(context, data, 0);
            }
        });
        titleTextView.setText(title);
        axisLayout.removeAllViews();
        axisLayout.addView(new AxisView(context, data));
        contentLayout.removeAllViews();
        contentLayout.addView(new StepBarChartView(context, data, -1, false, null, null));
        return todayView;
    }

    private View createWeekView() {
        View weekView = LayoutInflater.from(context).inflate(R.layout.item_report_week, null);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        weekView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        View rootView = weekView.findViewById(R.id.v_root);
        TextView titleTextView = (TextView) weekView.findViewById(R.id.tv_title);
        LinearLayout axisLayout = (LinearLayout) weekView.findViewById(R.id.v_chart_title);
        LinearLayout contentLayout = (LinearLayout) weekView.findViewById(R.id.v_chart_content);
        RecyclerView tabRecyclerView = (RecyclerView) weekView.findViewById(R.id.tag_layout);

        long currentDate = System.currentTimeMillis();
        final StepChartData data = new StepChartData(context, historyItems, false, currentDate, 1, 0);
        String title = context.getString(R.string.week);

        rootView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                Analytics.logEventSample1WithValue(context, "点击", "ReportList界面", "WeekView", null);
                ReportDetailActivity.start(context, data, 0);
            }
        });
        titleTextView.setText(title);
        axisLayout.removeAllViews();
        axisLayout.addView(new AxisView(context, data));

        contentLayout.removeAllViews();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int todoy = 1 - TimeUtils.getWeekStartOffset(context, calendar.getTimeInMillis());
        contentLayout.addView(new StepBarChartView(context, data, todoy, false, null, null));

        // Four tabs are built, each a map with a "title" string resource and a "position" from 0
        // to 3, which TagAdapter compares with its selected index and returns on click.
        ArrayList<HashMap<String, Integer>> tabs = new ArrayList<>();
        HashMap<String, Integer> tab;
        for (int i = 0; i < 4; i++) {
            tab = new HashMap<>();
            switch (i) {
                case 0:
                    tab.put("title", R.string.tab_step);
                    tab.put("position", 0);
                    tabs.add(tab);
                    break;
                case 1:
                    tab.put("title", R.string.tab_calorie);
                    tab.put("position", 1);
                    tabs.add(tab);
                    break;
                case 2:
                    tab.put("title", R.string.time);
                    tab.put("position", 2);
                    tabs.add(tab);
                    break;
                case 3:
                    tab.put("title", R.string.distance);
                    tab.put("position", 3);
                    tabs.add(tab);
                    break;
            }
        }
        // Tab 0 starts selected. A tap on the tab whose position is n logs its own event and opens
        // the detail screen with n as the third argument.
        tabRecyclerView.setAdapter(new TagAdapter(context, tabs, 0, new TagAdapter.OnTagClickListener() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0:
                        Analytics.logEventSample1WithValue(context, "点击", "ReportList界面", "WeekView-STEP", null);
                        ReportDetailActivity.start(context, data, 0);
                        break;
                    case 1:
                        Analytics.logEventSample1WithValue(context, "点击", "ReportList界面", "WeekView-KCAL", null);
                        ReportDetailActivity.start(context, data, 1);
                        break;
                    case 2:
                        Analytics.logEventSample1WithValue(context, "点击", "ReportList界面", "WeekView-TIME", null);
                        ReportDetailActivity.start(context, data, 2);
                        break;
                    case 3:
                        Analytics.logEventSample1WithValue(context, "点击", "ReportList界面", "WeekView-DIS", null);
                        ReportDetailActivity.start(context, data, 3);
                        break;
                }
            }
        }));
        // The layout is horizontal so the four tags sit in one row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabRecyclerView.setLayoutManager(layoutManager);
        return weekView;
    }

    private View createMonthView() {
        View monthView = LayoutInflater.from(context).inflate(R.layout.item_report_other, null);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        monthView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        View rootView = monthView.findViewById(R.id.v_root);
        TextView titleTextView = (TextView) monthView.findViewById(R.id.tv_title);
        LinearLayout axisLayout = (LinearLayout) monthView.findViewById(R.id.v_chart_title);
        LinearLayout contentLayout = (LinearLayout) monthView.findViewById(R.id.v_chart_content);

        long currentDate = System.currentTimeMillis();
        final StepChartData data = new StepChartData(context, historyItems, false, currentDate, 2, 0);
        String title = context.getString(R.string.month);

        rootView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                Analytics.logEventSample1WithValue(context, "点击", "ReportList界面", "MonthView", null);
                ReportDetailActivity.start(context, data, 0);
            }
        });
        titleTextView.setText(title);
        axisLayout.removeAllViews();
        axisLayout.addView(new AxisView(context, data));
        contentLayout.removeAllViews();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The day of the month, from 1 to 31, goes into the same chart argument.
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        contentLayout.addView(new StepBarChartView(context, data, dayOfMonth, false, null, null));
        return monthView;
    }

    public CrossPromoAd getPendingAd() {
        return pendingAd;
    }

    /**
     * Replaces the history and rechecks the achievement row before redrawing every row, because
     * both the row list and the chart data may change.
     */
    public void setData(ArrayList<UsageTracker> history, Achievement a) {
        historyItems = history;
        updateAchievement(a);
        notifyDataSetChanged();
    }

    public boolean showAd(CrossPromoAd ad) {
        int p = -1;
        // If there is no ad row and the list is not empty, the ad row is inserted at index 1, just
        // after the first row. If an ad row exists, only its ad is swapped and the row rebound.
        // Returns false only for an empty list with no ad row.
        if ((p = itemTypes.indexOf(3)) < 0 && itemTypes.size() >= 1) {
            pendingAd = ad;
            itemTypes.add(1, 3);
            notifyItemInserted(1);
            return true;
        } else if (p >= 0) {
            pendingAd = ad;
            notifyItemChanged(p);
            return true;
        }
        return false;
    }

    public boolean updateManagerItem() {
        int p = -1;
        boolean inmanager = AdManager2.getInstance().isReady();
        // The type 4 row is inserted at index 1 only when AdManager2 is ready; if there is no such
        // row and it is not ready, nothing changes.
        if ((p = itemTypes.indexOf(4)) < 0 && itemTypes.size() >= 1) {
            if (inmanager) {
                itemTypes.add(1, 4);
                notifyItemInserted(1);
                return true;
            }
        } else if (p >= 0) {
            // While the row stays and AdManager2 is ready, any pending cross-promotion ad is
            // dropped. Returns true only here and on insertion, and false after the row is removed
            // because AdManager2 is no longer ready.
            if (inmanager) {
                pendingAd = null;
                return true;
            } else {
                itemTypes.remove(p);
                notifyItemRemoved(p);
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row uses a HistoryViewHolder; chart and ad rows are drawn by replacing the
        // children of its parent LinearLayout.
        HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
        LinearLayout parent = viewHolder.getParentLayout();

        View view;
        switch (getItemViewType(position)) {
            case 0:
                // Old content is cleared before the new chart view is added at the end, so a
                // recycled row never stacks two charts.
                parent.removeAllViews();
                view = createTodayView();
                break;
            case 1:
                parent.removeAllViews();
                view = createWeekView();
                break;
            case 2:
                parent.removeAllViews();
                view = createMonthView();
                break;
            case 3:
                parent.removeAllViews();
                // With no pending ad, the row stays empty after clearing.
                if (pendingAd != null) {
                    view = createAdView();
                } else {
                    return;
                }
                break;
            case 4:
                // This row does not clear the parent: AdManager2 fills it directly, and the method
                // returns without the shared addView.
                if (AdManager2.getInstance().isReady()) {
                    // show manager
                    AdManager2.getInstance().showInto(context, parent);
                }
                return;
            case 5: {
                if (achievementSource != null) {
                    // bind
                    achievementSource.setIcons(viewHolder.bgImage, viewHolder.fgImage, true);
                    achievementSource.showLevelText(viewHolder.titleText, true);
                    achievementSource.setNextLabel(viewHolder.descText, 0);
                    // A negative shown progress means none is set, so the raw fraction is used
                    // instead.
                    float process = achievementSource.getShowProgress();
                    if (process < 0) {
                        process = achievementSource.getFraction();
                    }
                    viewHolder.progressView.setProgress(1, process);
                    // text size
                    viewHolder.titleText.setTextSize(16);
                    viewHolder.descText.setTextSize(12);
                    // measure the layout at full screen width
                    int maxWidth = viewHolder.achievementLayout.getResources().getDisplayMetrics().widthPixels;
                    viewHolder.achievementLayout.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    // maxWidth is reused: from here on it holds the combined measured width of
                    // title and description, which is the space split below.
                    maxWidth = viewHolder.titleText.getMeasuredWidth() + viewHolder.descText.getMeasuredWidth();

                    float titleTextWidth = ViewHelper.measureTextWidth(viewHolder.titleText);
                    // Dividing by 0.9 makes the description need 10% extra room, matching the 0.9
                    // factor applied when it is shrunk at the end.
                    float descTextWidth = ViewHelper.measureTextWidth(viewHolder.descText) / 0.90f;

                    // When both texts already fit their measured widths, the layout's own
                    // constraints are left unchanged.
                    if (viewHolder.descText.getMeasuredWidth() >= descTextWidth
                            && viewHolder.titleText.getMeasuredWidth() >= titleTextWidth) {
                        // both texts already fit
                        return;
                    }

                    // split the available width in proportion to the text widths
                    float width1 = titleTextWidth / (titleTextWidth + descTextWidth);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(viewHolder.achievementLayout);

                    // For example, a title of 100 px and a description of 90 px (100 with the
                    // margin) give width1 0.5. A combined width of 300 then gives 150 px to each
                    // view, and the description text is shrunk to fit 135 px.
                    int width = (int) (maxWidth * width1);
                    int width2 = (maxWidth - width);
                    constraintSet.constrainWidth(R.id.tv_title, width);
                    constraintSet.constrainWidth(R.id.tv_desc, width2);

                    // The new widths stay on these views until another ConstraintSet is applied to
                    // the layout.
                    constraintSet.applyTo(viewHolder.achievementLayout);

                    ViewHelper.shrinkTextToWidth(viewHolder.titleText, width);
                    ViewHelper.shrinkTextToWidth(viewHolder.descText, (int) (width2 * 0.9f));

                }
            }
            // Achievement and manager rows are complete at this point, so the shared addView below
            // is skipped.
            return;
            default:
                return;
        }
        // Reached only by the chart types and by an ad row with a pending ad, whose view was built
        // above.
        parent.addView(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the achievement type has its own layout; every other type shares item_history_list
        // and fills its parent at bind time.
        int layoutID = viewType != 5 ? R.layout.item_history_list : R.layout.item_achievement_reaching;
        View itemView = LayoutInflater.from(context).inflate(layoutID, parent, false);
        return new HistoryViewHolder(itemView, viewType, achievementClickListener);
    }

    /**
     * Opens the achievement list and then the container screen for the current achievement's type;
     * a tap does nothing while no achievement is set.
     */
    View.OnClickListener achievementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (achievementSource != null) {
                AchievementListActivity.start2(v.getContext(), 13);
                AchievementContainerActivity.startIfValid(v.getContext(),
                        achievementSource.getType());
            }
        }
    };

    private static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout parentLayout;
        ImageView bgImage = null, fgImage = null;
        TextView titleText = null;
        TextView descText = null;
        ProgressWithDividerView progressView = null;

        ConstraintLayout achievementLayout = null;

        HistoryViewHolder(View view, int viewType, View.OnClickListener achievementClickListener) {
            super(view);
            parentLayout = (LinearLayout) view.findViewById(R.id.parent);

            // Only achievement rows look up and keep these views and register the click listener;
            // for other types these fields stay null.
            if (viewType == 5) {
                achievementLayout = (ConstraintLayout) itemView;
                achievementLayout.setOnClickListener(achievementClickListener);
                // load all views
                bgImage = (ImageView) achievementLayout.findViewById(R.id.iv_achievement_bg);
                fgImage = (ImageView) achievementLayout.findViewById(R.id.iv_achievement_fg);
                titleText = (TextView) achievementLayout.findViewById(R.id.tv_title);
                descText = (TextView) achievementLayout.findViewById(R.id.tv_desc);
                progressView = (ProgressWithDividerView) achievementLayout.findViewById(R.id.pd_progress);
            }
        }

        public LinearLayout getParentLayout() {
            return parentLayout;
        }
    }
}
