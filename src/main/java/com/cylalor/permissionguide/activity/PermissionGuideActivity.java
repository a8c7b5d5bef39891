/*
 * Shows a permission guide screen described by the GuideResult in
 * PermissionGuideConfig.overrideGuide, inflating its dialogLayout into a ViewStub inside
 * pg_activity_permission. The dedicated dialog layouts get the configured app name and icon filled
 * in. The common layout instead loads guide steps from the cache directory into a ViewPager with
 * previous/next buttons and a circle indicator, or shows a static three-step text when no steps
 * load. The setup button launches the guide's intent and close finishes. Events go through
 * EventTracker keyed as guideType_pageKey_stepIndex. onResume closes the screen after setup was
 * clicked unless a pager was bound.
 */
package com.cylalor.permissionguide.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.permissionguide.utils.EventTracker;
import com.cylalor.permissionguide.utils.GuideDownloader;
import com.cylalor.permissionguide.utils.PermissionHelper;
import com.cylalor.permissionguide.widget.viewpager.GuidePageHolder;
import com.cylalor.permissionguide.widget.viewpager.GuideStep;
import com.cylalor.permissionguide.widget.viewpager.PageHolder;
import com.cylalor.permissionguide.widget.viewpager.PageHolderFactory;
import com.cylalor.permissionguide.widget.viewpager.GuidePagerController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONObject;

import unnamed.GuideResult;
import unnamed.PermissionGuideConfig;
import com.jiu.bjjbstep.R;

public class PermissionGuideActivity extends AppCompatActivity {

    /**
     * Stays null for the dedicated dialog layouts and is set only on the common layout paths,
     * including the text fallback; handleSetup and onResume branch on it.
     */
    ViewPager viewPager = null;
    GuideResult permissionInfo;
    /**
     * Set by the setup button so that onResume, on return from the launched intent, knows setup
     * was attempted.
     */
    boolean setupClicked = false;
    /**
     * -1 means no layout was given, and onCreate then stops before setting any content view.
     */
    private int layoutResId = -1;
    /**
     * Only set for the common guide layout, from guideType, and it must be set before loadGuideItems
     * runs.
     */
    private int guideId;

    /**
     * Shared by btn_setup and close, which the listener tells apart by view id.
     */
    private View.OnClickListener clickListener = new ActionClickListener();

    private String identity(String in) {
        return in;
    }

