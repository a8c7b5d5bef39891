/*
 * Called once per instantiated page, so each page gets a holder of its own.
 */
package com.cylalor.permissionguide.widget.viewpager;

/**
 * Makes a new holder for each page the pager instantiates.
 */
public interface PageHolderFactory {
    PageHolder createHolder();
}
