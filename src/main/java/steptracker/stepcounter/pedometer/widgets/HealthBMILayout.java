/*
 * Draws a horizontal BMI scale of six colored segments and a speech-bubble shape whose pointer
 * marks the current BMI. It also places the child view with id tv_bmi_text inside that bubble,
 * showing the category label. A size change seen in onMeasure or a new value from setBmiValue
 * clears laidOut and invalidates. onDraw then calls computeLayout, which rebuilds every path once
 * and moves the label through a ConstraintSet; later frames redraw the cached paths. Right-to-left
 * layouts mirror the whole scale.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

/**
 * 显示BMI数值和对应的进度条在哪一段
 */
public class HealthBMILayout extends ConstraintLayout {
    /**
     * Segment i covers [bmiThresholds[i], bmiThresholds[i+1]), so this array needs exactly one
     * more entry than segmentColors and segmentLabels.
     */
    private static final float[] bmiThresholds = new float[]{15, 16, 18.5f, 25, 30, 35, 40};
    private final int[] segmentColors = new int[]{0xFF89C4BA, 0xFF4C6C93, 0xFF74DD77, 0xFFCDDA5C, 0xFFFEB545, 0xFFEA454E};
    private final int[] segmentLabels = new int[]{R.string.bmi_severely_underweight, R.string.bmi_underweight,
            R.string.bmi_healthy_weight, R.string.bmi_overweight, R.string.bmi_moderately_obese, R.string.bmi_severely_obese,};
    /**
     * Labels used when the BMI falls outside every segment, below the first boundary or at or
     * above the last.
     */
    private final int minLabel = R.string.bmi_very_severely_underweight;
    private final int maxLabel = R.string.bmi_very_severely_obese;
    private final int bmiTextId = R.id.tv_bmi_text;

    private Paint paint;
    private Path bubblePath;
    private Path[] segmentPaths;
    private int indicatorColor;
    private int abnormalColor;
    private int healthyColor;
    /**
     * BMI span of each segment, used as a layout weight; init sets these to 1, 2.5, 6.5, 5, 5, 5
     * and the matching offsets to 0, 1, 3.5, 10, 15, 20.
     */
    private float[] segmentWidths;
    private float[] segmentOffsets;
    private float totalSegmentWeight;
    float bmiValue;
    float horizontalPadding;
    float arrowSize, barHeight, cornerRadius, textOffset;
    private float segmentGap;
    private int viewWidth;
    private int viewHeight;
    /**
     * True while the cached paths, indicatorX and label position match the current size and BMI.
     */
    private boolean laidOut;
    private float indicatorX;
    private float textCenterY;
    private int textLeft;
    private int textTop;

    private ConstraintSet constraintSet;

    public HealthBMILayout(Context context) {
        this(context, null);
    }

