/*
 * Adapts a list of items to a ViewPager: each page is a fresh view built by a holder from the
 * factory, bound to the item at its position and added to the container, and destroyItem removes
 * it again. The page view itself is the key object the pager tracks, which is why isViewFromObject
 * compares by identity.
 */
package com.cylalor.permissionguide.widget.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * We use this to bind GuidePages to ViewPager
 */
public class GuidePagerAdapter<T> extends PagerAdapter {
    private List<T> items;
    private PageHolderFactory factory;

    public GuidePagerAdapter(List<T> items, PageHolderFactory factory) {
        this.items = items;
        this.factory = factory;
    }

    @SuppressWarnings({"unchecked"})
    private View instantiateView(int position, View recycledView, ViewGroup container) {
        PageHolder holder;

        if (recycledView == null) {
            holder = factory.createHolder();
            recycledView = holder.createView(container.getContext());

            recycledView.setTag(Integer.valueOf(recycledView.getId()));
        } else {
            holder = (PageHolder) recycledView.getTag(recycledView.getId());
        }

        // Binding is skipped for a null or empty list, which leaves the holder's bare view as the
        // page.
        if (holder != null && items != null && items.size() > 0) {
            holder.bindView(container.getContext(), position, items.get(position));
        }

        return recycledView;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = instantiateView(position, null, container);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;

        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages rather than throwing.
        return items == null ? 0 : items.size();
    }
}
