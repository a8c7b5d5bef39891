/*
 * Serves swipeable chart pages, one for each period offset from firstIndex to lastIndex, each
 * pairing a ChartView with a StepBarChartView. createPageView inflates a page view, caches it and
 * tags it with the StepChartData for its offset. bindPage rebuilds both charts each time
 * instantiateItem runs, and rebuilds the data first for the last page. The pageViews cache is
 * shared by instantiateItem and destroyItem, which run synchronized. Destroyed views stay cached
 * and are reused when their position comes back.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jiu.bjjbstep.R;

import java.util.ArrayList;
import java.util.Calendar;

public class ChartPagerAdapter extends PagerAdapter {

    private StepChartData chartData;

    private Activity activity;

    private ArrayList<View> pageViews;

    /**
     * Cleared after the first bind of page todayIndex, so the bar chart's highlight flag is passed
     * as true only once per adapter.
     */
    private boolean awaitingHighlight = true;
    private ArrayList<UsageTracker> records;
    private int referenceDate;
    private int lastIndex;
    private int firstIndex;

    private int todayIndex;

    public ChartPagerAdapter(Activity activity, StepChartData chartData, ArrayList<UsageTracker> records, int referenceDate, int lastIndex, int firstIndex, int todayIndex) {
        this.activity = activity;
        this.pageViews = new ArrayList<View>();
        this.awaitingHighlight = true;
        this.chartData = chartData;
        this.records = records;
        this.referenceDate = referenceDate;
        this.lastIndex = lastIndex;
        this.firstIndex = firstIndex;

        this.todayIndex = todayIndex;
    }

    /**
     * Looks up a cached view by its id, which createPageView sets to the page position; returns
     * null for a position never created.
     */
    private View findPageView(int position) {
        for (View view : pageViews) {
            if (view != null && view.getId() == position)
                return view;
        }
        return null;
    }

    /**
     * Cached views survive destroyItem, so a view's tagged StepChartData is built once per
     * position; only bindPage replaces it, and only for the last page.
     */
    private View createPageView(int position) {
        for (View view : pageViews)
        {
            if (view.getId() == position) {
                return view;
            }
        }
        View view = LayoutInflater.from(this.activity).inflate(R.layout.item_chart, null);
        view.setId(position);
        // The offset is position + firstIndex; with firstIndex 10, page 3 shows offset 13 of the
        // chart's period.
        view.setTag(new StepChartData(this.activity, this.records, true, TimeUtils.timeOffsetFromEpoch(this.chartData.getPeriod(), position + this.firstIndex), this.chartData.getPeriod(), this.referenceDate));
        this.pageViews.add(view);
        return view;
    }

    private View bindPage(final View view, int position) {
        // True only for the last page, because getCount makes position lastIndex - firstIndex the
        // final one; that page alone gets fresh data on every bind.
        final boolean isToday = this.lastIndex == this.firstIndex + position;
        final boolean highlighted = this.todayIndex == position && this.awaitingHighlight;
        final StepChartData pageData;
        int todayHighlight = -1;
        if (isToday) {
            pageData = new StepChartData(this.activity, this.records, true, TimeUtils.timeOffsetFromEpoch(this.chartData.getPeriod(), position + this.firstIndex), this.chartData.getPeriod(), this.referenceDate);
            view.setTag(pageData);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Period 1 derives the marked bar from the week start offset, period 2 uses the day of
            // month (17 on the 17th), and any other period leaves -1.
            if (this.chartData.getPeriod() == 1) {
                todayHighlight = 1 - TimeUtils.getWeekStartOffset(this.activity, calendar.getTimeInMillis());
            } else if (this.chartData.getPeriod() == 2) {
                todayHighlight = calendar.get(Calendar.DAY_OF_MONTH);
            }
        } else {
            pageData = (StepChartData) view.getTag();
        }

        final LinearLayout chartCover = (LinearLayout) view.findViewById(R.id.chart_cover);
        final LinearLayout chartContent = (LinearLayout) view.findViewById(R.id.chart_content);
        final ChartView chartView = new ChartView(this.activity, pageData);
        // The view may be a reused cached one, so old charts are removed first to keep them from
        // stacking.
        chartCover.removeAllViews();
        chartCover.addView(chartView);
        final StepBarChartView barChart = new StepBarChartView(this.activity, pageData, todayHighlight, highlighted, new StepBarChartView.OnBarClickListener() {
            @Override
            public void onClick(int index) {
                chartView.setSelectedIndex(index);
            }
        }, new StepBarChartView.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // The listener may be called off the UI thread, so the ChartView update is posted
                // to it.
                ChartPagerAdapter.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chartView.showOtherValues();
                    }
                });
            }
        });

        if (isToday) {
            final int todayBarIndex = 1 + TimeUtils.daysBetween(pageData.getRangeStart(), TimeUtils.getTodayStartMillis());
            // For period 0 bars are hours counted from 1, so 14:xx selects bar 15; otherwise it is
            // the number of days from the page's range start plus one.
            final int barIndex = chartData.getPeriod() == 0 ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1 : todayBarIndex;
            // Runs 500 ms later on the calling thread's looper, after this method has attached the
            // bar chart.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    chartView.setSelectedIndex(barIndex);
                }
            }, 500L);
        }

        chartContent.removeAllViews();
        chartContent.addView(barChart);

        if (highlighted)
            this.awaitingHighlight = false;

        return view;
    }

    @Override
    public synchronized Object instantiateItem(ViewGroup container, int position) {
        View view = bindPage(createPageView(position), position);
        container.addView(view);
        return view;
    }

    @Override
    public synchronized void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view from the container only; it stays in pageViews for reuse.
        container.removeView(findPageView(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        // The range is inclusive: firstIndex 10 and lastIndex 13 give 4 pages.
        return this.lastIndex - this.firstIndex + 1;
    }
}
