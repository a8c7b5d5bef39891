/*
 * Renders a workout plan as one RecyclerView row per week, each with a status header and a grid of
 * day cells joined by connector images. The constructor folds the flat list of WorkoutRecord
 * entries into a bitmask of finished days for each week and picks the one day to mark as current.
 * onBindViewHolder splits the total day count across the weeks and binds the header through
 * bindWeekRow and bindWeekStatus. It then rebuilds the day grid through addDayCells and
 * buildDayRows. Each day cell carries its global day index as a tag; the adapter handles cell
 * clicks itself and forwards that index to the DayClickListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import steptracker.stepcounter.pedometer.utils.DensityUtils;
import steptracker.stepcounter.pedometer.utils.WorkoutUtils;

public class WeekAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * 每一周已完成天的位掩码, 以周序号(从0开始)为键
     */
    private Map<Integer , Integer> dayMasks;
    private final Context context;

    /**
     * Number of distinct week keys found in the records; it is the item count and the divisor that
     * splits totalDays into weeks.
     */
    protected final int weekCount;
    /**
     * Passed to buildDayRows, where it is the number of rows each week's days are split into.
     */
    private final int startDayIndex;
    protected int totalDays;

    /**
     * Count of records marked done, tallied in the constructor.
     */
    protected int completedCount = 0;

    private final DayClickListener dayClickListener;

    /**
     * Global index of the first unfinished record after the last finished one; stays
     * Integer.MAX_VALUE when the list is empty or the last record is done, so no cell matches it.
     */
    private int currentDayIndex = Integer.MAX_VALUE;

    /**
     * colors[0] is used for finished and current states, colors[1] for idle ones, and colors[2]
     * copies colors[0] for the week label text.
     */
    int [] colors = new int[3];
    /**
     * Indexes 0 to 2 are the finished, current and other day-cell images; 3 and 4 are the
     * connectors.
     */
    int [] drawables = new int[] {
            R.drawable.ic_day_finished_red_ripple,

            R.drawable.oval_blue_stroke_ripple,
            R.drawable.oval_gray_stroke_ripple,

            R.drawable.ic_next_complete, // 已完成的天之后的连接线
            R.drawable.ic_next_uncomplete, // 未完成的天之后的连接线
    };

    public WeekAdapter(Context c , List<WorkoutRecord> days , int startDayIndex , DayClickListener dayClickListener , int unusedIndex) {
        this.context = c;

        dayMasks = new HashMap<>();

        colors[0] = ContextCompat.getColor(context , R.color.red_ff5e62);
        colors[1] = ContextCompat.getColor(context , R.color.wp_gray_4);
        colors[2] = colors[0];

        // getWeek and getDay are taken as counting from 1: the week becomes the zero-based map key
        // and the day becomes the bit position.
        for (int i = 0; i < days.size(); i++) {
            final WorkoutRecord day = days.get(i);
            int weekNumber = day.getWeek() - 1;

            Integer weekMask = dayMasks.get(weekNumber);

            if (weekMask == null) weekMask = 0;

            // 完成的日子设置到每一周的dayMask里面
            if (day.done) {
                completedCount ++;

                // Every finished record resets the candidate, so the current day becomes the first
                // unfinished record after the last finished one; done, done, open, open, done,
                // open gives index 5.
                currentDayIndex = Integer.MAX_VALUE;

                int dayIndex = day.getDay() - 1;
                // Day 3 sets bit 2, so days 1 to 3 finished give a mask of 7.
                weekMask |= (1 << dayIndex);
            } else {
                if (currentDayIndex > i)
                    currentDayIndex = i;
            }

            // Stored even when no day is done, so a week with only open records still counts
            // toward weekCount.
            dayMasks.put(weekNumber , weekMask);
        }

        // Counts keys, not the highest week number: records for weeks 1 and 3 alone give 2 rows.
        this.weekCount = dayMasks.size();

        this.startDayIndex = startDayIndex;
        this.totalDays = days.size();

        this.dayClickListener = dayClickListener;
    }

    /**
     * Holds one week row's header views plus the container that buildDayRows refills on every
     * bind.
     */
    public static class WeekViewHolder extends RecyclerView.ViewHolder {
        public final ImageView weekIcon;
        public final TextView currentWeekText;
        public final TextView progressText;
        public final View progressLine;
        public final LinearLayout daysLayout;

        public WeekViewHolder(View itemView) {
            super(itemView);

            weekIcon = (ImageView) itemView.findViewById(R.id.week_icon);
            currentWeekText = (TextView) itemView.findViewById(R.id.current_week_text);
            progressText = (TextView) itemView.findViewById(R.id.week_progress_text);
            progressLine = itemView.findViewById(R.id.week_progress_line);
            daysLayout = (LinearLayout) itemView.findViewById(R.id.days_layout);

            WorkoutUtils.applyRegularFont(progressText, false);
        }
    }

    @Override
    public int getItemCount() {
        return weekCount;
    }

    public static void addDayCells(LinearLayout daysGridLayout , int weekNumber , int dayMask , int totalDaysInWeek , int startDayIndex , int headDayIndex , int currentDayIndex ,int[] colors , final int[] drawables , View.OnClickListener dayClickListener) {
        // Only an exact mask of 7, days 1 to 3 finished, counts as completed; a mask of 15 does
        // not.
        final boolean weekCompleted = dayMask == 7;
        fillDayRows(daysGridLayout, weekNumber, dayMask, weekCompleted, totalDaysInWeek, startDayIndex, headDayIndex, currentDayIndex, colors, drawables, dayClickListener);
    }

    public static void fillDayRows(LinearLayout daysGridLayout , int weekNumber , int dayMask, boolean weekCompleted , int totalDaysInWeek , int startDayIndex , int headDayIndex , int currentDayIndex ,int[] colors , final int[] drawables , View.OnClickListener dayClickListener) {
        // hideWeekCompleted is false here, so the week label follows the final cell of the last
        // row.
        buildDayRows(daysGridLayout, weekNumber, dayMask, weekCompleted, totalDaysInWeek, false, startDayIndex, headDayIndex, currentDayIndex, colors, drawables, dayClickListener);
    }

    /**
     * 按行绘制这一周的每一天
     *
     * @param totalDaysInWeek 在这一周有几天
     */
    public static void buildDayRows(LinearLayout daysGridLayout , int weekNumber , int dayMask, boolean weekCompleted , int totalDaysInWeek , boolean hideWeekCompleted, int startDayIndex , int headDayIndex , int currentDayIndex ,int[] colors , final int[] drawables , View.OnClickListener dayClickListener) {
        final Context context = daysGridLayout.getContext();

        // Holders are recycled, so cells from an earlier bind are cleared before rebuilding.
        daysGridLayout.removeAllViews();;

        int weekDayIndex = 0;
        // startDayIndex is the row count: each row gets totalDaysInWeek / startDayIndex cells and
        // the first row also takes the remainder. 7 days in 2 rows gives 4 then 3, while 2 days in
        // 3 rows gives 2, 0, 0, which leaves the last row and the label empty. With 0 rows nothing
        // is drawn and no division runs.
        for (int boxIndex = 0; boxIndex < startDayIndex; boxIndex++) {
            int dayNumInRow = totalDaysInWeek / startDayIndex;
            if (boxIndex == 0) {
                final int firstRowDayNum = totalDaysInWeek % startDayIndex;
                if (firstRowDayNum != 0)
                    dayNumInRow += firstRowDayNum;
            }

            final LinearLayout dayRowLayout = new LinearLayout(context);
            dayRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            {
                final LayoutParams layoutParam;
                // The last row gets a fixed 52 dp height, the same as the week label's height.
                if (boxIndex == startDayIndex - 1)
                    layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(52f, context));
                else
                {
                    layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                dayRowLayout.setLayoutParams(layoutParam);
            }
            dayRowLayout.setGravity(Gravity.CENTER_VERTICAL);

            for (int dayIndex = 0; dayIndex < dayNumInRow; dayIndex++) {
                // realDayIndex keeps counting across rows within the week and lines up with the
                // mask bit; dayNo adds headDayIndex to give the position in the full record list.
                final int realDayIndex = weekDayIndex + dayIndex;
                int dayNo = headDayIndex + realDayIndex;

                int status ;
                final boolean dayFinished = (dayMask & (1 << realDayIndex)) != 0;

                // Finished wins over current: status 2 is finished, 1 the current day, 0 any other
                // day.
                if (dayFinished) {
                    status = 2;
                } else if (dayNo == currentDayIndex)
                    status = 1;
                else
                    status = 0;

                addDayCell(dayRowLayout, realDayIndex, dayNo, status, colors, drawables, dayClickListener);

                // Each connector's image follows the cell before it, finished or not.
                if (dayIndex < dayNumInRow - 1) { // if not the last one
                    addConnector(dayRowLayout, drawables, status == 2);
                }

                // After the week's very last cell, one more connector and then the week label
                // close the last row.
                if (!hideWeekCompleted && (boxIndex == startDayIndex - 1) && (dayIndex == dayNumInRow - 1)) {
                    addConnector(dayRowLayout, drawables, status == 2);
                    addDayLabel(dayRowLayout , weekNumber, weekCompleted, colors);
                }
            }

            // Advances the running index so the next row continues the numbering.
            weekDayIndex += dayNumInRow;

            daysGridLayout.addView(dayRowLayout);
        }
    }

    /**
     * 根据status来添加一个标记位
     */
    private static void addDayCell(final LinearLayout linearLayout, final int realDayIndex, final int dayNo, final int status, int[] colors, final int[] drawables , View.OnClickListener dayClickListener) {
        final Context context = linearLayout.getContext();
        // w sizes the icon or text, and m sizes the square cell around it.
        int w = context.getResources().getDimensionPixelSize(R.dimen.week_day_icon_size);
        int m = context.getResources().getDimensionPixelSize(R.dimen.week_day_cell_size);
        LayoutParams layoutParams = new LayoutParams(m , m);

        final LinearLayout dayView = new LinearLayout(context);
        dayView.setLayoutParams(layoutParams);
        dayView.setGravity(Gravity.CENTER);

        if (status == 2) {
            final ImageView iv = new android.support.v7.widget.AppCompatImageView(context);

            // The id lets onClick recognise a day cell, and the tag carries dayNo for the
            // listener.
            iv.setId(R.id.day_finished_image);

            final LayoutParams param = new LayoutParams(w, w);

            iv.setLayoutParams(param);

            iv.setImageResource(drawables[0]);

            iv.setTag(dayNo);

            iv.setOnClickListener(dayClickListener);

            dayView.addView(iv);
        } else {
            final TextView tv = new TextView(context);
            tv.setId(R.id.day_unfinished_text);

            final LayoutParams param = new LayoutParams(w, w);
            tv.setLayoutParams(param);

            // Unfinished cells show their position within the week counted from 1, not the global
            // index.
            tv.setText(String.valueOf(realDayIndex + 1));

            tv.setTag(dayNo);

            tv.setTypeface(Typeface.SANS_SERIF);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

            final int bg;
            // The current day gets drawables[1] with colors[0] text; other open days get
            // drawables[2] with colors[1].
            if (status == 1) {
                bg = drawables[1];
                tv.setTextColor(colors[0]);
            } else {
                bg = drawables[2];
                tv.setTextColor(colors[1]);
            }
            tv.setBackgroundResource(bg);

            tv.setOnClickListener(dayClickListener);
            dayView.addView(tv);
        }

        linearLayout.addView(dayView);
    }

    /**
     * 将最后一个标记为圆圈,用来表示这一介对应第几个星期
     */
    private static void addDayLabel(final LinearLayout dayRowLayout , final int weeksNo, boolean weekCompleted, int[] colors) {
        // Builds a 46 by 52 dp label with the completion image filling it and the week number laid
        // over it.
        final Context context = dayRowLayout.getContext();
        final RelativeLayout dayView = new RelativeLayout(context);

        final LayoutParams layoutParam = new LayoutParams(DensityUtils.dpToPx(46, context),
                DensityUtils.dpToPx(52, context));
        layoutParam.gravity = Gravity.CENTER;
        dayView.setLayoutParams(layoutParam);

        {
            final ImageView iv = new android.support.v7.widget.AppCompatImageView(context);
            {
                final int imageRes;
                if (weekCompleted)
                    imageRes = R.drawable.ic_challenge_complete;
                else
                    imageRes = R.drawable.ic_challenge_uncomplete;
                iv.setImageResource(imageRes);
            }
            dayView.addView(iv);
            // addView has already given the image default RelativeLayout params, which are widened
            // here to fill the label.
            iv.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            iv.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        }

        {
            final TextView tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            // The number shows only for completed weeks; otherwise it is invisible but still takes
            // up its layout space.
            if (weekCompleted)
                tv.setTextColor(colors[2]);
            else {
                tv.setTextColor(Color.TRANSPARENT);
                tv.setVisibility(View.INVISIBLE);
            }

            Paint paint = tv.getPaint();
            paint.setFakeBoldText(true);

            tv.setText(String.valueOf(weeksNo));
            dayView.addView(tv);
            // The cast holds because adding the text to a RelativeLayout gave it RelativeLayout
            // params.
            RelativeLayout.LayoutParams tvLayoutParam = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            tvLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tvLayoutParam.setMargins(0, DensityUtils.dpToPx(11f, context), 0, 0);
        }

        dayRowLayout.addView(dayView);
    }

    private static void addConnector(final LinearLayout dayRowLayout , int[] drawables ,  boolean connectorVisible) {
        final Context context = dayRowLayout.getContext();
        final LinearLayout connectorLayout = new LinearLayout(context);
        // Zero width with weight 1 makes the connectors in a row share equally the width left over
        // by the fixed-size cells.
        final LayoutParams layoutParam = new LayoutParams(0,
                LayoutParams.WRAP_CONTENT);
        layoutParam.weight = 1f;
        layoutParam.gravity = Gravity.CENTER_VERTICAL;
        connectorLayout.setLayoutParams(layoutParam);
        connectorLayout.setGravity(Gravity.CENTER);

        final ImageView iv = new android.support.v7.widget.AppCompatImageView(context);
        {
            final int res;
            if (connectorVisible)
                res = drawables[3]; // 已完成的天之后的连接线
            else
                res = drawables[4]; // 未完成的天之后的连接线
            iv.setImageResource(res);
        }
        connectorLayout.addView(iv);
        dayRowLayout.addView(connectorLayout);
    }


    /**
     * Turns masks into flags: mask 5, days 1 and 3, counts as started but not completed, with 2 of
     * dayNums finished; mask 0 counts as started only when the previous mask is 7.
     */
    public static void bindWeekRow(WeekViewHolder holder , String title , int currentWeekDayMask, int previousDayMask, int dayNums , boolean isOver , int[] colors) {
        bindWeekStatus(holder, title, currentWeekDayMask == 7, // 这一周的掩码等于7时算完成这一周
                (currentWeekDayMask != 0) || previousDayMask == 7, // 至少完成一天, 或上一周已完成, 就算开始了这一周
                WorkoutUtils.countBits(currentWeekDayMask), //完成的天数
                dayNums, //显示的天数
                isOver,
                colors);
    }

    public static void bindWeekStatus(WeekViewHolder holder , String title , boolean weekCompleted ,  boolean weekStarted, int dayFinished, int dayTotal , boolean isOver ,int[] colors) {
        {
            // Icon and line are updated only when the layout has both.
            if (holder.weekIcon != null && holder.progressLine != null) {
                int imageResource , progressLineColor;
                // Completed takes precedence over started; both use colors[0] for the line, and a
                // week not yet started uses colors[1].
                if (weekCompleted) {
                    imageResource = R.drawable.ic_challenge_complete_day;
                    progressLineColor = colors[0]; //最上面的线

                } else if (weekStarted) {
                    imageResource = R.drawable.ic_flash_blue; //最上面的蓝色的标记

                    progressLineColor = colors[0]; //最上面的线
                } else {
                    imageResource = R.drawable.ic_flash_gray;

                    progressLineColor = colors[1]; //最上面的线
                }

                holder.weekIcon.setImageResource(imageResource);

                holder.progressLine.setBackgroundColor(progressLineColor);

                // The line shows only when isOver, which onBindViewHolder passes as true for every
                // week but the last.
                if (!isOver) {
                    holder.progressLine.setVisibility(View.INVISIBLE);
                } else {
                    holder.progressLine.setVisibility(View.VISIBLE);
                }
            }
        }

        // set title style
        {
            holder.currentWeekText.setText(title);
            // A started week shows finished over total, such as 2/7, with the finished count bold
            // and in colors[0]; other weeks hide the progress text and its space.
            if (weekStarted) {
                holder.currentWeekText.setTextColor(colors[0]);
                holder.progressText.setVisibility(View.VISIBLE);
                SpannableStringBuilder ssb = new SpannableStringBuilder(String.valueOf(dayFinished));
                ssb.setSpan(new ForegroundColorSpan(colors[0]), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append("/");
                ssb.append(String.valueOf(dayTotal));

                holder.progressText.setText(ssb);
            } else {
                holder.currentWeekText.setTextColor(colors[1]);
                holder.progressText.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int weekNumber) {
        // The adapter position is the zero-based week key used in dayMasks.
        WeekViewHolder currentItem = (WeekViewHolder) holder;

        Integer currentWeekDayMask = dayMasks.get(weekNumber);
        if (currentWeekDayMask == null)
            currentWeekDayMask = 0;

        Integer previousDayMask = dayMasks.get(weekNumber - 1);
        if (previousDayMask == null) {
            // The first week has no week before it, so it is treated as if that week were
            // complete, which makes week 1 always count as started.
            if (weekNumber == 0) {
                previousDayMask = 7;
            } else {
                previousDayMask = 0;
            }
        }

        // find day number and head index of confirmed days
        int totalDaysInWeek = totalDays / weekCount;
        // Weeks get equal shares by integer division, and week n starts at n times that share in
        // the record list.
        int headDayIndex = weekNumber * totalDaysInWeek;

        // The last week takes the remainder: 22 days over 3 weeks gives 7, 7 and 8, and the last
        // starts at 22 - 8 = 14.
        if (weekNumber == weekCount - 1 && totalDays % weekCount != 0) {
            totalDaysInWeek += totalDays % weekCount;
            headDayIndex = totalDays - totalDaysInWeek;
        }

        // The title comes from the week_index string with the week number counted from 1.
        bindWeekRow(currentItem,
                context.getString(R.string.week_index, String.valueOf(weekNumber + 1)), // 这个是每一星期的名字
                currentWeekDayMask,
                previousDayMask,
                totalDaysInWeek,
                weekNumber != weekCount - 1,
                colors);

        // The label receives the week number counted from 1, and this adapter is the click
        // listener for every cell.
        addDayCells(
                currentItem.daysLayout,

                weekNumber + 1,

                currentWeekDayMask,

                totalDaysInWeek,

                startDayIndex,

                headDayIndex,

                currentDayIndex,

                colors,

                drawables,

                this);

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when no DayClickListener was given.
        if (dayClickListener == null) return;

        switch (v.getId()) {
            case R.id.day_unfinished_text:
            case R.id.day_finished_image:
                // The tag is dayNo, set in addDayCell: the cell's index in the full record list.
                final int dayIndex = (int) v.getTag();
                dayClickListener.onDayClick(dayIndex);
                break;

            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every week uses one layout; its day grid is built in code at bind time.
        final View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_week_status, parent, false);
        return new WeekViewHolder(v);
    }

    /**
     * Receives the global record index of a tapped day cell, finished or not.
     */
    public interface DayClickListener {
        void onDayClick(int dayIndex);
    }
}
