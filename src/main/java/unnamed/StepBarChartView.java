/*
 * Draws a scrollable-width bar chart of step data on a Canvas, with x-axis labels, an optional
 * guide line, a dashed goal line, per-bar colours, new-record and star bitmaps, and a value bubble
 * over one bar. The constructor reads everything from StepChartData once, finds the largest value
 * and pre-scales bitmaps, and onMeasure fixes the width to barSlot times visibleCount. Each onDraw
 * recomputes the vertical mapping (barBottomY, labelHalfHeight, pixelsPerUnit) that RefreshTask
 * also reads. When animated, the first draw starts a timer that raises animatedTop step by step
 * and invalidates until the tallest bar is reached. Bars use 1-based keys, so bar k is centred at
 * (k - 0.5) * barSlot, and onTouchEvent maps taps back to that key.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import steptracker.stepcounter.pedometer.utils.BitmapCache;
import steptracker.stepcounter.pedometer.utils.DensityUtils;
import steptracker.stepcounter.pedometer.utils.TypefaceCache;

// Bar chart view for step data, with an optional grow-in animation of the bars
public class StepBarChartView extends View {

    /**
     * One Paint shared by every drawing step, so onDraw resets typeface, style, size and path
     * effect at its start; the value bubble leaves it bold and sized.
     */
    private Paint paint = new Paint();
    private Handler handler = new Handler();
    private RectF rect = new RectF();
    private Path path = new Path();
    /**
     * Non-null only while an animation runs; startAnimation uses it as the guard against
     * scheduling a second timer.
     */
    private RefreshTask animTask;
    private Timer animTimer;

    private Context context;
    private OnBarClickListener clickListener;
    private OnAnimationEndListener animationListener;

    private StepChartData data;
    /**
     * Maps each 1-based bar key to a map whose "value" entry is the bar's value; iteration order
     * decides which bars fall within visibleCount.
     */
    private LinkedHashMap<Integer, HashMap<String, Float>> valueMap;

    private int todayIndex; // Key of the highlighted bar
    private float goalValue;
    /**
     * Largest value over all keys, after the same divide-by-60 used for data type 2, so the
     * animation knows where to stop.
     */
    private float maxValue;
    /**
     * Only ever true when the value map was non-empty at construction; RefreshTask clears it when
     * the bars have fully grown.
     */
    private boolean animated;

    private float axisMax;
    private float labelHalfHeight;
    /**
     * Vertical pixels per data unit, set in onDraw from (barBottomY - labelHalfHeight) / axisMax,
     * so a value equal to axisMax reaches y = labelHalfHeight.
     */
    private float pixelsPerUnit;

    private int dataCount;
    private ArrayList<String> labels;
    /**
     * Index of the first x-axis label drawn for non-hourly periods; later labels follow every
     * stepSize indices.
     */
    private int startIndex;
    private int visibleCount;
    private int stepSize;
    private int barSlot; // Width for each bar
    private int contentWidth;
    private int viewHeight;
    private float dpScale;

    private Typeface regularTypeface;
    private Typeface boldTypeface;

    private int axisColor;
    private int labelColor;
    private int highlightTextColor;
    private int guideColor;
    private int barColor;
    private int goalBarColor;
    private int todayBarColor;
    private int todayHighlightColor;
    private int achievedColor;
    private int highlightBarColor;
    private int goalLineColor;

    /**
     * Y of the x-axis and the bottom of every bar, recomputed each draw as viewHeight minus 24dp;
     * it is 0 until the first draw.
     */
    private float barBottomY;
    /**
     * Current upper limit for bar tops during the animation; 0 before the timer starts, which
     * onDraw treats as "flat at the axis".
     */
    private float animatedTop;

    private Bitmap starBitmap;
    private Bitmap newRecordBitmap;

    /**
     * Refilled on every draw with the value map's keys in its iteration order; no sorting happens
     * here.
     */
    ArrayList<Integer> sortedKeys = new ArrayList<Integer>();

    public interface OnBarClickListener {
        void onClick(int index);
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * Runs on the Timer's background thread, so it only changes fields and posts invalidate to the
     * Handler, which belongs to the thread that built the view.
     */
    private class RefreshTask extends TimerTask {

        @Override
        public void run() {
            // Each tick raises the limit by a thousandth of the axis height; with barBottomY 252
            // the step is 0.252px, so reaching a tallest bar top at 131 takes about 480 ticks.
            animatedTop = animatedTop - (barBottomY / 1000);
            // Stops once the limit reaches the top of the tallest bar, using the same value-to-y
            // formula as onDraw with maxValue.
            if (animatedTop <= labelHalfHeight + (axisMax - maxValue) * pixelsPerUnit) {
                animated = false;
                animatedTop = barBottomY;
                // Cancelling the timer and clearing animTask lets a later startAnimation build a
                // fresh Timer; the end listener below is called on the timer thread.
                animTimer.cancel();
                animTask = null;
                if (animationListener != null) {
                    animationListener.onAnimationEnd();
                }
            }
            // invalidate must run on the UI thread, so each tick queues a redraw through the
            // Handler rather than calling it here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    /**
     * Copies all chart settings from data once; changes to data made after construction are only
     * seen where onDraw queries data directly (type, period, isMale, range start, saved time).
     */
    public StepBarChartView(Context context, StepChartData data, int todayKey, boolean animated, OnBarClickListener clickListener,
            OnAnimationEndListener animationListener) {
        super(context);
        this.context = context;
        this.data = data;
        this.todayIndex = todayKey;
        this.clickListener = clickListener;
        this.animationListener = animationListener;

        dpScale = data.getDensity();
        valueMap = data.getValues();
        labels = data.getLabels();
        axisMax = data.getScale();
        barSlot = data.getBarWidth();

        // Scans every key, not only the visible ones, so maxValue can come from a bar beyond
        // visibleCount.
        Iterator<Integer> iter = valueMap.keySet().iterator();
        while (iter.hasNext()) {
            int key = iter.next();
            float value = valueMap.get(key).get("value");

            if (this.data.getDataType() == 2) {
                value = value / 60;
            }
            if (maxValue < value) {
                maxValue = value;
            }
        }

        // With an empty value map the animation flag stays false, so an empty chart never starts
        // the timer.
        if (valueMap.size() > 0) {
            this.animated = animated;
        }
        goalValue = data.getMinimumGoal();
        dataCount = data.getValues().size();
        stepSize = data.getLabelStep();
        startIndex = data.getLabelInterval();
        visibleCount = data.getPointCount();
        // The view's full drawn width; onMeasure reports it regardless of the parent's width spec
        // and the axis and goal lines span it.
        contentWidth = barSlot * visibleCount;

        regularTypeface = TypefaceCache.getInstance().getRobotoRegular();
        boldTypeface = TypefaceCache.getInstance().getRobotoMedium();

        axisColor = context.getResources().getColor(com.jiu.bjjbstep.R.color.white_5);
        labelColor = context.getResources().getColor(com.jiu.bjjbstep.R.color.white_30);
        highlightTextColor = context.getResources().getColor(com.jiu.bjjbstep.R.color.white);
        guideColor = context.getResources().getColor(com.jiu.bjjbstep.R.color.white_10);

        barColor = context.getResources().getColor(com.jiu.bjjbstep.R.color.bar_normal);
        goalBarColor = context.getResources().getColor(com.jiu.bjjbstep.R.color.bar_goal);
        todayBarColor = context.getResources().getColor(com.jiu.bjjbstep.R.color.bar_today);
        todayHighlightColor = context.getResources().getColor(com.jiu.bjjbstep.R.color.bar_today_highlight);

        achievedColor = context.getResources().getColor(com.jiu.bjjbstep.R.color.green);
        highlightBarColor = context.getResources().getColor(com.jiu.bjjbstep.R.color.bar_highlight);
        goalLineColor = context.getResources().getColor(com.jiu.bjjbstep.R.color.bar_goal_line);

        Bitmap tempStar = BitmapCache.getBitmapById(context, com.jiu.bjjbstep.R.drawable.ic_star);
        // Star side is half a slot less 10dp but at least 10dp; with barSlot 60 and density 2 that
        // is max(30 - 20, 20) = 20px.
        int newStarSize = Math.max((int) (barSlot / 2 - 10 * dpScale), (int) (10 * dpScale));
        starBitmap = scaleBitmap(tempStar, newStarSize, newStarSize);

        Bitmap newRecord = BitmapCache.getBitmapById(context, com.jiu.bjjbstep.R.drawable.ic_new_record);
        int newRecordSize = 0;
        // Period 1 gets a smaller flag, half a slot less 4dp with a 10dp floor; periods 0 and 2
        // use a full slot square, and any other period leaves the bitmap null.
        switch (data.getPeriod()) {
            case 0: {
                newRecordBitmap = scaleBitmap(newRecord, barSlot, barSlot);
                break;
            }
            case 1: {
                newRecordSize = Math.max((int) (barSlot / 2 - 4 * dpScale), (int) (10 * dpScale));
                newRecordBitmap = scaleBitmap(newRecord, newRecordSize, newRecordSize);
                break;
            }
            case 2: {
                newRecordBitmap = scaleBitmap(newRecord, barSlot, barSlot);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the requested size with the source stretched onto it, or
     * null when allocation fails twice; callers check for null before drawing.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {

        // Get image width and height
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Calculate scale
        float scaleWidht = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // Stays set when the output bitmap could not be created
        boolean flag = true;
        Bitmap output = null;
        try {
            // Reaching the next line means the allocation succeeded, so the retry below is
            // skipped.
            output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            flag = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // If creation failed, free memory and retry
        if (output == null || flag) {
            System.gc();
            System.gc();
            try {
                output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            } catch (NullPointerException e2) {
                e2.printStackTrace();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            }
        }
        // If creation still failed, give up
        if (output == null) {
            return null;
        }
        // Draw the scaled source onto the output bitmap
        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Matrix m = new Matrix();
        // Independent x and y scales stretch the source to exactly newWidth by newHeight, so a
        // non-square source is distorted to fit a square target.
        m.postScale(scaleWidht, scaleHeight);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, m, paint);
        return output;
    }

    /**
     * Starts the grow-in only once per run: animatedTop begins at the axis and the task fires
     * every millisecond with no initial delay.
     */
    private void startAnimation() {
        if (animTask == null) {
            animTimer = new Timer();
            animTask = new RefreshTask();
            animatedTop = barBottomY;
            animTimer.schedule(animTask, 0, 1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Anti-aliasing
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(regularTypeface);
        paint.setPathEffect(null);
        paint.setTextSize(DensityUtils.spToPx(12, context));
        Paint.FontMetrics labelMetrics = paint.getFontMetrics();
        // Label line height is three quarters of the 12sp font height, rounded up first; half of
        // it becomes the top margin above the highest value.
        float labelHeight = (float) Math.ceil(labelMetrics.descent - labelMetrics.ascent) * 3 / 4;
        labelHalfHeight = labelHeight / 2;

        // Reserves 24dp at the bottom for the x-axis labels; everything above maps linearly so
        // value 0 sits on the axis.
        barBottomY = viewHeight - 24 * dpScale;
        pixelsPerUnit = (barBottomY - labelHalfHeight) / axisMax;

        paint.setStrokeWidth(0.5f * dpScale);

        // Draw guide line at 5000 or 10000
        if (data.getDataType() == 0 && data.getPeriod() != 0 && !data.isMale()) {
            paint.setColor(guideColor);
            float goalY = 0;
            if (maxValue <= 5000) {
                goalY = labelHalfHeight + (axisMax - 5000) * pixelsPerUnit;
            } else {
                goalY = labelHalfHeight + (axisMax - 10000) * pixelsPerUnit;
            }
            canvas.drawLine(0, goalY, contentWidth, goalY, paint);
        }

        // Draw axis
        paint.setColor(axisColor);
        canvas.drawLine(0, barBottomY, contentWidth, barBottomY, paint);

        // Draw bar labels on x-axis
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Configuration config = context.getResources().getConfiguration();
        String lc = config.locale.getLanguage().toLowerCase();
        if (data.getPeriod() == 0) {
            paint.setColor(labelColor);
            // The hourly period labels only indices 6, 12 and 18, so labels must hold at least 19
            // entries.
            int day1 = 6;
            int day2 = 12;
            int day3 = 18;
            String label1 = labels.get(day1);
            String label2 = labels.get(day2);
            String label3 = labels.get(day3);
            float textSize = 12;
            float targetX1 = 0, targetX2 = 0, targetX3 = 0;
            float space = 0;
            boolean queue = false;

            // Shrink the text until the three labels no longer overlap
            do {
                paint.setTextSize(DensityUtils.spToPx(textSize, context));
                float text1Width = paint.measureText(label1);
                // Label 1 ends half a slot before bar 6's right edge; with barSlot 20 and a 130px
                // text it would start at 110 - 130 = -20.
                targetX1 = (day1 - 0.5f) * barSlot - text1Width;
                // A label pushed past the left edge is pinned at 0 and a third of the overflow
                // (about 6.7px in that example) shifts labels 2 and 3 right.
                if (targetX1 < 0) {
                    space = -targetX1 / 3;
                    targetX1 = 0;
                }
                float text2Width = paint.measureText(label2);
                targetX2 = (day2 - 0.5f) * barSlot - text2Width / 2 + space;
                float text3Width = paint.measureText(label3);
                targetX3 = (day3 - 0.5f) * barSlot + space;
                // Label 3 is left-aligned at its bar but pulled back so its right edge stays
                // inside the view width.
                if (targetX3 > getWidth() - text3Width) {
                    targetX3 = getWidth() - text3Width;
                }
                // Labels count as overlapping when fewer than 2 device pixels separate one label's
                // end from the next label's start.
                if (targetX1 + text1Width + 2 * dm.density >= targetX2 || targetX2 + text2Width + 2 * dm.density >= targetX3) {
                    queue = true;
                } else {
                    queue = false;
                }
                // Sizes 12 down to 8sp are tried; the paint keeps the last size measured, which is
                // what drawText uses.
                textSize--;
            } while (queue && textSize >= 8);

            canvas.drawText(label1, targetX1, viewHeight - labelHeight / 3, paint); // Day label
            canvas.drawText(label2, targetX2, viewHeight - labelHeight / 3, paint);
            canvas.drawText(label3, targetX3, viewHeight - labelHeight / 3, paint);

        } else {
            int labelCount = labels.size();
            int drawLastLabel = -1;

            // Finds the index of the last label the drawing loop below will reach, stepping from
            // startIndex and bounded by both label count and visibleCount.
            for (int tmpWeek = startIndex; tmpWeek < labelCount && tmpWeek < visibleCount; tmpWeek += stepSize) {
                drawLastLabel = tmpWeek;
            }
            float labelSize = 12;
            float extraSpace = 0;
            // Shrink the text until the last label fits into the view
            if (drawLastLabel > 0) {
                String lastLabel = labels.get(drawLastLabel);
                do {
                    // Each pass shrinks the text by 0.5sp while the last label, centred on its
                    // slot, would cross the canvas's right edge; an index of 0 skips this.
                    labelSize = labelSize - extraSpace;
                    paint.setTextSize(DensityUtils.spToPx(labelSize, context));
                    float textWidth = paint.measureText(lastLabel);
                    float startX = (drawLastLabel + 0.5f) * barSlot - textWidth / 2;
                    if (startX + textWidth > canvas.getWidth()) {
                        extraSpace = 0.5f;
                    } else {
                        extraSpace = 0;
                    }
                } while (extraSpace != 0);
            }

            for (int dataIndex = startIndex; dataIndex < labelCount && dataIndex < visibleCount; dataIndex += stepSize) {
                paint.setTextSize(DensityUtils.spToPx(labelSize, context));
                String label = labels.get(dataIndex);
                float textWidth = paint.measureText(label);
                // The today label is found by comparing with the upper-cased string resource,
                // drawn in the highlight colour and clamped to stay within 0 and contentWidth.
                if (label.equals(context.getString(com.jiu.bjjbstep.R.string.today).toUpperCase())) { // Today label
                    paint.setColor(highlightTextColor);
                    float startX = (dataIndex + 0.5f) * barSlot - textWidth / 2;
                    if (startX < 0) {
                        startX = 0;
                    }
                    if (startX > contentWidth - textWidth) {
                        startX = contentWidth - textWidth;
                    }
                    if (lc.equals("fr") || lc.equals("ru") || lc.equals("uk") || lc.equals("nl") || lc.equals("vi")) {
                        // Split the label into two lines
                        String firstLabel = label.substring(0, label.length() / 2);
                        String secondLabel = label.substring(label.length() / 2);
                        paint.setTextSize(DensityUtils.spToPx(10, context));
                        float firstWidth = paint.measureText(firstLabel);
                        float secondWidth = paint.measureText(secondLabel);
                        float firstX = (dataIndex + 0.5f) * barSlot - firstWidth / 2;
                        float secondX = (dataIndex + 0.5f) * barSlot - secondWidth / 2;
                        // The first line's baseline sits a full label height above the view bottom
                        // and the second line's at the bottom, each centred on the slot and
                        // clamped at 0.
                        canvas.drawText(firstLabel, firstX > 0 ? firstX : 0, viewHeight - labelHeight, paint);
                        canvas.drawText(secondLabel, secondX > 0 ? secondX : 0, viewHeight, paint);
                    } else {
                        canvas.drawText(label, startX > 0 ? startX : 0, viewHeight - labelHeight / 3, paint);
                    }

                } else {
                    // On screens at most 480px wide with period 2, these languages use 10sp for
                    // ordinary labels.
                    if (dm.widthPixels <= 480 && data.getPeriod() == 2) {
                        if (lc.toLowerCase().equals("zh") || lc.toLowerCase().equals("pt") || lc.toLowerCase().equals("vi")
                                || lc.toLowerCase().equals("ko")) {
                            paint.setTextSize(DensityUtils.spToPx(10, context));
                        }
                    }
                    paint.setColor(labelColor);
                    float startX = (dataIndex + 0.5f) * barSlot - textWidth / 2;
                    canvas.drawText(label, startX > 0 ? startX : 0, viewHeight - labelHeight / 3, paint); // Bar label
                }
            }
        }

        {
            // Bar pass: walks keys in map order, skips non-positive values and stops after
            // visibleCount entries.
            sortedKeys.clear();
            Set<Integer> keys = valueMap.keySet();
            Iterator<Integer> it = keys.iterator();
            while (it.hasNext()) {
                int key = it.next();
                sortedKeys.add(key);
            }

            boolean exception = false;
            // In this case the new-record flag is lifted an extra label height.
            if (data.isMale() && data.getPeriod() == 1) {
                exception = true;
            }

            for (int j = 0; j < sortedKeys.size(); j++) {

                if (j >= visibleCount) {
                    break;
                }

                int key = sortedKeys.get(j);

                float value = valueMap.get(key).get("value");
                if (data.getDataType() == 2) {
                    value = value / 60;
                }

                if (value <= 0) {
                    continue;
                }

                // Only this bar gets the value bubble, and then only for period 1 when isMale is
                // false; it also suppresses the new-record flag.
                boolean isTodayValue = (key == todayIndex && !data.isMale() && data.getPeriod() == 1);
                // Keys are 1-based, so key 1 is centred at half a slot; with barSlot 40 key 3 is
                // centred at x = 100.
                float barX = (key - 0.5f) * barSlot; // Bar center
                // Example: barBottomY 252, labelHalfHeight 10, axisMax 10000 gives pixelsPerUnit
                // 0.0242, so a value of 5000 puts the top at 10 + 121 = 131.
                float barTopY = labelHalfHeight + (axisMax - value) * pixelsPerUnit; // Bar top
                // Corner radius is a twelfth of the slot; the bar is half a slot wide, so barSlot
                // 48 gives a 24px bar with 4px corners.
                float radius = barSlot / 12f;

                // Adjust to animation
                if (animated) {
                    // During the animation no bar rises above animatedTop; before the timer starts
                    // animatedTop is 0, so bars are held flat at the axis.
                    barTopY = Math.max(barTopY, animatedTop == 0 ? barBottomY : animatedTop);
                }

                Calendar valueCal = Calendar.getInstance();
                valueCal.setTimeInMillis(data.getRangeStart());

                // Choose bar color
                if (this.data.getPeriod() == 0) {
                    // Hourly bars are all drawn in the normal bar colour.
                    valueCal.add(Calendar.HOUR_OF_DAY, key - 1);
                    paint.setColor(barColor);

                } else if (goalValue <= 0) {
                    if (key == todayIndex) {
                        paint.setColor(highlightBarColor);
                    } else {
                        paint.setColor(barColor);
                    }

                } else {
                    // Moves the calendar from the range start by key - 1 days, so key 1 is the
                    // range's first day.
                    valueCal.add(Calendar.DAY_OF_YEAR, key - 1);

                    // A bar is a new record when its day key equals the saved time and its value
                    // is at least 6000; such bars use the today colours instead of goal colours.
                    if (TimeUtils.toDayKey(valueCal) == data.getSavedTime() && value >= 6000) { // New record achieved

                        // Draw new record flag above the bar
                        if (!animated && !isTodayValue) {
                            paint.setColor(Color.BLACK);
                            // Anchors the flag to the visible top of the bar, which for very short
                            // bars is the minimum cap drawn at 2 radii above the axis.
                            float newRecordY = Math.min(barBottomY - radius * 2, barTopY);
                            // Rebuilds the flag with the same size rules as the constructor when
                            // it was never created or has since been recycled.
                            if (newRecordBitmap == null || newRecordBitmap.isRecycled()) {
                                Bitmap newRecord = BitmapCache.getBitmapById(context, com.jiu.bjjbstep.R.drawable.ic_new_record);
                                switch (data.getPeriod()) {
                                    case 0: {
                                        newRecordBitmap = scaleBitmap(newRecord, barSlot, barSlot);
                                        break;
                                    }
                                    case 1: {
                                        int newRecordSize = Math.max((int) (barSlot / 2 - 4 * dpScale), (int) (10 * dpScale));
                                        newRecordBitmap = scaleBitmap(newRecord, newRecordSize, newRecordSize);
                                        break;
                                    }
                                    case 2: {
                                        newRecordBitmap = scaleBitmap(newRecord, barSlot, barSlot);
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                            if (newRecordBitmap != null && !newRecordBitmap.isRecycled()) {
                                if (exception) {
                                    canvas.drawBitmap(newRecordBitmap, barX - newRecordBitmap.getWidth() / 2, newRecordY
                                            - newRecordBitmap.getHeight() - labelHeight - 2 * dpScale, paint);
                                } else {
                                    canvas.drawBitmap(newRecordBitmap, barX - newRecordBitmap.getWidth() / 2, newRecordY
                                            - newRecordBitmap.getHeight() - 2 * dpScale, paint);
                                }
                            }
                        }

                        if (key == todayIndex) {
                            paint.setColor(todayHighlightColor);
                        } else {
                            paint.setColor(todayBarColor);
                        }

                    } else if (value >= goalValue) { // Achieved goal

                        if (key == todayIndex) {
                            paint.setColor(achievedColor);
                        } else {
                            paint.setColor(goalBarColor);
                        }

                    } else { // Not achieved goal

                        if (key == todayIndex) {
                            paint.setColor(highlightBarColor);
                        } else {
                            paint.setColor(barColor);
                        }
                    }
                }

                // The bar spans a quarter slot each side of its centre; the cap rectangle is inset
                // 0.4px per side.
                float barLeft = barX - barSlot / 4f;
                float barRight = barX + barSlot / 4f;
                // Draw the bar
                if (barTopY + radius * 2 > barBottomY) { // Bar too short: draw only the rounded cap at minimum height
                    rect.set(barLeft + 0.4f, barBottomY - radius * 2, barRight - 0.4f, barBottomY);
                    canvas.drawRoundRect(rect, radius, radius, paint);
                } else {
                    rect.set(barLeft + 0.4f, barTopY, barRight - 0.4f, barTopY + radius * 2);
                    canvas.drawRoundRect(rect, radius, radius, paint);
                    // The body starts one radius below the top so it covers the cap's lower
                    // rounded corners and leaves only the top rounded.
                    canvas.drawRect(barLeft, barTopY + radius, barRight, barBottomY, paint);

                    // Draw star
                    if (!animated && data.getPeriod() == 1 && data.getDataType() == 0
                            && value >= goalValue && (barBottomY - barTopY) > (barSlot / 2 + 5 * dpScale)) {
                        paint.setColor(Color.BLACK);
                        if (starBitmap == null || starBitmap.isRecycled()) {
                            Bitmap tempStar = BitmapCache.getBitmapById(context, com.jiu.bjjbstep.R.drawable.ic_star);
                            int newStarSize = Math.max((int) (barSlot / 2 - 10 * dpScale), (int) (10 * dpScale));
                            starBitmap = scaleBitmap(tempStar, newStarSize, newStarSize);
                        }
                        if (starBitmap != null && !starBitmap.isRecycled()) {
                            canvas.drawBitmap(starBitmap, barX - starBitmap.getWidth() / 2, barTopY + 5 * dpScale, paint);
                        }
                    }
                }
                if (isTodayValue) {
                    // Draw value label above a particular bar
                    String stepLabel = String.valueOf((int) value);
                    paint.setTypeface(boldTypeface);
                    paint.setTextSize(DensityUtils.spToPx(12, context));
                    float textWidth = paint.measureText(stepLabel);
                    // The bubble is the text width plus 10dp wide and 18dp high, with its bottom
                    // 6dp above the visible bar top.
                    float backWidth = textWidth + 10 * dpScale;
                    float backHeight = 18 * dpScale;
                    float curvature = 6 * dpScale;
                    float betweenAxis = 4 * dpScale;
                    float markerWidth = 8 * dpScale;
                    float backX = barX - backWidth / 2;
                    float backY = Math.min(barTopY, barBottomY - radius * 2) - betweenAxis - 2 * dpScale;
                    rect.set(backX, backY - backHeight, backX + backWidth, backY);
                    paint.setColor(achievedColor);
                    canvas.drawRoundRect(rect, curvature, curvature, paint); // Rounded rect behind label
                    // The pointer's base centre follows the bar but is clamped so the base stays
                    // clear of the bubble's rounded corners and inside contentWidth.
                    float markerX = Math.max(barX, curvature + markerWidth / 2);
                    float markerY = backY - 1 * dpScale;
                    markerX = Math.min(markerX, contentWidth - curvature - markerWidth / 2);
                    path.reset();
                    path.moveTo(markerX - markerWidth / 2, markerY);
                    path.lineTo(markerX + markerWidth / 2, markerY);
                    // The triangle's tip sits at the bar centre 4dp below the base, pointing down
                    // at the bar.
                    path.lineTo(barX, markerY + betweenAxis);
                    path.lineTo(markerX - markerWidth / 2, markerY);
                    paint.setColor(achievedColor);
                    canvas.drawPath(path, paint); // Triangle
                    paint.setColor(highlightTextColor);
                    // The text is centred horizontally in the bubble with its baseline half a
                    // label height above the bubble's bottom.
                    canvas.drawText(stepLabel, backX + backWidth / 2 - textWidth / 2, backY - labelHalfHeight, paint); // Text
                }
            }
        }

        // Draw the goal level as a dashed line
        if (dataCount > 0 && goalValue > 0 && goalValue <= axisMax) {
            float goalY = labelHalfHeight + (axisMax - goalValue) * pixelsPerUnit;
            int width = (int) (2 * dpScale);
            paint.setColor(goalLineColor);
            paint.setStrokeWidth(1 * dpScale);
            int counter = 0;
            // Dashes are 2dp long with 2dp gaps from x = 0 across contentWidth; the do-while
            // always draws at least one dash.
            do {
                canvas.drawLine(counter, goalY, counter + width, goalY, paint);
                counter += width * 2;
            } while (counter <= contentWidth);

        }

        // An animated draw starts the timer (a no-op while one runs); otherwise the end listener
        // is called after every non-animated draw.
        if (animated) {
            startAnimation(); // Start animation
        } else if (animationListener != null) {
            animationListener.onAnimationEnd();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows the parent's spec, defaulting to the suggested minimum; it feeds
        // barBottomY on the next draw.
        viewHeight = (int) getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(contentWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps are handled only when isMale is true; then every event is consumed, otherwise the
        // default View handling applies.
        if (data.isMale()) {
            if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
                // Rounding up turns an x position into the 1-based key whose slot contains it;
                // with bar width 40, x = 50 gives ceil(1.25) = 2.
                int index = (int) Math.ceil(event.getX() / data.getBarWidth());
                clickListener.onClick(index);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
