/*
 * Supplies tab titles for a FragmentListPagerAdapter. Each page's title is the string resource
 * from its fragment's getLayoutId, upper-cased, with a red dot icon added through SpanUtils when
 * getDefaultCount returns 1. The Context is held weakly; once it has been collected, or when the
 * page is null, the title is an empty string.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;

import com.jiu.bjjbstep.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TabTitleAdapter extends FragmentListPagerAdapter {

    WeakReference<Context> contextRef = null;

    public TabTitleAdapter(Context context, android.support.v4.app.FragmentManager fm, ArrayList<StepFragment> list) {
        super(fm, list);

        contextRef = new WeakReference<>(context);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null && pages != null) {
                StepFragment fragment = pages.get(position);

                if (fragment != null) {
                    int count = fragment.getDefaultCount(context);
                    String title = context.getString(fragment.getLayoutId()).toUpperCase();

                    // 1 means the title gets a red dot badge
                    if (count == 1) {

                        return SpanUtils.withIcon(context, title, R.drawable.shape_red_dot, Color.WHITE);
                    } else {
                        return title;
                    }
                }
            }

        }

        return "";
    }
}
