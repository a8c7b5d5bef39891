/*
 * Shows the level achievement (index 0) as a vertical list of level rows and shares it as an
 * image, following the same flow as the grid screen. loadItems refills the one list the adapter
 * reads, and it runs on creation, on a matching local broadcast and around each share. The share
 * menu opens SharePopupDialog with the handler. Per-target messages either build a separate share
 * view, or switch the list into share mode and, after a delay, measure the full list for
 * ScreenShotHelper. The 8192 message carries the image path back; the image then goes to the
 * chosen target and finishLoading returns the list to normal mode.
 */
package unnamed;

import android.content.Context;

import com.jiu.bjjbstep.R;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zaldadex.stepcounter.achievement.activity.GetAchievementActivity;
import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.ScreenShotHelper;
import com.zaldadex.stepcounter.common.helper.WeakHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LevelListFragment extends AchievementFragment2 implements ActBroadCastReceiver.ActionListener, WeakHandler.MessageCallback,
        ItemClickListener {

    /**
     * Message what codes handled in handleMessage2. MSG_CREATE_SNAPSHOT comes from prepareShare
     * with the share code in arg1.
     */
    final static int MSG_CREATE_SNAPSHOT = 256;
    final static int MSG_CREATE_SNAPSHOT_FACEBOOK = 1280;
    final static int MSG_CREATE_SNAPSHOT_INSTAGRAM = 1281;
    final static int MSG_CREATE_SNAPSHOT_TWITTER = 1282;
    final static int MSG_CREATE_SNAPSHOT_OTHER = 1283;

    WeakHandler<LevelListFragment> handler;

    RecyclerView recyclerView;
    AchievementDetailAdapter adapter;
    /**
     * The single list instance read by the adapter; loadItems clears and refills it rather than
     * replacing it.
     */
    List<AchievementItem> items;

    /**
     * Achievement 0, loaded in onCreateView. loadItems returns early while this is null.
     */
    Achievement levelData;
    /**
     * True between prepareShare and finishLoading; it keeps the share menu from opening a second
     * dialog.
     */
    private boolean sharing;

    ActBroadCastReceiver<LevelListFragment> receiver;
    String action = "";

    /**
     * The latest screenshot helper, kept so that a permission result with code 4096 can be
     * forwarded to it.
     */
    ScreenShotHelper shareHelper;

    @Override
    public int getTitleRes() {
        return R.string.level;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        handler = new WeakHandler<>(this);

        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // Must be set before initRecyclerView, because its first loadItems call needs it.
        levelData = Achievement.getAchievement(context, 0);

        bindViews(view);

        initRecyclerView(context);
        setHasOptionsMenu(true);

        // Registered on each view creation and removed in onDestroyView.
        receiver = new ActBroadCastReceiver<LevelListFragment>(this);
        action = SettingsUtils.getBroadcastAction(context, 1, 16785408);
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 4096 is the request code handled by the screenshot helper
        if (requestCode == 4096 && shareHelper != null) {
            shareHelper.onPermissionResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        if (this.action.equals(action)) {
            if (adapter == null) {
                return;
            }
            if (items == null) {
                return;
            }
            // Reloads the normal-mode rows. The level achievement screen opens only while the
            // fragment is resumed.
            loadItems(items, false);
            adapter.notifyDataSetChanged();
            if (isResumed()) {
                GetAchievementActivity.openAchievement(context, 0);
            }
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case MSG_CREATE_SNAPSHOT:
                // Measures at the current width with an unspecified height and lays out at that
                // size, so the snapshot can take in every row. arg1 is the share code passed on to
                // the helper.
                recyclerView.measure(
                        View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                recyclerView.layout(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
                shareHelper = new ScreenShotHelper(this, activity, handler, recyclerView, "", msg.arg1);
                break;
            case MSG_CREATE_SNAPSHOT_FACEBOOK:
                // These targets use a view built from a dedicated share layout and the saved
                // level, so the list stays in normal mode and sharing stays false.
                shareHelper = new ScreenShotHelper(this, activity, handler,
                        GetAchievementActivity.createAchievementView(activity, R.layout.share_achievement_fb, levelData,
                                levelData.savedLevel(activity)), "", 8194);
                break;
            case MSG_CREATE_SNAPSHOT_INSTAGRAM:
                shareHelper = new ScreenShotHelper(this, activity, handler,
                        GetAchievementActivity.createAchievementView(activity, R.layout.share_achievement_ins, levelData,
                                levelData.savedLevel(activity)), "", 8195);
                break;
            case MSG_CREATE_SNAPSHOT_TWITTER:
                prepareShare(8196);
                break;
            case MSG_CREATE_SNAPSHOT_OTHER:
                prepareShare(8197);
                break;
            case 8192:
                // the screenshot file is ready, msg.obj holds its path
                String shareTitle = getString(R.string.share_with);
                String shareSummary = getString(R.string.share_with_your_friends);
                // arg1 must match the share code given to ScreenShotHelper. With a non-String obj
                // or an unknown code nothing is shared, but finishLoading still runs.
                if (msg.obj instanceof String) {
                    switch (msg.arg1) {
                        case 8194:
                            ShareUtils.shareToApp(activity, "com.facebook.katana", (String) msg.obj, shareTitle,
                                    shareSummary, SettingsUtils.getShareText(activity, 3));
                            break;
                        case 8196:
                            ShareUtils.shareToApp(activity, "com.twitter.android", (String) msg.obj, shareTitle,
                                    shareSummary, SettingsUtils.getShareText(activity, 5));
                            break;
                        case 8195:
                            ShareUtils.shareToApp(activity, "com.instagram.android", (String) msg.obj, shareTitle,
                                    shareSummary, SettingsUtils.getShareText(activity, 4));
                            break;
                        case 8197:
                            ShareUtils.shareFile(activity, (String) msg.obj, shareTitle, shareSummary, SettingsUtils.getShareText(activity, 2));
                            break;
                    }
                }
                finishLoading();
                break;
        }
    }

    private void finishLoading() {
        if (getContext() == null || adapter == null || recyclerView == null) {
            return;
        }
        // Clears the share flag, reloads the normal rows, and resets size and background. Setting
        // the layout params again requests a fresh layout after the manual one made for the
        // snapshot.
        sharing = false;
        loadItems(items, false);
        adapter.notifyDataSetChanged();
        ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerView.setLayoutParams(lp);
        recyclerView.setBackground(null);
    }

    private void prepareShare(int shareType) {
        Context context = getContext();
        if (context == null || adapter == null || recyclerView == null) {
            return;
        }
        // Switches to share mode and posts MSG_CREATE_SNAPSHOT 100 ms later, giving the changed
        // rows time to lay out before capture.
        sharing = true;
        loadItems(items, true);
        adapter.notifyDataSetChanged();
        recyclerView.setBackgroundResource(SettingsUtils.getSoundResource(context, 33562625));
        Message message = Message.obtain(handler, MSG_CREATE_SNAPSHOT, shareType, 0);
        handler.sendMessageDelayed(message, 100L);
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int position, Object item) {
        if (position < 0) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AchievementItem mItem = items.get(position);
        // Only reached level rows (code 7) open the detail screen; their type is 0 and their group
        // is the level index.
        switch (mItem.getIconRes()) {
            case 7:
                if (mItem.isReached()) {
                    GetAchievementActivity.launchDetailed(activity, mItem.type, mItem.group, 1);
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_share, menu);
    }

    /**
     * Rebuilds the list in normal or share mode from levelData, the preferences and the
     * AchievementUtils tables. It does nothing when the activity or levelData is null.
     */
    private void loadItems(List<AchievementItem> items, boolean share) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        if (levelData == null) {
            return;
        }
        items.clear();
        // Unlike the grid screen, share mode always starts with the header row, whatever the
        // current level.
        if (share) {
            AchievementItem item = new AchievementItem();
            item.setIconRes(8);
            items.add(item);
        }

        // Summary row (code 6). In normal mode it shows progress and, once the level is maxed, a
        // message chosen by the user's gender setting. In share mode progress is -1 and the detail
        // is the rating label instead of the goal label.
        AchievementItem item = new AchievementItem();
        item.setIconRes(6);
        float progress = -1f;
        if (false == share) {
            progress = levelData.progressAt(levelData.currentLevel);
            if (levelData.isMaxed()) {
                item.setSummary(context.getString(!SettingsUtils.isMale(context) ?
                        R.string.you_re_the_best_female : R.string.you_re_the_best));
            }
        }
        item.setProgress(progress);
        item.setDetail(share ? levelData.ratingLabel(context, levelData.currentLevel) :
                levelData.goalLabel(context, levelData.currentLevel));
        item.setRank(levelData.getLevel());
        items.add(item);
        SimpleDateFormat format = TimeUtils.getDateFormat(context);
        // Today's date, formatted with the screen's date format, used as the title for rows that
        // have no recorded unlock day.
        String now = format.format(new Date());

        SharedPreferences sp = SettingsUtils.getPreferences(context);
        int storedLevel = levelData.loadLevel(sp, null, false);
        int sharedLevel = levelData.loadLevel(sp, "_source_shine", true);
        // In normal mode, a stored level above the "_source_shine" level is passed to
        // updateSource, and the edit is applied only when updateSource returns true. sharedLevel
        // keeps its earlier value, so this pass still marks the levels above it as best: shared 0
        // and stored 2 mark levels 1 and 2.
        if (false == share && sharedLevel < storedLevel) {
            SharedPreferences.Editor editor = sp.edit();
            if (levelData.updateSource(sp, editor, "_source_shine", storedLevel, -1)) {
                editor.apply();
            }
        }

        // One row per level threshold. In share mode, when currentLevel (not the stored level) is
        // at least 0, rows stop after it, so a currentLevel of 3 gives rows 0 to 3.
        // levelPercentages and levelBadgeIcons are indexed with the same i, so they must be at
        // least this long.
        for (int i = 0; i < AchievementUtils.levelThresholds.length; i++) {
            if (share) {
                if (levelData.currentLevel >= 0 && i > levelData.currentLevel) {
                    break;
                }
            }
            item = new AchievementItem();
            item.type = 0;
            item.group = i;
            item.setIconRes(7);

            item.setReached(storedLevel >= i);
            if (!share) {
                item.setBest(storedLevel >= i && sharedLevel < i);
            }
            if (AchievementUtils.monthlyUnlocked != null && i < AchievementUtils.monthlyUnlocked.length) {
                // A positive day key becomes that day's date, while 0 or less falls back to today.
                // When there is no monthlyUnlocked entry for i, the row gets no title.
                long extra = AchievementUtils.monthlyUnlocked[i];
                item.setTitle(extra > 0 ? format.format(TimeUtils.dayKeyToCalendar(extra).getTime()) : now);
            }
            // Level 0 is the starting row, with fixed texts and no progress bar. Later levels show
            // their percentage, their threshold formatted by formatThresholdK, and a progress bar.
            if (i != 0) {
                item.setDetail(AchievementUtils.percentageSpan(context, AchievementUtils.levelPercentages[i]));
                item.setSummary(AchievementUtils.formatThresholdK(AchievementUtils.levelThresholds, i));
                item.setShowProgress(true);
            } else {
                item.setDetail(context.getString(R.string.good_start));
                item.setSummary(context.getString(R.string.name_start));
                item.setShowProgress(false);
            }
            item.setRank(AchievementUtils.levelBadgeIcons[i]);
            items.add(item);
        }
        // Share mode ends with the footer row built from market_desc and a fire drawable.
        if (share) {
            item = new AchievementItem();
            item.setIconRes(9);
            item.setDetail(SpanUtils.buildSpan(context, R.string.market_desc,
                    new Drawable[]{android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_emoji_fire)}, 13));
            items.add(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        int id = item.getItemId();
        if (id == R.id.menu_share) {
            // Logged on each tap. The dialog opens only when no share is running, and true is
            // returned either way.
            SettingsUtils.logEvent(getContext(), 1, "点击", "Level成就页面", "分享");
            if (!sharing) {
                SharePopupDialog sharePopupDialog = new SharePopupDialog(context, handler);
                sharePopupDialog.show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the list and sets a one-column vertical layout; the adapter reads the same list that
     * loadItems refills.
     */
    void initRecyclerView(Context context) {
        items = new ArrayList<>();
        loadItems(items, false);
        adapter = new AchievementDetailAdapter(context, items);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is unregistered once and the field is cleared, so a later call skips this
        // step.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
