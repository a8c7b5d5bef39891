/*
 * Today screen with two tabbed pages, today and plan goals, in a ViewPager linked to a TabLayout.
 * The page_selected argument and the current item follow each other through putIntArg and the
 * page-change listener; a settled selection is reported with setResult code 100, and scroll
 * progress with code 101. The first time the second page is selected, a stored mark is set and
 * that tab's title is read again from the adapter.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jiu.bjjbstep.R;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.utils.AchievementUtils;

/**
 * 今日界面，分为今日、计划两个界面
 */
public class TodayPrepareFragment extends StepFragment {
    ViewPager viewPager;
    TabLayout tabLayout;

    // 位置0：当前页；位置1：偏移像素
    private int[] scrollOffsets = new int[]{0, 0};

    ArrayList<StepFragment> pages = null;

    @Override
    public int getLayoutRes() {
        return R.drawable.ic_today;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View v = inflater.inflate(R.layout.frag_today_prepare, container, false);
        bindViews(v);
        setupPages(context);
        return v;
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
        super.putIntArg(key, arg);
        if(!isAdded()) {
            return;
        }
        if("page_selected".equals(key)){
            if(viewPager != null) {
                if(arg >= 0 && pages != null && arg < pages.size()){
                    // Moving the pager re-enters this method through onPageSelected, and the
                    // second pass, where the index already matches, reports code 100.
                    if(viewPager.getCurrentItem() != arg) {
                        viewPager.setCurrentItem(arg);
                    } else {
                        setResult(100, arg);
                    }
                }
            }
        }
    }


    @Override
    public String getTitle() {
        return "TodayPrepare界面";
    }

    protected void setupPages(Context context) {
        pages = new ArrayList<>();
        TodayFragment todayFragment = new TodayFragment();
        // The arguments are set on TodayFragment before it is handed to the adapter.
        todayFragment.putStringArg("inner_tab", "1");
        todayFragment.putIntArg("value_mark", 1);
        pages.add(todayFragment);
        PlanGoalsFragment planPageFragment = new PlanGoalsFragment();
        pages.add(planPageFragment);
        TabTitleAdapter adapter = new TabTitleAdapter(context, getChildFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        // 注册页面切换事件
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollOffsets[0] = position;
                scrollOffsets[1] = positionOffsetPixels;
                // The same array instance is refilled and passed on every scroll callback, so a
                // receiver that keeps it sees later values rather than a snapshot.
                setResult(101, scrollOffsets);
            }

            @Override
            public void onPageSelected(int position) {
                // The tab title update runs before putIntArg, so the mark is set before the
                // selection is reported.
                updateTabIcon(position);
                putIntArg("page_selected", position);
            }
        });
        // 如果有值，并且之前没有显示过值，那么直接显示
        int savedIdx = getIntArg("page_selected", -1);
        // An index stored by an earlier putIntArg is applied and reported once with code 100; -1
        // means none was stored.
        if(savedIdx >= 0) {
            viewPager.setCurrentItem(savedIdx);
            setResult(100, savedIdx);
        }
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 更新标签标题
     */
    private void updateTabIcon(int position) {
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }
        // Acts only for page 1 and only while the _button_plan_frag mark is unset; because it sets
        // the mark before updating, later selections of page 1 return early.
        if(position != 1) {
            return;
        }
        // button click mark
        if(AchievementUtils.isButtonClicked(activity, "_button_plan_frag")) {
            return;
        }// else update ui
        AchievementUtils.markButtonClicked(activity, "_button_plan_frag");
        // refresh the tab title
        if(tabLayout != null) {
            // The tab text is replaced with the adapter's current title for this page; a missing
            // tab, pager or adapter ends the update silently.
            final TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null && viewPager != null) {
                PagerAdapter pagerAdapter = viewPager.getAdapter();
                if (pagerAdapter != null) {
                    CharSequence title = pagerAdapter.getPageTitle(position);
                    tab.setText(title);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
