/*
 * Scrolls a RecyclerView to an adapter position and then lines up a child's edge with the
 * container edge. scrollToPositionSnapped stores the target, jumps close to it with
 * scrollToPosition, and calls snapToTarget right away, again after 100 ms, and once more when
 * scrolling next goes idle. snapToTarget picks the child whose center is nearest to the
 * container's end edge (start edge in RTL). It measures how far that child's matching edge is from
 * the container edge, adds one child size for each position between that child and the target, and
 * smooth-scrolls by the total. Nothing clears targetPosition except a new call, so later scrolls
 * that come to rest also snap back toward the same target.
 */
package com.zaldadex.stepcounter.common.helper;

import android.os.Build;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.ref.WeakReference;

public class SnapScrollListener extends RecyclerView.OnScrollListener {
    private WeakReference<RecyclerView> recyclerRef;
    /**
     * Both helpers are cached and recreated only when the layout manager changes.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;
    /**
     * Set by real movement or by a programmatic jump, and consumed by the next idle state, so each
     * scroll sequence triggers one snap.
     */
    private boolean scrolled = false;
    /**
     * -1 means there is no target, and snapToTarget then does nothing.
     */
    private int targetPosition = -1;

    /**
     * Left to right: the child's decorated end minus the container end (inside the padding when
     * clipToPadding). Example: end 1000 and child end 1080 give 80, and scrolling by 80 puts the
     * child's end flush with the container end. Right to left, the start edges are used instead.
     */
    private int distanceToTarget(RecyclerView.LayoutManager layoutManager, View target,
                                 OrientationHelper helper, boolean rtl) {
        final int childStart;
        final int containerStart;
        if (!rtl) {
            childStart = helper.getDecoratedEnd(target);
            containerStart = layoutManager.getClipToPadding()
                    ? helper.getEndAfterPadding() : helper.getEnd();
        } else {
            childStart = helper.getDecoratedStart(target);
            containerStart = layoutManager.getClipToPadding()
                    ? helper.getStartAfterPadding() : 0;
        }

        return childStart - containerStart;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null ||
                verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Compares each child's center with the container's end edge (start edge in RTL). Because the
     * comparison is strict, the earlier child wins a tie.
     */
    private View findSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper, boolean rtl) {
        int childCount = layoutManager.getChildCount();
        View closestChild = null;
        if (childCount == 0) {
            return null;
        }
        final int center;

        if (!rtl) {
            center = layoutManager.getClipToPadding() ? helper.getEndAfterPadding()
                    : helper.getEnd();
        } else {
            center = layoutManager.getClipToPadding() ? helper.getStartAfterPadding() : 0;
        }
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childCenter = helper.getDecoratedStart(child)
                    + (helper.getDecoratedMeasurement(child) / 2);
            int absDistance = Math.abs(childCenter - center);

            /** if child center is closer than previous closest, set it as closest  **/
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null ||
                horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private void snapToTarget(RecyclerView recyclerView) {
        if (targetPosition == -1) {
            return;
        }
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        final int[] out = new int[2];
        if (layoutManager != null) {
            int distance;
            OrientationHelper helper = null;
            boolean rtl = false;
            int axis = -1;
            // Vertical scrolling takes precedence; RTL only matters for horizontal layouts.
            if (layoutManager.canScrollVertically()) {
                axis = 1;
                /** get vertical helper if we can scroll vertically  **/
                helper = getVerticalHelper(layoutManager);
            } else if (layoutManager.canScrollHorizontally()) {
                axis = 0;
                /** get horizontal helper if we can scroll horizontally  **/
                helper = getHorizontalHelper(layoutManager);

                // Layout direction 1 is View.LAYOUT_DIRECTION_RTL, and getLayoutDirection needs
                // API 17.
                rtl = recyclerRef != null && recyclerRef.get() != null && Build.VERSION.SDK_INT >= 17 && recyclerRef.get().getLayoutDirection() == 1;

            }
            if (helper != null) {
                /** find target view  **/
                View target = findSnapView(layoutManager, helper, rtl);
                if (target != null) {
                    /** distance to view  **/
                    distance = distanceToTarget(layoutManager, target, helper, rtl);

                    // out is {dx, dy}; axis 0 selects x and axis 1 selects y.
                    out[axis] = distance;
                    out[1 - axis] = 0;

                    int targetPos = recyclerView.getChildAdapterPosition(target);
                    // Assumes every item is as large as the snapped child. Example: size 360,
                    // snapped position 5 and target 7 add 2 * 360 = 720 left to right, or subtract
                    // it right to left.
                    if (targetPos != -1 && targetPos != targetPosition) {
                        int posDiff = targetPosition - targetPos;

                        /** add the distance between the snapped view and the target position  **/
                        // In right-to-left layout the position offset points the other way.
                        int distanceBetweenPositions = helper.getDecoratedMeasurement(target);
                        out[axis] += (rtl ? -posDiff : posDiff) * distanceBetweenPositions;
                    }

                    recyclerView.smoothScrollBy(out[0], out[1]);
                }
            }
        }
    }

    public void scrollToPositionSnapped(int position) {
        // The target is stored even when it is -1, so -1 cancels later idle snaps.
        targetPosition = position;
        if(position == -1) return;

        if(recyclerRef != null) {
            RecyclerView recyclerView = recyclerRef.get();
            if(recyclerView != null) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    final int count = layoutManager.getChildCount();

                    final View child = layoutManager.getChildAt(0);
                    if(child != null) {
                        final int positionInCurrentScreen = recyclerView.getChildAdapterPosition(child);

                        // When the target lies ahead, the jump lands `count` positions short of it,
                        // and the snap's smooth scroll covers the rest. A target at or before the
                        // first visible child is jumped to directly.
                        int offsetScreen = position - positionInCurrentScreen;

                        // Example: target 10, first visible position 2 and 3 attached children
                        // give a jump to 7.
                        if (offsetScreen > 0) {
                            position -= count;
                        }
                    }else{
                        // When no child is laid out yet, the pager's pageCount takes the place of
                        // the visible child count.
                        if (layoutManager instanceof LinearLayoutPagerManager) {
                            position -= ((LinearLayoutPagerManager) layoutManager).getPageCount();
                        }
                    }
                }

                if (position < 0) {
                    position = 0;
                }
                recyclerView.scrollToPosition(position);

                // run snap after 100ms
                recyclerView.postDelayed(new SnapRunnable(this), 100);
                snapToTarget(recyclerView);

                // Ensures that the next idle state snaps again, even if the smooth scroll reports
                // no movement.
                scrolled = true;
            }
        }
    }

    /**
     * Holds the listener weakly, so a pending post does not keep it alive.
     */
    static class SnapRunnable implements Runnable {
        WeakReference<SnapScrollListener> snapperRef;
        public SnapRunnable(SnapScrollListener snapper){
            snapperRef = new WeakReference<SnapScrollListener>(snapper);
        }

        @Override
        public void run() {
            SnapScrollListener snapper = snapperRef.get();
            if(snapper != null && snapper.recyclerRef != null) {
                RecyclerView recyclerView = snapper.recyclerRef.get();
                if (recyclerView != null) {
                    snapper.snapToTarget(recyclerView);
                }
            }
        }
    }

    /**
     * Attaches this listener to the given RecyclerView.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerRef = new WeakReference<RecyclerView>(recyclerView);
        // Removing the listener first prevents a double registration when attach is called twice
        // on the same RecyclerView.
        recyclerView.removeOnScrollListener(this);
        recyclerView.addOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
            scrolled = false;
            snapToTarget(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only actual movement sets the flag; a zero-delta callback does not.
        if (dx != 0 || dy != 0) {
            scrolled = true;
        }
    }
}