    public HealthBMILayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthBMILayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        segmentWidths = new float[segmentColors.length];
        segmentOffsets = new float[segmentColors.length];
        segmentGap = 0;
        laidOut = false;
        bmiValue = 19.1f;
        init(context);
    }

    private void init(Context context) {
        // 如果不声明，也许继承之后便不会执行onDraw
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        arrowSize = 10 * density;
        barHeight = 16 * density;
        segmentGap = 2 * density;
        horizontalPadding = 24 * density;
        cornerRadius = 4 * density;
        textOffset = 6 * density;
        healthyColor = ContextCompat.getColor(context, R.color.green);
        abnormalColor = ContextCompat.getColor(context, R.color.orange_1);
        indicatorColor = abnormalColor;
        bubblePath = new Path();
        segmentPaths = new Path[segmentWidths.length];
        totalSegmentWeight = 0;
        constraintSet = new ConstraintSet();

        // The loop ends with totalSegmentWeight = 25, the whole 15 to 40 range.
        for (int index = 0; index < segmentWidths.length; ++index) {
            // for layout
            segmentWidths[index] = bmiThresholds[index + 1] - bmiThresholds[index];
            segmentOffsets[index] = totalSegmentWeight;
            totalSegmentWeight += segmentWidths[index];
            segmentPaths[index] = new Path();
        }
    }

    /**
     * The body runs only while laidOut is false, then sets it, so repeated draws reuse the paths;
     * it relies on viewWidth and viewHeight cached by onMeasure.
     */
    private void computeLayout() {
        if (!laidOut) {
            laidOut = true;
            float offset = 0;
            boolean isRtl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                    getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            // Pixels per BMI unit after padding and the five gaps; only the numerator is
            // truncated. Example: width 1080 at density 3 gives (1080 - 144 - 30) / 25 = 36.24.
            float segmentWidth = (int) (viewWidth - 2 * horizontalPadding - segmentGap * (segmentColors.length - 1)) / totalSegmentWeight;
            // Negated in RTL so the segments and the indicator grow leftward from a mirrored
            // start.
            float scale = isRtl ? -segmentWidth : segmentWidth;
            indicatorX = -1;
            textCenterY = viewHeight * 4 / 5;
            float segmentY = (int) (textCenterY - barHeight / 2);
            int labelResId = 0;
            for (int index = 0; index < segmentColors.length; ++index) {
                segmentPaths[index].reset();
                // Example with the numbers above: segment 2 starts at 72 + 2 * 6 + 3.5 * 36.24 =
                // 210.84.
                offset = horizontalPadding + index * segmentGap + segmentOffsets[index] * segmentWidth;
                if (isRtl) {
                    offset = viewWidth - offset;
                }
                Path path = segmentPaths[index];
                path.moveTo(offset, segmentY);
                path.rLineTo(scale * segmentWidths[index], 0);
                path.rLineTo(0, barHeight);
                path.rLineTo(-scale * segmentWidths[index], 0);
                path.close();
                // Half-open test, so a value on a boundary goes to the upper segment; the default
                // 19.1 lands in segment 2 at 210.84 + 0.6 * 36.24 ≈ 232.58.
                if (bmiValue >= bmiThresholds[index] && bmiValue < bmiThresholds[index + 1]) {
                    indicatorX = offset + (bmiValue - bmiThresholds[index]) * scale;
                    labelResId = segmentLabels[index];
                }
            }
            // Out-of-range values still have labelResId 0 here, so they get the abnormal color.
            indicatorColor = labelResId == R.string.bmi_healthy_weight ? healthyColor : abnormalColor;
            // Reached when no segment matched: below 15 the indicator is pinned to the bar's
            // start; since the loop covers up to 40, the second branch takes 40 and above and pins
            // it to the end of the last segment.
            if (indicatorX < 0) {
                int index = -1;
                float offs = 0;
                if (bmiValue < bmiThresholds[0]) {
                    index = 0;
                    offs = 0;
                    labelResId = minLabel;
                } else if (bmiValue > bmiThresholds[segmentOffsets.length - 1]) {
                    index = segmentOffsets.length - 1;
                    offs = segmentWidths[segmentOffsets.length - 1];
                    labelResId = maxLabel;
                }
                if (index >= 0) {
                    offset = horizontalPadding + index * segmentGap + (offs + segmentOffsets[index]) * segmentWidth;
                    indicatorX = isRtl ? viewWidth - offset : offset;
                }
            }
            bubblePath.reset();
            View target = findViewById(bmiTextId);
            if (target != null) {
                // flag is -1 when the bar is in the lower half, which puts the bubble above it;
                // hdirection picks the edge the label is clamped against.
                int flag = textCenterY > viewHeight / 2 ? -1 : 1;
                int hdirection = indicatorX < viewWidth / 2 ? -1 : 1;
                float bubbleY = textCenterY + flag * (barHeight / 2 + textOffset);
                if (target instanceof TextView) {
                    ((TextView) target).setText(labelResId);
                }
                target.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int vwidth = target.getMeasuredWidth();
                int vheight = target.getMeasuredHeight();

                // Centers the label on the indicator but clamps it to 0 in the left half and to
                // viewWidth - vwidth in the right half.
                if (hdirection == -1) {
                    textLeft = (indicatorX > vwidth / 2) ? (int) (indicatorX - vwidth / 2) : 0;
                } else {
                    textLeft = (viewWidth - indicatorX > vwidth / 2) ?
                            (int) (indicatorX - vwidth / 2) : viewWidth - vwidth;
                }
                textTop = (int) (bubbleY + arrowSize * flag);
                constraintSet.clone(this);
                // Turns the pixel position into biases over the free space, so later layout passes
                // keep the label where target.layout puts it now; the horizontal bias is mirrored
                // in RTL.
                float horzBias = textLeft * 1f / (viewWidth - vwidth);
                horzBias = isRtl ? 1f - horzBias : horzBias;
                int bottomline;
                if (flag < 0) {
                    target.layout(textLeft, textTop - vheight, textLeft + vwidth, textTop);
                    bottomline = textTop - vheight;
                } else {
                    target.layout(textLeft, textTop, textLeft + vwidth, textTop + vheight);
                    bottomline = textTop;
                }
                float vertBias = bottomline * 1f / (viewHeight - vheight);
                constraintSet.setHorizontalBias(bmiTextId, horzBias);
                constraintSet.setVerticalBias(bmiTextId, vertBias);
                constraintSet.applyTo(this);
                // The outline starts at the pointer tip, half an arrowSize past the label edge,
                // and runs around the label box with cubic corners of cornerRadius. It closes back
                // at the tip, and flag flips every vertical step.
                bubblePath.moveTo(indicatorX, textTop - flag * arrowSize / 2);
                bubblePath.rLineTo(arrowSize / 2, flag * arrowSize / 2);
                bubblePath.rLineTo(textLeft + vwidth - cornerRadius - indicatorX - arrowSize / 2, 0);
                bubblePath.rCubicTo(0, 0, cornerRadius, 0, cornerRadius, flag * cornerRadius);
                bubblePath.rLineTo(0, flag * (vheight - 2 * cornerRadius));
                bubblePath.rCubicTo(0, 0, 0, flag * cornerRadius, -cornerRadius, flag * cornerRadius);
                bubblePath.rLineTo(-(vwidth - 2 * cornerRadius), 0);
                bubblePath.rCubicTo(0, 0, -cornerRadius, 0, -cornerRadius, -flag * cornerRadius);
                bubblePath.rLineTo(0, -flag * (vheight - 2 * cornerRadius));
                bubblePath.rCubicTo(0, 0, 0, -flag * cornerRadius, cornerRadius, -flag * cornerRadius);
                bubblePath.rLineTo(indicatorX - arrowSize / 2 - textLeft - cornerRadius, 0);
                bubblePath.close();
            }
            bubblePath.setFillType(Path.FillType.EVEN_ODD);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            computeLayout();
            // The bubble is drawn first, then each segment in its own color.
            paint.setColor(indicatorColor);
            canvas.drawPath(bubblePath, paint);
            for (int i = 0; i < segmentPaths.length; ++i) {
                paint.setColor(segmentColors[i]);
                canvas.drawPath(segmentPaths[i], paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // laidOut survives only if the measured size equals the cached one; otherwise the size is
        // cached and a redraw reruns computeLayout.
        laidOut &= (viewWidth == getMeasuredWidth() && viewHeight == getMeasuredHeight());
        if (!laidOut) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            invalidate();
        }
    }

    /**
     * 设置 BMI值
     */
    public void setBmiValue(float bmi) {
        // A different value clears laidOut and redraws; an equal value on an already laid-out view
        // does nothing.
        laidOut &= bmiValue == bmi;
        if (!laidOut) {
            bmiValue = bmi;
            invalidate();
        }
    }
}
