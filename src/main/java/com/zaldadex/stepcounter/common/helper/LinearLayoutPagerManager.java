/*
 * A LinearLayoutManager that makes every child exactly 1/pageCount of the RecyclerView's width
 * (horizontal) or height (vertical), so that pageCount items fill one screen. Layout params
 * created by the manager are resized by applyPageSize, and checkLayoutParams rejects params whose
 * width is not the page size. This makes RecyclerView regenerate such params through
 * generateLayoutParams, which applies the size again.
 */
package com.zaldadex.stepcounter.common.helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class LinearLayoutPagerManager extends LinearLayoutManager {
    private int pageCount;

    public LinearLayoutPagerManager(Context context, int orientation, boolean reverseLayout, int pageCount) {
        super(context, orientation, reverseLayout);

        this.pageCount = pageCount;
    }

    private RecyclerView.LayoutParams applyPageSize(RecyclerView.LayoutParams params) {
        int pageSize = getPageSize();
        if(getOrientation() == HORIZONTAL) {
            params.width = pageSize;
        }else{
            params.height = pageSize;
        }
        return params;
    }

    private int getPageSize() {
        // Example: width 1080 with pageCount 3 gives 360. Float division followed by rounding
        // spreads the remainder evenly instead of truncating it.
        return Math.round((float) (getOrientation() == HORIZONTAL ? getWidth() : getHeight()) / pageCount);
    }

    public int getPageCount(){
        return pageCount;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp) && lp.width == getPageSize();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applyPageSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return applyPageSize(super.generateLayoutParams(lp));
    }
}
