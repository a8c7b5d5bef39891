/*
 * Draws the chart's overlay: a rounded value bubble, with a pointer and guide line, for the
 * selected bar, plus optional faint value labels above the other bars. Values come from
 * config.getValues(), keyed by bar index, where index i is centred at (i - 0.5) * barWidth and
 * dated i - 1 hours or days after the range start. setSelectedIndex either redraws or starts a
 * fade in which AnimationTask raises alpha on a Timer thread and posts invalidate through the
 * handler. showOtherValues turns the extra labels on. onMeasure sets the width to barWidth *
 * pointCount and stores the height that onDraw's pixel mapping uses.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;

import com.jiu.bjjbstep.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.utils.DensityUtils;
import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import steptracker.stepcounter.pedometer.utils.TypefaceCache;

public class ChartView extends View {
  private StepChartData config;
  
  private Paint paint = new Paint();
  private Context context;
  private Typeface valueFont, labelFont;
  /**
   * Opacity of the bubble, from 0 to 255; it starts at 0, so the bubble stays invisible until a
   * fade has run.
   */
  private int alpha;
  private SimpleDateFormat dayFormat, hourFormat;
  private int selectedIndex;
  /**
   * Keys are bar indices; each inner map holds the bar's amount under "value".
   */
  private LinkedHashMap<Integer, HashMap<String, Float>> valuesByIndex;
  private float maxValue;
  private int stepWidth;
  private int height, totalWidth;
  private long startTime;
  private float scale;
  private int unitType;
  /**
   * Created with the view and used to run invalidate back on that thread, because the fade ticks
   * arrive on the Timer thread.
   */
  private Handler handler = new Handler();
  
  /**
   * Non-null while a fade runs; setSelectedIndex starts no new work meanwhile, and the running
   * fade's redraws pick up the new selection.
   */
  private AnimationTask animationTask;
  private Timer timer;
  
  private boolean showOtherValues;
  
  public ChartView(Context context, StepChartData config) {
    super(context);
    showOtherValues = false;
    this.context = context;
    this.config = config;
    valuesByIndex = config.getValues();
    maxValue = config.getScale();
    stepWidth = config.getBarWidth();
    scale = config.getDensity();
    startTime = config.getRangeStart();
    unitType = AchievementUtils.getUnitType(context);
    totalWidth = stepWidth * config.getPointCount();
    valueFont = TypefaceCache.getInstance().getRobotoMedium();
    labelFont = TypefaceCache.getInstance().getRobotoRegular();
    dayFormat = TimeUtils.getYearFormat(context);
    hourFormat = TimeUtils.getTimeOfDayFormat(context);
    alpha = 0;
  }
  
  private void startAnimation() {
    timer = new Timer();
    animationTask = new AnimationTask();
    alpha = 0;
    // Ticks every 2 ms and adds 2 per tick, so reaching 255 takes 128 ticks, about 256 ms.
    timer.schedule(animationTask, 0, 2);
  }
  
  public void showOtherValues() {
    showOtherValues = true;
    invalidate();
  }
  
  public void setSelectedIndex(int newSelectedIndex) {
    // Only a real index (not -1) that differs from the current one fades in; reselecting the same
    // index just redraws, and an index missing from the map triggers no redraw.
    boolean animate = newSelectedIndex != -1 && selectedIndex != newSelectedIndex;
    selectedIndex = newSelectedIndex;
    if (valuesByIndex.containsKey(selectedIndex) && animationTask == null) {
      if (animate) {
        startAnimation();
      } else {
        invalidate();
      }
    }
  }
  
  // Fades the selected value bubble in, step by step, until fully opaque.
  private class AnimationTask extends TimerTask {
    @Override
    public void run() {
      alpha = alpha + 2;
      alpha = Math.min(alpha, 255);
      // Cancelling and clearing the task at full opacity lets the next selection start a new fade.
      if (alpha == 255) {
        timer.cancel();
        animationTask = null;
      }
      handler.post(new Runnable() {
        @Override
        public void run() {
          invalidate();
        }
      });
    }
  }
  
  @Override
  public void onDraw(Canvas canvas) {
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setPathEffect(null);
    paint.setTypeface(labelFont);
    paint.setTextSize(DensityUtils.dpToPx(12, context));
    Paint.FontMetrics fm = paint.getFontMetrics();
    float textHeight = (float) (Math.ceil(fm.descent - fm.ascent) * 3 / 4);
    paint.setTextSize(DensityUtils.dpToPx(20, context));
    Paint.FontMetrics fmSmallNums = paint.getFontMetrics();
    // Glyph heights for the 12dp label text and the 20dp value text.
    float textHeightSmallNums = (float) (Math.ceil(fmSmallNums.descent - fmSmallNums.ascent) * 3 / 4);
    float topPadding = textHeight / 2;
    float bottomPadding = scale * 24;
    // Same pixel mapping as AxisView.onDraw, so bubble positions line up with the axis labels.
    float pixelsInDp = (height - bottomPadding - topPadding) / maxValue;

    float contourLength = stepWidth / 12f;
    
    if (valuesByIndex.containsKey(selectedIndex)) {
      // Bar centre: e.g. stepWidth 40 and index 3 give x = 100.
      float i = selectedIndex - 0.5f;
      float x = i * stepWidth;
      if (x <= totalWidth && x >= 0) {
        HashMap<String, Float> dayValues = valuesByIndex.get(selectedIndex);
        float value = dayValues.get("value");
        // durations are stored in seconds
        if (config.getDataType() == 2) {
          value = dayValues.get("value") / 60;
        }
        if (value > 0) {
          float y = topPadding + (maxValue - value) * pixelsInDp;
          // Gap between the guide line's end and the bar top; it is widened on the record day so
          // the line stays clear of the bar.
          float y3 = scale * 4;
          Calendar calendar = Calendar.getInstance();
          calendar.setTimeInMillis(startTime);
          // Index 1 corresponds to startTime; each later index is one hour (period 0) or one day
          // later.
          if (config.getPeriod() == 0) {
            calendar.add(Calendar.HOUR_OF_DAY, selectedIndex - 1);
          } else {
            calendar.add(Calendar.DAY_OF_YEAR, selectedIndex - 1);
            if (TimeUtils.toDayKey(calendar) == config.getSavedTime() && value >= 6000) {
              switch (config.getPeriod()) {
                case 1:
                  y3 = y3 + stepWidth / 2 - scale * 4;
                  break;
                case 2:
                  y3 += stepWidth;
                  break;
              }
            }
          }

          // Smallest allowed bubble width.
          float minWidth = 50 * scale;

          paint.setTypeface(valueFont);
          paint.setTextSize(DensityUtils.dpToPx(20, context));
          StringBuffer tmp = new StringBuffer();
          if(config.getDataType() == 2) {
            if (config.getPeriod() == 0) {
              tmp.append(TimeUtils.formatDurationLocalized(context, dayValues.get("value")));
            } else {
              tmp.append(TimeUtils.formatDurationWithUnits(context, dayValues.get("value") / 60, true));
            }
          } else {
            // Category 0 shows the value as an integer; other categories show the float with its
            // decimals.
            tmp.append(config.getCategory() == 0L ? String.valueOf(dayValues.get("value").intValue()) : String.valueOf(value));
            tmp.append(" ");
            // Unit suffix by data type; types without a case get only the trailing space.
            switch (config.getDataType()) {
              case 0:
                tmp.append(LanguageUtils.getStepsLabel(context, dayValues.get("value").intValue()));
                break;
              case 1:
                tmp.append(context.getString(R.string.kcal));
                break;
              case 4:
                if (unitType == 0) {
                  tmp.append(context.getString(R.string.unit_km_h));
                } else {
                  tmp.append(context.getString(R.string.unit_mph));
                }
                break;
              case 3:
                if (unitType == 0) {
                  tmp.append(context.getString(R.string.unit_km));
                } else {
                  tmp.append(LanguageUtils.getMilesLabel(context, dayValues.get("value")));
                }
                break;
            }
          }
          float width = paint.measureText(tmp.toString());
          StringBuffer tmp2 = new StringBuffer();
          String newRecord = context.getString(R.string.new_record);
          if (config.getPeriod() == 0) {
            tmp2.append(hourFormat.format(calendar.getTimeInMillis()));
            tmp2.append(" - ");
            // This advances the calendar an hour, and the record checks below see the advanced
            // time.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            tmp2.append(hourFormat.format(calendar.getTimeInMillis()));
          } else {
            tmp2.append(dayFormat.format(calendar.getTimeInMillis()));
          }
          paint.setTypeface(labelFont);
          paint.setTextSize(DensityUtils.dpToPx(12, context));
          float width2 = paint.measureText(tmp2.toString());
          float width3 = paint.measureText(newRecord);
          // Bubble width is the widest of the minimum, the value text, the date text and, on
          // record days, the "new record" text, plus 10*scale on each side.
          float totalWidth = Math.max(Math.max(minWidth, width), width2);
          if (TimeUtils.toDayKey(calendar) == config.getSavedTime() && value >= 6000) {
            totalWidth = Math.max(totalWidth, width3);
          }
          totalWidth += 20 * scale;

          float height = 52 * scale;
          float radius = 6 * scale;
          float arrowsHeight = 6 * scale;
          float arrowWidth = 8 * scale;
          // Holds the full chart width, because the local totalWidth shadows the field.
          float padding = this.totalWidth;
          // Keeps the bubble inside the view: e.g. chart width 280, bubble 100, bar at 20 gives x
          // = 0, not -30.
          x = Math.min(Math.max(x - totalWidth / 2, 0), padding - totalWidth);
          RectF rectangle;
          
          // a record day gets a taller bubble with an extra "new record" line
          if (TimeUtils.toDayKey(calendar) == config.getSavedTime() && value >= 6000) {
            // Record bubbles are taller to fit the extra line, and less so on screens at most 480
            // px tall.
            if (context.getResources().getDisplayMetrics().heightPixels > 480) {
              height = 60 * scale;
            } else {
              height = 54 * scale;
            }
          
            rectangle = new RectF(x, 0, x + totalWidth, height);
            // Every bubble colour uses the fade alpha, so the bubble, its text and the pointer
            // fade in together.
            paint.setColor(Color.argb(alpha, 43, 187, 103));
            canvas.drawRoundRect(rectangle, radius, radius, paint);
          
            paint.setColor(Color.argb(alpha, 255, 255, 255));
            
            paint.setTypeface(labelFont);
            paint.setTextSize(DensityUtils.dpToPx(12, context));
            canvas.drawText(newRecord, x + totalWidth / 2 - width3 / 2, textHeightSmallNums - 2 * scale, paint);
            
            paint.setTypeface(valueFont);
            paint.setTextSize(DensityUtils.dpToPx(20, context));
            canvas.drawText(tmp.toString(), x + totalWidth / 2 - width / 2, height / 2 + textHeightSmallNums / 2, paint);

            paint.setTypeface(labelFont);
            paint.setTextSize(DensityUtils.dpToPx(12, context));
            canvas.drawText(tmp2.toString(), x + totalWidth / 2 - width2 / 2, height - 5 * scale, paint);
          } else {
            rectangle = new RectF(x, 0, x + totalWidth, height);
            paint.setColor(Color.argb(alpha, 43, 187, 103));
            canvas.drawRoundRect(rectangle, radius, radius, paint);
          
            paint.setColor(Color.argb(alpha, 255, 255, 255));
            
            paint.setTypeface(valueFont);
            paint.setTextSize(DensityUtils.dpToPx(20, context));
            canvas.drawText(tmp.toString(), x + totalWidth / 2 - width / 2, textHeightSmallNums + 8 * scale, paint);
          
            paint.setTypeface(labelFont);
            paint.setTextSize(DensityUtils.dpToPx(12, context));
            canvas.drawText(tmp2.toString(), x + totalWidth / 2 - width2 / 2, height - 10 * scale, paint);
          }
          
          Path arrowPath = new Path();
          // The pointer's base is kept at least radius plus half its width from either bubble edge
          // so it clears the rounded corners, while its tip still points at the bar centre.
          x = Math.min(Math.max(i * stepWidth, radius + arrowWidth / 2), padding - radius - arrowWidth / 2);
          arrowPath.moveTo(x - arrowWidth / 2, height);
          arrowPath.lineTo(x + arrowWidth / 2, height);
          arrowPath.lineTo(i * stepWidth, height + arrowsHeight);
          arrowPath.lineTo(x - arrowWidth / 2, height);
          paint.setColor(Color.argb(alpha, 43, 187, 103));
          canvas.drawPath(arrowPath, paint);
          float y2 = height + arrowsHeight + scale * 2;
          float topScaleSubtractor = 2 * contourLength;
          // The guide line ends textHeight plus y3 above the bar top, which is capped
          // 2*contourLength above the grid bottom; the line is drawn only when that end is below
          // the pointer.
          float y5 = (float) (Math.min(this.height - bottomPadding - topScaleSubtractor, y) - textHeight - y3);
          if (y2 < y5) {
            canvas.drawLine(i * stepWidth, y2, i * stepWidth, y5, paint);
          }
        }
      }
    }
    
    if (config.isMale()) {
      // Labels for the other bars appear only when isMale is set, the period is 1 and
      // showOtherValues has been called.
      if (config.getPeriod() == 1 && showOtherValues) {
        ArrayList<Integer> indices = new ArrayList<Integer>();
        for (int i : valuesByIndex.keySet()) {
          if (i != selectedIndex) {
            indices.add(i);
          }
        }
        paint.setTypeface(valueFont);
        paint.setTextSize(DensityUtils.dpToPx(12, context));
        paint.setColor(Color.argb(127, 255, 255, 255));
        // At most getPointCount labels are drawn, in the map's key order.
        for (int j = 0; j < indices.size() && j < config.getPointCount(); j++) {
          int i = indices.get(j);
          HashMap<String, Float> dayValues = valuesByIndex.get(i);
          float value = dayValues.get("value");
          if (config.getDataType() == 2) {
            value = dayValues.get("value") / 60;
          }
          if (value > 0) {
            float x = (i - 0.5f) * stepWidth;
            // Small values are clamped so the label stays above the grid bottom.
            float y = Math.min(height - bottomPadding - 2*contourLength, topPadding + (config.getScale() - value) * pixelsInDp);
            StringBuffer valueStr = new StringBuffer();
            if (config.getDataType() == 2) {
              valueStr.append(TimeUtils.formatMinutes(dayValues.get("value") / 60, true));
            } else {
              if (config.getCategory() == 0L) {
                valueStr.append(String.valueOf(dayValues.get("value").intValue()));
              } else {
                valueStr.append(String.valueOf(value));  
              }
            }
            // Centred on the bar and 4*scale above its top.
            canvas.drawText(valueStr.toString(), x - paint.measureText(valueStr.toString()) / 2, y - scale * 4, paint);
            
          }
        }
          
      }
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The width ignores the spec so the chart spans every bar; the height follows the spec.
    final int minW = totalWidth, minH = getSuggestedMinimumHeight();

    height = getDefaultSize(minH, heightMeasureSpec);
    setMeasuredDimension(minW, height);
  }
}
