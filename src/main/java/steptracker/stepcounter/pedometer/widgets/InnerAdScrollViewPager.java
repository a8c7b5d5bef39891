/*
 * Listens for layout changes of the view with id ll_bottom_container and copies its height onto
 * the v_ad_holder view inside every current page. Each page's ad placeholder then matches that
 * container, and the last height stays available through getListenedHeight.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jiu.bjjbstep.R;

// 让每个页面中广告占位View的高度与底部容器一致
public class InnerAdScrollViewPager extends ViewPager implements View.OnLayoutChangeListener {
    private int bottomHeight;
    private boolean hasHeight = false;

    public InnerAdScrollViewPager(Context context) {
        this(context, null);
    }

    public InnerAdScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing for a non-positive height, a page without v_ad_holder, or a holder without
     * layout params.
     */
    public static void setAdHolderHeight(View root, int height) {
        if (height > 0) {
            View holder = root.findViewById(R.id.v_ad_holder);
            if(holder!=null) {
                ViewGroup.LayoutParams LayoutParams = holder.getLayoutParams();
                if (LayoutParams != null) {
                    LayoutParams.height = height;
                    holder.setLayoutParams(LayoutParams);
                }
            }
        }
    }

    /**
     * Returns 0 until the container has been laid out at least once.
     */
    public int getListenedHeight() {
        return hasHeight ? bottomHeight : 0;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        // Views with any other id reporting to this listener are ignored.
        if (v.getId() == R.id.ll_bottom_container) {
            bottomHeight = bottom - top;
            hasHeight = true;
            int count = getChildCount();
            for (int i = 0; i < count; ++i) {
                View subview = getChildAt(i);
                if (subview != null) {
                    setAdHolderHeight(subview, bottomHeight);
                }
            }
        }
    }
}
