/*
 * Horizontal bar split into weighted segments with small gaps, filled from the left up to a
 * position given as a segment index plus an offset in that segment's units. setSegments and
 * setActive store the data and call recalculate, which builds each segment's running start and the
 * total units, clamps the offset, and requests a redraw. onDraw paints track boxes, at heightRate
 * of the view height, for the active segment and every later one, then a full-height fill from the
 * left edge to the active position. In the layout editor, initSegments takes preview data from the
 * view's tag.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProgressSegmentView extends View {
    private int fillColor;
    private int trackColor;
    /**
     * Gap between neighbouring segments, in dp.
     */
    private int gapDp = 1;
    private List<Integer> segments = null;
    /**
     * Running unit offset at which each segment starts, rebuilt by recalculate.
     */
    private ArrayList<Integer> segmentStarts = new ArrayList<>();
    private int totalUnits = 0;
    /**
     * Fill position as segment index plus offset in that segment's units; an index of -1 means
     * nothing is drawn.
     */
    private int activeIndex = 0;
    private int activeOffset = 0;
    private final float density;
    private Path segmentPath = new Path();
    private Paint paint = new Paint();
    /**
     * Share of the view height used by the track boxes; the fill always spans the full height.
     */
    private float heightRate = 0.625f;

    public ProgressSegmentView(Context context) {
        this(context, null);
    }

    public ProgressSegmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressSegmentView(Context context, AttributeSet attrs, int defIndex) {
        super(context, attrs, defIndex);
        density = context.getResources().getDisplayMetrics().density;
        fillColor = Color.parseColor("#01D878");
        trackColor = Color.parseColor("#16ffffff");
        initSegments();
    }

    // layout preview only: segments come from the tag ("count,active" or "s1,s2,...,active"), else sample data
    private void initSegments() {
        if (isInEditMode()) {
            Object tag = getTag();
            boolean ok = false;
            if (tag instanceof String) {
                String segs = (String) tag;
                String [] parts = segs.split(",");
                if (parts.length >= 2) {
                    try {
                        float [] fv = new float [parts.length];
                        boolean needBreak = false;
                        for (int i = 0; i < parts.length; i += 1) {
                            fv[i] = Float.parseFloat(parts[i]);
                            // Every value but the last must be at least 1 as a whole number;
                            // otherwise parsing stops and the sample data is used.
                            if ((int) fv[i] < 1 && i < parts.length - 1) {
                                needBreak = true;
                                break;
                            }
                        }
                        if (!needBreak) {
                            // Two values mean that many segments of 100 units each; for example
                            // "5,2.5" gives five segments with segment 2 half filled (offset 50).
                            // The index must be below count - 1.
                            if (fv.length == 2 && fv[1] < (int) fv[0] - 1) {
                                Integer [] segs2 = new Integer[(int) fv[0]];
                                Arrays.fill(segs2, 100);
                                segments = Arrays.asList(segs2);
                                activeIndex = (int) fv[1];
                                activeOffset = (int) ((fv[1] - activeIndex) * 100);
                                ok = true;
                            } else if (fv.length > 2 && (fv[fv.length - 1] < (fv.length - 2))) {
                                segments = new ArrayList<>(fv.length - 1);
                                for (int i = 0; i < fv.length - 1; i += 1) {
                                    segments.add( (int) fv[i]);
                                }
                                activeIndex = (int) fv[fv.length - 1];
                                activeOffset = (int) ((fv[fv.length - 1] - activeIndex) * fv[activeIndex]);
                                ok = true;
                            }
                        }
                    } catch (Throwable thr) {
                        // malformed tag: fall back to the sample segments
                    }
                }
            }

            // Sample shown when the tag is missing or rejected.
            if (!ok) {
                segments = Arrays.asList(new Integer[]{5, 8, 10, 8, 9, 8, 5});
                activeIndex = 3;
                activeOffset = 6;
            }
            recalculate();
        }
    }

    private void recalculate() {
        // Missing or empty data turns drawing off through activeIndex -1.
        if (segments == null || segments.size() <= 0) {
            activeIndex = -1;
            activeOffset = 0;
            totalUnits = 0;
        } else {
            int segLen = segments.size();
            // A negative index is raised to 0; an index past the end is kept, and onDraw then
            // fills the whole width.
            if (activeIndex < 0) {
                activeIndex = 0;
            }
            segmentStarts.ensureCapacity(segLen);
            segmentStarts.clear();

            // Resets both i and totalUnits to 0 before summing.
            for (int i = totalUnits = 0; i < segLen; i += 1) {
                segmentStarts.add(totalUnits);
                int len = segments.get(i);
                totalUnits += len;
                if (activeIndex == i) {
                    // Caps the offset at the active segment's length; smaller values pass through
                    // unchanged.
                    if (activeOffset > len) {
                        activeOffset = len;
                    }
                }
            }
        }
        // postInvalidate lets callers run off the UI thread.
        postInvalidate();
    }

    public void setActive(int index, int offset) {
        activeIndex = index;
        activeOffset = offset;
        recalculate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (segments == null) {
            return;
        }
        if (activeIndex < 0) {
            return;
        }

        int frameHeight = canvas.getHeight();
        int frameWidth = canvas.getWidth();
        float fillWidth = frameWidth;
        paint.setStyle(Paint.Style.FILL);

        if (activeIndex < segments.size()) {
            int segHeight = (int) (frameHeight * heightRate);
            int segCount = segments.size();
            segmentPath.reset();
            float gap = gapDp * density;
            float drawWidth = frameWidth - (segCount - 1) * gap;
            float segRate = drawWidth / totalUnits;
            // The fill reaches the active segment's start plus offset, scaled to pixels, plus one
            // gap per earlier segment. Example with the sample segments (total 53), width 300 and
            // density 2: gap 2, drawWidth 288, fill = (23 + 6) * 288 / 53 + 3 * 2, about 163.6.
            fillWidth = (segmentStarts.get(activeIndex) + activeOffset) * segRate + activeIndex * gap;

            // Only the active segment and later ones need a track box, since earlier ones lie
            // under the fill.
            for (int i = activeIndex; i < segCount; i += 1) {
                int offset = segmentStarts.get(i);
                int segSize = segments.get(i);
                segmentPath.moveTo(i * gap + offset * segRate, 0);
                segmentPath.lineTo(i * gap + (offset + segSize) * segRate, 0);
                segmentPath.rLineTo(0, segHeight);
                segmentPath.lineTo(i * gap + offset * segRate, segHeight);
                segmentPath.close();
            }
            paint.setColor(trackColor);
            canvas.drawPath(segmentPath, paint);
        }


        paint.setColor(fillColor);
        // Drawn last and full height, covering the tracks up to fillWidth.
        canvas.drawRect(0, 0, fillWidth, frameHeight, paint);
    }

    public void setHeightRate(float rate) {
        // Values outside 0..1 become 1; this takes effect on the next draw.
        heightRate = (rate > 1 || rate < 0) ? 1 : rate;
    }

    public void setSegments(ArrayList<Integer> segs) {
        // Keeps the caller's list itself; starts and total are rebuilt only here and in setActive.
        segments = segs;
        recalculate();
    }
}
