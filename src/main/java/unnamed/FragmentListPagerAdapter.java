/*
 * Serves pages from a list owned by the caller, which is not copied.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** Pages of a ViewPager, one StepFragment each, in list order. */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    protected ArrayList<StepFragment> pages;

    public FragmentListPagerAdapter(FragmentManager fm, ArrayList<StepFragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
        // the list's instances are the ones shown.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return pages != null ? pages.size() : 0;
    }
}