    class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_setup) {
                if (permissionInfo != null) {
                    // The event label joins the three guide fields with underscores, e.g.
                    // guideType 3, pageKey "a", stepIndex 1 gives "3_a_1".
                    EventTracker.getInstance().trackEvent(PermissionGuideActivity.this, "PGuide", permissionInfo.guideType + "_" + permissionInfo.pageKey + "_" + permissionInfo.stepIndex, "setup", null);
                }
                setupClicked = true;
                handleSetup(true);
            } else if (v.getId() == R.id.close) {
                if (permissionInfo != null) {
                    EventTracker.getInstance().trackEvent(PermissionGuideActivity.this, "PGuide", permissionInfo.guideType + "_" + permissionInfo.pageKey + "_" + permissionInfo.stepIndex, "close", null);
                }
                handleSetup(false);
            }
        }
    }

    /**
     * Reads the guide JSON from the directory and lets parseGuideSteps append the steps for
     * guideId to a fresh list, so the result may be empty.
     */
    private List<GuideStep> loadGuideItems(File directory) {
        ArrayList<GuideStep> datas = new ArrayList<>();
        JSONObject jsonObject = GuideDownloader.getInstance().readGuideInfo(directory);
        GuideDownloader.getInstance().parseGuideSteps(jsonObject, datas, directory, guideId);
        return datas;
    }

    public static void lockPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked to portrait except on screens PermissionHelper reports as large.
        if (!PermissionHelper.isLargeScreen(this)) {
            lockPortrait(this);
        }

        permissionInfo = PermissionGuideConfig.getInstance().overrideGuide;
        // Without a pending guide there is nothing to show, so the activity closes at once.
        if (permissionInfo == null) {
            finish();
            return;
        }

        layoutResId = permissionInfo.dialogLayout;
        if (layoutResId == -1) {
            return;
        }

        setContentView(R.layout.pg_activity_permission);
        ViewStub stubImport = (ViewStub) findViewById(R.id.stub_import);
        stubImport.setLayoutResource(layoutResId);
        // The layout chosen by the guide replaces the stub, and parent is the root of that
        // inflated layout.
        View parent = stubImport.inflate();
        TextView tvAppName;
        ImageView imageView;

        // These lookups search the whole activity hierarchy, so btn_setup and close must exist
        // either in the base layout or in the inflated one.
        findViewById(R.id.btn_setup).setOnClickListener(clickListener);
        findViewById(R.id.close).setOnClickListener(clickListener);

        if (layoutResId == R.layout.pg_dialog_pm_huawei_guide) {
            TextView content = (TextView) parent.findViewById(R.id.tv_step2);
            // The two dedicated layouts with formatted step text get the app name inserted into
            // their string resources.
            content.setText(getString(R.string.pg_permission_guide_huawei_popup_2, PermissionGuideConfig.getInstance().config.appName));
        }else if(layoutResId == R.layout.pg_dialog_pm_huawei_protect_app_guide) {
            TextView content = (TextView) parent.findViewById(R.id.tv_step);
            content.setText(getString(R.string.pg_permission_guide_huawei_protect, PermissionGuideConfig.getInstance().config.appName));
        }

        if (layoutResId == R.layout.pg_dialog_pm_xiaomi_guide || layoutResId == R.layout.pg_dialog_pm_huawei_guide || layoutResId == R.layout.pg_dialog_pm_huawei_protect_app_guide) {
            tvAppName = (TextView) parent.findViewById(R.id.tv_appname);
            tvAppName.setText(PermissionGuideConfig.getInstance().config.appName);
            imageView = (ImageView) parent.findViewById(R.id.iv_icon);
            imageView.setImageResource(PermissionGuideConfig.getInstance().config.appIcon);
        }  else if (layoutResId == R.layout.pg_samsung_guide_common) {
            // guideId must be assigned here, before loadGuideItems reads it.
            guideId = permissionInfo.guideType;
            List<GuideStep> datas = loadGuideItems(new File(PermissionGuideConfig.getInstance().cachePath));

            // With no steps loaded, a dismissed guide gets the static text fallback; otherwise the
            // intent is launched directly and the guide closes without showing anything.
            if (datas.size() == 0) {
                if (permissionInfo.dismissed) {
                    LinearLayout samsungLayout = (LinearLayout) parent.findViewById(R.id.pg_battery_common_layout);
                    samsungLayout.setVisibility(View.VISIBLE);

                    viewPager = (ViewPager) parent.findViewById(R.id.pg_guide_view_pager);
                    viewPager.setVisibility(View.GONE);

                    TextView step1Tv = (TextView) parent.findViewById(R.id.pg_battery_opt_tip_1);
                    TextView step2Tv = (TextView) parent.findViewById(R.id.pg_battery_opt_tip_2);
                    TextView step3Tv = (TextView) parent.findViewById(R.id.pg_battery_opt_tip_3);

                    // Each string takes an opening and a closing tag pair as format arguments so
                    // its key phrase renders bold in #FFAC00; step 2 also takes the app name.
                    String step1 = getResources().getString(R.string.pg_battery_common_guide_step_1, "<font color = \"#FFAC00\"><b>", "</b></font>");
                    String step2 = getResources().getString(R.string.pg_battery_common_guide_step_2, "<font color = \"#FFAC00\"><b>", "</b></font>", PermissionGuideConfig.getInstance().config.appName);
                    String step3 = getResources().getString(R.string.pg_battery_common_guide_step_3, "<font color = \"#FFAC00\"><b>", "</b></font>");
                    // API 24 and later use the flag-taking Html.fromHtml; older releases only have
                    // the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        step1Tv.setText(Html.fromHtml(identity(step1), Html.FROM_HTML_MODE_LEGACY));
                        step2Tv.setText(Html.fromHtml(identity(step2), Html.FROM_HTML_MODE_LEGACY));
                        step3Tv.setText(Html.fromHtml(identity(step3), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        step1Tv.setText(Html.fromHtml(identity(step1)));
                        step2Tv.setText(Html.fromHtml(identity(step2)));
                        step3Tv.setText(Html.fromHtml(identity(step3)));
                    }

                    TextView layoutVpNext = (TextView) parent.findViewById(R.id.layout_vp_next);
                    layoutVpNext.setVisibility(View.GONE);
                    // The fallback has no pages to step through, so the next control is hidden and
                    // setup is shown with its own label.
                    TextView btnSetup = (TextView) parent.findViewById(R.id.btn_setup);
                    btnSetup.setVisibility(View.VISIBLE);
                    btnSetup.setText(R.string.pg_battery_common_guide_setup);
                } else {
                    handleSetup(true);
                    finish();
                    return;
                }
            } else {
                setupPages(parent, datas);
            }
        }
    }

    private void setupPages(View parent, List<GuideStep> datas) {
        viewPager = (ViewPager) parent.findViewById(R.id.pg_guide_view_pager);

        // The controller builds the pager pages from the step list, and the factory supplies a new
        // GuidePageHolder for each page.
        final GuidePagerController wrap = new GuidePagerController<>(viewPager);
        final CircleIndicator indicator = (CircleIndicator) parent.findViewById(R.id.guide_page_indicator);

        wrap.setItems(datas, new PageHolderFactory() {

            public GuidePageHolder newHolder() {
                return new GuidePageHolder();
            }

            @Override
            public PageHolder createHolder() {
                return newHolder();
            }
        });

        // The indicator is bound after the items are set so that it can read the page count from
        // the adapter.
        indicator.setViewPager(viewPager);

        final View btnSetup = parent.findViewById(R.id.btn_setup);
        final View layoutVpPrevious = parent.findViewById(R.id.iv_previous);
        final View layoutVpNext = parent.findViewById(R.id.layout_vp_next);

        layoutVpPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = viewPager.getCurrentItem();
                // Both navigation handlers clamp to the range 0 to count-1, so taps at either end
                // do nothing.
                if (currentItem > 0)
                    viewPager.setCurrentItem(--currentItem);
            }
        });
        layoutVpNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = viewPager.getCurrentItem();
                if (currentItem < viewPager.getAdapter().getCount() - 1)
                    viewPager.setCurrentItem(++currentItem);
            }
        });

        // ViewPager does not call onPageSelected for the initial page, so a single-step guide
        // needs its setup button shown here.
        if (datas.size() == 1) {
            layoutVpPrevious.setVisibility(View.GONE);
            layoutVpNext.setVisibility(View.GONE);
            btnSetup.setVisibility(View.VISIBLE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // With 3 pages, page 0 hides previous and shows next; page 1 shows previous and
                // next; page 2 shows previous and setup and hides next. Setup is only reachable on
                // the last page.
                int childCount = viewPager.getAdapter().getCount();
                if (childCount > 1) {
                    if (i == 0)
                        layoutVpPrevious.setVisibility(View.GONE);
                    else
                        layoutVpPrevious.setVisibility(View.VISIBLE);

                    if (i == childCount - 1) {
                        btnSetup.setVisibility(View.VISIBLE);
                        layoutVpNext.setVisibility(View.GONE);
                    } else {
                        btnSetup.setVisibility(View.GONE);
                        layoutVpNext.setVisibility(View.VISIBLE);
                    }
                } else {
                    layoutVpPrevious.setVisibility(View.GONE);
                    layoutVpNext.setVisibility(View.GONE);
                    btnSetup.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * true resets any pager to its first page, then launches the guide's intent and logs
     * setup-success, or on an exception logs setup-failed plus the exception's class name; false
     * just closes the screen.
     */
    private void handleSetup(boolean goSettings) {
        if (goSettings) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
            try {
                startActivity(permissionInfo.intent);
                if (permissionInfo != null) {
                    EventTracker.getInstance().trackEvent(this, "PGuide", permissionInfo.guideType + "_" + permissionInfo.pageKey + "_" + permissionInfo.stepIndex, "setup-success", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventTracker.getInstance().trackEvent(this, "PGuide", permissionInfo.guideType + "_" + permissionInfo.pageKey + "_" + permissionInfo.stepIndex, "setup-failed", null);
                EventTracker.getInstance().trackEvent(this, "PGuide", permissionInfo.guideType + "_" + permissionInfo.pageKey + "_" + permissionInfo.stepIndex, "exception-" + e.getClass().getName(), null);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only screens without a pager close themselves on return from settings; paged and
        // fallback guides stay open at their first page.
        if (viewPager == null && setupClicked) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The open event's tag separates the common resource-driven layout from the built-in
        // dialog layouts.
        String eventTag = "内置";
        if (layoutResId == R.layout.pg_samsung_guide_common) {
            eventTag = "资源";
        }
        if (permissionInfo != null) {
            EventTracker.getInstance().trackEvent(this, "PGuide", permissionInfo.guideType + "_" + permissionInfo.pageKey + "_" + permissionInfo.stepIndex, "open-" + eventTag, null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
