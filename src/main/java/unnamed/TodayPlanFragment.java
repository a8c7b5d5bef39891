/*
 * Today screen with two tabbed pages, today and plan, in a ViewPager linked to a TabLayout. The
 * page_selected argument and the pager's current item follow each other: swipes write the argument
 * through putIntArg, and a putIntArg from outside moves the pager. Each settled selection is
 * reported with setResult code 200. Ad refresh requests go only to the page currently shown.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jiu.bjjbstep.R;

import java.util.ArrayList;

/**
 * 今日界面，分为今日、计划两个界面
 */
public class TodayPlanFragment extends StepFragment {
    ViewPager viewPager;
    TabLayout tabLayout;

    ArrayList<StepFragment> pages = null;

    @Override
    public int getLayoutRes() {
        return R.drawable.ic_today;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View v = inflater.inflate(R.layout.frag_today_plan_page, container, false);
        bindViews(v);
        setupPages(context);
        return v;
    }

    /**
     * 广告刷新
     */
    @Override
    public void onAdRefresh() {
        // Does nothing before the view and pages exist, or when the current index is out of range
        // for pages.
        if(pages == null || viewPager == null) {
            return;
        }
        // 判断当前的Fragment，调用广告刷新接口
        int selectedIdx = viewPager.getCurrentItem();
        if(selectedIdx < 0 || selectedIdx >= pages.size()){
            return;
        }
        // call ad refresh event.
        pages.get(selectedIdx).onAdRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.string.today;
    }

    protected void bindViews(View v) {
        tabLayout = (TabLayout) v.findViewById(R.id.tab_layout_top);
        viewPager = (ViewPager) v.findViewById(R.id.vp_today_container);
    }

    @Override
    public void putIntArg(String key, int arg) {
        // The value is stored first, even when the fragment is not added, so setupPages can read
        // it later through getIntArg.
        super.putIntArg(key, arg);
        if(!isAdded()) {
            return;
        }
        if("page_selected".equals(key)){
            if(viewPager != null) {
                if(arg >= 0 && pages != null && arg < pages.size()){
                    // Moving the pager fires onPageSelected, which calls this method again with
                    // the new current index, and setResult runs on that second pass. Example:
                    // putIntArg("page_selected", 1) while page 0 shows sets page 1, and the
                    // listener's call then reports setResult(200, 1).
                    if(viewPager.getCurrentItem() != arg) {
                        viewPager.setCurrentItem(arg);
                    } else {
                        setResult(200, arg);
                    }
                }
            }
        }
    }


    @Override
    public String getTitle() {
        return "TodayPlanPage界面";
    }

    protected void setupPages(Context context) {
        pages = new ArrayList<>();
        TodayFragment todayFragment = new TodayFragment();
        pages.add(todayFragment);
        PlanPageFragment planPageFragment = new PlanPageFragment();
        pages.add(planPageFragment);
        TabTitleAdapter adapter = new TabTitleAdapter(context, getChildFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        // 注册页面切换事件
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes and tab taps go through putIntArg, so the stored argument follows the
                // pager.
                putIntArg("page_selected", position);
            }
        });
        // 如果有值，并且之前没有显示过值，那么直接显示
        int savedIdx = getIntArg("page_selected", -1);
        // An index stored by an earlier putIntArg is applied and reported once with code 200; -1
        // means none was stored.
        if(savedIdx >= 0) {
            viewPager.setCurrentItem(savedIdx);
            setResult(200, savedIdx);
        }
        // Linking after setAdapter lets the tabs take their titles from TabTitleAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the shown page again each time the fragment resumes; viewPager is already bound
        // because onCreateView runs before onResume.
        int selIdx = viewPager.getCurrentItem();
        setResult(200, selIdx);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
