/*
 * Draws the vertical axis beside a step chart: value labels placed at heights mapped from values
 * to pixels, and a filled flag showing the marker (minimum goal) value. All settings are copied
 * from StepChartData in the constructor. onMeasure fixes the width to the config's left padding
 * and stores the height that onDraw's value-to-pixel mapping depends on, so drawing is only
 * meaningful after measurement. The layout direction decides which edge labels align to and which
 * way the flag points.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;

import com.jiu.bjjbstep.R;

import java.math.BigDecimal;

import steptracker.stepcounter.pedometer.utils.DensityUtils;
import steptracker.stepcounter.pedometer.utils.TypefaceCache;

public class AxisView extends View {
  private Paint paint = new Paint();
  
  private StepChartData config;
  private Context context;
  
  private float maxValue;
  private float targetValue;
  private float markerValue;
  private float stepSize;
  private float scale;
  private int height;
  
  private int pointCount;
  private int width;
  private int layoutDirection;
  
  private boolean detailedLabels;
  
  private Typeface labelFont;
  private int greenColor, whiteColor;

  private final int directionLtr = 0, directionRtl = 1;
  
  /**
   * Number of equal intervals the axis is split into; stepSize and the middle grid line derive
   * from it, e.g. maxValue 20000 gives stepSize 10000.
   */
  private int stepDivisor = 2;
  
  public AxisView(Context context, StepChartData config) {
    super(context);
    this.context = context;
    this.config = config;
    scale = config.getDensity();
    maxValue = config.getScale();
    targetValue = config.getGoal();
    markerValue = config.getMinimumGoal();
    pointCount = config.getValues().size();
    detailedLabels = config.isMale();
    width = config.getLeftPadding();
    // Layout direction can only be queried from JELLY_BEAN_MR1 on, so older devices are always
    // treated as left-to-right.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 
        && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
      layoutDirection = directionRtl;
    } else {
      layoutDirection = directionLtr;
    }
    stepSize = maxValue / stepDivisor;
    labelFont = TypefaceCache.getInstance().getRobotoMedium();
    greenColor = this.context.getResources().getColor(R.color.green);
    whiteColor = this.context.getResources().getColor(R.color.white_40);
  }
  
  // Draws an axis value, right-aligned for left-to-right layouts.
  private void drawLabel(Canvas canvas, float value, float y) {
    // Rounds half-up to two decimals (mode 4 is ROUND_HALF_UP) before intValue truncates, so 2.999
    // becomes 3.00 and prints "3", while 2.4 prints "2".
    BigDecimal bd = new BigDecimal(value);
    bd = bd.setScale(2, 4);
    int y2 = bd.intValue();
    String label = String.valueOf(y2);
    float x = scale;
    // Right-to-left labels stay at x = scale; left-to-right labels end scale pixels before the
    // right edge, e.g. width 100, text 30, scale 3 gives x = 67, falling back to no inset when
    // that would not exceed scale.
    if(layoutDirection == directionLtr) {
      y2 = (int)(getWidth() - paint.measureText(label));
      if ((float)y2 > scale) {
        x = (int)((float)y2 - scale);
      } else {
        x = y2;
      }
    }
    canvas.drawText(label, x, y, paint);
    
  }
  
  @Override
  public void onDraw(Canvas canvas) {
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setPathEffect(null);
    paint.setTypeface(labelFont);
    paint.setTextSize(DensityUtils.dpToPx(12, context));
    Paint.FontMetrics fm = paint.getFontMetrics();
    // Three quarters of the 12dp line height approximates the glyph height; half of it becomes the
    // top inset, so the topmost value lies padding below the view's top.
    float textHeight = (float) (Math.ceil(fm.descent - fm.ascent) * 3 /4);
    float padding = textHeight / 2;
    float bottomPadding = scale * 24;
    // Pixels per value unit, with maxValue at the top inset and 0 at gridBottomY; e.g. height 300,
    // scale 3, padding 8, maxValue 20000 gives 220/20000 = 0.011.
    float pixelsInDp = (height - bottomPadding - padding) / maxValue;
    float gridBottomY = height - bottomPadding;
    float gridMiddleY = (gridBottomY - padding) / stepDivisor * 1.0F + padding;
    
    paint.setColor(whiteColor);
    if (config.getDataType() == 0 && config.getPeriod() != 0) {
      if (!detailedLabels) {
        float yPos = Math.min(10000, targetValue);
        // The extra padding moves each label's baseline below its value's line; this label is
        // capped at 10000.
        drawLabel(canvas, yPos, (maxValue - yPos) * pixelsInDp + padding + padding);
      } else {
          // Short screens (at most 480 px tall) get just the target, half-target and zero labels.
          if (context.getResources().getDisplayMetrics().heightPixels <= 480) {
            float y = (maxValue - targetValue) * pixelsInDp + padding;
            drawLabel(canvas, targetValue, y + padding);

            float yPos = targetValue / 2f;
            y = (maxValue - yPos) * pixelsInDp + padding;
            drawLabel(canvas, yPos, y + padding);
          } else {
            // Example: maxValue 30000, target 10000 gives yPos 20000, step 10000 and labels 20000,
            // 15000, 10000, 5000; maxValue 100000 gives yPos 55000, step 10000, so only 50000,
            // 40000, 30000, 20000, 10000 are drawn.
            float yPos = targetValue;
            int step = 10000;
            if(maxValue - targetValue > 5000) {
              yPos = ((int)((maxValue + targetValue) / 2f / 5000)) * 5000;
            }
            if ((yPos / 10000) > 4) {
              step = (int)((yPos / 4f) / 5000) * 5000;
            }
            // above 20000 only multiples of the step are labelled
            float y;
            if (yPos <= 20000 || yPos % step == 0) {
              y = (maxValue - yPos) * pixelsInDp + padding;
              drawLabel(canvas, yPos, y + padding);
            }
            // Walks down in 5000s, stopping before 0, which is drawn once at the grid bottom.
            for (float labelValue = yPos - 5000; labelValue > 0; labelValue -= 5000) {
              if (yPos <= 20000 || labelValue % step == 0) {
                y = (maxValue - labelValue) * pixelsInDp + padding;
                drawLabel(canvas, labelValue, y + padding);
              }
            }
          }
          drawLabel(canvas, 0, gridBottomY + padding);
      }
    } else {        
      drawLabel(canvas, maxValue, padding + padding);
      if (detailedLabels) {
            drawLabel(canvas, maxValue - 1 * stepSize, gridMiddleY + padding);
          drawLabel(canvas, 0, gridBottomY + padding);
        }
      }
    // goal marker flag pointing at the chart
    if (pointCount > 0 && markerValue > 0 && markerValue <= maxValue) {
      paint.setColor(greenColor);
      float flagSize = 16 * scale;
      float y = padding + (maxValue - markerValue) * pixelsInDp;
      Path path = new Path();
      // A pentagon 16*scale tall spanning the axis width, with a 6*scale tip touching the edge
      // next to the chart.
      if(layoutDirection == directionLtr) {
        path.moveTo(0, y - flagSize / 2);
        path.lineTo(width - 6 * scale, y - flagSize / 2);
        path.lineTo(width, y);
        path.lineTo(width - 6 * scale, y + flagSize / 2);
        path.lineTo(0, y + flagSize / 2);
        path.lineTo(0, y - flagSize / 2);        
      } else {
        path.moveTo(width, y - flagSize / 2);
        path.lineTo(6 * scale, y - flagSize / 2);
        path.lineTo(0, y);
        path.lineTo(6 * scale, y + flagSize / 2);
        path.lineTo(width, y + flagSize / 2);
        path.lineTo(width, y - flagSize / 2);
      }
      canvas.drawPath(path, paint);
      paint.setColor(Color.WHITE);
      BigDecimal bd = new BigDecimal(markerValue);
      float textWidth = paint.measureText(String.valueOf(bd.setScale(0, 4).intValue()));
      Paint.FontMetrics pfm = paint.getFontMetrics();
      // Offsets the baseline by half the text height so the number sits vertically centred on the
      // flag.
      float textHeight2 = (float) (Math.ceil(pfm.descent - pfm.ascent) * 3 /4);
      float x;
      // The number is centred when it fits the axis width; otherwise it is placed 8*scale in from
      // the tip side.
      if(width >= textWidth) {
        x = width / 2 - textWidth / 2;
      } else if(layoutDirection == directionLtr) {
        x = width - 8 * scale - textWidth;
      } else {
        x = 8 * scale;
      }
      canvas.drawText(String.valueOf(bd.setScale(0, 4).intValue()), x, y + textHeight2 / 2, paint);
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The width ignores the measure spec and always equals the configured left padding.
    final int minW = width, minH = getSuggestedMinimumHeight();
    height = getDefaultSize(minH, heightMeasureSpec);
    setMeasuredDimension(minW, height);
  }
}
