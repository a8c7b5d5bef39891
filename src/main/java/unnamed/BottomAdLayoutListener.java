/*
 * Tracks the laid-out height of the bottom container and notifies the app's own package by
 * broadcast each time that container lays out. A static helper sizes the ad holder view.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jiu.bjjbstep.R;

public class BottomAdLayoutListener implements View.OnLayoutChangeListener {
    private boolean hasLayout = false;
    private int bottomHeight ;

    public static void setAdHolderHeight(View root, int height) {
        // A zero or negative height, a missing holder view or missing layout params leave the
        // layout untouched.
        if (height > 0) {
            View v = root.findViewById(R.id.v_ad_holder);
            if (v != null) {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                if (lp != null) {
                    lp.height = height;
                    v.setLayoutParams(lp);
                }
            }
        }
    }



    public int getAdHeight() {
        // Reports 0 until the container has been laid out at least once.
        return hasLayout ? bottomHeight : 0;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v.getId() == R.id.ll_bottom_container) {
            bottomHeight = (bottom - top);
            hasLayout = true;
            Intent i = new Intent("com.jiu.bjjbstep.ACTION_BROADCAST_AD_HEIGHT_CHANGED");
            i.setPackage("com.jiu.bjjbstep");
            v.getContext().sendBroadcast(i);
        }
    }
}
