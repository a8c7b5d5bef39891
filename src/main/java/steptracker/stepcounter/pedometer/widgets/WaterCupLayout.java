/*
 * ConstraintLayout that shows water cups in rows of six, each an image with a text label beneath
 * it, with a plus icon laid over the first empty cup. setCups works out the slot count, builds or
 * reuses the child views and their constraints, and then calls updateCups. updateCups sets full or
 * empty images, labels and visibility, and moves the plus icon. Child ids start at baseId: image
 * at baseId+2i, label at +1, plus icon after the last label. onClick maps a clicked id back to a
 * cup index, or -1 for the plus icon, for a weakly held listener. formatProgress separately styles
 * a "current / target unit" string.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

public class WaterCupLayout extends ConstraintLayout implements View.OnClickListener {
    // Parent id and sides used when connecting views in the constraint set.
    private static final int PARENT_ID = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int TOP = 3;
    private static final int BOTTOM = 4;
    private static final int START = 6;
    private static final int END = 7;

    /**
     * The filled count from the last setCups call. updateCups hides empty cups at or past this
     * index, except the first empty one.
     */
    private int filledCount;

    public interface CupClickListener {
        void onCupClick(int position);
    }

    /**
     * Image and label for each slot, interleaved: the image is at 2i and the label at 2i+1, so the
     * length is twice the slot count.
     */
    private View[] cupViews;
    private ImageView plusView;
    /**
     * The number of slots meant to be visible, not the array size. setCups compares it with the
     * new count to decide whether a full refresh is enough.
     */
    private int cupCount;
    /**
     * Id of the first cup image. Each build sets it 100 above the largest existing child id.
     */
    private int baseId;
    private int cupWidthDp = 24;
    private int cupHeightDp = 34;
    private int plusPaddingDp = 12;
    private int textSizeDp = 11;
    private int textColorRes = R.color.white_50;
    private int cupWidthPx;
    private int cupHeightPx;
    private int plusPaddingPx;
    private int textColor;
    private int textSizePx;
    private android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();

    /**
     * Held weakly, so the layout does not keep the listener alive. Clicks are dropped once it has
     * been collected.
     */
    private WeakReference<CupClickListener> listenerRef;

    public WaterCupLayout(Context context) {
        this(context, null);
    }

    public WaterCupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterCupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sizes are converted from dp once, using the screen density. For example, 24 dp at
        // density 2.0 gives 48 px. The int casts truncate fractions.
        cupWidthPx = (int) (cupWidthDp * metrics.density);
        cupHeightPx = (int) (cupHeightDp * metrics.density);
        plusPaddingPx = (int) (plusPaddingDp * metrics.density);

        textColor = ContextCompat.getColor(context, textColorRes);
        textSizePx = (int) (textSizeDp * metrics.density);
    }

    /**
     * The current value gets the roboto_regular appearance and turns green (0xFF2BBB67) once it
     * reaches the target. Everything after it is 50% white. The target and unit shrink to 70%: the
     * shrink starts at currentStr.length()+3, which skips " / ", e.g. index 5 when currentStr is
     * "12".
     */
    public static SpannableString formatProgress(Context context, float current, float target, String unit) {
        String currentStr = AchievementUtils.formatFloatPrecision(current, 2);
        String targetStr = AchievementUtils.formatFloatPrecision(target, 2);
        String text = currentStr + " / " + targetStr + " " + unit;

        SpannableString spannableString = new SpannableString(text);

        ColorStateList currentColor = null;
        if (current >= target) {
            // Target reached.
            currentColor = ColorStateList.valueOf(0xFF2BBB67);
        }

        // Style 1 is Typeface.BOLD, and size -1 leaves the text size unchanged. A null colour
        // keeps the existing colour until the target is reached.
        spannableString.setSpan(new TextAppearanceSpan(context.getString(R.string.roboto_regular),
                        1, -1, currentColor, null),
                0, currentStr.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(0x80FFFFFF),
                currentStr.length(), text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new RelativeSizeSpan(0.7f),
                currentStr.length() + 3, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Starts from R.id.gl_1 and takes the largest child id, so the ids generated in setCups sit
     * above every current child id, including that guideline.
     */
    private int getMaxChildId() {
        int maxId = R.id.gl_1;
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            int id = child.getId();
            if (maxId < id) {
                maxId = id;
            }
        }
        return maxId;
    }

    public void setCups(int filledCount, CharSequence[] cups, String emptyCup) {
        this.filledCount = filledCount;
        // Slots are visibleCount rounded up to a multiple of six, plus one more row when cups
        // exactly fills the rows, so at least one empty slot follows the full ones. Examples: 7
        // cups gives 12 slots, 6 cups gives 6, then 12, and 0 cups gives 6.
        int visibleCount = filledCount >= cups.length ? filledCount : cups.length;
        int lineCount = (visibleCount + 6 - 1) / 6;
        int cupCount = lineCount * 6;
        if (cups.length == cupCount) {
            cupCount += 6;
        }

        // With the same slot count the views are reused. If the visible count is also unchanged,
        // only the contents are refreshed. Otherwise the first visibleCount slots are shown and
        // the rest become INVISIBLE, which keeps their grid space.
        if (cupViews != null) {
            if (cupViews.length == cupCount * 2) {
                if (this.cupCount == visibleCount) {
                    updateCups(cups, emptyCup);
                    return;
                }
                for (int i = 0; i < cupCount; i++) {
                    int viewVisibility = View.INVISIBLE;
                    if (i < visibleCount) {
                        viewVisibility = View.VISIBLE;
                    }
                    cupViews[2 * i].setVisibility(viewVisibility);
                    cupViews[2 * i + 1].setVisibility(viewVisibility);
                }
                this.cupCount = visibleCount;
                updateCups(cups, emptyCup);
                return;
            }

            // A different slot count removes every cup view and the plus icon, then rebuilds them
            // from scratch.
            for (View cup : cupViews) {
                removeView(cup);
            }
            if (plusView != null) {
                this.removeView(plusView);
                plusView = null;
            }
        }

        this.cupCount = visibleCount;
        cupViews = new View[cupCount * 2];

        // The 100 gap keeps the generated range clear of existing child ids.
        this.baseId = getMaxChildId() + 100;

        // add new cups dynamically.
        for (int i = 0; i < cupCount; i++) {
            int id = this.baseId + 2 * i;

            AppCompatImageView iv = new AppCompatImageView(this.getContext());
            iv.setId(id);

            AppCompatTextView tv = new AppCompatTextView(this.getContext());
            tv.setId(id + 1);
            tv.setTextColor(textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            // Slots past visibleCount are created INVISIBLE, so rows keep their full width of six.
            if (i >= visibleCount) {
                iv.setVisibility(View.INVISIBLE);
                tv.setVisibility(View.INVISIBLE);
            }
            iv.setImageResource(R.drawable.vector_ic_glass_empty);
            tv.setText(emptyCup);

            this.addView(iv);
            this.addView(tv);

            cupViews[2 * i] = iv;
            // Only cup images get the click listener; labels do not.
            cupViews[2 * i].setOnClickListener(this);
            cupViews[2 * i + 1] = tv;
        }
        plusView = new AppCompatImageView(this.getContext());
        plusView.setImageResource(R.drawable.vector_ic_plus);
        // The plus icon's id is baseId + 2×slots, one past the last label, which is the offset
        // onClick reports as -1.
        plusView.setId(this.baseId + cupViews.length);
        plusView.setPadding(plusPaddingPx, plusPaddingPx, plusPaddingPx, plusPaddingPx);
        plusView.setVisibility(GONE);
        plusView.setOnClickListener(this);
        this.addView(plusView);

        // Updates constraintSet.
        constraintSet.clone(this);
        // RTL support
        int HORIZONTAL_START;
        int HORIZONTAL_END;
        // On API 17+ with RTL layout direction, start and end map to RIGHT and LEFT, so each row
        // begins on the right.
        if (Build.VERSION.SDK_INT >= 17
                && getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            HORIZONTAL_START = RIGHT;
            HORIZONTAL_END = LEFT;
        } else {
            HORIZONTAL_START = LEFT;
            HORIZONTAL_END = RIGHT;
        }
        int VERTICAL_TOP = TOP;
        int VERTICAL_BOTTOM = BOTTOM;

        int vertical = R.id.gl_1;
        // Slots always fill whole rows, so every row reaches j == 5. Each row's first image hangs
        // from the bottom of vertical: gl_1 for the first row, then the previous row's first
        // image. Its bottom links to the first image one row down, or to the parent on the last
        // row. Only first images get explicit width and height.
        for (int i = 0; i < cupCount; ) {
            for (int j = 0; j < 6 && i < cupCount; j++, i++) {
                int imageId = this.baseId + 2 * i;
                int tvId = imageId + 1;

                // Labels align start and end with images.
                constraintSet.connect(tvId, HORIZONTAL_START, imageId, HORIZONTAL_START);
                constraintSet.connect(tvId, HORIZONTAL_END, imageId, HORIZONTAL_END);
                // Labels stick to bottom of image.
                constraintSet.connect(tvId, VERTICAL_TOP, imageId, VERTICAL_BOTTOM);

                if (j == 0) {
                    // first in line.
                    constraintSet.connect(imageId, HORIZONTAL_START, PARENT_ID, HORIZONTAL_START);
                    constraintSet.connect(imageId, HORIZONTAL_END, imageId + 2, HORIZONTAL_START);
                    constraintSet.connect(imageId, VERTICAL_TOP, vertical, VERTICAL_BOTTOM);
                    // i + 6 < cupCount means another row follows this one.
                    if (i + 6 < cupCount) {
                        constraintSet.connect(imageId, VERTICAL_BOTTOM, imageId + 2 * 6, VERTICAL_TOP);
                    } else {
                        constraintSet.connect(imageId, VERTICAL_BOTTOM, PARENT_ID, VERTICAL_BOTTOM);
                    }
                    constraintSet.constrainWidth(imageId, cupWidthPx);
                    constraintSet.constrainHeight(imageId, cupHeightPx);

                } else if (j == 6 - 1) {
                    // last in line.
                    constraintSet.connect(imageId, HORIZONTAL_START, imageId - 2, HORIZONTAL_END);
                    constraintSet.connect(imageId, HORIZONTAL_END, PARENT_ID, HORIZONTAL_END);
                    // Sets vertical to this row's first image, so the next row's first image is
                    // placed under it.
                    vertical = imageId - 2 * j;
                    constraintSet.connect(imageId, VERTICAL_TOP, vertical, VERTICAL_TOP);
                    constraintSet.connect(imageId, VERTICAL_BOTTOM, vertical, VERTICAL_BOTTOM);
                } else {
                    // In the middle
                    constraintSet.connect(imageId, HORIZONTAL_START, imageId - 2, HORIZONTAL_END);
                    constraintSet.connect(imageId, HORIZONTAL_END, imageId + 2, HORIZONTAL_START);
                    // Middle images copy their top and bottom from the row's first image, keeping
                    // the row aligned.
                    int firstInLine = imageId - 2 * j;
                    constraintSet.connect(imageId, VERTICAL_TOP, firstInLine, VERTICAL_TOP);
                    constraintSet.connect(imageId, VERTICAL_BOTTOM, firstInLine, VERTICAL_BOTTOM);
                }
            }
        }
        // Updates actual constraint layout.
        constraintSet.applyTo(this);

        // The new views start with empty images and labels, so updateCups fills in the current
        // state.
        updateCups(cups, emptyCup);
    }

    /**
     * Updates cup images and labels.
     *
     * @param cups
     * @param emptyCup
     */
    public void updateCups(CharSequence[] cups, String emptyCup) {
        // Slots below cups.length show the full image and their text. The first slot at or past
        // cups.length becomes the add cup: empty image, emptyCup label, visible, with the plus
        // icon pinned to its four edges. Later empty slots are hidden at or past filledCount.
        // After setCups there is always an empty slot. If updateCups is called directly with more
        // cups than slots, the extras are not shown and the plus icon goes GONE.
        int cupCount = cups.length;
        if (cupViews != null) {
            boolean hasEmptyCup = true;
            for (int i = 0; i < cupViews.length / 2; i++) {
                ImageView glasses = (ImageView) cupViews[2 * i];
                TextView textView = (TextView) cupViews[2 * i + 1];
                if (i < cupCount) {
                    glasses.setImageResource(R.drawable.vector_ic_glass_full);
                    if (glasses.getVisibility() != View.VISIBLE) {
                        glasses.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.VISIBLE);
                    }
                    textView.setText(cups[i]);
                } else {
                    glasses.setImageResource(R.drawable.vector_ic_glass_empty);
                    textView.setText(emptyCup);
                    if (hasEmptyCup) {
                        hasEmptyCup = false;
                        int addId = glasses.getId();
                        int plusId = this.baseId + this.cupViews.length;
                        // Show the plusView over the first empty cup.
                        plusView.setVisibility(VISIBLE);

                        // A fresh set cloned from the current layout, so only the plus icon's
                        // constraints change.
                        android.support.constraint.ConstraintSet cs = new android.support.constraint.ConstraintSet();
                        cs.clone(this);
                        cs.connect(plusId, TOP, addId, TOP);
                        cs.connect(plusId, START, addId, START);
                        cs.connect(plusId, BOTTOM, addId, BOTTOM);
                        cs.connect(plusId, END, addId, END);
                        cs.applyTo(this);

                        if (glasses.getVisibility() != VISIBLE) {
                            glasses.setVisibility(View.VISIBLE);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (i >= this.filledCount) {
                            // make sure other empty cups are invisible.
                            if (glasses.getVisibility() != View.INVISIBLE) {
                                glasses.setVisibility(View.INVISIBLE);
                                textView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }
            if (hasEmptyCup) {
                plusView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        // Ids below baseId are ignored, and so is any click before cups exist.
        if (cupViews == null || baseId == 0 || vid < baseId) {
            return;
        }
        if (listenerRef == null) {
            return;
        }

        final CupClickListener listener = listenerRef.get();
        if (listener == null) {
            return;
        }

        // For a cup image, position = (id − baseId)/2; e.g. baseId 1100 and id 1106 give cup 3. An
        // offset equal to cupViews.length is the plus icon and reports -1. Larger offsets are
        // ignored.
        int childId = vid - baseId;
        int position = -1;
        if (childId < cupViews.length) {
            position = childId / 2;
        } else if (childId == cupViews.length) {
            position = -1;
        } else {
            return;
        }

        listener.onCupClick(position);
    }

    /**
     * Replaces any previous listener. Because only a weak reference is kept, a listener not
     * referenced elsewhere may be collected, and clicks then stop reaching it.
     */
    public void setmListener(CupClickListener listener) {
        listenerRef = new WeakReference<>(listener);
    }
}
