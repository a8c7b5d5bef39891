/*
 * Builds a report list in a RecyclerView from three group ids, the step records from
 * StepHistoryManager and one recommended achievement chosen by pickRecommendedItem. onCreateView
 * binds the views, creates the adapter and registers a local broadcast receiver. The receiver is
 * removed again in onDestroyView. While it is registered, onAction routes the list-update and
 * step-update actions to a fresh setData call and the inner-ads action to maybeShowInnerAds.
 * maybeShowInnerAds reads the host MainActivity's innerAdSlot and tabLayout. The recommendedItem
 * field is overwritten by every pick.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldadex.stepcounter.achievement.activity.GetAchievementActivity;
import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.jiu.bjjbstep.R;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.view.StepDividerDecoration;

public class ReportFragment extends AdMenuFragment implements ActBroadCastReceiver.ActionListener {

    private RecyclerView recyclerView;
    private View toolbarView;

    private ReportListAdapter reportAdapter;

    private ActBroadCastReceiver<ReportFragment> broadcastReceiver;

    /**
     * Holds the achievement chosen by the latest pickRecommendedItem call; each call resets it to
     * null first, so a stale pick never survives a refresh.
     */
    Achievement recommendedItem = null;

    /**
     * Makes one pass over Achievement.getAll. The preferred pick is the item whose saved level
     * equals currentLevel and whose showProgress is at least 0, taking the highest showProgress;
     * the strict comparison keeps the earlier item on ties. If no item qualifies, the item with
     * the largest fraction is used. Example: A (levels match, 0.4), B (levels match, 0.7), C (no
     * match, fraction 0.9) gives B; without A and B it gives C. An empty array returns null.
     */
    private Achievement pickRecommendedItem(Context context) {

        recommendedItem = null;

        Achievement[] candidates = Achievement.getAll(context);
        Achievement first = null;
        Achievement testItem = null;
        for (Achievement item : candidates) {
            if (item.savedLevel(context) == item.currentLevel && item.getShowProgress() >= 0.0f) {
                if (recommendedItem == null || item.getShowProgress() > recommendedItem.getShowProgress()) {
                    recommendedItem = item;
                }
            }
            // Despite the name, first ends up as the item with the largest fraction. Ties keep the
            // earliest.
            if (first == null || first.getFraction() < item.getFraction()) {
                first = item;
            }
            // testItem is the first item for which shouldShow with this key returns true; later
            // matches are ignored.
            if (testItem == null && item.shouldShow(context, "_source_test", false)) {
                testItem = item;
            }
        }
        if (recommendedItem == null) {
            recommendedItem = first;
        }

        if (testItem != null) {
            final FragmentActivity activity = getActivity();
            boolean reportSelected = (activity instanceof MainActivity) && (((MainActivity) activity).tabLayout != null)
                    && (((MainActivity) activity).tabLayout.getSelectedTabPosition() == 1);
            // The test achievement screen opens only when the fragment is visible and tab position 1 is
            // selected. Every call to this method can therefore start it again, including calls
            // from onAction.
            if (isVisible() && reportSelected) {
                GetAchievementActivity.launch(context, testItem.getType());
            }
        }


        return recommendedItem;
    }


    /**
     * Acts only when the adapter exists and holds no pending ad, so a shown ad is never replaced
     * here.
     */
    private void maybeShowInnerAds() {
        if (reportAdapter != null && reportAdapter.getPendingAd() == null) {
            final FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                if (((MainActivity) activity).innerAdSlot != null) {
                    // A slot is used only while its viewStartTime is below -1. After the adapter
                    // accepts it, viewStartTime is stamped with the current time, which is never below
                    // -1, so the same slot is not applied twice.
                    if (((MainActivity) activity).innerAdSlot.viewStartTime < -1L) {
                        if (reportAdapter.showAd(((MainActivity) activity).innerAdSlot)) {
                            (((MainActivity) activity).innerAdSlot).viewStartTime = System.currentTimeMillis();
                        }
                    }
                } else if (AdManager2.getInstance().isLoaded()) {
                    if (((MainActivity) activity).tabLayout != null && ((MainActivity) activity).tabLayout.getSelectedTabPosition() == 1) {
                        reportAdapter.updateManagerItem();
                    }
                }
            }

        }
    }


    private void bindViews(View root) {
        toolbarView = root.findViewById(R.id.v_toolbar);
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_list);
    }


    /**
     * Groups are passed in the order 1, 0, 2. The adapter is created and attached before the
     * layout manager is set, and it needs recyclerView, so bindViews must run first.
     */
    private void setupList(final Context context) {
        ArrayList<Integer> reportGroups = new ArrayList<>();
        reportGroups.add(1);
        reportGroups.add(0);
        reportGroups.add(2);
        reportAdapter = new ReportListAdapter(context, reportGroups,
                StepHistoryManager.getRecords(), pickRecommendedItem(context));
        recyclerView.setAdapter(reportAdapter);
        recyclerView.addItemDecoration(new StepDividerDecoration(
                getActivity(), 1, R.drawable.shape_report_item_divider));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public int getLayoutRes() {
        return R.drawable.ic_report;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final View root = inflater.inflate(R.layout.frag_list, container, false);

        bindViews(root);
        setupList(activity);

        // The options menu is enabled only while ads have not been removed.
        final boolean disableAds = AchievementUtils.isAdsRemoved(activity);
        if (disableAds) {
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
        }
        // Every action added here is matched by a branch in onAction; an action added here without
        // one is ignored there.
        final IntentFilter filter = new IntentFilter("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_TRIGGER_INNER_ADS");
        filter.addAction("ACTION_LOCAL_BROADCAST_STEP_UPDATE");
        filter.addAction("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_LIST_UPDATED");

        broadcastReceiver = new ActBroadCastReceiver<>(this);
        // This receiver is unregistered and cleared in onDestroyView(), so each view creation registers
        // exactly one.
        LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, filter);

        return root;

    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        // Broadcasts that arrive when getActivity() yields null are ignored.
        if (getActivity() == null) return;
        // Both update actions rebuild the adapter's data with freshly read records and a new
        // recommended pick.
        if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_LIST_UPDATED".equals(action) || "ACTION_LOCAL_BROADCAST_STEP_UPDATE".equals(action)) {
            if (reportAdapter != null)
                reportAdapter.setData(StepHistoryManager.getRecords(), pickRecommendedItem(context));
        } else if ("com.jiu.bjjbstep.ACTION_LOCAL_BROADCAST_TRIGGER_INNER_ADS".equals(action)) {
            maybeShowInnerAds();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Scrolls the list back to the top; before the view exists this does nothing.
     */
    @Override
    public void onAdRefresh() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.string.report;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Uses the activity's LocalBroadcastManager, matching the instance used for registration
        // in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        broadcastReceiver = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return "Report页面";
    }
}
