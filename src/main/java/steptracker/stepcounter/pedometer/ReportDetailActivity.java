/*
 * Shows one metric as a paged chart over day, week or month periods, with a title, a total and an
 * average under the chart. The intent supplies a StepChartData for the period and a starting chart
 * type. loadData turns today and the oldest record or install date into absolute period indexes,
 * and each page is numbered from firstIndex. selectChartType and loadChart rebuild the pager; page
 * swipes, the arrow buttons and the Today menu all set pageIndex, and then showChart,
 * updateSummary and updateNavButtons redraw the header. onCreate must call bindViews and loadData
 * before setupToolbar, because setupToolbar reads the views and indexes those two set.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;

import unnamed.ChartPagerAdapter;
import unnamed.DebouncedClickListener;
import unnamed.AxisView;
import unnamed.StepChartData;
import unnamed.StepHistoryManager;
import unnamed.TagAdapter;
import unnamed.TimeUtils;
import unnamed.UsageTracker;

public class ReportDetailActivity extends AdBaseActivity {
    /**
     * Passed in by the caller; only its period is read here: 0 day, 1 week, 2 month, and toIndex
     * treats any other value as month.
     */
    private StepChartData chartData;
    private ArrayList<UsageTracker> records;
    /**
     * Page currently shown, counted from firstIndex, so the absolute period index is pageIndex +
     * firstIndex.
     */
    private int pageIndex = 1;
    /**
     * Metric shown: the tabs set 0 steps, 1 calories, 2 time and 3 distance, and updateSummary
     * also handles 4, which summarises by the maximum value.
     */
    private int chartType = 0;
    /**
     * Absolute index of the earliest period shown; loadData keeps it no greater than currentIndex.
     */
    private int firstIndex;
    /**
     * Absolute index of the period containing today, which is the last page.
     */
    private int currentIndex;

    private RecyclerView tagLayout;
    private TextView tvChartTitle;
    private LinearLayout vChartTitle;
    private ViewPager pager;
    private RelativeLayout chartTitlePreLayout;
    private ImageView chartTitlePre;
    private RelativeLayout chartTitleNextLayout;
    private ImageView chartTitleNext;
    private LinearLayout vavgLayout;
    private TextView tvAvgKey;
    private TextView tvAvgValue;
    private TextView tvTotalValue;
    private TagAdapter tagAdapter;
    private Toolbar toolbar;
    /**
     * Start of today, passed to loadChart; it only matters when the page argument is -1.
     */
    private long todayMillis;
    /**
     * 0 selects kilometre labels; any other value selects miles.
     */
    private int unitType;

    @Override
    public String getPageName() {
        return "Report详情页";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps a time to a period index counted from the 1970 epoch, so that neighbouring periods get
     * neighbouring integers. Month: (year - 1970) * 12 + month, e.g. March 2021 gives 51 * 12 + 2
     * = 614. Day: whole days since local midnight on 1 Jan 1970. Week: the epoch and the date are
     * each moved forward by the week-start offset plus six days, and the day gap between them is
     * divided by 7.
     */
    private int toIndex(long date) {
        Calendar startDayCal = Calendar.getInstance();
        switch (chartData.getPeriod()) {
            default: {
                startDayCal.setTimeInMillis(date);
                int months = startDayCal.get(Calendar.MONTH);
                int years = startDayCal.get(Calendar.YEAR) - 1970;
                return years * 12 + months;
            }
            case 0: {
                startDayCal.set(1970, 0, 1, 0, 0, 0);
                startDayCal.set(Calendar.MILLISECOND, 0);
                long startDay = startDayCal.getTimeInMillis();
                return TimeUtils.daysBetween(startDay, date);
            }
            case 1: {
                startDayCal.set(1970, 0, 1, 0, 0, 0);
                startDayCal.set(Calendar.MILLISECOND, 0);
                startDayCal.add(Calendar.DAY_OF_YEAR, TimeUtils.getWeekStartOffset(this, startDayCal.getTimeInMillis()) + 6);
                long firstSunday = startDayCal.getTimeInMillis();

                startDayCal.setTimeInMillis(date);
                startDayCal.add(Calendar.DAY_OF_YEAR, TimeUtils.getWeekStartOffset(this, startDayCal.getTimeInMillis()) + 6);
                return TimeUtils.daysBetween(firstSunday, startDayCal.getTimeInMillis()) / 7;
            }
        }
    }

    private void selectChartType(int type, int pageIndex, boolean animated) {
        // The tag strip scrolls to position type * 2 even when nothing reloads, e.g. type 1
        // scrolls to position 2.
        tagLayout.smoothScrollToPosition(type * 2);

        // Reloads only when the type changes, unless animated forces it; setupToolbar passes true
        // so the first load happens even though chartType already matches.
        if (chartType != type || animated) {
            chartType = type;
            tagAdapter.setSelected(chartType);
            loadChart(todayMillis, pageIndex);
        }
    }

    private void loadChart(long day, int pageIndex) {
        // -1 means the page is derived from day, e.g. today with currentIndex 614 and firstIndex
        // 600 gives page 14, the last page.
        if (pageIndex == -1) {
            this.pageIndex = this.toIndex(day) - this.firstIndex;
        } else {
            this.pageIndex = pageIndex;
        }

        ChartPagerAdapter adapter = new ChartPagerAdapter(this, chartData, records, chartType, currentIndex, firstIndex, this.pageIndex);
        // Old listeners are removed first, so repeated loads don't stack several listeners that
        // each redraw the header.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {// 设置页面更改事件监听器
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // The menu is rebuilt only when moving onto or off today's page, because
                // onCreateOptionsMenu shows the Today button only away from it.
                if ((pos != currentIndex - firstIndex && ReportDetailActivity.this.pageIndex == currentIndex - firstIndex)
                        || (pos == currentIndex - firstIndex && ReportDetailActivity.this.pageIndex != currentIndex - firstIndex)) {
                    invalidateOptionsMenu(); // 触发onCreateOptionsMenu - Today按钮显隐
                }
                ReportDetailActivity.this.pageIndex = pos;
                // Looks up the page view whose id equals the position; its tag holds that page's
                // StepChartData, and one is built for the period when the tag is empty.
                View v = pager.findViewById(pos);
                if (v != null) {
                    StepChartData data = (StepChartData) v.getTag();

                    if (data == null) {
                        data = new StepChartData(
                                ReportDetailActivity.this, records, true
                                , TimeUtils.timeOffsetFromEpoch(chartData.getPeriod(), pos + firstIndex)
                                , chartData.getPeriod()
                                , chartType
                        );
                    }

                    showChart(data);
                    updateSummary(data);
                    updateNavButtons();
                }
            }
        });
        pager.setAdapter(adapter);
        // The jump is not animated, and the header is filled directly below rather than left to
        // the listener.
        pager.setCurrentItem(this.pageIndex, false);

        // Built afresh from the records for the selected period, not read from the page view's
        // tag.
        StepChartData data = new StepChartData(this,
                records,
                true,
                TimeUtils.timeOffsetFromEpoch(chartData.getPeriod(), this.pageIndex + firstIndex),
                chartData.getPeriod(),
                chartType
        );
        showChart(data);
        updateSummary(data);
        updateNavButtons();
    }

    /**
     * Entry point for this screen: the chart data travels as a Serializable extra, and type picks
     * the starting tab.
     */
    public static void start(Context context, StepChartData chartData, int type) {
        Intent starter = new Intent(context, ReportDetailActivity.class);
        starter.putExtra("chart_data", chartData);
        starter.putExtra("chart_data_type", type);
        AchievementUtils.startActivitySafe(context, starter);
    }

    private void showChart(StepChartData data) {
        // The axis view is replaced, not appended, so the header holds at most one.
        vChartTitle.removeAllViews();
        vChartTitle.addView(new AxisView(ReportDetailActivity.this, data));
    }

    private void updateSummary(StepChartData data) {
        // Every summary field is first made visible and reset to "--", so values from the previous
        // page don't remain when the new period has no rows.
        tvTotalValue.setVisibility(View.VISIBLE);
        vavgLayout.setVisibility(View.VISIBLE);
        tvAvgKey.setText(getString(R.string.daily_average));
        tvAvgValue.setVisibility(View.VISIBLE);
        tvAvgValue.setText("--");
        tvTotalValue.setText("--");
        // The daily view hides the average for every type except 4.
        if (chartData.getPeriod() == 0 && chartType != 4) {
            vavgLayout.setVisibility(View.GONE);
        }

        Calendar startDayCal = Calendar.getInstance();
        int currentYear = startDayCal.get(Calendar.YEAR);

        String fmt;
        // The title format for each period is chosen by whether the range start falls in the
        // current year.
        startDayCal.setTimeInMillis(data.getRangeStart());
        switch (chartData.getPeriod()) {
            case 2:
                if (currentYear == startDayCal.get(Calendar.YEAR)) {
                    tvChartTitle.setText(TimeUtils.getMonthAbbrevFormat(this).format(startDayCal.getTimeInMillis()));
                } else {
                    fmt = TimeUtils.getMonthYearFormat(this).format(startDayCal.getTimeInMillis());
                    tvChartTitle.setText(fmt);
                }
                break;
            case 0:
                if (currentYear == startDayCal.get(Calendar.YEAR)) {
                    fmt = TimeUtils.getYearFormat(this).format(startDayCal.getTimeInMillis());
                } else {
                    fmt = TimeUtils.getDateFormat(this).format(startDayCal.getTimeInMillis());
                }
                tvChartTitle.setText(fmt);
                break;
            case 1:
                // Week: the start is moved by the week-start offset and the end is taken six days
                // later. The shorter format is used only when both ends fall in the current year,
                // so a week that spans New Year uses the date format on both ends.
                startDayCal.add(Calendar.DAY_OF_YEAR, 0 + TimeUtils.getWeekStartOffset(this, startDayCal.getTimeInMillis()));
                int startY = startDayCal.get(Calendar.YEAR);
                startDayCal.add(Calendar.DAY_OF_YEAR, 6);
                int endY = startDayCal.get(Calendar.YEAR);
                if (startY == endY && currentYear == startY) {
                    fmt = TimeUtils.getYearFormat(this).format(data.getRangeStart()) + " - "
                            + TimeUtils.getYearFormat(this).format(startDayCal.getTimeInMillis());

                } else {
                    fmt = TimeUtils.getDateFormat(this).format(data.getRangeStart()) + " - "
                            + TimeUtils.getDateFormat(this).format(startDayCal.getTimeInMillis());
                }

                tvChartTitle.setText(fmt);
                break;
        }

        float totalValue = 0, maxValue = 0;
        int rowCount = 0;
        float v = 0f;
        // Each entry in values is a map whose "value" key holds that row's amount; the loop sums
        // the amounts, counts the rows and tracks the largest one.
        for (int key : data.getValues().keySet()) {
            HashMap<String, Float> hour = (HashMap<String, Float>) data.getValues().get(key);
            v = hour.get("value");
            totalValue += v;
            rowCount++;
            maxValue = Math.max(maxValue, v);
        }
        switch (chartType) {
            case 0:
                tvTotalValue.setText(
                        AchievementUtils.formatCalories(this, (double) totalValue) + " "
                                + LanguageUtils.getStepsLabel(this, (int) totalValue)
                );

                // The average is written only when there are rows, so zero rows keep "--" instead
                // of dividing by zero.
                if (rowCount > 0)
                    tvAvgValue.setText(
                            AchievementUtils.formatCalories(this, (double) (totalValue / rowCount))
                    );
                break;
            case 3:
                // Kilometres round to two places, e.g. 3.456 shows "3.46 km"; miles round to one
                // place and take a count-dependent label.
                if (unitType == 0) {
                    tvTotalValue.setText(
                            String.valueOf(new BigDecimal(totalValue).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue())
                                    + " " + getString(R.string.unit_km)
                    );
                } else {
                    float miles = new BigDecimal(totalValue).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    tvTotalValue.setText(String.valueOf(miles) + " " + LanguageUtils.getMilesLabel(this, miles));
                }

                if (rowCount > 0)
                    tvAvgValue.setText(
                            String.valueOf(new BigDecimal(totalValue / rowCount).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue())

                    );
                break;
            case 1:
                tvTotalValue.setText(
                        String.valueOf(new BigDecimal(totalValue).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue())
                                + " " + getString(R.string.kcal)
                );

                if (rowCount > 0)
                    tvAvgValue.setText(
                            String.valueOf(new BigDecimal(totalValue / rowCount).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue())

                    );
                break;
            case 2:
                // The day view shows only the total. Other periods divide the total by 60 before
                // formatting, e.g. 5400 becomes 90, and divide it again by the row count for the
                // average.
                if (chartData.getPeriod() == 0) {
                    tvTotalValue.setText(TimeUtils.formatDurationLocalized(this, totalValue));
                } else {
                    tvTotalValue.setText(TimeUtils.formatDurationWithUnits(this, totalValue / (float) 60, true));
                    if (rowCount > 0)
                        tvAvgValue.setText(TimeUtils.formatDurationWithUnits(this, totalValue / (float) 60 / (float) rowCount, true));
                }
                break;
            case 4:
                // Shows the largest single row, not the sum, rounded to two places; the average
                // label is replaced and its value hidden.
                if (unitType == 0) {
                    tvTotalValue.setText(String.valueOf(new BigDecimal(maxValue).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) + " " + getString(R.string.unit_km_h));
                } else {
                    tvTotalValue.setText(String.valueOf(new BigDecimal(maxValue).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) + " " + getString(R.string.unit_mph));
                }
                tvAvgKey.setText("Daily Highest Speed: ");
                tvAvgValue.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvChartTitle = (TextView) findViewById(R.id.tv_chart_title);
        vChartTitle = (LinearLayout) findViewById(R.id.v_chart_title);
        chartTitlePreLayout = (RelativeLayout) findViewById(R.id.chart_title_pre_layout);
        chartTitlePre = (ImageView) findViewById(R.id.chart_title_pre);
        chartTitleNextLayout = (RelativeLayout) findViewById(R.id.chart_title_next_layout);
        chartTitleNext = (ImageView) findViewById(R.id.chart_title_next);
        pager = (ViewPager) findViewById(R.id.pager);
        vavgLayout = (LinearLayout) findViewById(R.id.v_avg_layout);
        tvAvgKey = (TextView) findViewById(R.id.tv_avg_key);
        tvAvgValue = (TextView) findViewById(R.id.tv_avg_value);
        tvTotalValue = (TextView) findViewById(R.id.tv_total_value);
        tagLayout = (RecyclerView) findViewById(R.id.tag_layout);
    }

    /**
     * Builds the four tabs, each with a title resource and a position. A click logs an analytics
     * event and switches the type while keeping the pager's current page, so the same period stays
     * in view.
     */
    private void initTabs() {
        ArrayList<HashMap<String, Integer>> data = new ArrayList<HashMap<String, Integer>>();
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("title", R.string.tab_step);
        map.put("position", 0);
        data.add(map);
        map = new HashMap<String, Integer>();
        map.put("title", R.string.tab_calorie);
        map.put("position", 1);
        data.add(map);
        map = new HashMap<String, Integer>();
        map.put("title", R.string.time);
        map.put("position", 2);
        data.add(map);
        map = new HashMap<String, Integer>();
        map.put("title", R.string.distance);
        map.put("position", 3);
        data.add(map);

        tagAdapter = new TagAdapter(this, data, chartType, new TagAdapter.OnTagClickListener() {
            @Override
            public void onClick(int pos) {
                switch (pos) {
                    case 0:
                        Analytics.logEventSample1WithValue(ReportDetailActivity.this, "点击", "Report详情页", "Step", null);
                        // animated is false, so tapping the tab that is already selected only
                        // scrolls the strip.
                        selectChartType(0, pager.getCurrentItem(), false);
                        break;
                    case 1:
                        Analytics.logEventSample1WithValue(ReportDetailActivity.this, "点击", "Report详情页", "Kcal", null);
                        selectChartType(1, pager.getCurrentItem(), false);
                        break;
                    case 2:
                        Analytics.logEventSample1WithValue(ReportDetailActivity.this, "点击", "Report详情页", "Time", null);
                        selectChartType(2, pager.getCurrentItem(), false);
                        break;
                    case 3:
                        Analytics.logEventSample1WithValue(ReportDetailActivity.this, "点击", "Report详情页", "Dis", null);
                        selectChartType(3, pager.getCurrentItem(), false);
                        break;

                }
            }
        });
        tagLayout.setAdapter(tagAdapter);
        LinearLayoutManager layoutManage = new LinearLayoutManager(this);
        layoutManage.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagLayout.setLayoutManager(layoutManage);
    }

    /**
     * Returns false when no chart data arrived, and onCreate then finishes the activity.
     */
    private boolean loadData() {
        Intent intent = getIntent();
        chartData = (StepChartData) intent.getSerializableExtra("chart_data");
        chartType = intent.getIntExtra("chart_data_type", 0);

        if (chartData == null) {
            return false;
        }

        records = StepHistoryManager.getRecords();
        todayMillis = TimeUtils.getTodayStartMillis();

        currentIndex = this.toIndex(todayMillis);

        long installDate = AchievementUtils.getOrInitFirstDate(this);
        long firstDate;
        // The last record's periodKey is taken as the oldest; with no records, the stored first
        // date is used.
        if (records.size() > 0) {
            firstDate = records.get(records.size() - 1).periodKey;
        } else {
            firstDate = installDate;
        }
        // start from whichever is earlier: the oldest record or the stored first date
        Calendar calendar = TimeUtils.dayKeyToCalendar(firstDate < installDate ? firstDate : installDate);
        firstIndex = toIndex(calendar.getTimeInMillis());
        // Clamped so that a first date later than today still leaves today's period as page 0.
        firstIndex = Math.min(firstIndex, currentIndex);
        unitType = AchievementUtils.getUnitType(this);
        return true;
    }

    /**
     * Must run after loadData, because it reads chartData and ends by building the pager through
     * selectChartType.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
            actionBar.setDisplayShowTitleEnabled(true);

            switch (chartData.getPeriod()) {
                case 2:
                    actionBar.setTitle(
                            AchievementUtils.spanWithTypeface(getString(R.string.month), getString(R.string.roboto_regular))
                    );
                    break;
                case 0:
                    actionBar.setTitle(
                            AchievementUtils.spanWithTypeface(getString(R.string.today), getString(R.string.roboto_regular))
                    );
                    break;
                case 1:
                    actionBar.setTitle(
                            AchievementUtils.spanWithTypeface(getString(R.string.week), getString(R.string.roboto_regular))
                    );
                    break;
            }
        }
        initTabs();
        // -1 opens on today's page, and true forces the load.
        selectChartType(chartType, -1, true);
    }

    private void updateNavButtons() {
        // Previous is disabled on page 0 and next on today's page, and their listeners are cleared
        // so the disabled layouts ignore taps. Each handler reads pageIndex when tapped, so it
        // steps from whatever page is current at that moment.
        if (pageIndex == 0) {
            chartTitlePre.setImageResource(R.drawable.vector_ic_pre_disable);
            chartTitlePreLayout.setEnabled(false);
            chartTitlePreLayout.setOnClickListener(null);
        } else {
            chartTitlePre.setImageResource(R.drawable.vector_ic_pre_enable);
            chartTitlePreLayout.setEnabled(true);
            chartTitlePreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(pageIndex - 1, true);
                }
            });
        }

        if (pageIndex + firstIndex == currentIndex) {
            chartTitleNext.setImageResource(R.drawable.vector_ic_next_disable);
            chartTitleNextLayout.setEnabled(false);
            chartTitleNextLayout.setOnClickListener(null);
        } else {
            chartTitleNext.setImageResource(R.drawable.vector_ic_next_enable);
            chartTitleNextLayout.setEnabled(true);
            chartTitleNextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(pageIndex + 1, true);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        bindViews();
        if (!loadData()) {
            finish();
            return;
        }
        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Today button is inflated only away from today's page; onPageSelected invalidates the
        // menu when that changes.
        if (pageIndex != currentIndex - firstIndex) {
            getMenuInflater().inflate(R.menu.menu_today, menu);
            final MenuItem todayMenu = menu.findItem(R.id.menu_today);
            View actionView = todayMenu.getActionView();
            actionView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The debounced click is forwarded to onOptionsItemSelected, which reloads the
                    // pager at page -1, meaning today's page.
                    onOptionsItemSelected(todayMenu);
                }
            });
            ((TextView) actionView.findViewById(R.id.today)).setText(getString(R.string.today).toUpperCase());
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_today:
                // Breaks rather than returning, so the superclass also sees the item.
                loadChart(todayMillis, -1);
                break;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
