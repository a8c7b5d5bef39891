/*
 * Two-step contract: createView makes a page's view, then bindView fills it with the item at a
 * position.
 */
package com.cylalor.permissionguide.widget.viewpager;

import android.content.Context;
import android.view.View;

/**
 * Creates a pager page's view and binds an item to it.
 */
public interface PageHolder<T> {
    View createView(Context context);

    void bindView(Context context, int position, T item);
}
