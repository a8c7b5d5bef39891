/*
 * A ViewPager whose swiping can be switched off: while pagingEnabled is false, touch handling,
 * interception and horizontal scroll queries all refuse, and setCurrentItem jumps without
 * animation. It also copies the height of ll_bottom_container onto each page's v_ad_holder through
 * a static cache shared by every instance.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jiu.bjjbstep.R;

public class NoScrollViewPager extends ViewPager implements View.OnLayoutChangeListener {
    private boolean pagingEnabled = true;
    /**
     * Static, so the last recorded height is shared across instances; each new instance clears the
     * flag in its constructor until the container reports again.
     */
    private static int cachedHeight = 0;
    private static boolean hasCachedHeight = false;

    public NoScrollViewPager(Context context) {
        this(context, null);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        hasCachedHeight = false;
    }

    /**
     * No-op until a height has been recorded; after that it sets v_ad_holder inside root to that
     * height.
     */
    public static void applyCachedHeight(View root) {
        if (hasCachedHeight) {
            View v = root.findViewById(R.id.v_ad_holder);
            if (v != null) {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                if (lp != null) {
                    lp.height = cachedHeight;
                    v.setLayoutParams(lp);
                }
            }
        }
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (!pagingEnabled) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!pagingEnabled) {
            return false;
        }
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // The short-circuit skips ViewPager's handling entirely while paging is off; an
            // IllegalArgumentException it throws is printed and the event is reported as not
            // taken.
            return pagingEnabled && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException exp) {
            exp.printStackTrace();
            return false;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        // Only the bottom container's height is recorded, then pushed into every page currently
        // attached.
        if (v.getId() == R.id.ll_bottom_container) {
            cachedHeight = bottom - top;
            hasCachedHeight = true;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View subview = getChildAt(i);
                if (subview != null) {
                    applyCachedHeight(subview);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return pagingEnabled && super.onTouchEvent(ev);
        } catch (IllegalArgumentException exp) {
            exp.printStackTrace();
            return false;
        }
    }

    @Override
    public void setCurrentItem(int position) {
        // With paging off, changes made from code still switch pages, but without the smooth
        // scroll.
        if (pagingEnabled) {
            super.setCurrentItem(position);
        } else {
            super.setCurrentItem(position, false);
        }
    }

    /**
     * 开启或关闭触摸滑动页面
     */
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
