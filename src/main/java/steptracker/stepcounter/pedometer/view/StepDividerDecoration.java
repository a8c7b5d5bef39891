/*
 * RecyclerView decoration that reserves a gap after every item except the last and paints a
 * divider into that gap. getItemOffsets sizes the gap from dividerHeight, and onDraw draws across
 * the width for vertical lists or down the height for horizontal ones, using the same
 * dividerHeight. The divider is the theme's listDivider unless a drawable id is given, in which
 * case that drawable's intrinsic height becomes the thickness.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class StepDividerDecoration extends RecyclerView.ItemDecoration{
    //系统自带属性
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * May be null if the theme has no listDivider; drawing then skips it.
     */
    private Drawable divider;
    // item的方向，水平或垂直
    private int orientation;
    //分割线的高度，单位px
    private int dividerHeight = 2;

    private Paint dividerPaint;

    /**
     * Only LinearLayoutManager.VERTICAL or HORIZONTAL are accepted; any other value throws before
     * any field is set.
     */
    public StepDividerDecoration(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        // Reads the theme's listDivider into the first slot of the typed array, then recycles it
        // as TypedArray requires.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * Runs the theme constructor first, then replaces its drawable. Thickness comes from the
     * drawable here, while the theme-only constructor keeps the fixed 2px.
     */
    public StepDividerDecoration(Context context, int orientation, int drawableId) {
        this(context,orientation);
        divider =  android.support.v4.content.ContextCompat.getDrawable(context, drawableId);
        dividerHeight = divider.getIntrinsicHeight();
    }



    /**
     * 绘制纵向item分割线
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        // Each divider spans the list width inside its horizontal padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just below the child's bottom margin, e.g. bottom 100 with no margin and
            // height 2 gives a band from 100 to 102, the gap reserved in getItemOffsets.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            if (divider != null){
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (dividerPaint != null){
                c.drawRect(left,top,right,bottom,dividerPaint);
            }

        }
    }

    /**
     * 绘制横向 item分割线
     */
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        // Each divider spans the list height inside its vertical padding, with dividerHeight used
        // as its width.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Placed just right of the child plus its right margin.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerHeight;
            if (divider != null){
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (dividerPaint != null){
                canvas.drawRect(left,top,right,bottom,dividerPaint);
            }
        }
    }

    /**
     * The inset always goes on the bottom edge, whatever the orientation. getAdapter() must be set
     * or this throws a NullPointerException.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State    state) {
        super.getItemOffsets(outRect, view, parent, state);
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        // E.g. with 5 items, positions 0–3 get the gap and position 4 gets none.
        if (childAdapterPosition < itemCount -1) {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }


    /**
     * Draws beneath the items, into gaps already reserved by getItemOffsets.
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }
}
