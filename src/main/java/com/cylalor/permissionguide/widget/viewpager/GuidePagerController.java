package com.cylalor.permissionguide.widget.viewpager;

import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Binds GuidePages to ViewPager
 */

public class GuidePagerController<T> {
    private GuidePagerAdapter adapter;
    private ViewPager pager;

    public GuidePagerController(ViewPager pager) {
        this.pager = pager;
    }

    /**
     * Provide the items that will be shown and the factory to create the views.
     *
     * @param items   to be shown
     * @param factory used to build view holders for the items
     */
    public void setItems(List<T> items, PageHolderFactory factory) {
        // Each call builds a new adapter and replaces the pager's current one, so pages from
        // earlier items are discarded.
        this.adapter = new GuidePagerAdapter(items, factory);
        this.pager.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }
}
