// Stand-in for the sticky-header list library's layout manager: written from its callers in this
// app. A vertical list whose current section header stays pinned at the top, drawn over the items
// on the given background colour with a line of the second colour below it.
package steptracker.stepcounter.pedometer.view.stickyheaders;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class StickyHeaderLayoutManager extends LinearLayoutManager {
    private final Paint backgroundPaint = new Paint();
    private final Paint linePaint = new Paint();
    private StickyHeaderAdapter.HeaderViewHolder pinned;

    private final RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            drawPinnedHeader(c, parent);
        }
    };

    public StickyHeaderLayoutManager(int headerBackgroundColor, int lineColor) {
        super(null, VERTICAL, false);
        backgroundPaint.setColor(headerBackgroundColor);
        linePaint.setColor(lineColor);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.removeItemDecoration(decoration);
        view.addItemDecoration(decoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeItemDecoration(decoration);
        pinned = null;
    }

    private void drawPinnedHeader(Canvas c, RecyclerView parent) {
        if (!(parent.getAdapter() instanceof StickyHeaderAdapter) || parent.getChildCount() == 0) return;
        StickyHeaderAdapter adapter = (StickyHeaderAdapter) parent.getAdapter();
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        int section = adapter.getSectionForPosition(position);
        int headerPosition = section < 0 ? -1 : adapter.getHeaderPosition(section);
        if (headerPosition < 0) return;
        // the header is shown where it is while it is still fully in view
        if (headerPosition == position && first.getTop() >= parent.getPaddingTop()) return;

        if (pinned == null) {
            pinned = adapter.onCreateHeaderViewHolder(parent, StickyHeaderAdapter.TYPE_HEADER);
        }
        pinned.section = section;
        pinned.positionInSection = -1;
        adapter.onBindHeaderViewHolder(pinned, section, headerPosition);
        View header = pinned.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, width, header.getMeasuredHeight());

        // the next section's header pushes the pinned one up
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int p = parent.getChildAdapterPosition(child);
            if (p >= 0 && adapter.getItemViewType(p) == StickyHeaderAdapter.TYPE_HEADER) {
                offset = Math.min(0, child.getTop() - header.getMeasuredHeight());
                break;
            }
        }
        c.save();
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
        c.drawRect(0, 0, width, header.getMeasuredHeight(), backgroundPaint);
        header.draw(c);
        c.drawRect(0, header.getMeasuredHeight() - 1, width, header.getMeasuredHeight(), linePaint);
        c.restore();
    }
}
