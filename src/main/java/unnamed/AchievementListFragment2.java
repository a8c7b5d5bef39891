/*
 * Lists the achievement types in a RecyclerView. loadAchievements builds the rows from the shared
 * Achievement instances, setupList hands them to an AchievementDetailAdapter, and clicking a row
 * opens that type through AchievementManager. A local broadcast receiver registered in
 * onCreateView and removed in onDestroyView rebuilds the rows in place and, while the fragment is
 * resumed, opens GetAchievementActivity. findViews must run before setupList, because the adapter
 * is attached to the RecyclerView it finds.
 */
package unnamed;


import steptracker.stepcounter.pedometer.utils.LanguageUtils;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldadex.stepcounter.achievement.activity.GetAchievementActivity;
import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;

import java.util.ArrayList;
import java.util.List;

public class AchievementListFragment2 extends AchievementFragment2 implements
        ActBroadCastReceiver.ActionListener,
        ItemClickListener
{
	List<AchievementItem> achievements;
	AchievementDetailAdapter adapter;

	RecyclerView recyclerView;
	ActBroadCastReceiver<AchievementListFragment2> receiver;

	/**
	 * Stays empty until onCreateView, so onAction ignores any action that arrives before then.
	 */
	String actionName = "";

	@Override
	public int getTitleRes() {
		return AppResources2.Strings.achievements;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Context context = getContext();

		View v = inflater.inflate(AppResources2.Layouts.fragment_list, container, false);
		findViews(v);
		setupList(context);

		receiver = new ActBroadCastReceiver<>(this);
		// The action string comes from SettingsUtils, and onAction compares against this same
		// value.
		actionName = SettingsUtils.getBroadcastAction(context, 1, 16785408);

		IntentFilter filter = new IntentFilter();
		filter.addAction(actionName);
		android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

		return v;
	}

	@Override
	public void onAction(Context context, String action, Intent intent) {

		if (actionName.equals(action)
				&& achievements != null
				&& adapter != null) {
			// Refills the same list object the adapter holds, so notifyDataSetChanged is enough to
			// show the new rows.
			loadAchievements(achievements);
			adapter.notifyDataSetChanged();

			if (isResumed()) {
				// Only a resumed fragment opens the screen, with -1 as its achievement argument;
				// otherwise the broadcast just refreshes the list.
				GetAchievementActivity.openAchievement(context, -1);
			}

		}
	}

	@Override
	public void onItemClick(
			RecyclerView.Adapter parent, int pos, Object data) {
		if (pos < 0) {
			return;
		}

		android.support.v4.app.FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		// View types 0 to 4 equal the ACH_TYPE constants and are passed on as the id; rows that
		// never set a view type keep the default 0.
		int viewType = achievements.get(pos).getViewType();
		switch (viewType) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				AchievementManager.showAchievementById(activity, viewType);
				break;
			default:
				break;
		}
	}

	/**
	 * x is cleared only after the level achievement is found, so the old rows stay when there is
	 * no context or instance. Achievement rows (view types and icons 0-4) alternate with
	 * in-between rows, icon 100 after the first row and 101 after the others; only the level row
	 * gets detail, rank and progress.
	 */
	void loadAchievements(List<AchievementItem> x) {
		Context context = getActivity();
		if (context == null) {
			return;
		}

		Achievement levels = Achievement.getAchievement(context,
				Achievement.ACH_TYPE_LEVEL);
		if (levels == null) {
			return;
		}

		x.clear();

		AchievementItem item = new AchievementItem();

		item.setViewType(0);
		item.setIconRes(0);
		item.setTitle(context.getString(AppResources2.Strings.level));
		// The summary is set only at the top level, and its wording depends on the gender setting.
		if (levels.isMaxed()) {
			int summaryRes = SettingsUtils.isMale(context) ?
					AppResources2.Strings.you_re_the_best :
					AppResources2.Strings.you_re_the_best_female;
			item.setSummary(context.getString(summaryRes));
		}
		item.setDetail(levels.goalLabel(context, levels.currentLevel));
		item.setRank(levels.getLevel());
		// progressAt gives -1 once the level is maxed.
		item.setProgress(levels.progressAt(levels.currentLevel));
		x.add(item);

		item = new AchievementItem();
		item.setIconRes(100);
		x.add(item);

		item = new AchievementItem();

		item.setViewType(1);
		item.setIconRes(1);
		item.setTitle(context.getString(AppResources2.Strings.daily_steps));
		x.add(item);

		item = new AchievementItem();
		item.setIconRes(101);
		x.add(item);

		item = new AchievementItem();

		item.setViewType(2);
		item.setIconRes(2);
		item.setTitle(context.getString(AppResources2.Strings.combo_days));
		x.add(item);

		item = new AchievementItem();
		item.setIconRes(101);
		x.add(item);

		item = new AchievementItem();
		item.setViewType(3);
		item.setIconRes(3);
		item.setTitle(context.getString(AppResources2.Strings.total_days));
		x.add(item);

		item = new AchievementItem();
		item.setIconRes(101);
		x.add(item);

		item = new AchievementItem();
		item.setViewType(4);
		item.setIconRes(4);
		// Uses the same unit setting that getAll uses to pick the distance class, so the title
		// matches that instance.
		int unitRes =
				SettingsUtils.isMetricUnit(context, "") ?
						AppResources2.Strings.unit_km :
						AppResources2.Strings.unit_miles;
		String title = String.format(LanguageUtils.getCurrentLocale(context),
				"%s (%s)",
				context.getString(AppResources2.Strings.total_distance_2),
				context.getString(unitRes));
		item.setTitle(title);
		x.add(item);
	}

	void setupList(Context context) {
		achievements = new ArrayList<AchievementItem>();
		loadAchievements(achievements);

		adapter = new AchievementDetailAdapter(context, achievements);
		adapter.setOnItemClickListener(this);
		recyclerView.setAdapter(adapter);

		LinearLayoutManager manager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(manager);
	}

	void findViews(View v) {
		recyclerView = (RecyclerView) v.findViewById(AppResources2.Ids.rv_list);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView; clearing the field makes a second call do
		// nothing.
		if (receiver != null) {
			android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
