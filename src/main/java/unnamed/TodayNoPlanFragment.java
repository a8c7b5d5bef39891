/*
 * Today screen that hosts a single TodayFragment page in a ViewPager through TabTitleAdapter;
 * onCreateView binds the pager and then fills it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jiu.bjjbstep.R;

import java.util.ArrayList;

/**
 * 今日界面，只有今日一个界面
 */
public class TodayNoPlanFragment extends StepFragment {
    ViewPager viewPager;

    ArrayList<StepFragment> pages = null;

    @Override
    public int getLayoutRes() {
        return R.drawable.ic_today;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View v = inflater.inflate(R.layout.frag_today_no_plan, container, false);
        bindViews(v);
        setupPages(context);
        return v;
    }

    @Override
    public int getLayoutId() {
        return R.string.today;
    }

    protected void bindViews(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.vp_today_container);
    }

    @Override
    public String getTitle() {
        return "TodayPlanPage界面";
    }

    /**
     * The pages are created again on each onCreateView and are managed by the child fragment
     * manager.
     */
    protected void setupPages(Context context) {
        pages = new ArrayList<>();
        TodayFragment todayFragment = new TodayFragment();
        pages.add(todayFragment);
        TabTitleAdapter adapter = new TabTitleAdapter(context, getChildFragmentManager(), pages);
        // After the adapter is set, page_selected is stored as 0, the only valid index since this
        // screen has one page.
        viewPager.setAdapter(adapter);
        // 默认选中第一页
        putIntArg("page_selected", 0);
    }

    /**
     * Only defers to the superclass; the pages list is kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
