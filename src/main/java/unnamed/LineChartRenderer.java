/*
 * Draws line chart data sets onto a canvas: lines as straight segments from per-set buffers or as
 * cubic Bezier paths, optional filled areas, circles at entries, value labels, and highlight
 * markers. initBuffers sizes one LineBuffer and one CircleBuffer per data set from its entry
 * count, and drawLinear and drawCircleDataSets later index those arrays by data set position.
 * drawData records its canvas in bitmapCanvas, which drawCubic, drawFill and dashed linear lines
 * draw onto. drawExtras and drawHighlightLine work with a vertical line through the content
 * center: drawExtras finds where each visible data set's segment crosses it and draws a marker,
 * the interpolated value and labels there. All geometry is built in value space and turned into
 * pixels through the chart's transformer for the set's axis.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LineChartRenderer extends DataRenderer {



    /**
     * One circle buffer per data set, in the same order as the line data's data sets; allocated by
     * initBuffers and read by drawCircleDataSets using the loop index.
     */
    protected CircleBuffer[] circleBuffers;
    /**
     * Holds the canvas last passed to drawData; drawCubic, drawFill and dashed linear lines draw
     * here, so it stays null until drawData has run once.
     */
    protected Canvas bitmapCanvas;
    /**
     * Shared by drawExtras, drawHighlightMonth and drawHighlightLine, each of which changes its
     * color, style, stroke width and text settings before drawing, so the constructor values only
     * hold until the first such call.
     */
    private Paint highlightPaint;
    /**
     * Supplies line data, transformers, axis bounds and the fill formatter; some steps also view
     * it as a ChartView2.
     */
    protected ChartView3 chart;

    /**
     * Reused for every cubic data set; drawCubic resets it first, then converts it to pixels in
     * place after the fill copy is taken.
     */
    protected Path cubicPath = new Path();

    /**
     * Each buffer holds four floats (x1, y1, x2, y2) per line segment between consecutive entries.
     */
    protected LineBuffer[] lineBuffers;

    /**
     * Fills the inner hole of entry circles; drawCircleDataSets sets its color from each data set
     * before drawing.
     */
    protected Paint circleFillPaint;

    /**
     * Receives a copy of the value-space cubic path so the fill can be closed down to the baseline
     * without changing the stroked line.
     */
    protected Path cubicFillPath = new Path();


    /**
     * Keeps the chart reference and sets up the two paints this renderer owns; the hole paint
     * starts white and the highlight paint starts as a 2px orange stroke.
     */
    public LineChartRenderer(ChartView3 chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);

        this.chart = chart;


        circleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleFillPaint.setStyle(Paint.Style.FILL);
        circleFillPaint.setColor(Color.WHITE);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(2f);
        highlightPaint.setColor(Color.rgb(255, 187, 115));

    }


    /**
     * Builds a closed polygon in value space from entry "from" up to the last entry revealed by
     * phaseX, with both ends dropped to fillMin; y values are scaled by phaseY. Example: from 2,
     * to 6, phaseX 0.5 gives count ceil(4 * 0.5 + 2) = 4, so entries 2 and 3 are joined and the
     * path closes down at entry 3's x. The caller converts the result to pixels.
     */
    private Path generateFillPath(List<Entry> entries, float fillMin, int from, int to) {

        final float phaseX = animator.getPhaseX();
        final float phaseY = animator.getPhaseY();

        final Path filled = new Path();
        // Starts on the baseline under the first entry so the fill area has a vertical left edge.
        filled.moveTo(entries.get(from).getXIndex(), fillMin);
        filled.lineTo(entries.get(from).getXIndex(), entries.get(from).getValue() * phaseY);

        // create a new path
        for (int x = from + 1, count = (int) Math.ceil((to - from) * phaseX + from); x < count; x++) {
            Entry e = entries.get(x);
            filled.lineTo(e.getXIndex(), e.getValue() * phaseY);
        }

        // close up
        filled.lineTo(entries.get(Math.max(Math.min((int) Math.ceil((to - from) * phaseX + from) - 1, entries.size() - 1), 0)).getXIndex(), fillMin);
        filled.close();

        return filled;
    }

    /**
     * Intersects segment (x1,y1)-(x2,y2) with (x3,y3)-(x4,y4) using the determinant d; xi is the
     * position along the first segment and yi along the second, each 0..1 when the crossing lies
     * on that segment. Null is returned for parallel segments or a crossing outside either one.
     * Example: (0,0)-(2,2) and (0,2)-(2,0) give d = -8, xi = yi = 0.5, so the point is (1,1).
     */
    public static PointF getIntersection(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4){

        double d = (double) ((x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3));
        if (d == 0) return null;

        double xi = ((x3 - x1) * (y4 - y3) - (y3 - y1) * (x4 - x3)) / d;
        double yi = ((x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1)) / d;

        // Both ends are inclusive, so a crossing exactly at a segment endpoint still counts.
        if(!(xi >= 0 && xi <= 1 && yi >= 0 && yi <= 1)){
            return null;
        }

        return new PointF((float)(x1 + xi * (x2 - x1)), (float)(y1 + xi * (y2 - y1)));
    }


    /**
     * Draws a month abbreviation (pattern "MMM" in the given locale) in white on a filled box at
     * the chart bottom, centered on x. It acts only when obj's direct superclass has the named
     * model class name, and it reads that superclass's getDate reflectively as epoch milliseconds;
     * the listed reflection exceptions are printed and leave nothing drawn.
     */
    private void drawHighlightMonth(float x, Object obj, Locale locale, Paint mPaint, Canvas canvas) {

        // 绘制初次触发标记月份
        Log.e("~~~~", "drawHighlightMonth");
        if (obj == null)
            return;
        Class baseClass = obj.getClass();
        Class superClass = baseClass.getSuperclass();
        // Only the immediate superclass is compared by name, so a deeper subclass of that model
        // class is skipped.
        if (!superClass.getName().equals("com.popularapp.periodcalendar.model.Note"))
            return;
        try {
            java.lang.reflect.Method method = superClass.getDeclaredMethod("getDate");
            Long time = (Long) method.invoke(obj);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM", locale);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            String date = sdf.format(time);

            // These settings stay on the passed paint after return; in drawExtras that is
            // highlightPaint.
            mPaint.setColor(Color.parseColor("#ff40A9F8"));
            mPaint.setStrokeWidth(0.5f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(PromoHelper.dpToPx(10));
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            FSize fontSize = PromoHelper.getTextBounds(mPaint, date);

            // Box width is the text width plus 2dp on each side, and its height equals the
            // measured text height, sitting on the chart bottom.
            canvas.drawRect(x - fontSize.width / 2 - PromoHelper.dpToPx(2), viewPortHandler.getChartBottom()-fontSize.height, fontSize.width / 2 + x + PromoHelper.dpToPx(2), viewPortHandler.getChartBottom(), mPaint);
            mPaint.setColor(Color.WHITE);
            // Baseline 1dp above the chart bottom so the text sits inside the box.
            canvas.drawText(date, x, viewPortHandler.getChartBottom() - PromoHelper.dpToPx(1), mPaint);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false as soon as a non-null, visible data set with a value list has exactly one
     * entry; a null data set list, or no such set, yields true. drawHighlightLine uses it, while
     * drawExtras marks single-entry sets through drawHighlighted.
     */
    private boolean shouldDrawHighlight() {

        List<LineDataSet> dataSets = chart.getLineData().getDataSets();
        if (dataSets == null) {
            return true;
        }

        for (LineDataSet dataSet : dataSets) {
            if (dataSet == null || dataSet.getValues() == null || !dataSet.isVisible()) {
                continue;
            }

            if (dataSet.getValues().size() == 1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void initBuffers() {

        LineData lineData = chart.getLineData();

        if (lineData == null)
            return;

        // Both arrays take one slot per data set and are replaced on every call, so they must be
        // rebuilt whenever the data set count or entry counts change.
        lineBuffers = new LineBuffer[lineData.getDataSetCount()];
        circleBuffers = new CircleBuffer[lineData.getDataSetCount()];

        for (int i = 0; i < lineBuffers.length; i++) {
            LineDataSet set = lineData.getDataSetByIndex(i);
            // n entries form n-1 segments of four floats; example n = 5 gives 16 floats, while
            // circles need two floats per entry, giving 10.
            lineBuffers[i] = new LineBuffer(set.getEntryCount() * 4 - 4);
            circleBuffers[i] = new CircleBuffer(set.getEntryCount() * 2);
        }
    }

    /**
     * Synchronized so recording bitmapCanvas and drawing every enabled data set happen as one
     * step; sets are drawn in list order, so later ones paint over earlier ones.
     */
    @Override
    public synchronized void drawData(Canvas canvas) {
        bitmapCanvas = canvas;

        for (LineDataSet set : chart.getLineData().getDataSets()) {

            if (set.isEnabled())
                drawDataSet(canvas, set);
        }
    }

    /**
     * For each visible data set, walks pairs of consecutive entries, converts them to pixels and
     * looks for the segment whose x span contains the content center. Where the center line
     * crosses that segment it draws a marker line, optional circles, an x label box, the value at
     * the crossing and a month tag. A data set with one entry is passed to drawHighlighted
     * instead.
     */
    @Override
    public void drawExtras(Canvas canvas, List<String> xVals) {

        PointF contentCenter = viewPortHandler.getContentCenter();
        // The center line in pixels as x1, y1, x2, y2, running from the chart bottom to the
        // content bottom.
        float[] lineU = {contentCenter.x,viewPortHandler.getChartBottom(),contentCenter.x,viewPortHandler.getContentBottom()};
        List<LineDataSet> dataSets = chart.getLineData().getDataSets();
        if (dataSets == null) {
            return;
        }
        // Pixel tolerance used to decide whether the crossing sits on an entry rather than between
        // two entries.
        float accessuracy = PromoHelper.dpToPx(2);
        // counts only the visible data sets
        int i = 0;
        for (LineDataSet dataSet : dataSets) {
            if (dataSet == null || !dataSet.isVisible()) {
                continue;
            }
            float[] lineV = new float[4];
            // j is the current entry and k its successor; the last entry has no successor and
            // takes the branch below.
            for (int j = 0; j < dataSet.getValues().size(); j++) {
                int k = j+1;
                // For the last entry the segment collapses onto the entry itself, and its end is
                // pushed 1px right so the span is not empty; an entry at pixel 300 gives the span
                // 300..301.
                if(k >= dataSet.getValues().size()){
                    lineV[0] = dataSet.getValues().get(j).getXIndex();
                    lineV[1] = dataSet.getValues().get(j).getValue();
                    lineV[2] = dataSet.getValues().get(j).getXIndex();
                    lineV[3] = dataSet.getValues().get(j).getValue();
                    chart.getTransformer(dataSet.getAxisDependency()).pointValuesToPixel(lineV);
                    lineV[2] = lineV[2] + 1;
                }else{
                    lineV[0] = dataSet.getValues().get(j).getXIndex();
                    lineV[1] = dataSet.getValues().get(j).getValue();
                    lineV[2] = dataSet.getValues().get(k).getXIndex();
                    lineV[3] = dataSet.getValues().get(k).getValue();
                    chart.getTransformer(dataSet.getAxisDependency()).pointValuesToPixel(lineV);
                }
                Log.v("KT", "lineV[0] = " + lineV[0] + "contentCenter.x" + contentCenter.x + ",lineV[2] = " + lineV[2]);
                float accuracyStartToContentCenter = 0.01f;
                // Endpoints within 0.01px of the center snap onto it so the inclusive span test
                // and the equality tests further down treat them as exact hits.
                if (Math.abs(lineV[0] - contentCenter.x) < accuracyStartToContentCenter) {
                    lineV[0] = contentCenter.x;
                }
                float accuracyContentCenterToEnd = 0.01f;
                if(Math.abs(contentCenter.x - lineV[2]) < accuracyContentCenterToEnd) {
                    lineV[2] = contentCenter.x;
                }
                // Color 0 is fully transparent, so this line leaves no visible mark; the visible
                // marker for a single entry comes from drawHighlighted.
                if (dataSet.getValues().size() == 1) {
                    //点颜色：
                    highlightPaint.setColor(Color.parseColor("#ff40A9F8"));
                    //点样式
                    highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    //点大小
                    highlightPaint.setStrokeWidth(PromoHelper.dpToPx(2));
                    //线段（不显示）
                    highlightPaint.setColor(0);
                    canvas.drawLine(lineU[0], viewPortHandler.getContentTop(), lineU[2], lineU[3],highlightPaint);
                    //调用方法，将经过处理的线段显示在图表最上层
                    Highlight highlightMonth[] = new Highlight[1];
                    // Uses the first entry's x index and the count of visible data sets seen so
                    // far as the data set index.
                    highlightMonth[0] = new Highlight(dataSet.getValues().get(0).getXIndex(), i);
                    drawHighlighted(canvas,highlightMonth,xVals);
                } else {
                    Log.e("~~~~", "drawline");
                    // Only the segment whose pixel span contains the center, both ends inclusive,
                    // is processed further.
                    if(lineV[0] <= contentCenter.x && contentCenter.x <= lineV[2]) {
                        Log.v("KT", "valueLineStart = " + lineV[0] + ",valueLineEnd = " + lineV[2]);
                        Log.v("KT", "lineU x1= " + lineU[0] + ",y1=" + lineU[1] + ",x2=" + lineU[2] + ",y2=" + lineU[3]);
                        Log.v("KT", "LineV x1= " + lineV[0] + ",y1=" + lineV[1] + ",x2=" + lineV[2] + ",y2=" + lineV[3]);
                        // Crosses the vertical center line with the segment in pixels; null when
                        // the segment's y range misses the span between chart bottom and content
                        // bottom.
                        PointF point = LineChartRenderer.getIntersection((double) lineU[0], (double) lineU[1], (double) lineU[2], (double) lineU[3], (double) lineV[0], (double) lineV[1], (double) lineV[2], (double) lineV[3]);
                        PointF localPoint = point;
                        if(localPoint != null) {
                            Log.v("KT", "localPoint.x = " + localPoint.x + ",localPoint.y = " + localPoint.y);
                            // Only slots 0 to 2 are read below: slots 0 and 2 hold the crossing x
                            // and slot 1 the crossing y.
                            float[] newlineU = new float[10];
                            newlineU[0] = localPoint.x;
                            newlineU[1] = localPoint.y;
                            newlineU[2] = localPoint.x;
                            newlineU[3] = viewPortHandler.getChartBottom();
                            newlineU[4] = viewPortHandler.getContentRight();
                            newlineU[5] = localPoint.y;
                            newlineU[6] = localPoint.x;
                            newlineU[7] = localPoint.y;
                            newlineU[8] = localPoint.x;
                            newlineU[9] = viewPortHandler.getContentBottom();

                            // True when the crossing lies within the tolerance (inclusive) of
                            // either endpoint's x, meaning the center sits on an entry. Example
                            // with a 4px tolerance and endpoints at 100 and 160: a crossing at 102
                            // is true, one at 130 is false.
                            boolean isInValueLine = (Float.compare(Math.abs(localPoint.x - lineV[0]), accessuracy) > 0 && Float.compare(Math.abs(localPoint.x - lineV[2]), accessuracy) > 0)? false:true;

                            // On an entry the marker gets a filled 6dp circle, plus a translucent
                            // 9dp ring when the data set enables it.
                            if(isInValueLine){
                                //在线上开始
                                //画圆背景色
                                highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                                //圆大小
                                highlightPaint.setStrokeWidth(PromoHelper.dpToPx(3));
                                //圆颜色
                                highlightPaint.setColor(Color.parseColor("#ff40A9F8"));
                                //画圆
                                canvas.drawCircle(newlineU[0], newlineU[1], PromoHelper.dpToPx(6), highlightPaint);
                                Log.i("TEXIAO","texiaojiale");
                                //画外圆边框
                                boolean isCircleHighScreen = dataSet.isHighlightCircleEnabled();
                                if(isCircleHighScreen){
                                    //圆样式
                                    highlightPaint.setStyle(Paint.Style.STROKE);
                                    //圆大小
                                    highlightPaint.setStrokeWidth(PromoHelper.dpToPx(3));
                                    //圆颜色
                                    highlightPaint.setColor(Color.argb(66,64,169,248));
                                    //画圆
                                    canvas.drawCircle(newlineU[0], newlineU[1], PromoHelper.dpToPx(9), highlightPaint);
                                }
                            }
                            //画竖线
                            highlightPaint.setColor(Color.parseColor("#ff40A9F8"));
                            //线样式
                            highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                            //线大小
                            highlightPaint.setStrokeWidth(PromoHelper.dpToPx(2));
                            //线颜色
                            highlightPaint.setColor(Color.parseColor("#ff40A9F8"));
                            //画线

                            canvas.drawLine(newlineU[0], viewPortHandler.getLabelBottom(), newlineU[2], viewPortHandler.getContentTop(), highlightPaint);
                            // This break leaves the segments of this data set only, so data sets
                            // after this one still get their marker in this frame.
                            if(!isInValueLine) //线不在点上就不画框
                                break;
                            // Chooses the nearer endpoint's label: j when the center is at the
                            // start or at least as close to it as to the end, otherwise k, or j
                            // again for the last entry. Example: span 100..160 and center 125
                            // gives 25 <= 35, so j; center 140 gives 40 > 20, so k.
                            if (xVals != null) {
                                String xValText = "";
                                if(lineV[0] == contentCenter.x || contentCenter.x-lineV[0] <= lineV[2]-contentCenter.x){
                                    xValText = xVals.get(dataSet.getValues().get(j).getXIndex());
                                }else if(contentCenter.x == lineV[2] || contentCenter.x-lineV[0] > lineV[2]-contentCenter.x){
                                    if(k < dataSet.getValues().size()) {
                                        xValText = xVals.get(dataSet.getValues().get(k).getXIndex());
                                    }else{
                                        xValText = xVals.get(dataSet.getValues().get(j).getXIndex());
                                    }
                                }

                                // An empty string means no label was chosen, so no box is drawn.
                                if(!xValText.equals("")) {
                                    highlightPaint.setStrokeWidth(0.5f);
                                    highlightPaint.setTextAlign(Paint.Align.CENTER);
                                    // Text size and typeface follow the chart's x axis, read
                                    // through ChartView2.
                                    highlightPaint.setTextSize(((ChartView2) chart).getXAxis().getTextSize());
                                    highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                                    highlightPaint.setTypeface(((ChartView2) chart).getXAxis().getTypeface());
                                    // The box spans the text width plus 2dp on each side and rises
                                    // from the label bottom by the height of "Q" plus 16dp; the
                                    // text baseline is 9dp above the label bottom.
                                    float height = PromoHelper.getFontHeight(highlightPaint, "Q");
                                    FSize fontSize = PromoHelper.getTextBounds(highlightPaint, xValText);
                                    //高亮背景色的长条
                                    canvas.drawRect(newlineU[0] - fontSize.width / 2 - PromoHelper.dpToPx(2), viewPortHandler.getLabelBottom() - height - PromoHelper.dpToPx(16), newlineU[0] + fontSize.width / 2 + PromoHelper.dpToPx(2), viewPortHandler.getLabelBottom(), highlightPaint);
                                    //高亮标记文字字体颜色
                                    highlightPaint.setColor(Color.WHITE);
                                    //高亮标记文字位置，文字距离上下位置
                                    canvas.drawText(xValText, newlineU[0], viewPortHandler.getLabelBottom() - PromoHelper.dpToPx(9) * 1, highlightPaint);
                                }
                            }
                            // Resets the shared paint from the white label text to black,
                            // left-aligned text for the value label.
                            highlightPaint.setStrokeWidth(0.5f);
                            highlightPaint.setTextAlign(Paint.Align.LEFT);
                            //默认高亮文字大小，不包含节点颜色和背景
                            highlightPaint.setTextSize(PromoHelper.dpToPx(10));
                            highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                            //高亮标记文字字体颜色
                            highlightPaint.setColor(Color.BLACK);
                            // The crossing pixel is mapped back through the data set's axis transformer.
                            // The label therefore shows the y interpolated at the center line, not
                            // the nearer entry's y.
                            float[] value = new float[2];
                            // The crossing pixel is written into the array that pixelsToValue
                            // overwrites in place.
                            value[0] = newlineU[0];
                            value[1] = newlineU[1];
                            //变坐标
                            chart.getTransformer(dataSet.getAxisDependency()).pixelsToValue(value);

                            // Two decimals with the data set's suffix appended to the text,
                            // e.g. 36.5 with suffix "°" gives "36.50°". Number formatting follows
                            // the default locale.
                            String yValText = String.format("%.2f",value[1]) + dataSet.getSuffix();
                            //调整曲线上温度字体颜色
                            highlightPaint.setColor(Color.BLACK);
                            // The value text is 12dp, drawn 8dp right of and 4dp below the
                            // crossing.
                            highlightPaint.setTextSize(PromoHelper.dpToPx(12));
                            //温度坐标位置


                            canvas.drawText(yValText, newlineU[0]+ PromoHelper.dpToPx(8), newlineU[1]+ (PromoHelper.dpToPx(4)), highlightPaint);
                            // Casts and list lookups for the second label sit in this try, so a
                            // failure here is printed and skipped while the month tag below is
                            // still drawn.
                            try {
                                if (chart instanceof ChartView2) {
                                    // These labels come from the chart data's x labels rather than
                                    // from the xVals argument.
                                    List<String> valXVal = ((ChartData) ((ChartView2) chart).getData()).getXLabels();
                                    String valXValtext;
                                    if (lineV[0] == contentCenter.x || contentCenter.x - lineV[0] <= lineV[2] - contentCenter.x) {
                                        valXValtext = valXVal.get(dataSet.getValues().get(j).getXIndex());
                                    } else if (contentCenter.x == lineV[2] || contentCenter.x - lineV[0] > lineV[2] - contentCenter.x) {
                                        if (k < dataSet.getValues().size()) {
                                            valXValtext = valXVal.get(dataSet.getValues().get(k).getXIndex());
                                        } else {
                                            valXValtext = valXVal.get(dataSet.getValues().get(j).getXIndex());
                                        }
                                    } else{
                                        // Reached only when both comparisons are false, which for
                                        // non-NaN coordinates cannot happen, since one of <= and >
                                        // always holds.
                                        valXValtext = "";

                                    }
                                    if(!valXValtext.equals("")) {
                                        highlightPaint.setTextSize(((ChartView2)chart).getXAxis().getTextSize());
                                        highlightPaint.setTypeface(((ChartView2)chart).getXAxis().getTypeface());
                                        float valheight = PromoHelper.getFontHeight(highlightPaint, "Q");
                                        highlightPaint.setColor(Color.parseColor("#ff40A9F8"));
                                        highlightPaint.setStrokeWidth(0.5f);
                                        highlightPaint.setTextAlign(Paint.Align.CENTER);
                                        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                                        FSize valfontSize = PromoHelper.getTextBounds(highlightPaint, valXValtext);
                                        // A box below the chart bottom, 12dp plus the "Q" height
                                        // tall, with the white text baseline at chart bottom plus
                                        // that height plus 8dp.
                                        canvas.drawRect(newlineU[0] - valfontSize.width / 2 - PromoHelper.dpToPx(2), viewPortHandler.getChartBottom(), newlineU[0] + valfontSize.width / 2 + PromoHelper.dpToPx(2), viewPortHandler.getChartBottom() + PromoHelper.dpToPx(12) + valheight, highlightPaint);
                                        highlightPaint.setColor(Color.WHITE);
                                        canvas.drawText(valXValtext, newlineU[0], viewPortHandler.getChartBottom() + valheight + PromoHelper.dpToPx(8), highlightPaint);
                                    }

                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }


                            // The nearer entry's attached data object, chosen by the same rule as
                            // the labels; if it stays null, drawHighlightMonth returns without
                            // drawing.
                            Object obj = null;
                            if(lineV[0] == contentCenter.x || contentCenter.x-lineV[0] <= lineV[2]-contentCenter.x){
                                obj = dataSet.getValues().get(j).getData();
                            }else if(contentCenter.x == lineV[2] || contentCenter.x-lineV[0] > lineV[2]-contentCenter.x){
                                if(k < dataSet.getValues().size()) {
                                    obj = dataSet.getValues().get(k).getData();
                                }else{
                                    obj = dataSet.getValues().get(j).getData();
                                }
                            }
                            //定位高亮文字位置
                            drawHighlightMonth(newlineU[0],obj,dataSet.getLocale(), highlightPaint, canvas);
                        }else{
                            Log.v("KT","localPoint == null");
                        }
                    }
                }
            }
            // Only reached for visible data sets, because hidden and null ones continue earlier,
            // so i counts visible sets only.
            i++;
        }
    }

    /**
     * Returns early for an empty entry list; otherwise it sets stroke width and dash effect from
     * the data set, picks the cubic or linear drawer, and then clears the dash so the next data
     * set does not inherit it.
     */
    protected void drawDataSet(Canvas canvas, LineDataSet dataSet) {

        List<Entry> entries = dataSet.getValues();

        if (entries.size() < 1)
            return;

        renderPaint.setStrokeWidth(dataSet.getLineWidth());
        renderPaint.setPathEffect(dataSet.getDashPathEffect());

        if (dataSet.isDrawCubic()) {
            drawCubic(canvas, dataSet, entries);
        } else {
            drawLinear(canvas, dataSet, entries);
        }

        renderPaint.setPathEffect(null);
    }

    /**
     * Closes the given value-space path down to fillMin at x = to - 1 and back to x = from,
     * converts it to pixels and fills it on bitmapCanvas with the set's fill color and alpha. The
     * alpha is put back to 255 because renderPaint is shared with later draws.
     */
    protected void drawFill(Canvas canvas, LineDataSet dataSet, Path spline, Transformer trans, int from, int to) {

        final float fillMin = chart.getFillFormatter().getFillLinePosition(dataSet, chart.getLineData(), chart.getYChartMax(), chart.getYChartMin());

        spline.lineTo(to - 1, fillMin);
        spline.lineTo(from, fillMin);
        spline.close();

        renderPaint.setStyle(Paint.Style.FILL);
        renderPaint.setColor(dataSet.getFillColor());
        renderPaint.setAlpha(dataSet.getFillAlpha());

        trans.pathValueToPixel(spline);

        bitmapCanvas.drawPath(spline, renderPaint);

        renderPaint.setAlpha(255);
    }



    /**
     * Builds a cubic Bezier path through the entries revealed by phaseX; each curve's control
     * points are shifted from the neighbouring points by intensity times the difference of the
     * points around them. Example: minx 0, maxx 10, phaseX 0.35 gives size ceil(3.5) = 4, so
     * curves reach entries 1 to 3. Fewer than two revealed entries leave the path empty.
     */
    protected void drawCubic(Canvas canvas, LineDataSet dataSet, List<Entry> entries) {

        Transformer trans = chart.getTransformer(dataSet.getAxisDependency());

        Entry entryFrom = dataSet.getEntryForIndex(fromIndex);
        Entry entryTo = dataSet.getEntryForIndex(toIndex);

        final int entryCount = entries.size();

        // Entries found for fromIndex and toIndex are mapped back to list positions and clamped to
        // 0..entryCount.
        int minx = Math.max(dataSet.getEntryIndex(entryFrom), 0);
        int maxx = Math.min(dataSet.getEntryIndex(entryTo) + 1, entryCount);

        float phaseX = animator.getPhaseX();
        float phaseY = animator.getPhaseY();

        float intensity = dataSet.getCubicIntensity();

        cubicPath.reset();

        int size = (int) Math.ceil((maxx - minx) * phaseX + minx);

        // At least two revealed entries are needed because the first curve reads entries[minx +
        // 1].
        if (size - minx >= 2) {

            Entry prevPrev = entries.get(minx);
            Entry prev = entries.get(minx);
            Entry cur = entries.get(minx);
            Entry next = entries.get(minx + 1);

            // let the spline start
            cubicPath.moveTo(cur.getXIndex(), cur.getValue() * phaseY);

            // prevPrev, prev and cur are all the first entry here, so this curve starts and ends
            // on that entry.
            cubicPath.cubicTo(prev.getXIndex() + (cur.getXIndex() - prevPrev.getXIndex()) * intensity,
                    (prev.getValue() + (cur.getValue() - prevPrev.getValue()) * intensity) * phaseY,
                    cur.getXIndex() - (next.getXIndex() - cur.getXIndex()) * intensity,
                    (cur.getValue() - (next.getValue() - cur.getValue()) * intensity) * phaseY,
                    cur.getXIndex(), cur.getValue() * phaseY);

            for (int j = minx + 1, count = Math.min(size, entryCount - 1); j < count; j++) {

                // Index 0 stands in for j - 2 when j is 1 so the lookup never goes negative.
                prevPrev = entries.get(j == 1 ? 0 : j - 2);
                prev = entries.get(j - 1);
                cur = entries.get(j);
                next = entries.get(j + 1);

                cubicPath.cubicTo(prev.getXIndex() + (cur.getXIndex() - prevPrev.getXIndex()) * intensity,
                        (prev.getValue() + (cur.getValue() - prevPrev.getValue()) * intensity) * phaseY,
                        cur.getXIndex() - (next.getXIndex() - prev.getXIndex()) * intensity,
                        (cur.getValue() - (next.getValue() - prev.getValue()) * intensity) * phaseY,
                        cur.getXIndex(), cur.getValue() * phaseY);
            }

            // When the reveal reaches the last entry, one more curve ends on it with next equal to
            // cur; prevPrev falls back to entryCount - 2 when there are fewer than three entries.
            // Example: two entries with phaseX 1 give size 2, the loop above runs zero times, and
            // this curve joins entry 0 to entry 1.
            if (size > entryCount - 1) {
                prevPrev = entries.get((entryCount >= 3) ? entryCount - 3 : entryCount - 2);
                prev = entries.get(entryCount - 2);
                cur = entries.get(entryCount - 1);
                next = cur;

                cubicPath.cubicTo(prev.getXIndex() + (cur.getXIndex() - prevPrev.getXIndex()) * intensity,
                        (prev.getValue() + (cur.getValue() - prevPrev.getValue()) * intensity) * phaseY,
                        cur.getXIndex() - (next.getXIndex() - prev.getXIndex()) * intensity,
                        (cur.getValue() - (next.getValue() - prev.getValue()) * intensity) * phaseY,
                        cur.getXIndex(), cur.getValue() * phaseY);
            }
        }

        // if filled is enabled, close the path
        if (dataSet.isDrawFilled()) {

            cubicFillPath.reset();
            // The copy is taken while cubicPath is still in value space, before the pixel
            // conversion below; copying afterwards would convert the fill twice.
            cubicFillPath.addPath(cubicPath);

            // The fill runs from entryFrom's x index to that index plus size.
            drawFill(bitmapCanvas, dataSet, cubicFillPath, trans, entryFrom.getXIndex(),
                    entryFrom.getXIndex() + size);
        }


        renderPaint.setColor(dataSet.getColor());


        renderPaint.setStyle(Paint.Style.STROKE);

        // Converts the shared path to pixels in place, so it is only valid until the next reset.
        trans.pathValueToPixel(cubicPath);

        bitmapCanvas.drawPath(cubicPath, renderPaint);

        renderPaint.setPathEffect(null);
    }

    /**
     * Feeds entries into the data set's LineBuffer as x1, y1, x2, y2 per segment, converts them in
     * place to pixels, and draws either segment by segment with per-entry colors or all at once
     * with one color. Any exception is printed and the remaining drawing for this set, including
     * the fill, is skipped.
     */
    protected void drawLinear(Canvas canvas, LineDataSet dataSet, List<Entry> entries) {

        try {

            // Selects the buffer initBuffers sized from this data set's entry count.
            int dataSetIndex = chart.getLineData().getIndexOfDataSet(dataSet);

            Transformer trans = chart.getTransformer(dataSet.getAxisDependency());

            float phaseX = animator.getPhaseX();
            float phaseY = animator.getPhaseY();

            renderPaint.setStyle(Paint.Style.STROKE);

            // dashed lines go onto the bitmap canvas
            Canvas targetCanvas;
            if (dataSet.isDashedLineEnabled()) {
                targetCanvas = bitmapCanvas;
            } else {
                targetCanvas = canvas;
            }

            Entry entryFrom = dataSet.getEntryForIndex(fromIndex);
            Entry entryTo = dataSet.getEntryForIndex(toIndex);

            int minx = Math.max(dataSet.getEntryIndex(entryFrom), 0);
            int maxx = Math.min(dataSet.getEntryIndex(entryTo) + 1, entries.size());

            // widen the range by one entry on each side
            if (entries.size() >= 2) {
                // Widening lets segments that enter the view from just off-screen still be drawn;
                // example with 10 entries, minx 3 and maxx 8 become 2 and 9.
                if (minx > 0) {
                    minx--;
                }
                if (maxx < entries.size() - 1) {
                    maxx++;
                }
            }

            // Float count for maxx - minx - 1 segments; with minx 2 and maxx 9 that is 6 segments,
            // or 24 floats.
            int range = (maxx - minx) * 4 - 4;

            LineBuffer buffer = lineBuffers[dataSetIndex];
            // The buffer is reused for every frame of this data set, so its phases and limits are
            // set again before each feed.
            buffer.setPhases(phaseX, phaseY);
            buffer.limitFrom(minx);
            buffer.limitTo(maxx);
            buffer.feed(entries);

            // Converts the buffer from values to pixels in place.
            trans.pointValuesToPixel(buffer.buffer);

            if (dataSet.getColors().size() > 1) {

                // The loop stops at the first segment whose start fails isInBoundsRight. Segments
                // whose end fails isInBoundsLeft are skipped.
                for (int j = 0; j < range && viewPortHandler.isInBoundsRight(buffer.buffer[j]); j += 4) {

                    if (viewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) {

                        // A segment is drawn when its start y passes isInBoundsTop or its end y
                        // passes isInBoundsBottom.
                        if ((viewPortHandler.isInBoundsTop(buffer.buffer[j + 1]) || viewPortHandler.isInBoundsBottom(buffer.buffer[j + 3]))
                                && (viewPortHandler.isInBoundsTop(buffer.buffer[j + 1]) || viewPortHandler.isInBoundsBottom(buffer.buffer[j + 3]))) {

                            // Color index is the segment number plus the first entry index; j = 8
                            // with minx 2 gives color 4.
                            renderPaint.setColor(dataSet.getColorAt(j / 4 + minx));
                            targetCanvas.drawLine(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], renderPaint);
                        }
                    }
                }
            } else {

                renderPaint.setColor(dataSet.getColor());
                // drawLines reads range floats from offset 0, four per line.
                targetCanvas.drawLines(buffer.buffer, 0, range, renderPaint);
            }

            renderPaint.setPathEffect(null);

            // The fill uses the widened minx..maxx and is drawn on the canvas argument, not on
            // bitmapCanvas.
            if (dataSet.isDrawFilled() && entries.size() > 0) {
                drawFilledPath(canvas, dataSet, entries, minx, maxx, trans);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the baseline from the chart's fill formatter, builds the polygon with generateFillPath,
     * converts it to pixels and fills it with the set's fill color and alpha, then puts the alpha
     * back to 255 for later draws.
     */
    protected void drawFilledPath(Canvas canvas, LineDataSet dataSet, List<Entry> entries,
                                  int minx, int maxx, Transformer trans) {

        final float fillMin = chart.getFillFormatter().getFillLinePosition(dataSet, chart.getLineData(), chart.getYChartMax(), chart.getYChartMin());

        renderPaint.setStyle(Paint.Style.FILL);
        renderPaint.setColor(dataSet.getFillColor());
        renderPaint.setAlpha(dataSet.getFillAlpha());

        Path filled = generateFillPath(entries, fillMin, minx, maxx);

        trans.pathValueToPixel(filled);

        canvas.drawPath(filled, renderPaint);

        renderPaint.setAlpha(255);
    }



    /**
     * For each highlight, skips missing or highlight-disabled sets and x indices past the revealed
     * part of the chart, reads y from the set and scales it by phaseY. Without highlight circles
     * it draws a crosshair across the chart's full x and y range; with them it draws a filled 6dp
     * orange circle at the point.
     */
    @Override
    public void drawHighlighted(Canvas canvas, Highlight[] indices, List<String> xVals) {

        for (int i = 0; i < indices.length; i++) {

            LineDataSet set = chart.getLineData().getDataSetByIndex(indices[i].getDataSetIndex());

            if (set == null || !set.isHighlightEnabled())
                continue;

            highlightLinePaint.setColor(set.getHighlightColor());
            int xIndex = indices[i].getXIndex(); // get the x-position

            // Example: with an x maximum of 30 and phaseX 0.5, highlights above index 15 are
            // skipped.
            if (xIndex > chart.getXChartMax() * animator.getPhaseX())
                continue;

            float y = set.getY(xIndex) * animator.getPhaseY(); // get the y-position

            float x = (float) xIndex;

            if (!set.isDrawHighlightCircle()) {

                // Two lines as x1, y1, x2, y2: a vertical one at x from the y maximum to the y
                // minimum, and a horizontal one at y from the x minimum to the x maximum.
                float[] pts = new float[] {
                        x, chart.getYChartMax(),
                        x, chart.getYChartMin(),
                        chart.getXChartMin(), y,
                        chart.getXChartMax(), y
                };

                chart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
                // draw the lines
                canvas.drawLines(pts, highlightLinePaint);

            } else {
                // The first pair is the highlighted point itself; after conversion, pts[0] and
                // pts[1] are the circle's center in pixels.
                float[] pts = new float[] {
                        x, y,
                        x, chart.getYChartMin(),
                        chart.getXChartMin(), y,
                        x, y,
                        x, chart.getYChartMax()
                };

                chart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
                pts[9] = viewPortHandler.getContentBottom();
                //画圆背景色
                highlightLinePaint.setStyle(Paint.Style.FILL);
                //圆大小
                highlightLinePaint.setStrokeWidth(PromoHelper.dpToPx(2));
                //圆颜色
                highlightLinePaint.setColor(Color.parseColor("#F5A623"));
                //画圆
                canvas.drawCircle(pts[0], pts[1], PromoHelper.dpToPx(6), highlightLinePaint);
            }
        }
    }


    @Override
    public void drawValues(Canvas canvas) {

        // draw values only while the entry count stays below the visible limit
        if (chart.getLineData().getEntryCount() < chart.getMaxVisibleCount() * viewPortHandler.getScaleX()) {

            List<LineDataSet> dataSets = chart.getLineData().getDataSets();

            for (int i = 0; i < dataSets.size(); i++) {

                LineDataSet dataSet = dataSets.get(i);

                if (!dataSet.isDrawValuesEnabled())
                    continue;

                prepareDataSet(dataSet);

                Transformer trans = chart.getTransformer(dataSet.getAxisDependency());

                // The text is lifted 1.75 times the circle radius, truncated to an int, and halved
                // when circles are off; radius 4 gives 7, or 3 without circles.
                int valOffset = (int) (dataSet.getCircleRadius() * 1.75f);

                if (!dataSet.isDrawCirclesEnabled())
                    valOffset = valOffset / 2;

                List<Entry> entries = dataSet.getValues();

                Entry entryFrom = dataSet.getEntryForIndex(fromIndex);
                Entry entryTo = dataSet.getEntryForIndex(toIndex);

                int minx = Math.max(dataSet.getEntryIndex(entryFrom), 0);
                int maxx = Math.min(dataSet.getEntryIndex(entryTo) + 1, entries.size());

                // The returned array holds x, y pairs for entries minx..maxx scaled by the
                // animation phases, so pair j / 2 maps to entry j / 2 + minx.
                float[] positions = trans.generateTransformedValuesLine(entries, animator.getPhaseX(), animator.getPhaseY(),
                        minx, maxx);

                for (int j = 0; j < positions.length; j += 2) {

                    float x = positions[j];
                    float y = positions[j + 1];

                    // Stops at the first position failing isInBoundsRight. Positions failing
                    // isInBoundsLeft or the y bounds are skipped.
                    if (!viewPortHandler.isInBoundsRight(x))
                        break;

                    if (!viewPortHandler.isInBoundsLeft(x) || !viewPortHandler.isInBoundsY(y))
                        continue;

                    float val = entries.get(j / 2 + minx).getValue();

                    canvas.drawText(dataSet.getValueFormatter().getFormattedValue(val), x,
                            y - valOffset, valuePaint);
                }
            }
        }
    }

    /**
     * Nothing is held that needs freeing, so this does nothing.
     */
    @Override
    public void release() {

    }

    /**
     * Circles are drawn in a pass of their own so they can sit over the lines drawn earlier.
     */
    @Override
    public void drawCircles(Canvas canvas) {

        drawCircleDataSets(canvas);

    }

    /**
     * Draws a 2dp blue vertical line at the content center from content top to content bottom. It
     * is skipped when the chart is a ChartView2 with the highlight line turned off.
     */
    @Override
    public void drawHighlightLine(Canvas canvas) {
        if(shouldDrawHighlight()) { // 数据只有一个点时不显示高亮
            if(chart instanceof ChartView2 && !((ChartView2) chart).isHighlightLineEnabled()){
                return;
            }
            PointF contentCenter = viewPortHandler.getContentCenter();
            highlightPaint.setColor(Color.parseColor("#ff40A9F8"));
            //线样式
            highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            //线大小
            highlightPaint.setStrokeWidth(PromoHelper.dpToPx(2));
            //线颜色
            highlightPaint.setColor(Color.parseColor("#ff40A9F8"));
            //画线
            canvas.drawLine(contentCenter.x, viewPortHandler.getContentTop(), contentCenter.x, viewPortHandler.getContentBottom() ,highlightPaint);
        }
    }

    /**
     * For each enabled data set with circles on, feeds entries into its CircleBuffer, converts
     * them to pixels and draws a filled circle at each on-screen point with an optional
     * half-radius hole. Any exception is printed and ends the pass for the remaining sets.
     */
    protected void drawCircleDataSets(Canvas canvas) {

        try {

            renderPaint.setStyle(Paint.Style.FILL);

            float phaseX = animator.getPhaseX();
            float phaseY = animator.getPhaseY();

            List<LineDataSet> dataSets = chart.getLineData().getDataSets();

            for (int i = 0; i < dataSets.size(); i++) {

                LineDataSet dataSet = dataSets.get(i);

                if (!dataSet.isEnabled() || !dataSet.isDrawCirclesEnabled())
                    continue;


                circleFillPaint.setColor(dataSet.getCircleHoleColor());

                Transformer trans = chart.getTransformer(dataSet.getAxisDependency());

                List<Entry> entries = dataSet.getValues();

                // A negative fromIndex is clamped to 0 only for this lookup.
                Entry entryFrom = dataSet.getEntryForIndex(fromIndex < 0 ? 0 : fromIndex);
                Entry entryTo = dataSet.getEntryForIndex(toIndex);

                int minx = Math.max(dataSet.getEntryIndex(entryFrom), 0);
                int maxx = Math.min(dataSet.getEntryIndex(entryTo) + 1, entries.size());

                // Uses the loop index i, matching the order in which initBuffers filled
                // circleBuffers.
                CircleBuffer buffer = circleBuffers[i];
                buffer.setPhases(phaseX, phaseY);
                buffer.limitFrom(minx);
                buffer.limitTo(maxx);
                buffer.feed(entries);

                trans.pointValuesToPixel(buffer.buffer);

                float circleRadius = dataSet.getCircleRadius();
                float circleHoleRadius = circleRadius / 2.0f;
                // Float count for the entries revealed by phaseX; minx 0, maxx 10 and phaseX 0.45
                // give ceil(4.5) * 2 = 10 floats, that is five circles.
                int boundsRangeCount = (int) Math.ceil((maxx - minx) * phaseX + minx) * 2;

                for (int j = 0; j < boundsRangeCount; j += 2) {

                    float x = buffer.buffer[j];
                    float y = buffer.buffer[j + 1];

                    // Points are in x order, so the first one past the right edge ends the set;
                    // points left of the view or outside the y bounds are only skipped.
                    if (!viewPortHandler.isInBoundsRight(x))
                        break;

                    if (!viewPortHandler.isInBoundsLeft(x) || !viewPortHandler.isInBoundsY(y))
                        continue;

                    // Circle color is looked up by entry position, j / 2 + minx.
                    int color = dataSet.getCircleColor(j / 2 + minx);

                    renderPaint.setColor(color);
                    canvas.drawCircle(x, y, circleRadius, renderPaint);

                    // The hole is skipped when its color equals the circle color, since it would
                    // not show.
                    if (dataSet.isDrawCircleHoleEnabled() && color != circleFillPaint.getColor()) {
                        canvas.drawCircle(x, y, circleHoleRadius, circleFillPaint);
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
